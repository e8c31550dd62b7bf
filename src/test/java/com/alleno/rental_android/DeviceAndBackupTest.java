package com.alleno.rental_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupHelper;
import android.content.Context;

import com.alleno.model.DeviceModel;
import com.alleno.optionvalue.PersistentOptionValueManager;
import com.alleno.optionvalue.TempOptionValueManager;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndBackupTest {
	StubServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private void registered(String id) {
		app.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit().putString(GCMRegistrar.PROPERTY_REG_ID, id).commit();
	}

	@Test
	public void theStartPostsTheRegisteredDeviceAndStoresTheTokenOnceAccepted() {
		registered("reg-123");
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> "reg-123".equals(TempOptionValueManager.getDeviceToken(app)));
		assertEquals(1, server.devices.size());
		Map<String, String> device = server.devices.get(0);
		assertEquals("-1", device.get("user_id"));
		assertEquals(PersistentOptionValueManager.getDeviceUUID(app), device.get("device_uuid"));
		assertEquals("reg-123", device.get("device_token"));
		assertEquals("android", device.get("device_kind"));
	}

	@Test
	public void aTokenTheServerNeverAcceptedIsNotStored() throws Exception {
		StubServer.stop();
		registered("reg-456");
		assertEquals("reg-456", DeviceModel.getCurrentInstallation(app).device_token);
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertNull(TempOptionValueManager.getDeviceToken(app));
	}

	@Test
	public void withoutARegistrationIdTheStartAsksForOneAndPostsNothing() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("rental-sender", app.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE)
				.getString(GCMRegistrar.PROPERTY_REQUESTED_SENDERS, null));
		assertTrue(server.devices.isEmpty());
		assertNull(TempOptionValueManager.getDeviceToken(app));
	}

	@Test
	public void theDeviceUuidStaysTheSame() {
		String uuid = PersistentOptionValueManager.getDeviceUUID(app);
		assertEquals(uuid, PersistentOptionValueManager.getDeviceUUID(app));
		assertEquals(uuid, DeviceModel.getCurrentInstallation(app).device_uuid);
	}

	@Test
	public void theBackupAgentBacksUpTheRentagentPreferencesUnderTheApiKey() throws Exception {
		assertEquals(PersistentOptionValueManager.class.getName(), app.getApplicationInfo().backupAgentName);
		PersistentOptionValueManager agent = Robolectric.buildBackupAgent(PersistentOptionValueManager.class).create().get();
		Field helpers = agent.getDispatcher().getClass().getDeclaredField("mHelpers");
		helpers.setAccessible(true);
		BackupHelper helper = ((Map<String, BackupHelper>) helpers.get(agent.getDispatcher())).get(app.getString(R.string.api_key));
		Field groups = helper.getClass().getDeclaredField("mPrefGroups");
		groups.setAccessible(true);
		assertArrayEquals(new String[] {"rentagent"}, (String[]) groups.get(helper));
	}
}
