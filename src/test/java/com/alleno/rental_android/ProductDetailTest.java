package com.alleno.rental_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alleno.model.CustomerModel;
import com.alleno.optionvalue.TempOptionValueManager;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
	}

	/**
	 * Opens the detail the way any app could, with an ACTION_VIEW intent on the rental URI, and
	 * returns only once the product has been fetched.
	 */
	private static ProductDetailActivity detail(int productId) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rental://detail?product_id=" + productId));
		final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> detail.product != null);
		return detail;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reports which drawable resource the like button shows, so the white and yellow icons can be
	 * told apart.
	 */
	private static int icon(ProductDetailActivity detail) {
		return shadowOf(((ImageView) detail.findViewById(R.id.like_button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aGridTapResolvesToTheDetailThatShowsTheProduct() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ProductGridListFragment others = (ProductGridListFragment) main.adapterViewPager.instantiateItem(main.vpPager, 1);
		TestSupport.waitFor(() -> others.gridView.getCount() > 0);
		GridView grid = others.gridView;
		// Position 5 of the all-products grid, in the order MainActivityTest checks, is 자전거, which
		// is product 3.
		grid.getAdapter().getView(5, null, grid).findViewById(R.id.root).performClick();

		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals("rental://detail?product_id=3", view.getDataString());
		// The package manager resolves the bare view intent to ProductDetailActivity, so the URI
		// alone reaches the detail screen.
		assertEquals(ProductDetailActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

		ProductDetailActivity detail = detail(3);
		assertEquals("자전거", text(detail.getWindow().getDecorView(), R.id.product_name));
		assertEquals("1일", text(detail.getWindow().getDecorView(), R.id.price_kind));
		assertEquals("10000", text(detail.getWindow().getDecorView(), R.id.price));
		assertEquals("민수", text(detail.getWindow().getDecorView(), R.id.nickname));
		assertEquals("접이식 자전거", text(detail.getWindow().getDecorView(), R.id.product_desc));
		// Nobody is signed in here, so the owner's edit button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.edit).getVisibility());
	}

	@Test
	public void aProductWithoutPhotosShowsItsRowAndItsTapOpensItsDetail() {
		// Product 8's images become an empty JSON array; the first grid row, 등산 스틱, must still
		// show its name, price and writer and still open its detail.
		server.products.get(8).addProperty("images", "[]");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ProductGridListFragment others = (ProductGridListFragment) main.adapterViewPager.instantiateItem(main.vpPager, 1);
		TestSupport.waitFor(() -> others.gridView.getCount() > 0);
		View row = others.gridView.getAdapter().getView(0, null, others.gridView);
		assertEquals("등산 스틱", text(row, R.id.product_name));
		assertEquals("4000", text(row, R.id.price));
		assertEquals("지영", text(row, R.id.nickname));

		row.findViewById(R.id.root).performClick();
		assertEquals("rental://detail?product_id=8", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("등산 스틱", text(detail(8).getWindow().getDecorView(), R.id.product_name));
	}

	@Test
	public void commentsShowOwnersOnTheRightAndOwnOnesCanBeDeletedOrWritten() {
		// Signed in as user 3, who wrote the first comment, that comment is laid out on the left
		// with a delete control, while the product owner's reply goes on the right without one.
		TempOptionValueManager.setUserId(RuntimeEnvironment.getApplication(), 3);
		final ProductDetailActivity detail = detail(3);
		final ListView list = (ListView) detail.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

		View mine = list.getAdapter().getView(0, null, list);
		View owners = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.left).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.right).getVisibility());
		assertEquals(View.VISIBLE, owners.findViewById(R.id.right).getVisibility());
		assertEquals("네 가능합니다", text(owners, R.id.message_right));
		// The owner's picture loads later, so the test waits for a drawable before tapping it.
		TestSupport.waitFor(() -> ((ImageView) owners.findViewById(R.id.profile_image)).getDrawable() != null);
		assertEquals(View.GONE, owners.findViewById(R.id.delete).getVisibility());

		// Tapping a commenter's picture opens that user's profile with their id as user_id.
		owners.findViewById(R.id.profile_image).performClick();
		assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("user_id", -1));

		// A comment without a picture, bound to that recycled row, takes over all of it.
		detail.dataArray.get(0).remove("profile_image");
		list.getAdapter().getView(0, owners, list);
		assertEquals(View.VISIBLE, owners.findViewById(R.id.left).getVisibility());
		// After the rebind, the picture tap opens user 3's profile, not that of user 2, whom the
		// view showed before.
		owners.findViewById(R.id.profile_image).performClick();
		assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("user_id", -1));

		// Deleting through the left-side control removes comment 1 from the server and drops the
		// list to one row.
		mine.findViewById(R.id.delete_left).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(server.comments.containsKey(1));

		((EditText) detail.findViewById(R.id.comment)).setText("언제 돌려드리면 되나요?");
		// A sent comment is appended after the owner's reply, at position 1.
		detail.findViewById(R.id.send).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("언제 돌려드리면 되나요?", text(list.getAdapter().getView(1, null, list), R.id.message));
	}

	@Test
	public void likeTogglesForASignedInUserAndDoesNothingSignedOut() {
		// Signed out, a tap leaves the white icon and the liked list empty.
		ProductDetailActivity signedOut = detail(1);
		signedOut.findViewById(R.id.like_button).performClick();
		assertEquals(R.drawable.btn_banana_white, icon(signedOut));

		assertTrue(CustomerModel.currentUser(signedOut).like_products.isEmpty());
		// Setting the in-memory user id to 3 before opening a second detail makes the like go
		// through as user 3.
		CustomerModel.currentUser(signedOut).user_id = 3;
		ProductDetailActivity detail = detail(1);
		detail.findViewById(R.id.like_button).performClick();
		assertEquals(R.drawable.btn_banana_yellow, icon(detail));
		// The server records a like as userId:productId, here 3:1; the icon changes at once while
		// the server change is awaited.
		TestSupport.waitFor(() -> server.likes.contains("3:1"));

		detail.findViewById(R.id.like_button).performClick();
		assertEquals(R.drawable.btn_banana_white, icon(detail));
		TestSupport.waitFor(() -> !server.likes.contains("3:1"));
	}

	@Test
	public void theMapShowsOneMarkerForTheProductAndNoneForBadData() {
		ProductDetailActivity detail = detail(3);
		// The map button passes the product to ProductSingleMapActivity, which places one marker
		// with its name as title, the price kind, price and 원 as snippet, and its coordinates.
		detail.findViewById(R.id.map).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		List<Marker> markers = Robolectric.buildActivity(ProductSingleMapActivity.class, intent).setup().get().mMap.getMarkers();
		assertEquals(1, markers.size());
		assertEquals("자전거", markers.get(0).getTitle());
		assertEquals("1일 10000원", markers.get(0).getSnippet());
		assertEquals(37.4980, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(127.0270, markers.get(0).getPosition().longitude, 1e-9);

		// Replacing the data extra with JSON that has a name but no location yields no marker
		// rather than a crash.
		intent.putExtra("data", "{\"product_name\":\"no place\"}");
		assertTrue(Robolectric.buildActivity(ProductSingleMapActivity.class, intent).setup().get().mMap.getMarkers().isEmpty());
	}

	@Test
	public void theOwnerEditsTheProductThroughTheUploadForm() {
		// User 2 owns product 4, so the edit button shows and opens the upload form for a result
		// with product_id 4.
		TempOptionValueManager.setUserId(RuntimeEnvironment.getApplication(), 2);
		server.products.get(4).addProperty("contact", "010-2000-0002");
		ProductDetailActivity detail = detail(4);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit).getVisibility());
		detail.findViewById(R.id.edit).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(4, intent.getIntExtra("product_id", -1));

		final UploadProductActivity upload = Robolectric.buildActivity(UploadProductActivity.class, intent).setup().get();
		final EditText name = (EditText) upload.findViewById(R.id.product_name);
		// The form fills in from the server after it opens, so the fields are read once the name
		// has arrived.
		TestSupport.waitFor(() -> name.length() > 0);
		assertEquals("빔 프로젝터", name.getText().toString());
		assertEquals("30000", ((EditText) upload.findViewById(R.id.price)).getText().toString());
		assertEquals("전자기기", ((Spinner) upload.findViewById(R.id.category)).getSelectedItem());
		assertEquals("1주", ((Spinner) upload.findViewById(R.id.price_kind)).getSelectedItem());
		assertEquals("서울 강남구", ((EditText) upload.findViewById(R.id.location)).getText().toString());
		assertEquals("010-2000-0002", ((EditText) upload.findViewById(R.id.contact)).getText().toString());

		name.setText("4K 빔 프로젝터");
		((EditText) upload.findViewById(R.id.contact)).setText("010-9999-0000");
		upload.findViewById(R.id.upload).performClick();
		TestSupport.waitFor(upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		assertEquals("4K 빔 프로젝터", server.products.get(4).get("product_name").getAsString());
		assertEquals("010-9999-0000", server.products.get(4).get("contact").getAsString());
		// Editing keeps the single existing image: the images field still splits into one entry.
		assertEquals(1, server.products.get(4).get("images").getAsString().split(",").length);
	}
}
