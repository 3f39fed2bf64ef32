/*
 * Tutorial task that shows a string resource in the activity's message view when run. Subclasses
 * reuse getText and extend run.
 */
package com.welrevik.blotslib;

class TutorialTextTask implements Runnable {

    private TutorialActivity activity;
    private int textResId;

    public TutorialTextTask(TutorialActivity activity, int resourceId) {
        this.activity = activity;
        this.textResId = resourceId;
    }

    /**
     * Resolves the resource on each call through the activity's resources.
     */
    protected final String getText() {
        return activity.getResources().getString(textResId);
    }

    @Override
    public void run() {
        activity.messageView.setText(this.getText());
    }
}
