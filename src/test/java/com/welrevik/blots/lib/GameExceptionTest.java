/*
 * Checks that GameException messages read "code: text", where a null or empty text falls back to
 * the code's own text and the no-argument form uses 1000. Of the codes tried, only the 3000s are
 * not recoverable.
 */
package com.welrevik.blots.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameExceptionTest {
	@Test
	public void textsFallBackToTheCodesTextAndOnly3000sAreFatal() {
		assertEquals("2004: Cannot parse data", new GameException(2004).getMessage());
		assertEquals("3001: Illegal parameter's value", new GameException(3001, "").getMessage());
		assertEquals("2004: Version mismatch", new GameException(2004, "Version mismatch").getMessage());
		assertEquals("1000: Unknwon error", new GameException().getMessage());
		assertTrue(new GameException(2999).isRecoverable());
		// Both 2999 and 4000 stay recoverable, so 3000 begins the fatal range and 4000 is past it.
		assertFalse(new GameException(3000).isRecoverable());
		assertFalse(new GameException(GameException.ERROR_SERVER_NOT_AVAILABLE).isRecoverable());
		assertTrue(new GameException(4000).isRecoverable());
	}
}
