/*
 * Tutorial step that shows its text, waits 500 ms, then toggles the board highlight in 100 ms
 * ticks before showing the continue prompt.
 */
package com.welrevik.blotslib;

final class TutorialBlinkTask extends TutorialTextTask {

    private int phase = 0;
    private TutorialActivity activity;

    public TutorialBlinkTask(TutorialActivity activity, int textResId) {
        super(activity, textResId);
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (phase == 0) {
            super.run();
            phase++;
            activity.schedule(this, 500);
        } else if (phase < 40) {
            // Phases 1 to 9 and 20 to 29 highlight; phases 10 to 19 and 30 to 39 clear it. At
            // phase 40 the task shows the continue prompt and stops rescheduling.
            final boolean blink = ((phase / 10) & 1) == 0;
            activity.gameView.setHighlighted(blink);
            phase++;
            activity.schedule(this, 100);
        } else {
            activity.showContinue();
        }
    }
}
