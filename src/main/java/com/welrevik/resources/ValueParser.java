/*
 * Parses attribute strings into boxed values, returning null instead of throwing on bad or null
 * input.
 */
package com.welrevik.resources;

public final class ValueParser {

	// "dp" values are returned negated, "px" and plain values as they are
	public static Integer parseDimension(String str)
	{
		Integer retVal = null;
		int m = 0;
		boolean sign = false;
		try {
			// 12dp gives -12, while 12px and 12 give 12; a null string also lands in the catch and
			// gives null.
			if (str.endsWith("dp")) {
				m = 2;
				sign = true;
			} else if (str.endsWith("px")) {
				m = 2;
			}
			String mStr = m > 0 ? str.substring(0, str.length() - m) : str;
			retVal = Integer.parseInt(mStr);
			if (sign)
				retVal = -retVal;
		} catch (Exception ex) {
		}
		return retVal;
	}

	/**
	 * Needs a leading #; up to 6 hex digits get an opaque alpha, so #FF0000 gives 0xFFFF0000,
	 * while #80FF0000 keeps alpha 0x80.
	 */
	public static Integer parseColor(String _str)
	{
		Integer retVal = null;
		if (_str != null) {
			try {
				String str = _str.trim();
				if (str.startsWith("#")) {
					String value = str.substring(1);
					long longValue = Long.parseLong(value, 16);
					int color = (int)longValue;
					if (value.length() < 7)
						color |= 0xFF000000;
					retVal = Integer.valueOf(color);
				}
			} catch (Exception ex) {
			}
		}
		return retVal;
	}

	public static Boolean parseBoolean(String str)
	{
		Boolean retVal = null;
		if (str != null) {
			try {
				// Only a case-insensitive true gives true; any other text gives false.
				retVal = str.equalsIgnoreCase("true");
			} catch (Exception ex) {
			}
		}
		return retVal;
	}
}
