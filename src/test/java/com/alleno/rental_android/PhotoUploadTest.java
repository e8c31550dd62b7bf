/*
 * Exercises photo picking, cropping and uploading under Robolectric with native graphics, so
 * bitmaps are really encoded and decoded. A red 300 by 200 PNG written to the cache folder serves
 * as the gallery pick; pickAndCrop chooses the dialog's first item, answers the pick intent with
 * that file, then runs CropActivity and feeds its result back to the activity. The tests cover the
 * crop output, a product upload that edits its photo strip and then shows up in search, the login
 * and title checks with the back-press dialog, and a profile picture change saved as a server URL.
 */
package com.alleno.rental_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.alleno.model.CustomerModel;
import com.alleno.optionvalue.TempOptionValueManager;
import com.alleno.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
	}

	/**
	 * Writes a 300 by 200 opaque red PNG to the app cache as gallery.png, overwriting any earlier
	 * one, and returns its file.
	 */
	private static File photo() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Crops the image that CropActivity is started with, and returns its result. */
	private static Intent crop(Intent intent) {
		final CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		// Saving through the menu finishes the crop screen; the test waits for that before reading
		// the result intent.
		shadowOf(crop).clickMenuItem(R.id.action_save);
		TestSupport.waitFor(crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return shadowOf(crop).getResultIntent();
	}

	/** Picks a photo from the gallery in the dialog the activity shows, and crops it. */
	private static void pickAndCrop(BaseActivity activity) throws Exception {
		// Item 0 of the latest dialog is the gallery choice, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The activity starts a crop for the picked file, and the crop's result intent is passed
		// back as that request's answer.
		shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, crop(cropIntent));
	}

	@Test
	public void cropSavesA1440SquarePngAndReturnsItsPath() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("path", photo().getPath());
		String path = crop(intent).getStringExtra("crop_image_path");
		// The cropped file lands under the FileUtil root folder, and its bounds are read without
		// decoding pixels: a 300 by 200 input comes out as a 1440 by 1440 PNG.
		assertTrue(path.startsWith(FileUtil.getRootFolder(RuntimeEnvironment.getApplication())));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		assertEquals(1440, options.outWidth);
		assertEquals(1440, options.outHeight);
		assertEquals("image/png", options.outMimeType);
	}

	@Test
	public void aProductUploadedWithAPhotoAppearsInTheSearch() throws Exception {
		// User 2 is signed in first so that the upload screen does not start with a login request.
		TempOptionValueManager.setUserId(RuntimeEnvironment.getApplication(), 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.upload).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		final UploadProductActivity upload = Robolectric.buildActivity(UploadProductActivity.class, intent).setup().get();

		// Add a photo, replace it by tapping it, add a second one and delete the first.
		final ViewGroup strip = (ViewGroup) ((ViewGroup) upload.findViewById(R.id.gridView)).getChildAt(0);
		// The strip's first child starts as an add tile; each added photo becomes a tile before
		// it, so after one photo the add tile is child 1 and after two the strip has three
		// children.
		strip.getChildAt(0).findViewById(R.id.add).performClick();
		pickAndCrop(upload);
		TestSupport.waitFor(() -> upload.dataArray.size() == 1);
		final String first = upload.dataArray.get(0);
		// A short pause separates the two crops; the next wait only passes once the first entry
		// differs from the old one.
		Thread.sleep(5);
		// Tapping an existing image replaces it in place, so dataArray keeps a single entry.
		strip.getChildAt(0).findViewById(R.id.image).performClick();
		pickAndCrop(upload);
		TestSupport.waitFor(() -> !upload.dataArray.get(0).equals(first));
		assertEquals(1, upload.dataArray.size());
		strip.getChildAt(1).findViewById(R.id.add).performClick();
		pickAndCrop(upload);
		TestSupport.waitFor(() -> strip.getChildCount() == 3);
		// Deleting the first tile leaves one photo tile and the add tile, and the remaining
		// entry's URL must already be a file on the stub server.
		strip.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(2, strip.getChildCount());
		final String url = upload.dataArray.get(0);
		assertTrue(server.files.containsKey(Uri.parse(url).getPath()));

		((EditText) upload.findViewById(R.id.product_name)).setText("텐트 의자");
		((EditText) upload.findViewById(R.id.price)).setText("2000");
		((EditText) upload.findViewById(R.id.contact)).setText("010-5555-6666");
		upload.findViewById(R.id.upload).performClick();
		TestSupport.waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		Intent searchIntent = new Intent(RuntimeEnvironment.getApplication(), SearchProductActivity.class).putExtra("keyword", "의자");
		final SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class, searchIntent).setup().get();
		TestSupport.waitFor(() -> search.fragment.gridView.getCount() == 1);
		assertEquals("텐트 의자", MainActivityTest.names(search.fragment.gridView).get(0));
		// The product's images field holds a JSON array string whose first entry is the kept
		// photo's URL.
		assertEquals(url, new JSONArray(search.fragment.dataArray.get(0).getString("images")).getString(0));
		assertEquals("010-5555-6666", search.fragment.dataArray.get(0).getString("contact"));
	}

	@Test
	public void uploadNeedsALoginAndATitleAndBackAsksFirst() {
		UploadProductActivity signedOut = Robolectric.buildActivity(UploadProductActivity.class).setup().get();
		Intent login = shadowOf(signedOut).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Cancelling the login that a signed-out upload asks for closes the upload screen too.
		shadowOf(signedOut).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(signedOut.isFinishing());

		// The admin, user 1, gets its own categories.
		CustomerModel.currentUser(signedOut).user_id = 1;
		UploadProductActivity admin = Robolectric.buildActivity(UploadProductActivity.class).setup().get();
		assertEquals("추천", ((Spinner) admin.findViewById(R.id.category)).getItemAtPosition(0));

		CustomerModel.currentUser(signedOut).user_id = 2;
		UploadProductActivity upload = Robolectric.buildActivity(UploadProductActivity.class).setup().get();
		assertEquals("전자기기", ((Spinner) upload.findViewById(R.id.category)).getItemAtPosition(0));
		// The product count is taken first to show that an upload without a title adds nothing on
		// the server.
		int products = server.products.size();
		upload.findViewById(R.id.upload).performClick();
		assertEquals("제목을 입력해주세요", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
		assertEquals(products, server.products.size());

		// Back shows a confirmation dialog instead of finishing; only its positive button closes
		// the screen.
		upload.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("등록 취소", shadowOf(confirm).getTitle());
		assertFalse(upload.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(upload::isFinishing);
	}

	@Test
	public void aNewProfilePictureIsStoredAndSavedAsItsUrl() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileEditActivity.class).putExtra("user_id", 3);
		final UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> ((EditText) edit.findViewById(R.id.nickname)).length() > 0);
		// The seeded address is kept so the wait below can see when the new picture's URL replaces
		// it.
		final String seeded = edit.user_profile_image_address;
		edit.findViewById(R.id.change_user_profile_image).performClick();
		pickAndCrop(edit);
		TestSupport.waitFor(() -> !edit.user_profile_image_address.equals(seeded));

		edit.findViewById(R.id.save).performClick();
		TestSupport.waitFor(edit::isFinishing);
		String url = server.users.get(3).get("profile_image").getAsString();
		// Saving stores the new picture URL in user 3's record, and that URL's path is a file the
		// stub server holds.
		assertEquals(edit.user_profile_image_address, url);
		assertTrue(server.files.containsKey(Uri.parse(url).getPath()));
	}
}
