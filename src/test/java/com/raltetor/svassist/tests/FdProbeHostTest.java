package com.raltetor.svassist.tests;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class FdProbeHostTest {
	static void key(Display d, char c, int code) {
		Event e = new Event();
		e.type = SWT.KeyDown; e.character = c; e.keyCode = code;
		System.out.println("[fd] post " + d.post(e));
		e = new Event();
		e.type = SWT.KeyUp; e.character = c; e.keyCode = code;
		d.post(e);
	}

	@Test
	void probe() throws Exception {
		File f = Files.createTempFile("probe", ".f").toFile();
		Display d = Display.getCurrent();
		d.timerExec(2000, () -> {
			System.out.println("[fd] timer, active " + d.getActiveShell());
			for (char c : f.getPath().toCharArray())
				key(d, c, c);
			d.timerExec(1000, () -> key(d, '\r', SWT.CR));
		});
		FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
		System.out.println("[fd] result " + fd.open() + " expected " + f);
	}
}
