package com.alleno.rental_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host: the stand-in server starts, MainActivity launches,
 * both tabs load with their rows' pictures, their products are printed and the main screen is saved
 * as target/main-screen.png.
 * Run it with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ProductGridListAdminFragment admin = (ProductGridListAdminFragment) activity.adapterViewPager.instantiateItem(activity.vpPager, 0);
		final ProductGridListFragment others = (ProductGridListFragment) activity.adapterViewPager.instantiateItem(activity.vpPager, 1);
		TestSupport.waitFor(() -> admin.gridView.getCount() > 0 && others.gridView.getCount() > 0);
		TestSupport.waitFor(() -> MainActivityTest.picturesShown(admin.gridView) && MainActivityTest.picturesShown(others.gridView));

		TabLayout tabs = (TabLayout) activity.findViewById(R.id.pager_header);
		System.out.println("Tab 0: " + tabs.getTabAt(0).getText() + " " + MainActivityTest.names(admin.gridView));
		System.out.println("Tab 1: " + tabs.getTabAt(1).getText() + " " + MainActivityTest.names(others.gridView));

		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/main-screen.png");
	}
}
