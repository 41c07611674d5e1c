/*
 * Creates a workspace project and a matching console, pairs names with a file and line, prints the
 * names, and feeds the link listener the match events the console would raise; it then follows the
 * one link into an editor. It needs a workbench, and it removes the console and the project at the
 * end.
 */
package com.raltetor.svassist.console.links;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.console.match.MatchingConsole;
import com.raltetor.svassist.tests.HostSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/**
 * The links of a block diagram console: the names the diagram paired with a file and a line become links that open
 * the file at the line. The console's pattern is hidden, so the test hands the listener the matches as the console does.
 */
class ConsoleLinksHostTest {

	@Test
	void theNamesPairedWithAFileAndLineLinkToIt() throws Exception {
		IProject project = HostSupport.project("console_links", "top.sv", "module top;\n  alu u_alu();\nendmodule\n", "alu.sv",
				"module alu;\nendmodule\n");
		IFile top = project.getFile("top.sv");
		MatchingConsole console = new MatchingConsole("Block diagram links", null, false);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		console.addPair("u_alu", top.getLocation().toOSString(), "2");
		// alu is paired with an empty file, so its match is expected to give no link.
		console.addPair("alu", "", "1");
		console.newMessageStream().print("u_alu alu top");
		// The printed text reaches the document later, so the test waits up to ten seconds for all
		// 13 characters of "u_alu alu top" before matching.
		assertTrue(HostSupport.waitFor(() -> console.getDocument().getLength() == 13, 10000));

		PatternLinkListener links = new PatternLinkListener(console);
		// Offsets and lengths pick out u_alu at 0 for 5, alu at 6 for 3 and top at 10 for 3; top
		// has no pair at all.
		links.matchFound(new PatternMatchEvent(console, 0, 5));
		links.matchFound(new PatternMatchEvent(console, 6, 3));
		links.matchFound(new PatternMatchEvent(console, 10, 3));
		// only the name paired with a whole file and line gets a link
		assertEquals(1, console.getHyperlinks().length);
		assertEquals(0, console.getRegion(console.getHyperlinks()[0]).getOffset());

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Closing every editor first makes the one the link opens the active editor.
		page.closeAllEditors(false);
		console.getHyperlinks()[0].linkActivated();
		ITextEditor editor = (ITextEditor) page.getActiveEditor();
		assertEquals("top.sv", editor.getEditorInput().getName());
		assertEquals(1, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());

		// once the diagram is done its pairs are gone
		console.matcherFinished();
		// The same u_alu match now finds no pair, so the count stays at the one link made before.
		links.matchFound(new PatternMatchEvent(console, 0, 5));
		assertEquals(1, console.getHyperlinks().length);
		page.closeAllEditors(false);
		ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
		project.delete(true, null);
	}
}
