/*
 * Opens the team local history for a single file, driving the Eclipse ShowLocalHistory action as a
 * plain object. The file comes from the active editor when the command's editor-flag parameter is
 * true, otherwise from the first element of the current selection, and is wrapped in a structured
 * selection after adapting it to IFile. When no file can be found the action is not run. One
 * action instance is kept per handler and receives the selection before each run.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.team.internal.ui.history.ShowLocalHistory;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class ShowLocalHistoryCmd extends EcBrowserCmd {

	/**
	 * Reused across executions, so selectionChanged is called before every run to point it at the
	 * current file.
	 */
	ShowLocalHistory localHistory = new ShowLocalHistory();
	/**
	 * Name of the command parameter whose string value decides whether the active editor's file is
	 * used instead of the selection.
	 */
	private static final String editorFlagKey = decode(73, toChars(""));
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
			throws ExecutionException {

		IStructuredSelection selection = selectionFromMap(event.getParameters());

		if (selection != null) {
			localHistory.selectionChanged(null /* actionIngnoresSelection */,
					selection);
			localHistory.run(null /* action ignored */);
		}
		return null;
	}

	// does not consider multiple files
	private IStructuredSelection selectionFromMap(Map map)
	{
		IStructuredSelection selection = null;
	
	
		Object editorFlag = map.get(editorFlagKey);
		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		// Boolean.valueOf gives true only for the text true in any letter case; any other value, a
		// missing flag or no open editor falls back to the selection.
		if (editorFlag != null
				&& Boolean.valueOf((String) editorFlag)
				&& activeEditor != null) {
			selection = selectionFromAdaptable(activeEditor.getEditorInput());
		}
		else {
			// Only the first selected element is used, and it must be adaptable; anything else
			// leaves the selection null.
			Object element = EcEclipseUiUtils.getSelection().getFirstElement();
			if(element instanceof IAdaptable) {
				selection = selectionFromAdaptable((IAdaptable) element);
			}
		}
		return selection;
	}
	private IStructuredSelection selectionFromAdaptable(IAdaptable adaptable)
	{
		IStructuredSelection selection = null;
		// The IFile adapter is tried first, and an editor input or a raw IFile are the fallbacks
		// when no adapter is returned; anything else yields null.
		Object file = adaptable.getAdapter(IFile.class);
		if (null != file) {
			selection = new StructuredSelection(file);
		}
		else if (adaptable instanceof IFileEditorInput) {
			file = ((IFileEditorInput) adaptable).getFile();
			selection = new StructuredSelection(file);
		}
		else if (adaptable instanceof IFile) {
			selection = new StructuredSelection(adaptable);
		}
		return selection;
	}

	/**
	 * A one-character string has its character XORed with a fixed mask before decoding, and longer
	 * strings pass through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	// each character is masked with the seed and a position-dependent key
	private static String decode(int seed, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 42;
				break;
			case 4:
				key = 73;
				break;
			case 5:
				key = 42;
				break;
			default:
				key = 1;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
}
