package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.cdt.browsers.EcProjectExplorer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class ProjectCmdsHostTest {

	static void dump(TreeItem[] items, String indent) {
		for (TreeItem item : items) {
			System.out.println("[prj] " + indent + item.getText() + " :: " + (item.getData() == null ? null : item.getData().getClass().getName() + " " + item.getData()));
			dump(item.getItems(), indent + "  ");
		}
	}

	@Test
	void explore() throws Exception {
		File folder = Files.createTempDirectory("prj").toFile();
		File top = new File(folder, "top.sv");
		File alu = new File(folder, "alu.vhd");
		Files.writeString(top.toPath(), "module top;\n  alu u_alu();\nendmodule\n");
		Files.writeString(alu.toPath(), "entity alu is\nend entity;\narchitecture rtl of alu is\nbegin\nend architecture;\n");
		System.out.println("[prj] created " + EcProjectManager.internalCreateCerteProject("prj", new File(folder, "prj.prj").getPath(), "", null, true));
		EcProjectManager.getProject("prj").addFilesAndFolders(List.of(top, alu), new HashMap<File, List<String>>(), new NullProgressMonitor());
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		System.out.println("[prj] views " + java.util.Arrays.toString(page.getViewReferences()));
		org.eclipse.ui.navigator.CommonNavigator explorer = (org.eclipse.ui.navigator.CommonNavigator) page.showView(org.eclipse.ui.IPageLayout.ID_PROJECT_EXPLORER);
		explorer.getCommonViewer().expandAll();
		dump(explorer.getCommonViewer().getTree().getItems(), "");
		explorer = (org.eclipse.ui.navigator.CommonNavigator) page.showView(org.eclipse.ui.IPageLayout.ID_PROJECT_EXPLORER);
		explorer.selectReveal(new StructuredSelection(EcProjectManager.getProjectHandle("prj")));
		System.out.println("[prj] adapt " + EcProjectManager.getProjectHandle("prj").getAdapter(org.eclipse.cdt.core.model.ICElement.class));
		System.out.println("[prj] sel " + page.getSelection() + " active " + page.getActivePart());
		System.out.println("[prj] file " + EcProjectNative.getInstance().getProjectFilePath("prj"));
		System.out.println("[prj] content " + Files.readString(new File(EcProjectNative.getInstance().getProjectFilePath("prj")).toPath()));
		HostSupport.execute("SaveProjectCmd", null);
		System.out.println("[prj] content2 " + Files.readString(new File(EcProjectNative.getInstance().getProjectFilePath("prj")).toPath()));
		try {
			HostSupport.execute("InvokeTclOpCmd", null);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		HostSupport.execute("GenMakeFileCmd", null);
		HostSupport.waitForJobs();
		System.out.println("[prj] files " + java.util.Arrays.toString(folder.list()));
		File mk = new File(folder, "Makefile");
		if (mk.exists())
			System.out.println("[prj] makefile " + Files.readString(mk.toPath()));
		HostSupport.execute("CloseProjectCmd", null);
		HostSupport.waitForJobs();
		System.out.println("[prj] open " + EcProjectManager.isOpened("prj"));
	}
}
