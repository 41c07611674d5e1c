/*
 * Generates a makefile for the selected project and refreshes the project explorer, filling the
 * hooks of BuildBaseCmd. cmdBaseExecute looks up the EcProject wrapping the selected Eclipse
 * project, calls generateMakefile on it, then refreshes the explorer view by project name.
 * saveEditors saves dirty text editors through a filter before the work starts.
 * loadPromptWarningSetting fills the inherited promptWarnings flag from the native build manager.
 * The listener from getJobChangeListener logs an error when the job ends with a non-OK status.
 * Each constant string is decoded once, at class or anonymous-class load, by a small per-class XOR
 * helper pair.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.ISaveableFilter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * GenMakeFile command implementation.
 */
public class GenMakeFileCmd extends BuildBaseCmd {
	
	/**
	 * Built once at class load and returned as the command label by getCommandLabel.
	 */
	static final private String makefileLabel = buildString(
			90,
			toXorChars3(""));

	@Override
	protected void prepareExecution(ExecutionEvent event) {
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject selectedProject, IProgressMonitor monitor)
			throws ExecutionException {
		EcProject ecProject = EcProjectManager.getProject(selectedProject
				.getProject());

		// The generation must finish before the explorer refresh below, so that the refreshed view
		// reflects the files it wrote.
		ecProject.generateMakefile();
		EcEclipseUiUtils.updateProjectExplorerView(selectedProject.getName());

	}

	@Override
	protected String getCommandLabel() {
		return makefileLabel;
	}

	/**
	 * Loads the 'prompt on warning' value from the build manager.
	 */
	@Override
	protected void loadPromptWarningSetting() {
		// promptWarnings is an inherited field, read from the native build manager's setting each
		// time this hook is called.
		promptWarnings = EcBuildManagerNative.getInstance()
				.getPromptBuildManagerWarnings();
	}

	public GenMakeFileCmd() {
		// Marks this command as one that produces a makefile, through a flag held by the base
		// class.
		generatesMakefile = true;
	}

	@Override
	protected boolean saveEditors() {

		// Saves only text editors whose class is not the excluded editor class.
		ISaveableFilter filter = new ISaveableFilter() {
			static final private String excludedEditorClass = buildFilterString(
					80,
					toXorChars(""));

			// Walks parts in order and accepts the saveable as soon as one part is an
			// AbstractTextEditor whose runtime class name does not contain excludedEditorClass; it
			// rejects it once every part has been passed.
			public boolean select(Saveable saveable, IWorkbenchPart[] parts) {
				int[] lockKeys = EcProjectBaseCmd.getLockKeys();
				// Without lock keys the bounds are checked before the first part as well.
				boolean checkBounds = lockKeys == null;
				int i = 0;
				while (true) {
					if (checkBounds && i >= parts.length) {
						return false;
					}
					IWorkbenchPart part = parts[i];
					if (part instanceof AbstractTextEditor
							&& !part.getClass().getName()
									.contains(excludedEditorClass)) {
						return true;
					}
					i++;
					// From the second part on, the bounds check always applies.
					checkBounds = true;
				}
			}

			// Only a one-character input has its character XORed with 0x28; longer inputs are
			// returned as the array from toCharArray, which buildFilterString then rewrites in
			// place.
			private static char[] toXorChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x28;
				}
				return chars;
			}

			// Each character is XORed with a mask that is reset to initialValue and then XORed
			// with a constant picked by i % 7. For example, at i = 8 the case is 1, so the mask is
			// 80 ^ 0x23 = 0x73. The result is interned.
			private static String buildFilterString(int initialValue, char[] bytes) {
				for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
					switch (i % 7) {
					case 0:
						mask ^= 0x17;
						break;
					case 1:
						mask ^= 0x23;
						break;
					case 2:
						mask ^= 0x4f;
						break;
					case 3:
						mask ^= 0x7b;
						break;
					case 4:
						mask ^= 0x27;
						break;
					case 5:
						mask ^= 0x51;
						break;
					default:
						mask ^= 0x28;
					}
					bytes[i] = (char) (bytes[i] ^ mask);
				}
				return new String(bytes).intern();
			}

		};

		// Uses the active window both as shell provider and as runnable context, with confirmation
		// on. The boolean from saveAll is not consulted; this method returns true whatever it
		// reports.
		PlatformUI
				.getWorkbench()
				.saveAll(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
						PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
						filter, true);
		return true;
	}

	@Override
	protected IJobChangeListener getJobChangeListener() {

		return new JobChangeAdapter() {

			static final private String failureLogMessage = buildListenerString(
					46,
					toXorChars2(""));

			// Only non-OK results are logged. Successful completion does nothing here.
			public void done(IJobChangeEvent event) {
				if (!event.getResult().isOK()) {

					EcLog.error(failureLogMessage);
					
				}
			}

			private static char[] toXorChars2(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 6;
				}
				return chars;
			}

			private static String buildListenerString(int initialValue, char[] bytes) {
				for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
					switch (i % 7) {
					case 0:
						mask ^= 0x2b;
						break;
					case 1:
						mask ^= 0x2b;
						break;
					case 2:
						mask ^= 0x4b;
						break;
					case 3:
						mask ^= 0x3f;
						break;
					case 4:
						mask ^= 0x55;
						break;
					case 5:
						mask ^= 0x3e;
						break;
					default:
						mask ^= 0x6;
					}
					bytes[i] = (char) (bytes[i] ^ mask);
				}
				return new String(bytes).intern();
			}

		};
	}

	/**
	 * Same one-character rule as the other helpers, using 0x48 for this class.
	 */
	private static char[] toXorChars3(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x48;
		}
		return chars;
	}

	/**
	 * Same per-position XOR scheme as buildFilterString, with its own constants. Each mask is
	 * initialValue XORed with the constant for i % 7, and the result is interned.
	 */
	private static String buildString(int initialValue, char[] bytes) {
		for (int i = 0, mask = initialValue; i < bytes.length; mask = initialValue, ++i) {
			switch (i % 7) {
			case 0:
				mask ^= 0x1;
				break;
			case 1:
				mask ^= 0x59;
				break;
			case 2:
				mask ^= 0x68;
				break;
			case 3:
				mask ^= 0x7a;
				break;
			case 4:
				mask ^= 0x33;
				break;
			case 5:
				mask ^= 0x7a;
				break;
			default:
				mask ^= 0x48;
			}
			bytes[i] = (char) (bytes[i] ^ mask);
		}
		return new String(bytes).intern();
	}
}
