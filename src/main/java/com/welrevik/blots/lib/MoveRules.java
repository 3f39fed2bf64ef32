/*
 * Hands marking and blocking to a shared FloodMoveRules and works out the winner from their
 * results.
 */
package com.welrevik.blots.lib;

public class MoveRules {
	public static MoveRules instance = new FloodMoveRules();

	public int markAvailable(GameBase game, byte player) {
		return instance.markAvailable(game, player);
	}

	public boolean isBlocked(GameBase game, byte player) {
		return instance.isBlocked(game, player);
	}

	public int checkWinCondition(GameBase game, byte player) {
		int winner = player;
		int playerCount = game.getPlayerCount();
		int opponent;
		// first player id that differs from the given player
		for (opponent = 1; opponent <= playerCount && opponent == winner; opponent++) {
		}
		// A blocked opponent makes player the winner; otherwise the opponent wins if moves remain
		// and player has no free cell, and the result is 0 in every other case.
		if (!this.isBlocked(game, (byte) opponent)) {
			int countScore = this.markAvailable(game, (byte) winner);
			if (game.getMovesLeft() > 0 && countScore <= 0)
				winner = opponent;
			else
				winner = 0;
		}
		return winner;
	}

}
