package com.raltetor.svassist.ui.projectsettings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.common.ui.table.CustomTableComposite;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildConfigPreferencePage;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildMgrSettings;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildToolPreferencePage;
import com.raltetor.svassist.ui.projectsettings.buildsettings.DefaultCleanToolPreferencePage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The project settings dialog, opened by its command on the selected project, and its build pages, driven as a user does. */
class ProjectSettingsHostTest {

	private static final String PROJECT = "settings_prj";

	private static final String CONFIG = EcBuildManager.DEFAULT_CONFIGURATION;

	private static final String TOOL = EcBuildManager.DEFAULT_TOOL;

	/** Opens the dialog by its command on the selected project and hands it to the action */
	private static void settings(Consumer<PreferenceDialog> action) throws Exception {
		HostSupport.select(EcProjectManager.getProjectHandle(PROJECT));
		HostSupport.onNextShell(shell -> action.accept((PreferenceDialog) shell.getData()));
		HostSupport.execute("ProjectSettingsCmd", null);
	}

	private static List<TreeItem> items(TreeItem[] items) {
		List<TreeItem> all = new ArrayList<TreeItem>();
		for (TreeItem item : items) {
			all.add(item);
			all.addAll(items(item.getItems()));
		}
		return all;
	}

	/** Shows the page of that class (and node id, when given), as a click on its node does */
	private static Composite show(PreferenceDialog dialog, Class<?> pageClass, String... id) {
		dialog.getTreeViewer().expandAll();
		for (TreeItem item : items(dialog.getTreeViewer().getTree().getItems())) {
			IPreferenceNode node = (IPreferenceNode) item.getData();
			if (pageClass.isInstance(node.getPage()) && (id.length == 0 || id[0].equals(node.getId()))) {
				// by its path: the nodes of a configuration share its id
				List<Object> path = new ArrayList<Object>();
				for (TreeItem parent = item; parent != null; parent = parent.getParentItem())
					path.add(0, parent.getData());
				dialog.getTreeViewer().setSelection(new TreeSelection(new TreePath(path.toArray())));
				return (Composite) node.getPage().getControl();
			}
		}
		throw new AssertionError("no page " + pageClass.getName());
	}

	private static CustomTableComposite table(Composite page) {
		return HostSupport.find(page, CustomTableComposite.class).get(0);
	}

	/** The page's scrolled text: the tool's command */
	private static Text command(Composite page) {
		return HostSupport.find(page, Text.class).stream().filter(t -> (t.getStyle() & SWT.V_SCROLL) != 0).findFirst().get();
	}

	/** The target name of a tool whose name and target are the same: the second field that holds the name */
	private static Text target(Composite page, String name) {
		return HostSupport.find(page, Text.class).stream().filter(t -> t.getText().equals(name)).skip(1).findFirst().get();
	}

	@Test
	void theBuildPagesSaveTheDefinesVariablesAndToolsOfTheSelectedProject() throws Exception {
		HostSupport.designProject(PROJECT, HostSupport.TOP_AND_ALU);
		EcBuildManager.setProjBldCfgToolCmdTemplate(PROJECT, CONFIG, EcBuildManager.CLEAN_TOOL, "rm -rf work");
		// a tool the user made, whose target may be renamed
		String copy = EcBuildManager.duplicateBuildTool(PROJECT, CONFIG, TOOL);
		String[] cleanCommand = new String[1];
		settings(dialog -> {
			table(show(dialog, BuildMgrSettings.class)).addRow(List.of("WIDTH", "8"));
			table(show(dialog, BuildConfigPreferencePage.class)).addRow(List.of("OUT", "build"));
			cleanCommand[0] = command(show(dialog, DefaultCleanToolPreferencePage.class)).getText();
			Composite tool = show(dialog, BuildToolPreferencePage.class, TOOL);
			command(tool).setText("vlog $(SRC) $(FILES)");
			table(tool).addRow(List.of("SRC", "rtl"));
			target(show(dialog, BuildToolPreferencePage.class, copy), copy).setText("sim");
			// Apply and Close
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, null);
		});

		assertEquals("rm -rf work", cleanCommand[0]);
		assertArrayEquals(new String[] { "WIDTH", "8" }, EcBuildManager.getProjectBuildDefines(PROJECT));
		assertArrayEquals(new String[] { "OUT", "build" }, EcBuildManager.getProjBldCfgVariables(PROJECT, CONFIG));
		assertEquals("vlog $(SRC) $(FILES)", EcBuildManager.getProjectBuildCfgToolCmd(PROJECT, CONFIG, TOOL));
		assertArrayEquals(new String[] { "SRC", "rtl" }, EcBuildManager.getProjectBuildCfgToolVariables(PROJECT, CONFIG, TOOL));
		assertEquals("sim", EcBuildManager.getBuildToolTargetName(PROJECT, CONFIG, copy));
		assertArrayEquals(new String[0], EcBuildManager.getBuildToolTargetDeps(PROJECT, CONFIG, copy));

		// opened again, the tool shows what it keeps; a target name that is not a word, or another tool's, is refused
		int[] rows = new int[1];
		List<Boolean> okEnabled = new ArrayList<Boolean>();
		settings(dialog -> {
			rows[0] = table(show(dialog, BuildToolPreferencePage.class, TOOL)).getRowCount();
			Text target = HostSupport.find(show(dialog, BuildToolPreferencePage.class, copy), Text.class).stream()
					.filter(t -> t.getText().equals("sim")).findFirst().get();
			for (String name : new String[] { "sim run", TOOL, "sim_run" }) {
				target.setText(name);
				okEnabled.add(dialog.getShell().getDefaultButton().isEnabled());
			}
			HostSupport.press(dialog.getShell(), IDialogConstants.CANCEL_LABEL);
		});
		assertEquals(1, rows[0]);
		assertEquals(List.of(false, false, true), okEnabled);
		assertEquals("sim", EcBuildManager.getBuildToolTargetName(PROJECT, CONFIG, copy));

		// a tool renamed with its dependencies cleared keeps them under its new name at Apply, and is renamed once
		EcBuildManager.setBuildToolTargetDeps(PROJECT, CONFIG, copy, new String[] { "x" });
		String[][] applied = new String[1][];
		List<IStatus> errors = new CopyOnWriteArrayList<IStatus>();
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status);
		};
		Platform.addLogListener(log);
		settings(dialog -> {
			Composite tool = show(dialog, BuildToolPreferencePage.class, copy);
			HostSupport.find(tool, Text.class).stream().filter(t -> t.getText().equals("x")).findFirst().get().setText("");
			HostSupport.find(tool, Text.class).stream().filter(t -> t.getText().equals(copy)).findFirst().get().setText("sim_tool");
			HostSupport.find(tool, Button.class).stream().filter(b -> b.getText().equals(JFaceResources.getString("apply"))).findFirst().get()
					.notifyListeners(SWT.Selection, null);
			applied[0] = EcBuildManager.getBuildToolTargetDeps(PROJECT, CONFIG, "sim_tool");
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, null);
		});
		Platform.removeLogListener(log);
		assertArrayEquals(new String[0], applied[0]);
		assertEquals(List.of(TOOL, "sim_tool"), List.of(EcBuildManager.getProjectBuildCfgToolNames(PROJECT, CONFIG)));
		assertEquals(List.of(), errors);
		HostSupport.closeDesignProject(PROJECT);
	}
}
