/*
 * Opens the plug-in's console views on the active page and checks which consoles they register and
 * what text those consoles show. view finds an open view by id and title, console finds a
 * registered console by exact name, and shows polls a text console's document for a piece of text.
 * View ids are the VIEWS prefix followed by a short name. The block diagram and program console
 * tests hide the view they opened at the end.
 */
package com.raltetor.svassist.ui.console;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.console.links.SvAssistConsole;
import com.raltetor.svassist.console.match.MatchingConsole;
import com.raltetor.svassist.console.match.StreamConsole;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.Test;

/** The console views: the transcript, the block diagram consoles and the consoles of outside programs' output. */
class ConsoleViewsHostTest {

	private static final String VIEWS = "com.raltetor.svassist.views.";

	private static IViewPart view(String id, String title) {
		IViewReference reference = page().findViewReference(id, title);
		// getView(false) doesn't restore a view that isn't already created; the result is null
		// when no view with that id and title is open.
		return reference == null ? null : reference.getView(false);
	}

	private static boolean shows(IConsole console, String text) {
		// Printed text reaches the document after the call returns, so the document is polled
		// until the text appears or the 10000 limit passes, which returns false.
		return HostSupport.waitFor(() -> ((TextConsole) console).getDocument().get().contains(text), 10000);
	}

	private static IConsole console(String name) {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console.getName().equals(name))
				return console;
		// Null when no registered console has exactly this name; if several do, the first one
		// listed wins.
		return null;
	}

	/**
	 * The transcript view adds the transcript console and makes the plug-in's Tcl interpreter interactive. Its page,
	 * which would show the log and read commands, takes its commands from the names of the systems, which are hidden
	 * (blank): it gets none and is not built.
	 */
	@Test
	void theTranscriptViewAddsTheTranscriptAndMakesTheInterpreterInteractive() throws Exception {
		page().showView(VIEWS + "interactiveConsole");
		// Waiting for jobs lets the view finish registering its console before the console manager
		// is searched.
		HostSupport.waitForJobs();

		assertTrue(Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles()).anyMatch(c -> c instanceof SvAssistConsole));
		// ::tcl_interactive is read back through the interpreter, and its value must be "1".
		EcCoreUtilities.evaluate("set ::tcl_interactive");
		assertEquals("1", EcCoreUtilities.getTCLResultAsString());
	}

	/**
	 * The console views open under the console's title; the id that would find the view again to show the console
	 * in it joins the view's ids with a hidden (blank) separator, so the view shows the first console it holds.
	 */
	@Test
	void aBlockDiagramConsoleOpensInAViewUnderItsTitleAndCloses() throws Exception {
		String title = "Block diagram of top";
		// Hiding before any console of that title exists must do nothing and leave no view open.
		BdConsole.hideConsoleView(VIEWS + "bdConsole", title);
		assertNull(view(VIEWS + "bdConsole", title), "no console of that title: nothing to hide");

		MessageConsoleStream[] streams = BdConsole.displayConsoleView(VIEWS + "bdConsole", title);
		// The first of the returned streams writes into the console that the view shows under this
		// title.
		streams[0].println("top: 2 instances");

		assertTrue(view(VIEWS + "bdConsole", title) instanceof BdConsole);
		IConsole console = console(title);
		assertTrue(console instanceof MatchingConsole);
		assertTrue(shows(console, "top: 2 instances"));
		// a second display writes to the same console
		BdConsole.displayConsoleView(VIEWS + "bdConsole", title)[2].println("second run");
		assertTrue(shows(console, "second run"));

		BdConsole.hideConsoleView(VIEWS + "bdConsole", title);
		assertNull(view(VIEWS + "bdConsole", title));
	}

	/**
	 * A program's console shows the lines printed on its streams; the program's output handed to it is left to the
	 * session that started the program, which reads it and prints its lines: the console doesn't read it too.
	 */
	@Test
	void aProgramsConsoleShowsTheLinesPrintedOnItsStreamsAndLeavesTheOutputToTheSession() throws Exception {
		String title = "vsim output";
		byte[] lines = "# Loading work.top\n".getBytes(StandardCharsets.UTF_8);
		// The stream's available() counts its unread bytes, so it shows later whether anything
		// read the output.
		ByteArrayInputStream output = new ByteArrayInputStream(lines);

		MessageConsoleStream[] streams = ProcessConsole.displayConsoleView(VIEWS + "processConsole", title, output, null);
		streams[0].println("# Loading work.alu");

		assertTrue(view(VIEWS + "processConsole", title) instanceof ProcessConsole);
		assertTrue(console(title) instanceof StreamConsole);
		assertTrue(shows(console(title), "# Loading work.alu"));
		// Every byte is still unread, so the console left the output for the session that started
		// the program.
		assertEquals(lines.length, output.available());
		ProcessConsole.hideConsoleView(VIEWS + "processConsole", title);
		// After hiding, no view with this id and title is open any longer.
		assertNull(view(VIEWS + "processConsole", title));
	}
}
