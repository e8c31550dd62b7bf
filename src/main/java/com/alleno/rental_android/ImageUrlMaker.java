/*
 * Builds a resize-service URL by rounding a requested pixel limit up to a fixed square size and
 * putting the normalized source URL after it.
 */
package com.alleno.rental_android;

public class ImageUrlMaker {
	public static final String IMAGE_SERVER = "http://localhost:18080";

	public static String getResizedImageUrl (String url, int limited) {
		int size;
		// Rounds up to the next bucket: 100, then odd hundreds up to 1900. For example, 250 gives
		// 300, 901 gives 1100, and anything above 1900 gives 2100.
		if (limited <= 100) {
			size = 100;
		} else if (limited <= 300) {
			size = 300;
		} else if (limited <= 500) {
			size = 500;
		} else if (limited <= 700) {
			size = 700;
		} else if (limited <= 900) {
			size = 900;
		} else if (limited <= 1100) {
			size = 1100;
		} else if (limited <= 1300) {
			size = 1300;
		} else if (limited <= 1500) {
			size = 1500;
		} else if (limited <= 1700) {
			size = 1700;
		} else if (limited <= 1900) {
			size = 1900;
		} else {
			size = 2100;
		}

		String preUrl = IMAGE_SERVER+"/dims3/IMG/resize/"+size+"x"+size;
		String result = url;
		if (result .startsWith("https://")) {
			result = result.replace("https://", "http://");
		}
		if (! result .startsWith("http://")) {
			result = "http://" + result;
		}
		return preUrl + "/" + result;
	}
}
