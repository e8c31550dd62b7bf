/*
 * Checks that MainActivity shows two tabs, the admin products in the first and all products in the
 * second, and that a swipe refresh reloads the second grid. Helpers read product names from a
 * grid's adapter, check that the rows on screen have loaded both pictures, and trigger a refresh
 * by calling SwipeRefreshLayout's private listener through reflection; other test classes reuse
 * names and pull.
 */
package com.alleno.rental_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
	}

	/**
	 * Builds a fresh view for each adapter position, so it lists every loaded product in adapter
	 * order, including rows that are not on screen.
	 */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) row.findViewById(R.id.product_name)).getText().toString());
		}
		return names;
	}

	/** Whether every row the grid shows has its product picture and its writer's picture. */
	static boolean picturesShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			if (((ImageView) row.findViewById(R.id.image)).getDrawable() == null
					|| ((ImageView) row.findViewById(R.id.profile_image)).getDrawable() == null) {
				return false;
			}
		}
		// An empty grid counts as not shown, so waiting on this cannot pass before any row is laid
		// out.
		return grid.getChildCount() > 0;
	}

	/** Pulls the list down: the gesture starts the spinner and calls the refresh listener. */
	static void pull(SwipeRefreshLayout swipe) throws Exception {
		// The listener sits in a private field named mListener, so it is read by reflection.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	@Test
	public void startShowsAdminProductsAndEveryoneElsesAndPullingRefreshes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.pager_header);
		assertEquals("추천 상품", tabs.getTabAt(0).getText());
		assertEquals("모든 상품", tabs.getTabAt(1).getText());

		final ProductGridListAdminFragment admin = (ProductGridListAdminFragment) activity.adapterViewPager.instantiateItem(activity.vpPager, 0);
		final ProductGridListFragment others = (ProductGridListFragment) activity.adapterViewPager.instantiateItem(activity.vpPager, 1);
		TestSupport.waitFor(() -> admin.gridView.getCount() > 0 && others.gridView.getCount() > 0);
		assertEquals(java.util.Arrays.asList("전동 드릴", "캠핑 텐트"), names(admin.gridView));
		assertEquals(java.util.Arrays.asList("등산 스틱", "보드게임", "소설책 세트", "유모차", "빔 프로젝터", "자전거", "전동 드릴", "캠핑 텐트"), names(others.gridView));
		TestSupport.waitFor(() -> picturesShown(admin.gridView) && picturesShown(others.gridView));

		// Product 8 is removed on the server, so the reloaded grid has seven rows instead of
		// eight, and with 등산 스틱 gone 보드게임 comes first.
		server.products.remove(8);
		// A second pull while the first reload is pending: only one reload's rows are shown.
		pull(others.swipe);
		pull(others.swipe);
		TestSupport.waitFor(() -> others.gridView.getCount() == 7 && !others.swipe.isRefreshing());
		// Sleeping and then idling the main looper lets any late reply from the second pull
		// arrive; the count must still be seven, not doubled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, others.gridView.getCount());
		assertEquals("보드게임", names(others.gridView).get(0));
	}
}
