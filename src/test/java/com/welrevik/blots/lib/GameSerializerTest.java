/*
 * Checks GameSerializer both ways. write then read copies board, history, chat and turn state into
 * another game. read refuses streams whose size, header, status or move codes don't fit the target
 * game. readEvents turns a stream of command bytes into listener calls until the listener stops or
 * a command is unknown. written gives a game's bytes, and assertRefused expects
 * ERROR_UNPARSABLE_DATA with the given text.
 */
package com.welrevik.blots.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class GameSerializerTest {
	private static byte[] written(GameBase game) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// write reports success as a boolean, and the test fails rather than keep a partial
		// buffer.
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
		// Each move must be a currently available cell, so the second is looked up only after the
		// first is made.
		game.makeMove(0, BlotsGameTest.available(game), 1);
		ChatMessage chat = new ChatMessage();
		chat.playerIndex = 2;
		chat.text = "hi";
		game.getChatLog().add(chat);

		BlotsGame copy = new BlotsGame("c", 300, 5);
		// read fills copy's board, history and chat, and returns the turn state separately.
		GameState state = GameSerializer.read(copy, new ByteArrayInputStream(written(game)));
		assertEquals(GameStatus.INPROGRESS, state.status);
		assertEquals(1, state.currentPlayer);
		assertEquals(3, state.moveIndex);
		// Two moves into a five-move turn leave three.
		assertEquals(3, state.movesLeft);
		assertArrayEquals(game.getCellTypes(), copy.getCellTypes());
		assertArrayEquals(game.getCellOwners(), copy.getCellOwners());
		assertEquals(first, copy.getMoveHistory()[0].cell);
		assertEquals(MoveType.CLAIM, copy.getMoveHistory()[1].type);
		// History slots past the last move stay null.
		assertNull(copy.getMoveHistory()[2]);
		assertEquals("hi", ((ChatMessage) copy.getChatLog().get(0)).text);

		// Changing only the status and reading again shows that the status byte round-trips too.
		game.setStatus(GameStatus.WAITING_IN_LOBBY);
		assertEquals(GameStatus.WAITING_IN_LOBBY, GameSerializer.read(copy, new ByteArrayInputStream(written(game))).status);
	}

	@Test
	public void readRefusesAnotherHeaderOrUnknownCodes() {
		BlotsGame game = BlotsGameTest.started();
		game.makeMove(0, BlotsGameTest.available(game), 1);
		byte[] data = written(game);
		// A 48-cell game expects a different stream length, which is caught before any content
		// check.
		assertRefused("Invalid size of stream", new BlotsGame("c", 48, 5), data);
		// The cell count is the same and only the last constructor argument differs, which gives a
		// different error from the size check.
		assertRefused("Invalid stream", new BlotsGame("c", 300, 6), data);
		// status byte at 16; history slot 0 from 23: cell, previous owner, previous type, type
		byte[] bad = data.clone();
		bad[16] = 6;
		assertRefused("Unknown game status 6", game, bad);
		bad = data.clone();
		// Byte 27 is the type field of history slot 0, after the three fields that start at 23.
		bad[27] = 9;
		assertRefused("Unknown move type 9", game, bad);
		// data is changed only here, after the cases above have used it unmodified. Byte 3 lies in
		// the header.
		data[3] = 8;
		assertRefused("Version mismatch", game, data);
	}

	/** Records each event it is handed; returns false on a chat, which ends the read loop. */
	private static final class Recorder implements GameEventListener {
		final StringBuilder seen = new StringBuilder();

		public boolean onGameFinished(byte winnerIndex) { seen.append("finished " + winnerIndex + ";"); return true; }
		public boolean onTurnStarted(byte playerIndex, int moveIndex, byte movesLeft) {
			seen.append("turn " + playerIndex + " " + moveIndex + " " + movesLeft + ";");
			return true;
		}
		public boolean onMove(byte playerIndex, int moveIndex, short cell, MoveType move, byte movesLeft) {
			seen.append("move " + playerIndex + " " + moveIndex + " " + cell + " " + move + " " + movesLeft + ";");
			return true;
		}
		public boolean onChat(byte playerIndex, String message) { seen.append("chat " + playerIndex + " " + message + ";"); return false; }
		public boolean onStatusChanged(GameStatus status) { seen.append(status + ";"); return true; }
		public boolean onSync() { seen.append("sync;"); return true; }
	}

	@Test
	public void readEventsHandsOnEachCommandUntilTheListenerStopsOrAnUnknownOne() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Command 1 takes one status byte, and 0 reads as INPROGRESS. Commands 2 and 3 that follow
		// yield the one sync event between status and turn.
		out.writeByte(1); out.writeByte(0);
		out.writeByte(2); out.writeByte(2);
		out.writeByte(3);
		// Command 4 carries player, move index and moves left, so 1, 7, 5 become "turn 1 7 5".
		out.writeByte(4); out.writeByte(1); out.writeInt(7); out.writeByte(5);
		// Command 5 adds a short cell and a move-type byte before moves left. Type 0 reads as
		// CAPTURE.
		out.writeByte(5); out.writeByte(1); out.writeInt(7); out.writeShort(42); out.writeByte(0); out.writeByte(4);
		out.writeByte(6); out.writeByte(2);
		out.writeByte(9);
		Recorder recorder = new Recorder();
		// readEvents returns the error instead of throwing, and the events before it have already
		// been delivered.
		Exception error = GameSerializer.readEvents(new ByteArrayInputStream(bytes.toByteArray()), recorder);
		assertEquals("INPROGRESS;sync;turn 1 7 5;move 1 7 42 CAPTURE 4;finished 2;", recorder.seen.toString());
		assertEquals(GameException.ERROR_UNPARSABLE_DATA + ": Unknown command 9", error.getMessage());

		bytes.reset();
		out.writeByte(7); out.writeByte(2); out.writeUTF("hi");
		out.writeByte(9);
		recorder = new Recorder();
		// onChat returns false, so the loop ends before byte 9 is read and nothing is returned as
		// an error.
		assertNull(GameSerializer.readEvents(new ByteArrayInputStream(bytes.toByteArray()), recorder));
		assertEquals("chat 2 hi;", recorder.seen.toString());
	}
}
