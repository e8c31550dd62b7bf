/*
 * Covers the category list, the search screen and the product maps against the stub server that
 * TestSupport.reset prepares. Search is reached from the main menu's search item through
 * CategoryListActivity, by tapping a category or entering a keyword; SearchProductActivity filters
 * by its category or keyword extras and hands both to ProductMapActivity. The map tests find
 * markers by title, then follow a product's info window to its detail and a cluster's to
 * ProductMapListActivity.
 */
package com.alleno.rental_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAndMapTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void categoryTapAndKeywordSearchOpenTheSearchAndAnEmptyKeywordOpensNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_search);
		CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		ListView list = (ListView) categories.findViewById(R.id.listView);
		// The category in row 0 finds a single product, 캠핑 텐트.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final SearchProductActivity recommended = Robolectric.buildActivity(SearchProductActivity.class,
				shadowOf(categories).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> recommended.fragment.gridView.getCount() == 1);
		assertEquals(Arrays.asList("캠핑 텐트"), MainActivityTest.names(recommended.fragment.gridView));

		EditText keyword = (EditText) categories.findViewById(R.id.search_edit);
		categories.findViewById(R.id.search).performClick();
		// An empty keyword only shows a toast reading keyword and starts nothing.
		assertEquals("keyword", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(categories).getNextStartedActivity());

		keyword.setText("자전거");
		categories.findViewById(R.id.search).performClick();
		assertEquals("자전거", shadowOf(categories).getNextStartedActivity().getStringExtra("keyword"));

		keyword.setText("유모차");
		// Pressing Enter in the keyword field searches the same way as the search button.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(categories).getNextStartedActivity();
		assertEquals(SearchProductActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("유모차", search.getStringExtra("keyword"));
	}

	@Test
	public void searchGridHoldsOnlyMatchesAndANewKeywordReloadsIt() {
		// Category 스포츠 matches two products, 등산 스틱 and 자전거.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchProductActivity.class).putExtra("category", "스포츠");
		ActivityController<SearchProductActivity> controller = Robolectric.buildActivity(SearchProductActivity.class, intent).setup();
		final SearchProductActivity first = controller.get();
		TestSupport.waitFor(() -> first.fragment.gridView.getCount() == 2);
		assertEquals(Arrays.asList("등산 스틱", "자전거"), MainActivityTest.names(first.fragment.gridView));

		// A rotation recreates the screen; it searches through the restored fragment.
		final SearchProductActivity search = controller.recreate().get();
		// The recreated screen keeps the category extra, shown in the category label, and finds
		// the same two products again.
		TestSupport.waitFor(() -> search.fragment.gridView.getCount() == 2);
		assertEquals("스포츠", ((TextView) search.findViewById(R.id.category_text)).getText().toString());

		((EditText) search.findViewById(R.id.search_edit)).setText("자전거");
		// A keyword typed on the search screen narrows the category search to one match and is
		// then passed on to the map together with the category.
		search.findViewById(R.id.search).performClick();
		TestSupport.waitFor(() -> search.fragment.gridView.getCount() == 1);
		assertEquals(Arrays.asList("자전거"), MainActivityTest.names(search.fragment.gridView));

		search.findViewById(R.id.map).performClick();
		Intent map = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("스포츠", map.getStringExtra("category"));
		assertEquals("자전거", map.getStringExtra("keyword"));
	}

	/**
	 * Returns the first marker with the given title and fails the test if none has it.
	 */
	private static Marker marker(ProductMapActivity map, String title) {
		for (Marker marker : map.mMap.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void theMapShowsTheFilteredProductsAndAnItemsInfoWindowOpensItsDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductMapActivity.class).putExtra("category", "스포츠");
		ProductMapActivity map = Robolectric.buildActivity(ProductMapActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> map.mMap.getMarkers().size() == 2);
		assertEquals("스포츠", map.getSupportActionBar().getTitle());
		// Each product marker's snippet is its price kind followed by the price and 원.
		assertEquals("1일 10000원", marker(map, "자전거").getSnippet());
		Marker stick = marker(map, "등산 스틱");
		assertEquals("1일 4000원", stick.getSnippet());

		// An info window tap on a single product opens its detail URI, product 8 for 등산 스틱.
		map.mMap.clickInfoWindow(stick);
		assertEquals("rental://detail?product_id=8", shadowOf(map).getNextStartedActivity().getDataString());
	}

	@Test
	public void aClustersInfoWindowOpensTheListOfItsProducts() throws Exception {
		ProductMapActivity map = Robolectric.buildActivity(ProductMapActivity.class).setup().get();
		// Without filters the map shows four markers, one of them a cluster titled 5개 제품 whose
		// snippet differs from a product's.
		TestSupport.waitFor(() -> map.mMap.getMarkers().size() == 4);
		assertEquals("검색", map.getSupportActionBar().getTitle());
		assertEquals("자세히 보기", marker(map, "5개 제품").getSnippet());
		map.mMap.clickInfoWindow(marker(map, "5개 제품"));
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(ProductMapListActivity.class.getName(), intent.getComponent().getClassName());

		// The list screen takes the cluster title and shows its five products; the names are
		// sorted because their order is not checked.
		ProductMapListActivity list = Robolectric.buildActivity(ProductMapListActivity.class, intent).setup().get();
		assertEquals("5개 제품", list.getSupportActionBar().getTitle());
		List<String> names = MainActivityTest.names(list.fragment.gridView);
		java.util.Collections.sort(names);
		assertEquals(Arrays.asList("보드게임", "빔 프로젝터", "소설책 세트", "유모차", "자전거"), names);

		// Pulling to refresh here ends the spinner at once and keeps the same five rows.
		MainActivityTest.pull(list.fragment.swipe);
		assertFalse(list.fragment.swipe.isRefreshing());
		assertEquals(5, list.fragment.gridView.getCount());
	}
}
