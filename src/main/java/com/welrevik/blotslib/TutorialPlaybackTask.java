/*
 * Tutorial step that runs the parent step logic, sets its text on the first run, and loads the
 * stored cell frames into the tutorial game whenever the activity's pending step count exceeds
 * endStep.
 */
package com.welrevik.blotslib;

final class TutorialPlaybackTask extends TutorialStepTask {
    private TutorialActivity activity;
    private short[] frames;

    public TutorialPlaybackTask(TutorialActivity activity, int firstStep, int lastStep, int interval, short[] history) {
        super(activity, firstStep, lastStep, interval);
        this.activity = activity;
        frames = history;
    }

    @Override
    public final void run() {
        // The parent runs first, so the pending count checked below reflects this run's step.
        super.run();
        if (!initialized) {
            initialized = true;
            activity.messageView.setText(getText());
        }
        if (activity.pendingSteps > endStep) {
            activity.tutorialGame.loadCells(frames);
        }
    }
}
