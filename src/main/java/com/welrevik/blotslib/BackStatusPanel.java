/*
 * Shows a status panel that mirrors the connection and game state of the GameBase it listens to.
 * The constructor registers the panel as a listener and inflates a skinned layout. Each callback
 * that carries state goes through update, which picks the message text and shows or hides the
 * panel. After detach, game is null and update leaves the view alone.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.resources.ResourceLoader;

public final class BackStatusPanel implements GameListener {
    private TextView messageView;
    private View panelView;
    private ResourceLoader resourceLoader;
    private GameBase game;

    public BackStatusPanel(Context context, GameBase game) {
        this.game = game;
        this.game.addListener(this, false);
        // GameApp.getSkin casts the application context to GameHost, so the application object
        // must implement it.
        resourceLoader = GameApp.getSkin(context);
        panelView = LayoutInflater.from(context).inflate(R.layout.back_status, null);
        resourceLoader.showDrawable(
                panelView, "backStatus");
        messageView = (TextView) panelView.findViewById(R.id.status_text);
    }

    /**
     * A second call does nothing because game is already null after the first.
     */
    public final void detach() {
        if (game != null) {
            game.removeListener(this);
            game = null;
        }
    }

    public final View getView() {
        return panelView;
    }

    /**
     * @param timeMs
     *            remaining time until the next retry, negative when unknown
     */
    public final void update(final int timeMs) {
        // Once detached, there is no game to query, so the panel keeps its last text and
        // visibility.
        if (game != null) {
            final GameStatus gameStatus = game.getStatus();
            final ConnectionStatus status = game.getConnectionStatus();
            boolean visible = false;
            switch (status) {
            // When connected, the panel shows only while the game status is WAITING or
            // WAITING_IN_LOBBY. Otherwise it is hidden and its text is left unchanged.
            case SERVER_CONNECTED:
                visible = (gameStatus == GameStatus.WAITING)
                        || (gameStatus == GameStatus.WAITING_IN_LOBBY);
                if (visible) {
                    messageView.setText(R.string.status_waiting);
                }
                break;
            case SERVER_CONNECTING:
                visible = true;
                messageView.setText(R.string.status_connecting);
                break;
            // The generic retry text is set first and is replaced only when a remaining time is
            // known.
            case SERVER_RETRIYING:
                visible = true;
                messageView.setText(R.string.status_retrying);
                if (timeMs >= 0) {
                    // Rounds to the nearest second. For example, 2400 ms gives 2.4 + 0.5 = 2.9,
                    // truncated to 2, which shows the "retrying in 2" text. 1400 ms gives 1.9,
                    // truncated to 1, which shows the "retrying now" text.
                    final int seconds = (int) ((timeMs) / 1000.0f + 0.5);
                    if (seconds > 1) {
                        messageView.setText(String.format(messageView
                                .getContext().getString(R.string.status_retrying_in),
                                seconds));
                    } else {
                        messageView.setText(R.string.status_retrying_now);
                    }
                }
                break;
            // Any other connection status hides the panel.
            default:
                visible = false;
                break;
            }
            panelView.setVisibility(visible == false
                    ? View.GONE
                    : View.VISIBLE);
        }
    }

    /** GameListener implementation */

    @Override
    public final void onStateChanged() {
        // Passing -1 marks the retry time as unknown, so the retry text stays generic.
        update(-1);
    }

    @Override
    public final void onRetry(final int timerMs) {
        // This is the only callback that passes a real remaining time through to update.
        update(timerMs);
    }

    @Override
    public final void onStatusChanged(
            final GameStatus status, final ConnectionStatus connect) {
        update(-1);
    }

    /**
     * Turn, move and chat events do not affect the panel.
     */
    @Override
    public final void onTurnStarted(
            final int moveIndex, final Player player, final int movesLeft) {
    }

    @Override
    public final void onMove(
            final int moveIndex,
            final Player player,
            final int cellIndex,
            final MoveType type,
            final int movesLeft) {
    }

    @Override
    public final void onChat(
            final Player player, final String message) {
    }
}
