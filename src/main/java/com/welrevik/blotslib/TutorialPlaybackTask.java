package com.welrevik.blotslib;

/**
 * Tutorial step that replays recorded moves.
 */
final class TutorialPlaybackTask extends TutorialStepTask {
    private TutorialActivity activity4;
    private short[] frames;

    public TutorialPlaybackTask(TutorialActivity activity, int firstStep, int lastStep, int interval, short[] history) {
        super(activity, firstStep, lastStep, interval);
        activity4 = activity;
        frames = history;
    }

    @Override
    public final void run() {
        // The base step runs first, so the check below sees pendingSteps after it.
        super.run();
        if (!initialized) {
            initialized = true;
            activity4.messageView.setText(getText());
        }
        // Moves are applied only once pendingSteps is past endStep.
        if (activity4.pendingSteps > endStep) {
            activity4.tutorialGame.loadCells(frames);
        }
    }
}
