/*
 * Preference screen built from the preferences XML. Clicking the skin item opens the skin
 * selector, and the current values are shown as summaries. Summaries are set for four keys on
 * creation, and for each changed key while the activity is between onResume and onPause. On pause,
 * the shared settings object reloads the preferences before the change listener is removed.
 */
package com.welrevik.blotslib;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/** Settings. */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /** Initialize an {@link SettingsActivity}.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        GameApp.lockOrientation(this);
		addPreferencesFromResource(R.xml.preferences);
		Preference skin = findPreference("screen_skin");
        if(skin != null)
        {
            skin.setOnPreferenceClickListener(new OpenSkinSelectorListener(this));
        }
		updateSummary("first_turn");
		updateSummary("field_size");
        updateSummary("ai_level");
        updateSummary("player_name");
		try
		{
		    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		    // A failed version lookup, or a missing about_version item, is caught and leaves the
		    // summary unset.
		    findPreference("about_version").setSummary(info.versionName);
		}
		catch(Exception e)
		{
		}
	    GameApp.getTracker(this).trackPageView("/Settings");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered only while resumed; onPause removes it.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		// Reloading on each pause makes the settings object pick up the values edited on this
		// screen.
		GameApp.getSettingsOf(this).loadPreferences();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key)
	{
		updateSummary(key);
	}

	/**
	 * Keys with no matching item, and items that are neither list nor text, keep their summary.
	 */
	private void updateSummary(String key)
	{
		Preference field = findPreference(key);
		if(field == null)
			return;
		if(field instanceof ListPreference)
		{
			// A list with no chosen entry shows the not_set text instead of a blank summary.
			CharSequence summary = null;
			ListPreference list = (ListPreference)field;
			if(list != null)
				summary = list.getEntry();
			if(summary == null)
				summary = getResources().getString(R.string.not_set);
			field.setSummary(summary);
		}
		else if(field instanceof EditTextPreference)
		{
			// A text item shows its stored text as it is, which may be null.
			field.setSummary(((EditTextPreference)field).getText());
		}
	}
}
