package com.ralriro.tool;

/**
 * Number to text in another radix.
 */
public class BinHexOctUtils {

	/**
	 * val written in radix hex (2 to 36) with lower-case digits, e.g. 31 in radix 16 is "1f";
	 * null for a null val.
	 */
	public static String hexOctString(Long val, Integer hex) {
		if (val == null) {
			return null;
		}
		return Long.toString(val, hex);
	}
}
