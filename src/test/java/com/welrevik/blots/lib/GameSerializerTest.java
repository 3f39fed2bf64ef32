package com.welrevik.blots.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class GameSerializerTest {
	private static byte[] written(GameBase game) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(GameSerializer.write(game, out));
		return out.toByteArray();
	}

	private static void assertRefused(String message, BlotsGame game, byte[] data) {
		GameException e = assertThrows(GameException.class, () -> GameSerializer.read(game, new ByteArrayInputStream(data)));
		assertEquals(GameException.ERROR_UNPARSABLE_DATA + ": " + message, e.getMessage());
	}

	@Test
	public void readRestoresWhatWriteWrote() throws Exception {
		BlotsGame game = BlotsGameTest.started();
		short first = BlotsGameTest.available(game);
		game.makeMove(0, first, 1);
		game.makeMove(0, BlotsGameTest.available(game), 1);
		ChatMessage chat = new ChatMessage();
		chat.playerIndex = 2;
		chat.text = "hi";
		game.getChatLog().add(chat);

		BlotsGame copy = new BlotsGame("c", 300, 5);
		GameState state = GameSerializer.read(copy, new ByteArrayInputStream(written(game)));
		assertEquals(GameStatus.INPROGRESS, state.status);
		assertEquals(1, state.currentPlayer);
		assertEquals(3, state.moveIndex);
		assertEquals(3, state.movesLeft);
		assertArrayEquals(game.getCellTypes(), copy.getCellTypes());
		assertArrayEquals(game.getCellOwners(), copy.getCellOwners());
		assertEquals(first, copy.getMoveHistory()[0].cell);
		assertEquals(MoveType.CLAIM, copy.getMoveHistory()[1].type);
		assertNull(copy.getMoveHistory()[2]);
		assertEquals("hi", ((ChatMessage) copy.getChatLog().get(0)).text);
	}

	@Test
	public void readRefusesAnotherHeaderOrUnknownCodes() {
		BlotsGame game = BlotsGameTest.started();
		game.makeMove(0, BlotsGameTest.available(game), 1);
		byte[] data = written(game);
		assertRefused("Invalid size of stream", new BlotsGame("c", 48, 5), data);
		assertRefused("Invalid stream", new BlotsGame("c", 300, 6), data);
		// status byte at 16; history slot 0 from 23: cell, previous owner, previous type, type
		byte[] bad = data.clone();
		bad[16] = 4;
		assertRefused("Unknown game status 4", game, bad);
		bad = data.clone();
		bad[27] = 9;
		assertRefused("Unknown move type 9", game, bad);
		data[3] = 8;
		assertRefused("Version mismatch", game, data);
	}
}
