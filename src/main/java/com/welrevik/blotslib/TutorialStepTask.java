package com.welrevik.blotslib;

class TutorialStepTask extends TutorialTextTask {
    private TutorialActivity activity;
    protected boolean initialized = false;
    protected int stepDelayMs = 450;
    protected final int endStep;
    private int startStep;

    public TutorialStepTask(TutorialActivity activity, int startStep, int endStep, int messageResId) {
        super(activity, messageResId);
        this.activity = activity;
        this.endStep = endStep;
        this.startStep = startStep;
    }

    /**
     * The first run shows the text, fast-forwards to startStep and waits 1200 ms. Later runs play
     * one move every stepDelayMs until pendingSteps passes endStep.
     */
    @Override
    public void run() {
        // invalidate the game view a few times while it still asks for it
        for (int i = 0; activity.gameView.needsInvalidate() && i < 4; i++) {
            activity.gameView.invalidateView(false);
        }

        if (!initialized) {
            initialized = true;
            super.run();
            while (activity.pendingSteps < startStep)
                playNextMove();
            activity.schedule(this, 1200L);
        } else {
            if (activity.pendingSteps > endStep)
                activity.showContinue();
            else {
                playNextMove();
                activity.schedule(this, stepDelayMs);
            }
        }
    }

    private void playNextMove() {
        // The last argument switches between 1 and 2 every getTurnsPerPlayer steps. With 3 turns
        // per player, steps 0-2 give 1 and steps 3-5 give 2.
        activity.tutorialGame.makeMove(0, TutorialActivity.tutorialCells[activity.pendingSteps],
                (activity.pendingSteps / activity.tutorialGame.getTurnsPerPlayer() & 1) + 1);
        activity.pendingSteps++;
    }
}
