/*
 * Runs three workbench commands by id on a new project selected in the Project Explorer, answering
 * each dialog they open with a handler given to HostSupport.onNextShell before
 * HostSupport.execute. selectedProject writes two HDL files into a temporary folder, creates the
 * project with internalCreateCerteProject, adds the files and selects the project. close takes it
 * out of the project manager and then out of the workspace. The local find walks the widget tree
 * depth first and returns the first control of the type that passes the test; press uses it to
 * click a button by its label.
 */
package com.raltetor.svassist.ui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.fileimport.ImportProjectWizard;
import com.raltetor.svassist.fileimport.MainImportPage;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

/** The commands that open the dialogs of the user interface, run on a project selected in the project explorer. */
class DialogCmdsHostTest {

	/** Creates a design project of two HDL files and selects it in the project explorer. */
	private static File selectedProject(String name) throws Exception {
		File folder = Files.createTempDirectory(name).toFile();
		File top = new File(folder, "top.sv");
		File alu = new File(folder, "alu.v");
		Files.writeString(top.toPath(), "module top;\n  alu u_alu();\nendmodule\n");
		Files.writeString(alu.toPath(), "module alu;\nendmodule\n");
		// The project file is named after the project and stored in the temporary folder.
		// assertTrue stops the test here if creation fails.
		assertTrue(EcProjectManager.internalCreateCerteProject(name, new File(folder, name + ".prj").getPath(), "", null, true));
		EcProjectManager.getProject(name).addFilesAndFolders(List.of(top, alu), new HashMap<File, List<String>>(),
				new NullProgressMonitor());
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		// The workspace handle is selected because the commands look for their project in the
		// current selection.
		explorer.selectReveal(new StructuredSelection(EcProjectManager.getProjectHandle(name)));
		return folder;
	}

	private static void close(String name) throws Exception {
		EcProjectManager.closeProject(EcProjectManager.getCProject(name));
		// deleteContent is false, so the temporary files stay on disk.
		EcProjectManager.getProjectHandle(name).delete(false, true, null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			// A matching child is returned before its own children are searched, and an earlier
			// sibling's subtree is searched before any later sibling.
			if (type.isInstance(child) && test.test((T) child))
				return (T) child;
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null)
					return found;
			}
		}
		// Nothing matched. press then fails with a NullPointerException when a label is missing.
		return null;
	}

	private static void press(Shell shell, String label) {
		Button button = find(shell, Button.class, b -> label.equals(b.getText()));
		// Sending Selection acts as a click without any mouse event.
		button.notifyListeners(SWT.Selection, null);
	}

	@Test
	void importFromQuestaMapsTheLibrariesOfTheSimulatorFolderIntoTheProject() throws Exception {
		File folder = selectedProject("questa_import");
		// The folder gets a modelsim.ini with two library mappings; the test checks only that
		// mylib is imported.
		Files.writeString(new File(folder, "modelsim.ini").toPath(), "[Library]\nstd = $MODEL_TECH/../std\nmylib = ./mylib\n");
		// One-slot arrays let the lambda, which can only capture effectively final locals, hand
		// values back to the test.
		String[] firstPage = new String[1];
		HostSupport.onNextShell(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			firstPage[0] = dialog.getCurrentPage().getClass().getName();
			// The first enabled Text takes the folder path, which a default source of "Simulator
			// folder" implies.
			find(shell, Text.class, t -> t.isEnabled()).setText(folder.getPath());
			press(shell, IDialogConstants.NEXT_LABEL);
			// Next and Finish are both pressed in the same handler, so the wizard completes before
			// execute returns.
			press(shell, IDialogConstants.FINISH_LABEL);
		});

		HostSupport.execute("ImportFromQuestaCmd", null);

		assertEquals(MainImportPage.class.getName(), firstPage[0]);
		assertTrue(Arrays.asList(EcBuildManager.getAllLibraryNamesForProject("questa_import")).contains("mylib"));
		close("questa_import");
	}

	@Test
	void importFromAnIniFileTakesTheLibraryPickedInTheList() throws Exception {
		File folder = selectedProject("info_import");
		File ini = new File(folder, "sim.ini");
		Files.writeString(ini.toPath(), "[Library]\nfirst = ./first\nsecond = ./second\n");
		// The slots hold item 0 and the path after Enter, item 1 and the path after a selection,
		// and the path after a typed name.
		String[] picked = new String[5];
		HostSupport.onNextShell(shell -> {
			Button iniButton = find(shell, Button.class, b -> b.getText().startsWith("Simulator folder"));
			iniButton.setSelection(false);
			find(shell, Button.class, b -> b.getText().startsWith("Simulator ini file")).setSelection(true);
			// The radio buttons are switched with setSelection, which fires no event, so the
			// folder button is notified to make the page read the new state.
			iniButton.notifyListeners(SWT.Selection, null);
			find(shell, Text.class, t -> t.isEnabled()).setText(ini.getPath());
			press(shell, IDialogConstants.NEXT_LABEL);
			// The visible combo with more than one item is the library list, which holds first and
			// second from sim.ini.
			Combo libraries = find(shell, Combo.class, c -> c.isVisible() && c.getItemCount() > 1);
			libraries.select(0);
			// DefaultSelection is what pressing Enter in the combo sends.
			libraries.notifyListeners(SWT.DefaultSelection, null);
			picked[0] = libraries.getItem(0);
			try {
				// designPath is read by reflection, and setAccessible lets the read work whatever
				// the field's access.
				Field designPath = ImportProjectWizard.class.getDeclaredField("designPath");
				designPath.setAccessible(true);
				Object wizard = ((WizardDialog) shell.getData()).getCurrentPage().getWizard();
				picked[1] = (String) designPath.get(wizard);
				// picked with the mouse, then a name typed that the list doesn't hold
				libraries.select(1);
				libraries.notifyListeners(SWT.Selection, null);
				picked[2] = libraries.getItem(1);
				picked[3] = (String) designPath.get(wizard);
				// A name that is not in the list is still taken when confirmed with Enter, so the
				// path becomes "typedlib".
				libraries.setText("typedlib");
				libraries.notifyListeners(SWT.DefaultSelection, null);
				picked[4] = (String) designPath.get(wizard);
			} catch (ReflectiveOperationException e) {
				// The lambda cannot throw a checked exception, so it is wrapped.
				throw new RuntimeException(e);
			} finally {
				// Cancel is pressed in finally, so the wizard closes even when the field cannot be
				// read.
				press(shell, IDialogConstants.CANCEL_LABEL);
			}
		});

		HostSupport.execute("ImportFromQuestaCmd", null);

		assertEquals(picked[0], picked[1]);
		assertEquals(picked[2], picked[3], "picked with the mouse");
		assertEquals("typedlib", picked[4]);
		close("info_import");
	}

	@Test
	void selectModuleOpensTheModuleChosenAmongThoseOfTheOpenProjects() throws Exception {
		selectedProject("select_module");
		String[] listed = new String[1];
		HostSupport.onNextShell(shell -> {
			// The pattern "al*" narrows the list. The handler waits up to 20 seconds for a single
			// row and ignores whether the wait timed out, so getItem(0) throws if the table is
			// empty.
			find(shell, Text.class, t -> true).setText("al*");
			Table table = find(shell, Table.class, t -> true);
			HostSupport.waitFor(() -> table.getItemCount() == 1, 20000);
			listed[0] = table.getItem(0).getText();
			table.setSelection(0);
			table.notifyListeners(SWT.Selection, null);
			press(shell, IDialogConstants.OK_LABEL);
		});

		HostSupport.execute("SelectModuleCmd", null);
		// The editor may open in a job, so the test waits for jobs before reading the active
		// editor.
		HostSupport.waitForJobs();

		assertTrue(listed[0].startsWith("alu"), listed[0]);
		assertEquals("alu.v", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
				.getEditorInput().getName());
		close("select_module");
	}
}
