/*
 * Turns a cell index into an (x, y) point and back for one game's board, using the board's width
 * and height read once at construction. Subclasses supply the two conversions, and createLayout
 * picks which subclass a game gets.
 */
package com.welrevik.blotslib;

import android.graphics.Point;

import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.Player;

//Maps between cell indices and board coordinates
abstract public class BoardLayout {

	protected final int countX;
	protected final int countY;

	public BoardLayout(GameBase game) {
		this.countX = game.getCountX();
		this.countY = game.getCountY();
	}

	/**
	 * The layout follows the index of the only human player: 2, 3 and 4 each get their own
	 * subclass. Index 1, no human, or two or more humans (e.g. humans at 1 and 3) all fall back to
	 * GridIndexer.
	 */
	static BoardLayout createLayout(GameBase game) {
		int searchingIndex = 0;
		boolean multiplePlayers = false;

		if (game == null)
			return null;

		for (int i = 1; i <= game.getPlayerCount(); i++) {
			Player p = game.getPlayer(i);
			if (p != null && GameStarter.isHumanPlayer(p)) {
				if (searchingIndex != 0) {
					multiplePlayers = true;
					break;
				}

				searchingIndex = i;
			}
		}

		// More than one human player uses the default layout
		if (multiplePlayers)
			searchingIndex = 0;

		if (searchingIndex == 2)
			return new FlippedGrid(game);
		else if (searchingIndex == 3)
			return new FlippedBoardLayout(game);
		else if (searchingIndex == 4)
			return new ReversedBoardLayout(game);
		else
			return new GridIndexer(game);
	}

	public abstract int toIndex(int x, int y);

	public abstract Point toPoint(int cellIndex);
}
