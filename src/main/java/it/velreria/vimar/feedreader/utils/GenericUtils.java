/*
 * Capitalizes a string: its first character becomes upper case and the rest lower case; null input
 * returns null.
 */
package it.velreria.vimar.feedreader.utils;

public class GenericUtils {

	public static String normalizeCase(String toFormat) {

		String result = null;

		try {
			if (toFormat!=null) {
				if (toFormat.length()>1) {
					result = toFormat.substring(0, 1).toUpperCase() + toFormat.substring(1).toLowerCase(); 
				} else {
					// A one-character or empty string is upper-cased whole.
					result = toFormat.toUpperCase();
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

}
