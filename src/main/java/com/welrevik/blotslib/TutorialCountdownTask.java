package com.welrevik.blotslib;

/**
 * Runs four alternating player turns before handing over to the normal step handling.
 */
final class TutorialCountdownTask extends TutorialStepTask {

    private int step = 0;
    private TutorialActivity activity;

    public TutorialCountdownTask(TutorialActivity activity, int value) {
        super(activity, 0, 9, value);
        this.activity = activity;
        // Set after super() so it overrides whatever the base constructor set.
        this.stepDelayMs = 200;
    }

    @Override
    public final void run() {
        // The message text is set only on the first run.
        if (!initialized) {
            initialized = true;
            activity.messageView.setText(getText());
        }
        if (step < 4) {
            // Steps 0 to 3 set player 2, 1, 2, 1, rescheduling every 900 ms, so player 1, who makes
            // the first move, is current at the end.
            activity.tutorialGame.setCurrentPlayer(2 - (step & 1));
            step++;
            activity.schedule(this, 900);
        } else {
            super.run();
        }
    }
}
