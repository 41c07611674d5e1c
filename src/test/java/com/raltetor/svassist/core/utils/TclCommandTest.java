/*
 * Checks the Tcl bridge end to end: arguments appended to a TclCommand reach the interpreter as
 * literal words, and results come back through EcCoreUtilities as strings, string arrays or nested
 * arrays. Interpreter state carries over from one call to the next. Before each test the EcLog
 * error and note streams are routed into in-memory buffers, so the assertions can tell logged
 * output apart from the command result.
 */
package com.raltetor.svassist.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.common.util.EcLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tcl commands, evaluated by tclsh as the wizards and the settings pages evaluate them. */
class TclCommandTest {

	/**
	 * Collects what EcLog writes at error level: the first test expects it to stay empty, and the
	 * third expects the Tcl error text in it.
	 */
	private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	private final ByteArrayOutputStream notes = new ByteArrayOutputStream();

	@BeforeEach
	void captureLog() {
		EcLog.setLogLevel(EcLog.Level.NOTE.getLevel());
		// Autoflushing print streams put each log line into the buffers at once, where the tests
		// read them back with toString.
		EcLog.setStream(EcLog.Level.ERROR, new PrintStream(errors, true), false);
		EcLog.setStream(EcLog.Level.NOTE, new PrintStream(notes, true), false);
	}

	@Test
	void argumentsReachTclUnchangedAndResultsReadBackAsLists() {
		// Holds the characters Tcl treats specially (braces, brackets, dollar, semicolon, quotes,
		// newline, backslash), so reading it back unchanged shows that appendArgument passes it as
		// one literal word with no substitution.
		String value = "a {b [c]} $d; \"e\"\n\\f";
		TclCommand command = new TclCommand("set ::ecTestValue", true);
		command.appendArgument(value);
		command.evaluate();
		assertEquals(value, EcCoreUtilities.getTCLResultAsString());

		command = new TclCommand("lindex", true);
		// An array argument becomes one Tcl list, so lindex with index 1 picks its second element,
		// which is the value itself.
		command.appendArgument(new String[] { "x y", value });
		command.appendArgument("1");
		command.evaluate();
		assertEquals(value, EcCoreUtilities.getTCLResultAsString());

		assertArrayEquals(new String[] { "one", "two three" }, EcCoreUtilities.runTCLAndResultAsStringArray("list one {two three}"));
		// Reads the last result again as a list of lists: element 1, "two three", splits into its
		// own two words.
		Object[] lists = EcCoreUtilities.getTCLResultAsObjectArray();
		assertArrayEquals(new String[] { "two", "three" }, (String[]) lists[1]);
		assertEquals("", errors.toString());
	}

	@Test
	void interpreterKeepsStateAndLogsOutputApartFromTheResult() {
		EcCoreUtilities.evaluate("set ::ecCounter 41");
		// After this call the notes hold both the puts text and the result 42, while the result
		// itself is only "42".
		EcCoreUtilities.evaluate("puts printed; incr ::ecCounter");
		assertEquals("42", EcCoreUtilities.getTCLResultAsString());
		assertTrue(notes.toString().contains("printed"));
		assertTrue(notes.toString().contains("42"));

		// Evaluating a TclCommand leaves its result out of the notes, unlike
		// EcCoreUtilities.evaluate above, so 43 never shows up there.
		new TclCommand("incr ::ecCounter", true).evaluate();
		assertEquals("43", EcCoreUtilities.getTCLResultAsString());
		assertTrue(!notes.toString().contains("43"));
	}

	@Test
	void errorsAreLoggedAndTheInterpreterComesBackAfterItExits() {
		new TclCommand("error {no such design}", true).evaluate();
		assertEquals("no such design", EcCoreUtilities.getTCLResultAsString());
		assertTrue(errors.toString().contains("no such design"));

		// exit leaves an empty result, yet the next call still gets a working interpreter that
		// computes 7, so exit ends neither the test JVM nor the bridge.
		EcCoreUtilities.evaluate("exit");
		assertEquals("", EcCoreUtilities.getTCLResultAsString());
		assertEquals("7", EcCoreUtilities.runTCLAndResultAsString("expr {3 + 4}"));
	}
}
