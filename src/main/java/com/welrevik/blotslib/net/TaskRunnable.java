package com.welrevik.blotslib.net;

/**
 * Runnable that calls scheduleRetry on its NetworkGame each time it runs.
 */
final class TaskRunnable implements Runnable {
    TaskRunnable(NetworkGame game) {
        this.game = game;
    }
     @Override
     public final void run() {
         game.scheduleRetry();
     }

     private NetworkGame game;
}
