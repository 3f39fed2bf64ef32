package com.welrevik.blotslib;

import android.view.View;

final class FinishResultTwoListener implements View.OnClickListener {
    private WinnerSetupRunnable activity;

    FinishResultTwoListener(WinnerSetupRunnable activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Result code 2 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
        activity.activity.setResult(2);
        activity.activity.finish();
    }
}
