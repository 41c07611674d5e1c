/*
 * Drives the text search page of the search dialog through its widgets and checks what the search
 * finds. Two projects are made and the first is selected. A callback for the dialog's shell is set
 * up before the dialog opens. Inside it the test fills the two combos, records in three states
 * whether Search is enabled, and then presses Search. Once the jobs finish, the recorded states
 * and the result in the search view are checked, and both projects are deleted.
 */
package com.raltetor.svassist.ui.searchpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.tests.HostSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The text search page of the search dialog, and the view page that shows what it found. */
class SearchPageHostTest {

	/**
	 * Labels are compared with the '&' mnemonic markers taken out, so "Search" matches "&Search".
	 * When no button matches, the test fails with the label as its message.
	 */
	private static Button button(Shell shell, String label) {
		for (Button button : HostSupport.find(shell, Button.class))
			if (label.equals(button.getText().replace("&", "")))
				return button;
		throw new AssertionError(label);
	}

	@Test
	void theSearchFindsTheTextInTheSelectedFilesOfTheNamePatternsAndShowsThem() throws Exception {
		IProject project = HostSupport.project("text_search", "top.sv", "module top;\n  alu u_alu();\nendmodule\n", "alu.vhd",
				"entity alu is\nend alu;\narchitecture rtl of alu is\nbegin\nend rtl;\n", "notes.txt", "the alu\n");
		// cpu.sv also holds "alu", yet the expected files leave it out: the search covers only the
		// selected project.
		IProject other = HostSupport.project("text_search_other", "cpu.sv", "module cpu;\n  alu u_alu();\nendmodule\n");
		HostSupport.select(project);
		// This is an array because the lambda may not assign local variables. It is read once the
		// dialog call returns.
		boolean[] enabled = new boolean[3];
		HostSupport.onNextShell(shell -> {
			List<Combo> combos = HostSupport.find(shell, Combo.class);
			Button search = button(shell, "Search");
			combos.get(0).setText("alu");
			combos.get(1).setText("");
			enabled[0] = search.isEnabled();
			combos.get(1).setText("*.sv; *.vhd");
			enabled[1] = search.isEnabled();
			Button regex = button(shell, "Regular expression");
			regex.setSelection(true);
			// In SWT, setSelection fires no event, so the listeners are called here as a click
			// would call them.
			regex.notifyListeners(SWT.Selection, null);
			// An unclosed group is not a valid regular expression.
			combos.get(0).setText("alu(");
			enabled[2] = search.isEnabled();
			regex.setSelection(false);
			regex.notifyListeners(SWT.Selection, null);
			combos.get(0).setText("alu");
			search.notifyListeners(SWT.Selection, null);
		});

		NewSearchUI.openSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "com.raltetor.svassist.search.page");
		HostSupport.waitForJobs();

		// no file name pattern, or a pattern that is no regular expression, leaves nothing to search
		assertFalse(enabled[0]);
		assertTrue(enabled[1]);
		assertFalse(enabled[2]);
		ISearchResultViewPart view = NewSearchUI.getSearchResultView();
		assertTrue(view.getActivePage() instanceof SearchResultsView, String.valueOf(view.getActivePage()));
		AbstractTextSearchResult result = ((SearchResultsView) view.getActivePage()).getInput();
		Set<String> files = new HashSet<String>();
		for (Object file : result.getElements())
			files.add(((IFile) file).getName());
		assertEquals(Set.of("top.sv", "alu.vhd"), files);
		// "alu" twice in top.sv (the module and its instance), three times in alu.vhd
		assertEquals(2 + 3, result.getMatchCount());

		project.delete(true, null);
		other.delete(true, null);
	}
}
