package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.cdt.browsers.EcGenericBrowser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class NavigateCmdsHostTest {

	static void dump(TreeItem[] items, String indent) {
		for (TreeItem item : items) {
			System.out.println("[nav] " + indent + item.getText() + " :: " + (item.getData() == null ? null : item.getData().getClass().getSimpleName() + " " + item.getData()));
			dump(item.getItems(), indent + "  ");
		}
	}

	@Test
	void explore() throws Exception {
		File folder = Files.createTempDirectory("nav").toFile();
		File top = new File(folder, "top.sv");
		File alu = new File(folder, "alu.v");
		Files.writeString(top.toPath(), "package pkg;\n  class base;\n  endclass\n  class driver extends base;\n  endclass\nendpackage\nmodule top;\n  alu u_alu();\nendmodule\n");
		Files.writeString(alu.toPath(), "module alu;\nendmodule\n");
		System.out.println("[nav] created " + EcProjectManager.internalCreateCerteProject("nav", new File(folder, "nav.prj").getPath(), "", null, true));
		EcProjectManager.getProject("nav").addFilesAndFolders(List.of(top, alu), new HashMap<File, List<String>>(), new NullProgressMonitor());
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		EcGenericBrowser b = (EcGenericBrowser) EcBrowserFactory.createOrBringtoFrontBrowser(null, "navb", "navb", new Object[] { EcProjectManager.getCProject("nav") }, null, null, true, true);
		System.out.println("[nav] active " + page.getActivePart() + " " + b);
		b.getViewer().expandAll();
		dump(b.getViewer().getTree().getItems(), "");
		TreeItem unit = b.getViewer().getTree().getItems()[0];
		b.getViewer().setSelection(new StructuredSelection(unit.getData()));
		System.out.println("[nav] sel " + page.getSelection());
		HostSupport.execute("ExploreNodeCmd", null);
		IViewPart part = (IViewPart) page.getActivePart();
		System.out.println("[nav] active2 " + part + " " + part.getViewSite().getSecondaryId());
		b = (EcGenericBrowser) part;
		b.getViewer().expandAll();
		dump(b.getViewer().getTree().getItems(), "");
		TreeItem[] items = b.getViewer().getTree().getItems();
	}
}
