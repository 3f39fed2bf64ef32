/*
 * Finds, for one player on a rectangular grid, which cells can be played and whether any enemy
 * base can be reached from the player's base. Both methods run the same depth-first flood from
 * that base over each cell's eight neighbours. They use an int stack and a fillMask so that each
 * cell is looked at once.
 */
package com.welrevik.blots.lib;

public final class FloodMoveRules extends MoveRules {
	/**
	 * With offsetY at the same index, these give the eight neighbour steps from (-1,-1) to (1,1),
	 * leaving out (0,0).
	 */
	private static int[] offsetX;
	static {
	offsetX = new int[8];
	offsetX[0] = -1;
	offsetX[1] = 0;
	offsetX[2] = 1;
	offsetX[3] = -1;
	offsetX[4] = 1;
	offsetX[5] = -1;
	offsetX[6] = 0;
	offsetX[7] = 1;
	}
	private static int[] offsetY;
	static {
	offsetY = new int[8];
	offsetY[0] = -1;
	offsetY[1] = -1;
	offsetY[2] = -1;
	offsetY[3] = 0;
	offsetY[4] = 0;
	offsetY[5] = 1;
	offsetY[6] = 1;
	offsetY[7] = 1;
	}

	/**
	 * Returns the number of cells marked available, after clearing every mark first.
	 */
	@Override
	public final int markAvailable(GameBase game, byte ownerId) {
		byte cellTypes[] = game.getCellTypes(), cellOwners[] = game
				.getCellOwners();
		boolean cellAvaliable[] = game.getCellAvaliable();
		int countTotal = game.getCountTotal();
		final int countX = game.getCountX(), countY = game.getCountY();

		int res = 0, basePos = -1;// position of main base
		boolean[] fillMask = new boolean[countTotal];

		// If the owner has several base cells, the last one in index order starts the flood.
		for (int i = 0; i < countTotal; i++) {
			cellAvaliable[i] = false;
			fillMask[i] = false;
			if (cellOwners[i] == ownerId && cellTypes[i] == GameBase.CELL_BASE)
				basePos = i;
		}
		// Owner 0 gets the cleared marks and a result of 1, with no flood.
		if (ownerId == 0)
			return 1;
		if (basePos < 0)
			throw new GameException(GameException.ERROR_ILLEGAL_FIELD,
					"Base not found for player " + ownerId);

		// flood from the base through own cells, marking reachable free cells
		int stack[] = new int[countTotal];

		// fillMask lets each cell be pushed at most once, so countTotal slots are enough.
		stack[0] = basePos;
		fillMask[basePos] = true;
		int stackSize = 1;
		while (stackSize > 0) {
			int pos = stack[--stackSize];
			// Cells are stored row by row: with countX 5, pos 7 is x 2, y 1, and its index-0
			// neighbour is pos 1.
			int x = pos % countX, y = pos / countX;
			for (int i = 0; i < 8; i++) {
				int x1 = offsetX[i] + x, y1 = offsetY[i] + y;
				if (x1 < 0 || y1 < 0 || x1 >= countX || y1 >= countY)
					continue;
				int pos1 = x1 + countX * y1;
				if (fillMask[pos1])
					continue;
				fillMask[pos1] = true;
				// Empty cells and non-own CELL_CLOP cells are marked but not pushed, so the flood
				// spreads only through the owner's own cells.
				if (cellTypes[pos1] == GameBase.CELL_EMPTY) {
					cellAvaliable[pos1] = true;
					res++;
				} else if (cellOwners[pos1] == ownerId) {
					stack[stackSize++] = pos1;
				} else if (cellTypes[pos1] == GameBase.CELL_CLOP) {
					cellAvaliable[pos1] = true;
					res++;
				}
			}
		}
		return res;
	}

	/**
	 * Returns false as soon as the flood from the base meets a CELL_BASE cell owned by someone
	 * else, and true once the flood runs out.
	 */
	@Override
	public final boolean isBlocked(GameBase game, byte ownerId) {
		byte cellTypes[] = game.getCellTypes(), cellOwners[] = game
				.getCellOwners();
		int countTotal = game.getCountTotal();
		final int countX = game.getCountX(), countY = game.getCountY();

		int basePos = -1;// position of main base
		boolean[] fillMask = new boolean[countTotal];

		for (int i = 0; i < countTotal; i++) {
			fillMask[i] = false;
			if (cellOwners[i] == ownerId && cellTypes[i] == GameBase.CELL_BASE)
				basePos = i;
		}
		if (basePos < 0)
			throw new GameException(GameException.ERROR_ILLEGAL_FIELD,
					"Base not found for player " + ownerId);

		int stack[] = new int[countTotal];
		stack[0] = basePos;
		fillMask[basePos] = true;
		int stackSize = 1;
		while (stackSize > 0) {
			int pos = stack[--stackSize];
			int x = pos % countX, y = pos / countX;
			for (int i = 0; i < 8; i++) {
				int x1 = offsetX[i] + x, y1 = offsetY[i] + y;
				if (x1 < 0 || y1 < 0 || x1 >= countX || y1 >= countY)
					continue;
				int pos1 = x1 + countX * y1;
				if (fillMask[pos1])
					continue;
				fillMask[pos1] = true;
				// Unlike markAvailable, this flood also passes through empty cells and enemy
				// CELL_CLOP cells, while any other foreign cell stops it.
				if (cellTypes[pos1] != GameBase.CELL_EMPTY
						&& cellOwners[pos1] != ownerId) {
					if (cellTypes[pos1] == GameBase.CELL_BASE) {
						// an enemy base is reachable from our base
						return false;
					} else if (cellTypes[pos1] != GameBase.CELL_CLOP)
						continue;
				}
				stack[stackSize++] = pos1;
			}
		}
		return true;
	}

}
