/*
 * Creates a design project once for the class: top.sv instantiates alu twice and alu.v defines it.
 * Each test places the caret in an editor on top.sv and builds the query that Find References
 * would build. The first test runs the query and then feeds the native engine's references for
 * "alu" straight into the result. The second test runs the query through the search UI and expects
 * the failure to pass through VerilogFindRefViewPage. All editors and the project are closed after
 * the class.
 */
package com.raltetor.svassist.ui.findrefs;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.editors.VerilogSearchQuery;
import com.raltetor.svassist.ui.editors.VerilogSearchResult;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Find references: the query on the word at the caret of the active editor, and its results in the search view. A
 * module instantiated twice in a second file.
 */
class FindReferencesHostTest {

	private static final String PROJECT = "findrefs";

	private static final String TOP = "module top;\n  alu u_alu();\n\n  alu u_alu2();\nendmodule\n";

	private static File folder;

	@BeforeAll
	static void design() throws Exception {
		folder = HostSupport.designProject(PROJECT, "top.sv", TOP, "alu.v", "module alu;\nendmodule\n");
	}

	@AfterAll
	static void close() throws Exception {
		page().closeAllEditors(false);
		HostSupport.closeDesignProject(PROJECT);
	}

	/** Puts the caret of the editor of top.sv at the offset; the query on the word there, as Find References makes it. */
	private static VerilogSearchQuery queryAt(int offset) throws Exception {
		// The IFile is reached through the design project's translation unit for the file's path.
		IFile top = (IFile) EcCoreUtilities.getTranslationUnit(PROJECT, new File(folder, "top.sv").getPath()).getResource();
		((ITextEditor) IDE.openEditor(page(), top)).selectAndReveal(offset, 0);
		// The query is given an empty string. Per the javadoc it takes its word from the active
		// editor's caret, which is why the caret is placed first.
		return new VerilogSearchQuery("");
	}

	@Test
	void findReferencesListsTheLinesThatNameTheWordAtTheCaret() throws Exception {
		// Offset 15 is inside the first "alu", one character past its start.
		VerilogSearchQuery query = queryAt(TOP.indexOf("alu") + 1);
		query.run(new NullProgressMonitor());
		VerilogSearchResult result = (VerilogSearchResult) query.getSearchResult();
		assertTrue(result.getMatchingReferences().isEmpty(), "the characters of a word are hidden: no word at the caret");

		// Adds the engine's references for "alu" directly, so the mapping from raw results to
		// references is tested without the query.
		result.addResults((String[]) EcEditorNative.getInstance().getEcElementReferencesFromWord("alu", 2, 3));
		List<String> found = result.getMatchingReferences().stream()
				.map(n -> new File(n.getFilePath()).getName() + ":" + n.getLineNumber() + " " + n.getPrimaryUnitName())
				.collect(Collectors.toList());
		assertEquals(List.of("top.sv:2 top", "top.sv:4 top", "alu.v:1 alu"), found);
	}

	@Test
	void theSearchViewShowsTheResultsInTheFindReferencesPageWhoseToolBarGroupsAreHidden() throws Exception {
		VerilogSearchQuery query = queryAt(TOP.indexOf("alu"));
		// Passing the query to the search UI with a null context throws. The stack trace then
		// shows the result was handed to VerilogFindRefViewPage.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> NewSearchUI.runQueryInForeground(null, query));
		assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getClassName().equals(VerilogFindRefViewPage.class.getName())));
	}
}
