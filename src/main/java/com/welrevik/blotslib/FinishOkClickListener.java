package com.welrevik.blotslib;

import android.app.Activity;
import android.view.View;

/** Closes the finish activity with an OK result. */
final class FinishOkClickListener implements View.OnClickListener {
    private WinnerSetupRunnable activity;

    FinishOkClickListener(WinnerSetupRunnable activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The result is set before finish so that the caller receives RESULT_OK.
        activity.activity.setResult(Activity.RESULT_OK);
        activity.activity.finish();
    }
}
