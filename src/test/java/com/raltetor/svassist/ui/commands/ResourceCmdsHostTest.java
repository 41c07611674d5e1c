/*
 * Exercises the resource commands by selecting files of a fresh design project, running each
 * command by id through HostSupport.execute and answering its dialog with a handler registered
 * beforehand through onNextShell, then checking the workspace. design() runs before each test and
 * builds top.sv, alu.vhd and an empty folder sub, and close() shuts the editors and the project
 * afterwards, so each test starts from the same files. A command that is not enabled surfaces as
 * NotEnabledException from execute, which is how each refusal is checked. The last tests skip the
 * commands and drive the test API, the browser refresh, the explorer's drop assistant and its
 * context menu directly.
 */
package com.raltetor.svassist.ui.commands;

import static com.raltetor.svassist.tests.HostSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltetor.svassist.core.api.EcTestAPIs;
import com.raltetor.svassist.core.api.EcTestAPIsAccess;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.FileExplorerDropAssistant;
import com.raltetor.svassist.ui.ProjectExplorerContentProvider;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.ui.history.IHistoryView;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands, actions and project explorer parts that copy, move, rename and delete the resources of a design
 * project: a SystemVerilog module that instantiates a VHDL entity, and a folder "sub".
 */
class ResourceCmdsHostTest {

	private static final String PROJECT = "resources";

	/**
	 * Handles set again by design() before each test and used by every test to select, move or
	 * check the project's files.
	 */
	private IProject project;

	private IFile top;

	private IFile alu;

	private IFolder sub;

	@BeforeEach
	void design() throws Exception {
		HostSupport.designProject(PROJECT, HostSupport.TOP_AND_ALU);
		project = EcProjectManager.getProjectHandle(PROJECT);
		top = project.getFile("top.sv");
		alu = project.getFile("alu.vhd");
		sub = project.getFolder("sub");
		// Created after the design project so that paste, move and drop always have an empty
		// target folder; force true lets creation go ahead even if the file system is out of sync.
		sub.create(true, true, null);
	}

	@AfterEach
	void close() throws Exception {
		// Closing without saving keeps a dirty editor left by a test from opening a save prompt
		// during teardown.
		page().closeAllEditors(false);
		HostSupport.closeDesignProject(PROJECT);
	}

	private static CommonNavigator explorer() throws Exception {
		// showView opens the Project Explorer or activates it if it is already open, and returns
		// the view, which is a CommonNavigator.
		return (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER);
	}

	/** Answers the next folder dialog with the folder's path and OK. */
	private static void chooseFolder(IResource folder) {
		// Must be called before the command that opens the dialog; it types the workspace path,
		// for sub "/resources/sub", into the dialog's first text field and presses OK.
		HostSupport.onNextShell(shell -> {
			HostSupport.find(shell, Text.class).get(0).setText(folder.getFullPath().toString());
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
	}

	private static IFile linked(IProject project) throws Exception {
		// IResource.NONE requires the link target to exist, which holds because createTempFile
		// creates the file outside the workspace before the link is made.
		IFile linked = project.getFile("linked.sv");
		linked.createLink(new Path(Files.createTempFile("linked", ".sv").toString()), IResource.NONE, null);
		return linked;
	}

	@Test
	void copyThenPasteCopiesTheFileSelectedAtCopyIntoTheFolderChosen() throws Exception {
		HostSupport.select(top);
		// Paste is disabled while nothing has been copied.
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("PasteResourceCmd", null), "nothing copied");
		HostSupport.execute("CopyResourceCmd", null);
		// Selecting alu before pasting shows that paste takes the file selected when Copy ran, not
		// the current selection.
		HostSupport.select(alu);
		chooseFolder(sub);

		HostSupport.execute("PasteResourceCmd", null);

		assertTrue(sub.getFile("top.sv").exists());
		assertTrue(top.exists());
		// Paste is disabled again after one paste, so the copied entry is used only once.
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("PasteResourceCmd", null), "pasted once");
		HostSupport.select(linked(project));
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("CopyResourceCmd", null), "a linked file");
	}

	@Test
	void deleteResourceDeletesTheSelectedFileThroughTheDeleteWizard() throws Exception {
		HostSupport.select(alu);
		// The first run is answered with Cancel and must leave alu in place; the second, with OK,
		// deletes it.
		HostSupport.onNextShell(shell -> HostSupport.press(shell, IDialogConstants.CANCEL_LABEL));
		HostSupport.execute("DeleteResourceCmd", null);
		assertTrue(alu.exists(), "cancelled");

		HostSupport.onNextShell(shell -> HostSupport.press(shell, IDialogConstants.OK_LABEL));
		HostSupport.execute("DeleteResourceCmd", null);

		assertFalse(alu.exists());
		// The order matters: the attributes are copied and marked read-only, top is moved into sub
		// while sub is still writable, and only then is read-only applied, since a move into a
		// read-only folder could fail.
		ResourceAttributes readOnly = sub.getResourceAttributes();
		readOnly.setReadOnly(true);
		top.move(sub.getFullPath().append("top.sv"), true, null);
		sub.setResourceAttributes(readOnly);
		HostSupport.select(sub.getFile("top.sv"));
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("DeleteResourceCmd", null), "a read-only folder");
		// Write access is given back before teardown.
		readOnly.setReadOnly(false);
		sub.setResourceAttributes(readOnly);
	}

	@Test
	void deleteResourcesHandlerDeletesTheFilesOfTheCommandsSelection() throws Exception {
		// With an empty selection the handler returns 1; the OK handler is registered only after
		// this, so the dialog it answers is the one opened for the two files.
		assertEquals(1, HostSupport.execute("EcDeleteResourcesHandler", StructuredSelection.EMPTY), "nothing to delete");
		HostSupport.onNextShell(shell -> HostSupport.press(shell, IDialogConstants.OK_LABEL));

		HostSupport.execute("EcDeleteResourcesHandler", new StructuredSelection(new Object[] { top, alu }));

		assertFalse(top.exists());
		assertFalse(alu.exists());
	}

	@Test
	void moveResourcesMovesTheSelectedFileIntoTheFolderChosenAndNotOntoItself() throws Exception {
		HostSupport.select(top);
		chooseFolder(sub);

		HostSupport.execute("MoveResourcesCmd", null);

		assertTrue(sub.getFile("top.sv").exists());
		assertFalse(top.exists());
		HostSupport.select(alu);
		// alu already lies at the project's root, so choosing the project asks to move alu to the
		// place it is already in.
		chooseFolder(project);
		// A one-element array lets the lambda store the error shell's title for the test thread to
		// read.
		String[] error = new String[1];
		HostSupport.execute("MoveResourcesCmd", null);
		HostSupport.onNextShell(shell -> {
			error[0] = shell.getText();
			shell.close();
		});
		// waitFor polls for up to 5000 ms until a shell title has been recorded; alu must still
		// exist afterwards.
		assertTrue(HostSupport.waitFor(() -> error[0] != null, 5000), "told it is its own place");
		assertTrue(alu.exists());
	}

	@Test
	void renameAndReplaceWithLocalHistoryRefuseWhatTheyCannotChange() throws Exception {
		HostSupport.select(linked(project));
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("RenameResourcesCmd", null), "a linked file");
		HostSupport.select(top, alu);
		// Replacing from local history is disabled for a selection of two files.
		assertThrows(NotEnabledException.class, () -> HostSupport.execute("ReplaceLocalHistoryCmd", null), "two files");
		page().closeAllEditors(false);
		// A plain string is no resource, so the command runs but returns null and changes nothing.
		HostSupport.select("no resource");
		assertNull(HostSupport.execute("ReplaceLocalHistoryCmd", null), "nothing to replace");
	}

	@Test
	void renameAndReplaceWithLocalHistoryChangeTheSelectedFile() throws Exception {
		// KEEP_HISTORY stores the previous contents in local history, giving
		// ReplaceLocalHistoryCmd an edition to restore; the check expects the design's original
		// text of top.sv.
		top.setContents(new java.io.ByteArrayInputStream("module top;\nendmodule\n".getBytes()), IResource.KEEP_HISTORY, null);
		HostSupport.select(top);
		HostSupport.execute("ReplaceLocalHistoryCmd", null);
		assertEquals(HostSupport.TOP_AND_ALU[1], new String(top.getContents().readAllBytes()), "the previous edition");

		HostSupport.onNextShell(shell -> {
			HostSupport.find(shell, Text.class).get(0).setText("core.sv");
			HostSupport.press(shell, IDialogConstants.OK_LABEL);
		});
		HostSupport.execute("RenameResourcesCmd", null);
		// The checks come after waitForJobs so that any work scheduled by the rename has ended.
		HostSupport.waitForJobs();
		assertTrue(project.getFile("core.sv").exists());
		assertFalse(top.exists());
	}

	@Test
	void showLocalHistoryShowsTheHistoryOfTheSelectedFile() throws Exception {
		// A new file has no local history yet, so the first run opens a message shell whose labels
		// are recorded before it is closed.
		IFile tb = HostSupport.file(project, "tb.sv", "module tb;\n  top u_top();\nendmodule\n");
		HostSupport.select(tb);
		String[] told = new String[1];
		HostSupport.onNextShell(shell -> {
			told[0] = HostSupport.find(shell, org.eclipse.swt.widgets.Label.class).toString();
			shell.close();
		});
		HostSupport.execute("ShowLocalHistoryCmd", null);
		assertTrue(HostSupport.waitFor(() -> told[0] != null, 5000), "a file without history");
		// Saving with KEEP_HISTORY creates one edition, so the second run opens the History view
		// on tb.
		tb.setContents(new java.io.ByteArrayInputStream("module tb;\nendmodule\n".getBytes()), IResource.KEEP_HISTORY, null);

		HostSupport.execute("ShowLocalHistoryCmd", null);

		IHistoryView history = (IHistoryView) page().findView(IHistoryView.VIEW_ID);
		assertEquals(tb, history.getHistoryPage().getInput());
		// Hiding the view keeps it from staying open for later tests.
		page().hideView((org.eclipse.ui.IViewPart) history);
	}

	@Test
	void showPropertiesOpensThePropertiesOfTheSelectedFileOnly() throws Exception {
		// With nothing selected the command runs first; the title handler is registered only
		// afterwards, so the title recorded is that of the dialog opened for top.sv.
		HostSupport.select();
		HostSupport.execute("ShowPropertiesCmd", null);
		String[] title = new String[1];
		HostSupport.onNextShell(shell -> {
			title[0] = shell.getText();
			shell.close();
		});
		HostSupport.select(top);

		HostSupport.execute("ShowPropertiesCmd", null);

		assertTrue(title[0].contains("top.sv"), title[0]);
	}

	@Test
	void testApisCopyMoveAndRenameTheFilesOfAProject() throws Exception {
		EcTestAPIs api = EcTestAPIsAccess.getEcTestAPIsProvider();
		IFolder tb = project.getFolder("tb");
		tb.create(true, true, null);

		api.copyPasteFile(PROJECT, top.getLocation().toOSString(), sub.getLocation().toOSString());
		api.moveFile(PROJECT, alu.getLocation().toOSString(), tb.getLocation().toOSString());
		// renameFile takes the new workspace path, here "/resources/core.sv", before the old
		// file's location on disk.
		api.renameFile(PROJECT, project.getFile("core.sv").getFullPath().toString(), top.getLocation().toOSString());
		HostSupport.waitForJobs();

		assertTrue(sub.getFile("top.sv").exists());
		assertTrue(tb.getFile("alu.vhd").exists());
		assertFalse(alu.exists());
		assertTrue(project.getFile("core.sv").exists());
		assertFalse(top.exists());
	}

	@Test
	void refreshingTheBrowsersRefreshesTheWorkspaceFromTheDisk() throws Exception {
		// Written straight to disk, so the workspace knows extra.sv only once a refresh has run.
		Files.writeString(new File(project.getLocation().toFile(), "extra.sv").toPath(), "module extra;\nendmodule\n");

		EcBrowserFactory.refreshAllOpenedBrowsers();
		HostSupport.waitForJobs();

		assertTrue(project.getFile("extra.sv").exists());
	}

	/** A drag of the explorer's selection entering the target, as SWT hands it to the explorer's drop adapter. */
	private static DropTargetEvent dragEnter(CommonNavigator explorer, CommonDropAdapter adapter, IResource target) throws Exception {
		// DropTargetEvent is built from SWT's DNDEvent, which cannot be constructed through a
		// public constructor, so reflection makes one and passes it to DropTargetEvent's first
		// public constructor.
		Constructor<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dnd.setAccessible(true);
		org.eclipse.swt.widgets.Event widgetEvent = (org.eclipse.swt.widgets.Event) dnd.newInstance();
		widgetEvent.widget = explorer.getCommonViewer().getTree();
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(widgetEvent);
		// The target's tree item makes the adapter treat the drag as being over that resource.
		event.item = (TreeItem) explorer.getCommonViewer().testFindItem(target);
		event.detail = DND.DROP_COPY;
		event.operations = DND.DROP_COPY | DND.DROP_MOVE;
		// Local selection transfer is made the only type on offer and the current one, and the
		// transfer is loaded with the explorer's selection so an assistant reading it finds the
		// dragged elements.
		event.currentDataType = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
		event.dataTypes = new TransferData[] { event.currentDataType };
		LocalSelectionTransfer.getTransfer().setSelection(explorer.getCommonViewer().getSelection());
		event.data = explorer.getCommonViewer().getSelection();
		// The event reaches the adapter the way an entering drag would before it is returned for
		// validation and drop.
		adapter.dragEnter(event);
		return event;
	}

	@Test
	void dropAssistantCopiesTheExplorersSelectionDroppedOnAFolderButNoLinkedFile() throws Exception {
		CommonNavigator explorer = explorer();
		// Revealing sub gives the tree an item for it, which testFindItem in dragEnter needs.
		explorer.selectReveal(new StructuredSelection(sub));
		HostSupport.select(top);
		// The adapter works on the explorer's own content service and viewer, so it finds the same
		// assistants the view uses.
		CommonDropAdapter adapter = new CommonDropAdapter(explorer.getNavigatorContentService(), explorer.getCommonViewer());
		DropTargetEvent event = dragEnter(explorer, adapter, sub);
		// the platform's own resource assistant always comes first
		FileExplorerDropAssistant assistant = (FileExplorerDropAssistant) explorer.getNavigatorContentService().getDnDService()
				.findCommonDropAdapterAssistants(sub, event.currentDataType)[1];

		// A copy drop onto sub adds sub/top.sv and keeps top.sv.
		assertTrue(assistant.validateDrop(sub, DND.DROP_COPY, event.currentDataType).isOK());
		assistant.handleDrop(adapter, event, sub);

		assertTrue(sub.getFile("top.sv").exists());
		assertTrue(top.exists());
		// files of the file manager, dropped while the explorer still has a selection
		File outside = Files.createTempFile("outside", ".sv").toFile();
		// The event is switched to a file-manager drop of one temporary file, encoded into the
		// transfer's native data.
		event.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
		FileTransfer.getInstance().javaToNative(new String[] { outside.getPath() }, event.currentDataType);
		event.data = new String[] { outside.getPath() };
		assertTrue(assistant.validateDrop(sub, DND.DROP_COPY, event.currentDataType).isOK());
		assistant.handleDrop(adapter, event, sub);
		assertTrue(sub.getFile(outside.getName()).exists());
		HostSupport.select(linked(project));
		// With a linked file selected in the explorer the same file drop is refused, so validation
		// still looks at the explorer's selection.
		assertFalse(assistant.validateDrop(sub, DND.DROP_COPY, event.currentDataType).isOK());
	}

	@Test
	void explorerShowsTheDesignFilesWithTheEditAndRefactorActionsOnceEach() throws Exception {
		CommonNavigator explorer = explorer();
		ITreeContentProvider content = explorer.getNavigatorContentService()
				.getContentExtensionById("com.raltetor.svassist.navigator.content").getContentProvider();
		assertInstanceOf(ProjectExplorerContentProvider.class, content);
		// The design files are among the project's children as the explorer's content extension
		// gives them.
		assertTrue(List.of(content.getChildren(project)).contains(top));
		HostSupport.select(top);
		MenuManager menu = new MenuManager();
		// Only the edit and reorganize group markers are added, the groups the resource actions
		// are placed into.
		for (String group : new String[] { ICommonMenuConstants.GROUP_EDIT, ICommonMenuConstants.GROUP_REORGANIZE })
			menu.add(new GroupMarker(group));
		explorer.getNavigatorActionService().setContext(new ActionContext(explorer.getCommonViewer().getSelection()));
		explorer.getNavigatorActionService().fillContextMenu(menu);
		List<String> ids = new ArrayList<String>();
		// Each of the five actions, for example "org.eclipse.ui.CopyAction", must appear exactly
		// once, so an action contributed twice fails the check.
		for (IContributionItem item : menu.getItems())
			ids.add(item.getId());
		for (String action : new String[] { "Copy", "Paste", "DeleteResource", "MoveResource", "RenameResource" })
			assertEquals(1, Collections.frequency(ids, "org.eclipse.ui." + action + "Action"), action);
	}
}
