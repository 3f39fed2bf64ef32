/*
 * Round-trips a SavedGame through getSnapshot and load, then checks that load returns null instead
 * of a partial game for a null stream, a truncated snapshot, a refused cell count or another
 * format version.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class SavedGameTest {
	private static SavedGame load(byte[] data) {
		return SavedGame.load("local:1", new ByteArrayInputStream(data));
	}

	@Test
	public void onlyAWholeSnapshotLoads() {
		SavedGame game = new SavedGame("local:1", 300, 5);
		game.join("human:0").setData("Ann");
		game.join("cpuai:2:1");
		// After this one move, the loaded copy must report 4 moves left and 242 as the last cell.
		game.makeMove(0, (short) 242, 1);
		byte[] data = game.getSnapshot();
		SavedGame loaded = load(data);
		assertArrayEquals(game.getCellTypes(), loaded.getCellTypes());
		// The first joined player is read back at index 1.
		assertEquals("Ann", loaded.getPlayer(1).getData());
		assertEquals(4, loaded.getMovesLeft());
		assertEquals(242, loaded.getLastCell());

		assertNull(SavedGame.load("local:1", null));
		// Dropping the last three bytes must reject the whole snapshot.
		assertNull(load(Arrays.copyOf(data, data.length - 3)));
		byte[] bad = data.clone();
		bad[6] = 0;
		bad[7] = 47; // a cell count the game refuses
		assertNull(load(bad));
		data[3] = 8; // another format version
		assertNull(load(data));
	}
}
