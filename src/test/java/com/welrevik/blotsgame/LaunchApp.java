/*
 * Walks up to three screens from the launcher intent. Each screen is built through Robolectric and
 * printed as an indented view tree, then the next activity it started is followed. The loop ends
 * early when a screen starts nothing. print skips invisible views with their subtrees and shows
 * class name, resource entry name, text and a disabled mark.
 */
package com.welrevik.blotsgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does and prints what each screen shows:
 * mvn -q -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The cap of three keeps screens that keep starting one another from looping without end.
		for (int screens = 0; intent != null && screens < 3; ++screens) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("== " + cls.getSimpleName());
			print(activity.getWindow().getDecorView(), "");
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view, String indent) {
		// Returning here also leaves out every child of a hidden view.
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Ids of zero or below, such as View.NO_ID, have no resource name to look up.
		if (view.getId() > 0) {
			try {
				// getResourceEntryName throws for an id that no resource defines. Such views print
				// without a name.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) { /* an id without a name */ }
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (!view.isEnabled())
			line.append(" (disabled)");
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
