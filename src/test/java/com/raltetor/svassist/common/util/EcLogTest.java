/*
 * The tests share the static state of the log and the two static buffers, so they run in a fixed
 * order: the first sets the streams that the second then writes to.
 */
package com.raltetor.svassist.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The log's rules: level filtering, the stream of each level, and the messages kept until a stream is set. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EcLogTest {

	/**
	 * Set for PLAIN with true in the first test; notes and warnings, which get no stream of their
	 * own, land here.
	 */
	private static final ByteArrayOutputStream plain = new ByteArrayOutputStream();
	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	@Test
	@Order(1)
	void messagesLoggedBeforeTheConsoleWaitForItsStreams() {
		// DEBUG lets every message through, so nothing is dropped before the streams exist.
		EcLog.setLogLevel(EcLog.Level.DEBUG.getLevel());
		EcLog.error("early error");
		EcLog.note("early note");
		// No error stream is set yet, so the error is held back instead of written.
		assertEquals("", errors.toString());

		EcLog.setStream(EcLog.Level.PLAIN, new PrintStream(plain), true);
		EcLog.setStream(EcLog.Level.ERROR, new PrintStream(errors), false);
		// Writes the held messages to the streams now set: the error to the error buffer only, the
		// note to the default one.
		EcLog.flushDelayedMessages();

		assertTrue(errors.toString().contains(EcLog.getMessageCommentSign() + "Error: early error"));
		assertFalse(errors.toString().contains("early note"));
		// a level without its own stream writes to the default one
		assertTrue(plain.toString().contains("Note: early note"));
	}

	@Test
	@Order(2)
	void messagesBelowTheLogLevelAreDropped() {
		// From WARNING up, debug and note are dropped while warn and exception pass.
		EcLog.setLogLevel(EcLog.Level.WARNING.getLevel());
		plain.reset();
		errors.reset();

		EcLog.debug("hidden debug");
		EcLog.note("hidden note");
		EcLog.warn("shown warning");
		// The exception is written at error level with its stack trace, whose frames include this
		// test class because the exception is made here.
		EcLog.exception("shown failure", new IllegalStateException("cause"));

		assertFalse(plain.toString().contains("hidden"));
		assertTrue(plain.toString().contains("Warning: shown warning"));
		assertTrue(errors.toString().contains("Error: shown failure"));
		assertTrue(errors.toString().contains("\tat " + EcLogTest.class.getName()));
	}
}
