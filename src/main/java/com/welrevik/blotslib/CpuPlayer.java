/*
 * Plays a seat as the computer by listening to its game. When that player's turn starts, it posts
 * a prepare step after 400 ms, and that step posts a move step after a delay set by difficulty.
 * Each of its own moves that leaves moves remaining posts another move step. All steps go through
 * one Handler made in the constructor, so they run on that thread's looper. When the game finishes
 * or fails, pending steps are cancelled, the listener is removed, and engine and game are set to
 * null; the runnables check for this before acting.
 */
package com.welrevik.blotslib;

import android.os.Handler;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;

public final class CpuPlayer implements GameListener {

	final Player playerInfo;

	GameBase game;
	GameLibrary engine;

	private final Runnable prepareRunnable;
	private final Runnable moveRunnable;
	private final long moveDelay;

	private final Handler handler;

	public CpuPlayer(Player player, GameBase game) {
		prepareRunnable = new CpuPrepareRunnable(this);
		moveRunnable = new CpuMoveRunnable(this);

		int cpuType = 0, level = 1;
		String name = player.getName();

		// Only the one character after the prefix is read, e.g. "cpuai:3" gives type 3, engine
		// level 4 and a 200 ms move delay; other names keep level 1 and 800 ms.
		if (name.startsWith("cpuai:")) {
			cpuType = Integer.parseInt(name.substring("cpuai:".length(),
					"cpuai:".length() + 1));
		}

		if (cpuType == 2) {
			level = 3;
			moveDelay = 500;
		} else if (cpuType == 3) {
			level = 4;
			moveDelay = 200;
		} else if (cpuType == 4) {
			level = 6;
			moveDelay = 170;
		} else {
			moveDelay = 800;
		}

		this.playerInfo = player;
		this.handler = new Handler();

		this.game = game;
		this.engine = new GameLibrary(game, player.getIndex(), level);

		game.addListener(this, true);
	}

	@Override
	public final void onChat(Player player, String text) {
	}

	@Override
	public final void onMove(int moveIndex, Player player, int cellIndex,
			MoveType type, int movesLeft) {
		// Compares by reference, so only moves reported with this exact Player object schedule the
		// next step.
		if (playerInfo == player && movesLeft > 0)
			scheduleMove();
	}

	@Override
	public final void onStateChanged() {
	}

	@Override
	public final void onStatusChanged(GameStatus status,
			ConnectionStatus connectionStatus) {
		switch (status) {
		case FINISHED:
		case FATAL_ERROR:
			handler.removeCallbacks(prepareRunnable);
			handler.removeCallbacks(moveRunnable);
			game.removeListener(this);
			engine = null;
			game = null;
			break;
		}
	}

	@Override
	public final void onRetry(int timeMs) {
	}

	@Override
	public final void onTurnStarted(int moveIndex, Player player,
			int movesLeft) {
		if (playerInfo == player) {
			handler.postDelayed(prepareRunnable, 400);
		}
	}

	final void scheduleMove() {
		handler.postDelayed(moveRunnable, moveDelay);
	}
}
