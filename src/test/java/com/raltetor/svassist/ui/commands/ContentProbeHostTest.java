package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.tests.HostSupport;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class ContentProbeHostTest {
	@Test
	void probe() throws Exception {
		File folder = ProjectCmdsHostTest.project("addfiles");
		File src = new File(folder, "src");
		src.mkdir();
		Files.writeString(new File(src, "regs.sv").toPath(), "module regs;\nendmodule\n");
		Files.writeString(new File(src, "pkg.vhd").toPath(), "package pkg is\nend package;\n");
		Files.writeString(new File(src, "notes.txt").toPath(), "notes\n");
		HostSupport.select(EcProjectManager.getProjectHandle("addfiles"));
		HostSupport.onNextShell(shell -> {
			System.out.println("[probe] shell " + shell.getText() + " " + shell.getData());
			for (Combo c : HostSupport.find(shell, Combo.class))
				System.out.println("[probe] combo '" + c.getText() + "' " + java.util.Arrays.toString(c.getItems()));
			for (Button b : HostSupport.find(shell, Button.class))
				System.out.println("[probe] button '" + b.getText() + "' " + b.getEnabled());
			Combo source = HostSupport.find(shell, Combo.class).get(0);
			source.setText(src.getPath());
			source.notifyListeners(SWT.Selection, new Event());
			HostSupport.waitFor(() -> false, 1000);
			for (Tree t : HostSupport.find(shell, Tree.class))
				for (TreeItem i : t.getItems())
					System.out.println("[probe] tree " + i.getText() + " " + i.getItemCount());
			for (Table t : HostSupport.find(shell, Table.class))
				for (TableItem i : t.getItems())
					System.out.println("[probe] table " + i.getText());
			Tree tree = HostSupport.find(shell, Tree.class).get(0);
			if (tree.getItemCount() > 0) {
				TreeItem item = tree.getItems()[0];
				item.setChecked(true);
				Event e = new Event();
				e.item = item;
				e.detail = SWT.CHECK;
				tree.notifyListeners(SWT.Selection, e);
			}
			HostSupport.waitFor(() -> false, 500);
			for (Table t : HostSupport.find(shell, Table.class))
				for (TableItem i : t.getItems())
					System.out.println("[probe] table2 " + i.getText() + " " + i.getChecked());
			for (Button b : HostSupport.find(shell, Button.class))
				System.out.println("[probe] button2 '" + b.getText() + "' " + b.getEnabled());
			HostSupport.press(shell, IDialogConstants.FINISH_LABEL);
		});
		try {
			HostSupport.execute("EcAddFilesToProjectCmd", null);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		System.out.println("[probe] files " + java.util.Arrays.toString(com.raltetor.svassist.core.jni.EcProjectNative.getInstance().getProjectFiles("addfiles")));
	}
}
