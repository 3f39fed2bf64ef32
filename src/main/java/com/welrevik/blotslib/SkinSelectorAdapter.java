/*
 * Shows each SkinInfo as a list row with its title and thumbnail, reusing a recycled row when one
 * is given.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class SkinSelectorAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private SkinSelectorActivity activity;

	public SkinSelectorAdapter(SkinSelectorActivity activity, Context context,
			List items) {
		super(context, R.layout.skin_item, R.id.title, items);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		SkinInfo item = (SkinInfo) super.getItem(position);
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.skin_item, null);
		}

		// The active skin is found by matching the activity's selected folder name against the
		// item's folder, and its title gets the localized suffix. The thumbnail is requested from
		// the skin's loader on every call.
		String text = item.getTitle();
		if (activity.selectedSkin != null && activity.selectedSkin.equals(item.getFolder()))
			text += activity.getResources().getString(R.string.active_skin_suffix);

		((TextView) v.findViewById(R.id.title)).setText(text);
		((ImageView) v.findViewById(R.id.icon)).setImageBitmap(item.getThumbnail());
		return v;
	}
}
