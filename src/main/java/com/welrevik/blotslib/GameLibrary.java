/*
 * Serves as the move rules by handing markAvailable and isBlocked to a FloodMoveRules. When built
 * with a game, a player index and a level, it also plays as a computer player. prepareTurns must
 * run before makeSingleTurn, which reads the stored target and the available flags that
 * markAvailable set.
 */
package com.welrevik.blotslib;

import java.util.Random;

import com.welrevik.blots.lib.FloodMoveRules;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.MoveRules;

/**
 * The rules instance GameApp installs, and the engine of a computer player. The engine picks one
 * of the cells the game marks available for its player: captures and cells nearer the other base
 * score higher, and a random share that shrinks as the level grows is added to each score.
 */
public final class GameLibrary extends MoveRules {
	private final FloodMoveRules rules = new FloodMoveRules();
	private final Random random = new Random();

	private GameBase game;
	private byte player;
	private int level = 1;
	private int targetX, targetY;

	public GameLibrary() {
	}

	public GameLibrary(GameBase game, int playerIndex, int level) {
		this.game = game;
		this.player = (byte) playerIndex;
		// Levels below 1 become 1, which keeps the divisor in makeSingleTurn positive.
		this.level = Math.max(1, level);
	}

	@Override
	public final int markAvailable(GameBase game, byte player) {
		return rules.markAvailable(game, player);
	}

	@Override
	public final boolean isBlocked(GameBase game, byte player) {
		return rules.isBlocked(game, player);
	}

	/** Finds the base of the other player, the cells the moves head for. */
	public final void prepareTurns() {
		byte[] types = game.getCellTypes(), owners = game.getCellOwners();
		int countX = game.getCountX();
		for (int i = 0; i < game.getCountTotal(); i++) {
			// With more than one such base, the last one in cell order is kept.
			if (types[i] == GameBase.CELL_BASE && owners[i] != player) {
				targetX = i % countX;
				targetY = i / countX;
			}
		}
	}

	/** Returns the cell of the next move, one the game marks available; -1 when there is none. */
	public final int makeSingleTurn() {
		boolean[] available = game.getCellAvaliable();
		byte[] types = game.getCellTypes();
		int countX = game.getCountX();
		// Distance is measured against the larger side. On a 15 x 20 board, a cell 10 rows off
		// scores 1 - 10/20 = 0.5 for nearness.
		float size = Math.max(countX, game.getCountY());
		int best = -1;
		float bestScore = -1;
		for (int i = 0; i < game.getCountTotal(); i++) {
			if (!available[i])
				continue;
			// A capture is worth 2, nearness to the other base up to 1; the random share is up to
			// 4 at level 1 and 2/3 at level 6, where a capture always wins.
			int distance = Math.max(Math.abs(i % countX - targetX), Math.abs(i / countX - targetY));
			// At level 2 the random share reaches 2. A free cell next to the target (up to 3) can
			// then beat a far capture (from about 2).
			float score = (types[i] == GameBase.CELL_CLOP ? 2 : 0) + 1 - distance / size
					+ random.nextFloat() * 4 / level;
			// The strict comparison keeps the earlier cell on a tie. Every score is above 0, so
			// the first available cell always replaces -1.
			if (score > bestScore) {
				bestScore = score;
				best = i;
			}
		}
		return best;
	}
}
