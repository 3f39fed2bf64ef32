/*
 * Fills each menu row by reusing or inflating the row layout. It then has the activity's skin
 * helper set the row background, the item icon and the continue icon, and style both title and
 * subtitle as list text.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * New-game menu rows built from NewGameMenuItem entries, styled by the activity's skin.
 */
public final class NewGameMenuAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	private NewGameMenuActivity activity;

	public NewGameMenuAdapter(NewGameMenuActivity activity, Context context) {
		// Starts with an empty list, so entries must be added through the ArrayAdapter API before
		// any rows appear. Each entry must be a NewGameMenuItem, or the cast in getView fails.
		super(context, R.layout.new_game_item, R.id.title);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		NewGameMenuItem item = (NewGameMenuItem) super.getItem(position);
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.new_game_item, null);
		}

		// Styling is reapplied on every call because a recycled row may still show another item's
		// icon.
		activity.skinHelper.showDrawable(v, "backListItem");
		activity.skinHelper.showDrawable(v.findViewById(R.id.icon), item.iconId);
		activity.skinHelper.showDrawable(v.findViewById(R.id.continueIcon), "continue");

		TextView tv = (TextView) v.findViewById(R.id.title);
		tv.setText(item.title);
		activity.skinHelper.applyTextAttributes(tv, "textListItem");

		tv = (TextView) v.findViewById(R.id.subtitle);
		tv.setText(item.subtitle);
		activity.skinHelper.applyTextAttributes(tv, "textListItem");

		return v;
	}
}
