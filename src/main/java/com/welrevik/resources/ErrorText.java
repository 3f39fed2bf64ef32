/*
 * Builds a one-line message for an exception: a localized file-not-found text or the simple class
 * name, then ": " and the localized message, falling back to getMessage; IOException("disk full")
 * gives IOException: disk full, and null gives <null>.
 */
package com.welrevik.resources;

import android.content.Context;

import com.welrevik.blotslib.R;

import java.io.FileNotFoundException;

public final class ErrorText {
	public static String describe(Throwable ex, Context context)
	{
		String retVal;
		if (ex == null) {
			retVal = "<null>";
		} else {
			StringBuilder sb = new StringBuilder();
			if (ex instanceof FileNotFoundException) {
				sb.append(context.getResources().getString(R.string.common_file_not_found));
			} else {
				sb.append(ex.getClass().getSimpleName());
			}
			String msg = ex.getLocalizedMessage();
			if (msg == null || msg.length() == 0)
				msg = ex.getMessage();
			if (msg != null && msg.length() > 0)
				sb.append(": ").append(msg);
			retVal = sb.toString();
		}
		return retVal;
	}
}
