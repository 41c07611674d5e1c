/*
 * Drives menus, a preference page, a dialog and a test API call inside the workbench, and checks
 * where each one stops. Dynamic menus are filled into a throwaway pop-up menu by fill. Where a
 * menu is expected to throw, failure catches the IllegalArgumentException and flattens its stack
 * into "class.method" names, so a test can tell which call threw and which method called it.
 * Dialogs are answered by handlers passed to HostSupport.onNextShell before the call that opens
 * them. Every design project a test opens comes from design.
 */
package com.raltetor.svassist.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.checklist.EntryCheckPanel;
import com.raltetor.svassist.core.api.EcTestAPIsAccess;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.commands.test.DeleteActionTest;
import com.raltetor.svassist.ui.menu.CreateBuildMenuItems;
import com.raltetor.svassist.ui.menu.CreateChecksMenuItems;
import com.raltetor.svassist.ui.menu.RecentProjectsContributions;
import com.raltetor.svassist.ui.projectsettings.buildsettings.CheckSettingsPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.junit.jupiter.api.Test;

/**
 * The menus, page, dialog and test API whose result a hidden (blank) id or name decides, run as the workbench runs them
 * up to where that value decides, on design projects of a SystemVerilog module and a VHDL entity.
 */
class HiddenValueUiHostTest {

	private static File design(String name) throws Exception {
		return HostSupport.designProject(name, HostSupport.TOP_AND_ALU);
	}

	private static Shell window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Fills a menu as the menu service fills a dynamic item; the items it holds. */
	private static int fill(CompoundContributionItem item) {
		// A fresh menu starts with no items, so the count after fill is exactly what the item
		// added.
		Menu menu = new Menu(window(), SWT.POP_UP);
		try {
			item.fill(menu, 0);
			return menu.getItemCount();
		} finally {
			// The finally block disposes the menu even when fill throws, which failure relies on.
			menu.dispose();
		}
	}

	/** Fills the menu, which is to fail; the methods (class.method) of the failure's stack. */
	private static String failure(CompoundContributionItem item) {
		// assertThrows fails the test if fill returns normally or throws another type. Frames
		// appear innermost first with fully qualified class names, so a match on
		// "EcMenuManager.createCommand" works as a suffix.
		return Arrays.stream(assertThrows(IllegalArgumentException.class, () -> fill(item)).getStackTrace())
				.map(f -> f.getClassName() + "." + f.getMethodName()).collect(Collectors.joining(" "));
	}

	@Test
	void checksAndBuildMenusStopAtTheirHiddenCommandIdsAndProjectProperty() throws Exception {
		File folder = design("hidden_menus");
		// With a file of the project selected, the checks menu gets as far as createCommand and
		// throws there.
		HostSupport.select(EcCoreUtilities.getTranslationUnit("hidden_menus", new File(folder, "top.sv").getPath()));
		assertTrue(failure(new CreateChecksMenuItems()).contains("EcMenuManager.createCommand"));
		// the selected project counts only when a hidden property of it differs from a hidden value: no project, no target
		HostSupport.select(EcProjectManager.getCProject("hidden_menus"));
		assertEquals(0, fill(new CreateBuildMenuItems()));
		HostSupport.closeDesignProject("hidden_menus");
	}

	@Test
	void recentProjectsMenuTakesTheClosedDesignProjectsUpToItsHiddenCommandIds() throws Exception {
		EcEclipseUiUtils.setRecentProjectsMenuContributions(new String[0]);
		String menu = RecentProjectsContributions.class.getName();
		// The space in the expected text joins two adjacent frames, so createCommand must have
		// been called directly from getContributionItems while the recent list is empty.
		assertTrue(failure(new RecentProjectsContributions()).contains("EcMenuManager.createCommand " + menu + ".getContributionItems"),
				"the item that tells there is none");
		design("hidden_recent");
		HostSupport.closeDesignProject("hidden_recent");
		// Once a closed project is on the list, the failure comes through createContributionItem
		// instead.
		assertTrue(failure(new RecentProjectsContributions()).contains(menu + ".createContributionItem"));

		// what the start does, on the engine's list, and the workbench's close: each project is saved in a numbered
		// section, under hidden (blank) names
		design("hidden_recent_two");
		HostSupport.closeDesignProject("hidden_recent_two");
		// The list is cleared and then rebuilt by the overload without arguments, which the
		// earlier comment says reads the engine's list.
		EcEclipseUiUtils.setRecentProjectsMenuContributions(new String[0]);
		EcEclipseUiUtils.setRecentProjectsMenuContributions();
		assertTrue(failure(new RecentProjectsContributions()).contains(menu + ".createContributionItem"));
		RecentProjectsContributions.saveRecentProjects();
		IDialogSettings saved = EcUiPlugin.getDefault().getDialogSettingsByName(EcUiPlugin.SectionNames.RECENT_PROJECTS);
		List<String> recent = Arrays.asList(EcProjectNative.getInstance().getRecentProjectsList());
		// Each saved section's value under the blank key is read, and duplicates are removed.
		List<String> kept = Arrays.stream(saved.getSections()).map(s -> s.get("")).distinct().collect(Collectors.toList());
		// At least two distinct entries must be saved, and each must be on the engine's list.
		assertTrue(kept.size() > 1 && recent.containsAll(kept), kept.toString());
	}

	@Test
	void inputDialogWithToggleShowsItsChoiceAndAnswersThePressedButton() {
		List<Integer> radios = new ArrayList<Integer>();
		List<String> shown = new ArrayList<String>();
		HostSupport.onNextShell(shell -> {
			// Buttons are told apart by style bits: radios are counted here and check buttons are
			// collected below.
			radios.add((int) HostSupport.find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).count());
			HostSupport.find(shell, Label.class).forEach(l -> shown.add(l.getText()));
			HostSupport.find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).forEach(b -> shown.add(b.getText()));
			HostSupport.press(shell, IDialogConstants.NO_LABEL);
		});
		// open returns the pressed button's id, NO_ID, not the index 1 that "No" has in the
		// labels. Index 0 is the default button, and the "Remember" toggle starts unchecked.
		assertEquals(IDialogConstants.NO_ID, new InputDialogWithToggle(window(), "top.sv", null, "Keep top.sv?", MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0, "Remember", false).open());
		assertEquals(List.of(1), radios);
		assertTrue(shown.containsAll(List.of("Keep top.sv?", "Remember")), shown.toString());
	}

	@Test
	void checkSettingsPageListsNoCheckWhileItsTclCommandsAreHidden() {
		PreferenceManager pages = new PreferenceManager();
		// The page is wrapped in a node of a fresh PreferenceManager, so a standard
		// PreferenceDialog shows it alone.
		pages.addToRoot(new PreferenceNode("checks", new CheckSettingsPage("Checks", "default")));
		List<Integer> rows = new ArrayList<Integer>();
		HostSupport.onNextShell(shell -> {
			rows.add(HostSupport.find(HostSupport.find(shell, EntryCheckPanel.class).get(0), Table.class).get(0).getItemCount());
			// Notifying the default button closes the dialog with Window.OK, so open returns.
			shell.getDefaultButton().notifyListeners(SWT.Selection, null);
		});
		assertEquals(Window.OK, new PreferenceDialog(window(), pages).open());
		assertEquals(List.of(0), rows);
	}

	@Test
	void testApiDeleteFileRunsADeletionWhoseMethodHasAHiddenName() throws Exception {
		File folder = design("hidden_delete");
		List<Job> done = new ArrayList<Job>();
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only jobs whose class is nested in DeleteActionTest are counted, so other
				// workbench jobs that end meanwhile do not change the count.
				if (event.getJob().getClass().getEnclosingClass() == DeleteActionTest.class)
					done.add(event.getJob());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		EcTestAPIsAccess.getEcTestAPIsProvider().deleteFile("hidden_delete", new File(folder, "none.sv").getPath());
		HostSupport.waitForJobs();
		// For a file that does not exist, no deletion job finishes.
		assertEquals(0, done.size(), "no such file");
		EcTestAPIsAccess.getEcTestAPIsProvider().deleteFile("hidden_delete", new File(folder, "top.sv").getPath());
		// A real file starts the job, which the test waits for for up to 30 seconds.
		assertTrue(HostSupport.waitFor(() -> done.size() == 1, 30000));
		// The listener is global to the job manager, so it is removed before the test goes on.
		Job.getJobManager().removeJobChangeListener(listener);
		// The job has finished, yet top.sv is still in the workspace.
		assertTrue(EcProjectManager.getProjectHandle("hidden_delete").getFile("top.sv").exists());
		HostSupport.closeDesignProject("hidden_delete");
	}
}
