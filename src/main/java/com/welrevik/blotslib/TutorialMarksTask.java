/*
 * A tutorial step that flashes the available marks. The same instance reschedules itself through
 * TutorialActivity, so stepCount carries across runs.
 */
package com.welrevik.blotslib;

final class TutorialMarksTask extends TutorialTextTask {

	private TutorialActivity activity;

	private int stepCount = 0;

	public TutorialMarksTask(TutorialActivity activity, int resId) {
		super(activity, resId);
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (stepCount == 0) {
			super.run();
		}

		// Six ticks 600 ms apart alternate markAvailable between 0 and 1, then the step completes.
		// The text is shown only on the first tick.
		if (stepCount < 6) {
			// Ticks 0 to 5 pass 0, 1, 0, 1, 0, 1, and the seventh run shows the continue button.
			activity.tutorialGame.markAvailable(stepCount & 1);
			stepCount++;
			activity.schedule(this, 600);
		} else {
			activity.showContinue();
		}
	}
}
