/*
 * Runs browser commands by id on elements of the engine's model and checks where each one leaves
 * the active editor, or what else it changes. The design project is built once for the class and
 * closed at the end, so every test shares it. designUnit finds an element by a path of names
 * through the engine's children, and run executes a command, waits for jobs and reports the active
 * editor as a file and line. failureOf gets the innermost cause of a command that must fail.
 * Editors are closed before each test, so an editor that run reports can only come from that
 * test's own commands.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands on a design element selected in a browser: those that go to another place of the design, and those that
 * hide its hierarchy or open a browser, a page or a picker on it. A SystemVerilog package of two classes, one with a
 * handle of the other, and a module that instantiates the module of a second file.
 */
class NavigateCmdsHostTest {

	/**
	 * Project name used both to build the design and by unit() to look up its elements.
	 */
	static final String PROJECT = "navigate";

	@BeforeAll
	static void design() throws Exception {
		HostSupport.designProject(PROJECT, "top.sv", "package pkg;\n  class base;\n  endclass\n  class driver extends base;\n"
				+ "    base peer;\n  endclass\nendpackage\nmodule top;\n  alu u_alu();\nendmodule\n", "alu.v", "module alu;\nendmodule\n");
	}

	@AfterAll
	static void close() throws Exception {
		HostSupport.closeDesignProject(PROJECT);
	}

	@BeforeEach
	void closeEditors() {
		// Closed without saving, so that a null from run means the command opened no editor rather
		// than an earlier test having left one open.
		page().closeAllEditors(false);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static IEcElement unit(String... names) {
		return designUnit(PROJECT, names);
	}

	/** The engine's element of the design unit at the path of names, from a unit at the top of a file of the project. */
	static IEcElement designUnit(String project, String... names) {
		// Starts from the project's top-level units in the engine, which are the first level
		// searched for a name.
		Object[] children = EcModelNative.getInstance().getProjectEcChildren("", project);
		IEcElement found = null;
		// At each level the last child with the name is chosen, and its children become the level
		// searched for the next name. For example, ("pkg", "driver", "peer") finds pkg among the
		// project's units, then driver inside pkg, then peer inside driver. Each name must exist
		// at its level, or found is null when it is first dereferenced.
		for (String name : names) {
			for (Object child : children)
				if (((IEcElement) child).getElementName().equals(name))
					found = (IEcElement) child;
			children = EcModelNative.getInstance().getElementEcChildren("", found.getRefTreeNode(), true);
		}
		return found;
	}

	/** Runs the command on the selection, which is to fail; the innermost cause of the failure. */
	static Throwable failureOf(String command) {
		// assertThrows fails the test, naming the command, if the command completes without an
		// ExecutionException.
		Throwable failure = assertThrows(ExecutionException.class, () -> HostSupport.execute(command, null), command);
		// Follows the cause chain to its end, so callers can check the exception raised inside the
		// handler rather than the wrapper around it.
		while (failure.getCause() != null)
			failure = failure.getCause();
		return failure;
	}

	/** Runs the command on the selection; the file and line (from 1) of the editor it leaves active, or null. */
	static String run(String command) throws Exception {
		// Waits for jobs so that an editor the command opens in the background is active before it
		// is read.
		HostSupport.execute(command, null);
		HostSupport.waitForJobs();
		IEditorPart editor = page().getActiveEditor();
		if (editor == null)
			return null;
		// Assumes the active editor is a text editor. getStartLine counts from 0, so the caret on
		// "alu u_alu();" gives 8 + 1 and the result "top.sv:9".
		ITextSelection selection = (ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection();
		return editor.getEditorInput().getName() + ":" + (selection.getStartLine() + 1);
	}

	@Test
	void goToDeclarationOpensTheSelectedInstance() throws Exception {
		HostSupport.select(unit("top", "u_alu"));
		assertEquals("top.sv:9", run("GoToDeclarationCmd"));
	}

	@Test
	void goToDefinitionOpensTheUnitAnInstanceInstantiates() throws Exception {
		HostSupport.select(unit("top", "u_alu"));
		assertEquals("alu.v:1", run("GoToDefinitionCmd"));
	}

	@Test
	void goToInstantiationOpensTheFirstInstanceOfTheModule() throws Exception {
		HostSupport.select(unit("alu"));
		assertEquals("top.sv:9", run("GoToInstantiationCmd"));
	}

	@Test
	void goToParentOpensTheClassTheSelectedClassExtends() throws Exception {
		HostSupport.select(unit("pkg", "driver"));
		assertEquals("top.sv:2", run("GoToParentCmd"));
		// Closed again so the second run's null is not hidden by the editor the first run left
		// open.
		page().closeAllEditors(false);
		HostSupport.select(unit("pkg", "base"));
		assertNull(run("GoToParentCmd"), "a class that extends none has no parent");
	}

	@Test
	void goToObjectHandleParentOpensTheClassOfTheHandle() throws Exception {
		HostSupport.select(unit("pkg", "driver", "peer"));
		assertEquals("top.sv:2", run("GoToObjectHandleParentCmd"));
		page().closeAllEditors(false);
		HostSupport.select(unit("pkg", "driver"));
		assertNull(run("GoToObjectHandleParentCmd"), "a class is no handle");
	}

	@Test
	void goToPrototypeOpensTheSelectedClass() throws Exception {
		HostSupport.select(unit("pkg", "driver"));
		assertEquals("top.sv:4", run("GoToPrototypeCmd"));
	}

	@Test
	void openInEditorOpensTheSelectedUnit() throws Exception {
		HostSupport.select(unit("alu"));
		assertEquals("alu.v:1", run("OpenIEcElemntinEditorCmd"));
	}

	@Test
	void crossHighlightOpensTheSelectedElement() throws Exception {
		HostSupport.select(unit("top"));
		assertEquals("top.sv:8", run("CrossHeighLightCmd"));
	}

	@Test
	void nothingSelectedOpensNothing() throws Exception {
		// select with no arguments empties the selection, so none of these commands may open an
		// editor.
		HostSupport.select();
		for (String command : new String[] { "GoToDeclarationCmd", "GoToDefinitionCmd", "OpenIEcElemntinEditorCmd",
				"CrossHeighLightCmd", "ShowClassInfoCmd" })
			assertNull(run(command), command);
	}

	@Test
	void hideHierarchyTakesTheUnitsChildrenAwayAndShowHierarchyBringsThemBack() throws Exception {
		IEcElement top = unit("top");
		HostSupport.select(top);
		run("HideHierarchyCmd");
		// After hiding, the engine lists no children of top. After showing again, it lists one,
		// the u_alu instance.
		assertEquals(0, EcModelNative.getInstance().getElementEcChildren("", top.getRefTreeNode(), true).length);
		run("ShowHierarchyCmd");
		assertEquals(1, EcModelNative.getInstance().getElementEcChildren("", top.getRefTreeNode(), true).length);
	}

	@Test
	void hideAllStoresTheSelectedTypesInTheActiveBrowsersSettings() throws Exception {
		// A class and a module are selected together. Both of their type names must then appear
		// among the settings' element types, whatever else those settings already hold.
		HostSupport.select(unit("pkg", "driver"), unit("top"));
		run("HideAllCmd");
		List<String> types = BrowserItemPrefs.getSettings("").getElements().stream().map(ElementTypeSetting::getName)
				.collect(Collectors.toList());
		assertTrue(types.containsAll(List.of("CLASS", "MODULE")), types.toString());
	}

	@Test
	void exploreNodeOpensABrowserOnTheSelectedUnit() throws Exception {
		HostSupport.select(unit("alu"));
		run("ExploreNodeCmd");
		// The browser view is looked up by its secondary id "alu". It is then hidden so that it
		// does not stay open for the other tests.
		assertNotNull(page().findViewReference(ViewLayouts.BROWSER, "alu"));
		page().hideView(page().findViewReference(ViewLayouts.BROWSER, "alu"));
	}

	@Test
	void classBrowsersAreAskedForUnderTheirHiddenIds() throws Exception {
		// With a class selected, each command must fail with an IllegalArgumentException as its
		// innermost cause. Run again with nothing selected, it must complete without throwing.
		for (String command : new String[] { "ShowClassHierarchyCmd", "ShowInheritedContentsCmd" }) {
			HostSupport.select(unit("pkg", "driver"));
			assertInstanceOf(IllegalArgumentException.class, failureOf(command), "a browser view's secondary id is blank");
			HostSupport.select();
			HostSupport.execute(command, null);
		}
		HostSupport.select(unit("pkg", "driver"));
		assertNull(run("GoToEnclosingPackageCmd"), "the file and line come in parameters of hidden ids");
	}

	@Test
	void showClassInfoHasTheEngineWriteThePageOfTheClass() throws Exception {
		// The start time is moved back one second to allow for coarse file modification times. The
		// name and time filter then counts only pages written by this run, not pages left from
		// earlier runs.
		long start = System.currentTimeMillis() - 1000;
		HostSupport.select(unit("pkg", "driver"));
		run("ShowClassInfoCmd");
		File[] pages = new File(System.getProperty("java.io.tmpdir")).listFiles(
				f -> f.getName().startsWith("unit-driver") && f.lastModified() >= start);
		assertEquals(1, pages.length);
	}

	@Test
	void selectClassOpensTheClassChosenAmongThoseOfTheOpenProjects() throws Exception {
		// A one-element array lets the dialog handler hand back the text of the item it saw.
		String[] listed = new String[1];
		// Registered before run opens the dialog. The handler types the pattern, waits up to 20
		// seconds for exactly one match, selects it and presses OK.
		HostSupport.onNextShell(shell -> {
			HostSupport.find(shell, Text.class).get(0).setText("dri*");
			Table table = HostSupport.find(shell, Table.class).get(0);
			HostSupport.waitFor(() -> table.getItemCount() == 1, 20000);
			listed[0] = table.getItem(0).getText();
			table.setSelection(0);
			// Table.setSelection sends no event, so the Selection event is sent by hand for the
			// dialog's listeners to see the choice.
			table.notifyListeners(SWT.Selection, null);
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		assertEquals("top.sv:4", run("SelectClassCmd"));
		assertTrue(listed[0].startsWith("driver"), listed[0]);
	}
}
