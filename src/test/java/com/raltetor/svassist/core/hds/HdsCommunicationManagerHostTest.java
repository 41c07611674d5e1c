/*
 * Sets the program path preference for one project, asks the manager to open a file of that
 * project, and reads the log the started program writes to check the command line it got.
 */
package com.raltetor.svassist.core.hds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/** Opening a file in HDL Designer, whose program is the stand-in of stubs/bin. */
class HdsCommunicationManagerHostTest {

	@Test
	void invokeHdsStartsTheProgramThatTheFilesProjectNamesOnTheFile() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hds_open");
		project.create(null);
		project.open(null);
		IFile top = project.getFile("top.sv");
		top.create(new ByteArrayInputStream("module top;\nendmodule\n".getBytes()), true, null);
		// The preference is kept under the project name hds_open, so the manager must find the
		// program through the file's project.
		EcPreferencesStoreMgr.getInstance().setPreferenceValue(HdsCommunicationManager.PROGRAM_PATH,
				new File(System.getProperty("svassist.bin"), "hds").getPath(), "hds_open");
		String path = top.getLocation().toOSString();
		File log = new File(project.getLocation().toFile(), "hds.log");

		HdsCommunicationManager.getInstance().invokeHDS(path);

		// The program runs apart from the test, so it polls at most 200 times 50 ms, ten seconds,
		// until the log has content.
		for (int i = 0; i < 200 && (!log.exists() || log.length() == 0); i++)
			Thread.sleep(50);
		assertEquals("hds " + path + "\n", Files.readString(log.toPath()));
		project.delete(true, null);
	}
}
