/*
 * Only the first character changes, upper-cased in the default locale: "mARS" gives "MARS".
 */
package com.valtalia.mobile.drjob.util;

public class StringUtils {

	/**
	 * Upper-cases the first character: "mars" gives "Mars". Null and empty strings come back as
	 * they are.
	 */
	public static String capitalizeFirst(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
}
