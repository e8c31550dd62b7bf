package com.alleno.util;

import android.content.Context;

public class WindowSizeUtil {

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
