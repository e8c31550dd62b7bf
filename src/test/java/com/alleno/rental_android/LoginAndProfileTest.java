/*
 * Drives the login, profile and profile-edit screens under Robolectric against the StubServer that
 * TestSupport.reset hands back before each test. Login tests fill the email and password fields
 * and click login through a shared helper, then wait for the screen to finish or for a toast.
 * Profile tests start UserProfileActivity with a user_id extra and check the nickname, the product
 * list and, on the signed-in user's own profile, the edit menu item. Effects on the server are
 * read back from the stub's user map.
 */
package com.alleno.rental_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.model.CustomerModel;
import com.alleno.optionvalue.TempOptionValueManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndProfileTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
	}

	/**
	 * Builds LoginActivity with the given intent, fills both fields and clicks login; it returns
	 * at once, so callers must wait for any server reply themselves.
	 */
	private static LoginActivity login(Intent intent, String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/**
	 * Reads the title of the profile item in the app bar menu, which tells the signed-out title
	 * from the signed-in one.
	 */
	private static CharSequence profileItemTitle(Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_profile).getTitle();
	}

	@Test
	public void loginSwitchesTheMenuRemembersTheUserAndOpensTheProfile() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals("로그인", profileItemTitle(main));
		shadowOf(main).clickMenuItem(R.id.action_profile);
		// The menu tap opens LoginActivity for a result, so the main screen can react when the
		// login ends.
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

		final LoginActivity login = login(loginIntent, "minsu@rental.example", "minsu");
		TestSupport.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// User 2 is now the stored signed-in id, and the current user's liked products hold just
		// product 1.
		assertEquals(2, TempOptionValueManager.getUserId(login));
		assertEquals(Arrays.asList(1), CustomerModel.currentUser(login).like_products);

		// Handing RESULT_OK back to the main screen makes it open the profile of the user who just
		// signed in.
		shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, new Intent());
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2, profile.getIntExtra("user_id", -1));
		// The menu title is only awaited after a pause and resume of the main screen.
		controller.pause().resume();
		TestSupport.waitFor(() -> "프로필".equals(profileItemTitle(main)));
	}

	@Test
	public void anEmptyFieldOrARefusedPasswordLeavesTheUserSignedOut() {
		// An empty password fails with no server reply to wait for, so the toast is checked
		// straight away.
		LoginActivity empty = login(new Intent(), "minsu@rental.example", "");
		assertEquals("로그인 실패", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		// Clearing the toast record lets the wait below tell the new failure toast apart from the
		// first one.
		ShadowToast.reset();
		LoginActivity refused = login(new Intent(), "minsu@rental.example", "wrong");
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("로그인 실패", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());
		// After a refused login both the in-memory user and the stored id stay at -1, the
		// signed-out value.
		assertEquals(-1, CustomerModel.currentUser(refused).user_id);
		assertEquals(-1, TempOptionValueManager.getUserId(refused));
	}

	@Test
	public void profileShowsTheUsersProductsAndOpensTheirDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("user_id", 2);
		final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		final ListView list = (ListView) profile.findViewById(R.id.listView);
		final TextView nickname = (TextView) profile.findViewById(R.id.nickname);
		// Four adapter rows are expected and the last is a LoadingFooter, so three of them are
		// products.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && nickname.length() > 0);
		assertEquals("민수", nickname.getText().toString());
		assertTrue(list.getAdapter().getView(3, null, list) instanceof LoadingFooter);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("보드게임", ((TextView) row.findViewById(R.id.product_name)).getText().toString());

		row.findViewById(R.id.root).performClick();
		assertEquals("rental://detail?product_id=7", shadowOf(profile).getNextStartedActivity().getDataString());
		// Someone else's profile has no edit item.
		assertNull(((Toolbar) profile.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_profile_edit));
	}

	@Test
	public void ownProfileEditSavesANewNicknameAndRefusesAnEmptyOne() {
		// Storing user 3 as signed in before opening user 3's profile makes it the viewer's own
		// profile, which has the edit item.
		TempOptionValueManager.setUserId(RuntimeEnvironment.getApplication(), 3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("user_id", 3);
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		assertNotNull(((Toolbar) profile.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_profile_edit));
		shadowOf(profile).clickMenuItem(R.id.action_profile_edit);
		Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(3, editIntent.getIntExtra("user_id", -1));

		final UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class, editIntent).setup().get();
		final EditText nickname = (EditText) edit.findViewById(R.id.nickname);
		TestSupport.waitFor(() -> nickname.length() > 0);
		assertEquals("지영", nickname.getText().toString());

		// An empty nickname is refused with a toast and the screen stays open.
		nickname.setText("");
		edit.findViewById(R.id.save).performClick();
		assertEquals("이름을 입력해주세요", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		nickname.setText("새이름");
		edit.findViewById(R.id.save).performClick();
		TestSupport.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The new nickname reaches the stub server's record for user 3.
		assertEquals("새이름", server.users.get(3).get("nickname").getAsString());
	}
}
