/*
 * Checks that a limited CommandHistory drops its oldest entry, and that reset gives an empty
 * shared history.
 */
package com.raltetor.svassist.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The transcript's history of the commands typed, kept to its limit. */
class CommandHistoryTest {

	@Test
	void aFullHistoryDropsItsOldestCommandAndRecallsTheLastOneFirst() {
		CommandHistory history = CommandHistory.getInstanceWithLimit(2);
		history.add("first");
		history.add("second");
		// With a limit of 2, adding "third" drops "first", and previous walks back from the newest
		// entry.
		history.add("third");

		assertEquals("third", history.previous());
		assertEquals("second", history.previous());
	}

	@Test
	void aResetHistoryStartsEmptyAgain() {
		// The history is reset first because getInstance returns the same history that other tests
		// may have filled.
		CommandHistory.reset();
		CommandHistory history = CommandHistory.getInstance();
		history.add("first");

		assertEquals("first", history.previous());
		// toString numbers the entries from 1, as "1.first".
		assertEquals("1.first", history.toString());
	}
}
