/*
 * Checks that ImageUrlMaker picks a square resize size and rewrites the source URL to plain http
 * behind the local resizing prefix.
 */
package com.alleno.rental_android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageUrlMakerTest {

	@Test
	public void sizesRoundUpToTheirBucketAndUrlsGetPlainHttp() {
		assertEquals("http://localhost:18080/dims3/IMG/resize/100x100/http://a.example/1", ImageUrlMaker.getResizedImageUrl("http://a.example/1", 40));
		assertEquals("http://localhost:18080/dims3/IMG/resize/300x300/http://a.example/1", ImageUrlMaker.getResizedImageUrl("https://a.example/1", 250));
		assertEquals("http://localhost:18080/dims3/IMG/resize/1100x1100/http://a.example/1", ImageUrlMaker.getResizedImageUrl("a.example/1", 1100));
		// 2500 is above every bucket, so the size is held at 2100; 1100 above matches its bucket
		// exactly and stays.
		assertEquals("http://localhost:18080/dims3/IMG/resize/2100x2100/http://a.example/1", ImageUrlMaker.getResizedImageUrl("a.example/1", 2500));
	}
}
