/*
 * Exercises the Views-menu commands on one design project that every test shares; it is made
 * before all tests and deleted after them. Each test selects something or nothing, then runs a
 * command by id or clicks it with a parameter. It checks the effect on BrowserManager,
 * EcBrowserFactory, ToolbarMgr, the workbench page or the preferences. Tests that open browser
 * views close them with hideBrowsers, so later tests start without them. A dialog is answered by a
 * handler registered with onNextDialog before the command that opens it.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementIndex;
import com.raltetor.svassist.cmdapi.tree.BrowserManager;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.cmdapi.views.ViewLayouts;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.dialogs.NewBrowserDialog;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.EcGUI;
import com.raltetor.svassist.ui.ToolbarMgr;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The commands of the Views menu, on a project of a SystemVerilog module that instantiates a VHDL entity. The
 * browsers' own views stop at a hidden command id of their tool bar (BrowserActionGroup), so no browser can be the
 * active view: what these commands do in one is limited by it.
 */
class BrowserCmdsHostTest {

	static final String PROJECT = "views_menu";

	/**
	 * Set in design and deleted in close. Tests that make design projects of their own close those
	 * themselves.
	 */
	static IProject project;

	@BeforeAll
	static void design() throws Exception {
		project = HostSupport.project(PROJECT, HostSupport.TOP_AND_ALU);
	}

	@AfterAll
	static void close() throws Exception {
		// A forced delete also removes files that are out of sync with the workspace, such as a
		// file written straight to disk.
		project.delete(true, null);
	}

	/**
	 * Looked up on each call, because tests open and close views in between.
	 */
	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Closes the browsers' views, which only stand in error parts. */
	static void hideBrowsers() {
		// Every reference with the browser view id is hidden, whatever its secondary id, so all
		// browsers close together.
		for (IViewReference view : page().getViewReferences())
			if (view.getId().equals(ViewLayouts.BROWSER))
				page().hideView(view);
	}

	/** The field of a dialog's name, beside the read-only text of its message. */
	static Text nameField(Shell shell) {
		// Read-only Text widgets are skipped, so the editable name field is picked. get() throws
		// if the dialog has no editable text.
		return HostSupport.find(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get();
	}

	@Test
	void createNewBrowserOpensABrowserOfTheClickedKindUnderAFreeName() throws Exception {
		HostSupport.select(project);
		// An existing browser named Taken lets the dialog's name check be seen rejecting "taken",
		// a variant that differs only in case.
		BrowserManager.createBrowser("Taken", "design", false, false);
		// Holds the proposed name first, then one "typed:enabled" entry per typed value, so four
		// entries in all.
		List<String> seen = new ArrayList<String>();
		HostSupport.onNextDialog(NewBrowserDialog.class, shell -> {
			Text name = nameField(shell);
			Button ok = HostSupport.find(shell, Button.class).stream()
					.filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get();
			seen.add(name.getText());
			// Typing an empty name or "taken" disables OK, while "Cores" enables it. The field
			// keeps "Cores" when OK is pressed.
			for (String typed : new String[] { "", "taken", "Cores" }) {
				name.setText(typed);
				seen.add(typed + ":" + ok.isEnabled());
			}
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});

		// The click parameter "design" is the kind of browser to create.
		HostSupport.click("CreateNewBrowserCmd", "design");

		// seen.get(0) is the text the dialog filled in before anything was typed.
		assertTrue(BrowserManager.nameAllowed(seen.get(0)), "the dialog proposes a free name: " + seen.get(0));
		assertEquals(List.of(":false", "taken:false", "Cores:true"), seen.subList(1, 4));
		NodeProperties cores = EcBrowserFactory.getBrowsersDescription(EcBrowserFactory.getEclipseID("Cores"));
		// The new browser's description records the clicked kind as its path.
		assertEquals("design", cores.getPath());
		assertNotNull(page().findViewReference(ViewLayouts.BROWSER, "Cores"));
		// The tool bar remembers the kind of the browser created last.
		assertEquals("design", ToolbarMgr.getInstance().getPrevBrowserID());

		// a browser of no kind is a custom browser of the engine
		HostSupport.onNextDialog(NewBrowserDialog.class, shell -> {
			nameField(shell).setText("Mine");
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		HostSupport.click("CreateNewBrowserCmd", "");
		assertEquals("", EcBrowserFactory.getBrowsersDescription(EcBrowserFactory.getEclipseID("Mine")).getPath());
		// Closes both Cores and Mine, so the other tests do not see them open.
		hideBrowsers();
	}

	@Test
	void showHideBrowserMarksTheBrowserOfTheClickedItemShown() throws Exception {
		BrowserManager.createBrowser("Shown", "design", false, false);
		NodeProperties shown = EcBrowserFactory.getBrowsersDescription(EcBrowserFactory.getEclipseID("Shown"));

		// Run with no parameter, the command names no browser, so the mark stays as it was.
		HostSupport.execute("ShowHideBrowserCmd", null);
		assertFalse(shown.isSelected(), "no browser named");

		// the browser's id, made of hidden parts in the Browsers menu, in the form the command splits
		HostSupport.click("ShowHideBrowserCmd", ViewLayouts.BROWSER + ":Shown");
		assertTrue(shown.isSelected());
	}

	@Test
	void customizeViewOpensThePreferencesOfTheActiveView() throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Object[] opened = new Object[1];
		HostSupport.onNextDialog(PreferenceDialog.class, shell -> {
			// For a JFace dialog the shell's data is the dialog object, so a non-null value shows
			// that a preference dialog opened.
			opened[0] = shell.getData();
			shell.close();
		});
		HostSupport.execute("CustomizeViewCmd", null);
		assertNotNull(opened[0]);
	}

	@Test
	void refreshBrowserBringsInTheFilesWrittenOutsideTheWorkbench() throws Exception {
		// No browser is open for the first refresh. One is opened only for the second run below.
		hideBrowsers();
		// Written through java.nio rather than the workspace, so the file is on disk but not yet a
		// workspace resource, as the next line checks.
		Files.writeString(project.getLocation().append("sub.sv").toFile().toPath(), "module sub;\nendmodule\n");
		assertFalse(project.getFile("sub.sv").exists());

		HostSupport.execute("RefreshBrowserCmd", null);
		// The refresh runs in jobs, so the resource appears only after they finish.
		HostSupport.waitForJobs();

		assertTrue(project.getFile("sub.sv").exists());
		// an open browser is looked up by an id whose separator is hidden (blank)
		EcBrowserFactory.createOrBringtoFrontBrowser(null, "Open", "Open", null, null, "design", true, true);
		assertInstanceOf(StringIndexOutOfBoundsException.class, NavigateCmdsHostTest.failureOf("RefreshBrowserCmd"));
		hideBrowsers();
	}

	@Test
	void collapseAllCollapsesTheSelectedProjectInTheExplorer() throws Exception {
		// Expanding the project one level gives the collapse a visible state to undo.
		CommonViewer viewer = ((CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer();
		viewer.expandToLevel(project, 1);
		// select() with no arguments clears the selection. The command then leaves the tree
		// expanded.
		HostSupport.select();
		HostSupport.execute("CollapseAllCmd", null);
		assertTrue(viewer.getExpandedState(project), "nothing selected");

		HostSupport.select(project);
		HostSupport.execute("CollapseAllCmd", null);
		assertFalse(viewer.getExpandedState(project));
	}

	@Test
	void unGroupingWritesAgainTheSettingsOfTheSelectedElementsTypes() throws Exception {
		HostSupport.designProject("ungroup", HostSupport.TOP_AND_ALU);
		// Kept to compare by identity: assertSame and assertNotSame test whether the settings
		// object was replaced, not what it contains.
		ElementIndex before = BrowserItemPrefs.getSettings("");
		HostSupport.select();
		HostSupport.execute("UnGroupingCmd", null);
		assertSame(before, BrowserItemPrefs.getSettings(""), "nothing selected");

		// Selects the elements that the native model returns as children of the ungroup project.
		HostSupport.select(EcModelNative.getInstance().getProjectEcChildren("", "ungroup"));
		HostSupport.execute("UnGroupingCmd", null);
		assertNotSame(before, BrowserItemPrefs.getSettings(""), "the settings of the active view are read again");
		HostSupport.closeDesignProject("ungroup");
	}

	@Test
	void openFontOpensTheFontChooser() throws Exception {
		boolean[] opened = new boolean[1];
		// The font chooser is a native GTK dialog, not a JFace one, so onNextDialog cannot reach
		// it. A UI timer polls every 200 ms for its window while execute blocks. Once the window
		// is found, the timer emits response with GTK_RESPONSE_CANCEL, which closes the chooser
		// and lets execute return.
		Display.getCurrent().timerExec(200, new Runnable() {
			@Override
			public void run() {
				long chooser = HostSupport.nativeWindow("GtkFontChooserDialog");
				if (chooser == 0) {
					// Reschedules itself, which is why an anonymous class is used: inside a
					// lambda, this would not be the Runnable.
					Display.getCurrent().timerExec(200, this);
					return;
				}
				opened[0] = true;
				OS.g_signal_emit_by_name(chooser, Converter.javaStringToCString("response"), GTK.GTK_RESPONSE_CANCEL);
			}
		});
		HostSupport.execute("OpenFontCmd", null);
		// Set only if the timer found the chooser while the command was running.
		assertTrue(opened[0]);
	}

	@Test
	void restoreDefaultGuiStopsAtThePluginIdOfItsNoticeWhichIsHidden() {
		assertInstanceOf(IllegalArgumentException.class, NavigateCmdsHostTest.failureOf("RestoreDefaultGUICmd"));
	}

	@Test
	void restoreDefaultLayoutResetsThePerspectiveOnlyWhenConfirmed() throws Exception {
		// Opens the unbound-instances view, so a layout reset would show by removing it.
		page().showView(ViewLayouts.UNBOUND_INSTANCES);
		// Answering No must leave the layout as it was, with the view still open.
		HostSupport.onNextDialog(MessageDialog.class, shell -> HostSupport.press(shell, IDialogConstants.NO_LABEL));
		HostSupport.execute("RestoreDefaultLayoutCmd", null);
		assertNotNull(page().findViewReference(ViewLayouts.UNBOUND_INSTANCES));

		// the reset makes the layout again, then fills the main menu again before it shows the layout: the main menu's
		// dynamic menus stop at their hidden command ids
		EcGUI.doneInitLayout();
		HostSupport.onNextDialog(MessageDialog.class, shell -> HostSupport.press(shell, IDialogConstants.YES_LABEL));
		assertInstanceOf(IllegalArgumentException.class, NavigateCmdsHostTest.failureOf("RestoreDefaultLayoutCmd"));
		assertTrue(EcGUI.isFreshLayout());
	}
}
