/*
 * Holds one app-wide float constant, IMAGE_QUALITY, set to 0.6.
 */
package com.alleno.model;

public class Constant {
	public static final float IMAGE_QUALITY = 0.6f;
}
