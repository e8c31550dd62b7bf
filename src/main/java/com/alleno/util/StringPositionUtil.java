package com.alleno.util;

public class StringPositionUtil {

	/**
	 * Returns the index of value in array, or 0, the first item, when it is not there.
	 */
	public static int selectStringPosition(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}
}
