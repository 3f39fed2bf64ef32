package com.welrevik.blotslib.net;

/**
 * Runnable that calls scheduleRetry on the given game.
 */
final class TaskRunnable implements Runnable {
    TaskRunnable(NetworkGame task) {
        this.task = task;
    }
     @Override
     public final void run() {
         task.scheduleRetry();
     }

     private NetworkGame task;
}
