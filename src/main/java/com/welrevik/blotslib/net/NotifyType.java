/*
 * Selects which listener call a StateNotifier makes when it runs.
 */
package com.welrevik.blotslib.net;

enum NotifyType {
        NOTIFY_STATE,
        NOTIFY_TURN,
        NOTIFY_MOVE,
        NOTIFY_PLAYERS,
        NOTIFY_RETRY,
        NOTIFY_MESSAGE
};
