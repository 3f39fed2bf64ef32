/*
 * Dialog button listener that opens an app's store page; the which argument is ignored.
 */
package com.welrevik.resources;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the app named by its package, whichever dialog button was pressed.
 */
public final class MarketLinkListener implements DialogInterface.OnClickListener {

	private final Context	context;
	private final String	appName;

	public MarketLinkListener(Context _context, String _appName)
	{
		context = _context;
		appName = _appName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Uses the market: scheme with the package name as id; startActivity throws
		// ActivityNotFoundException when no app handles that link.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
	}
}
