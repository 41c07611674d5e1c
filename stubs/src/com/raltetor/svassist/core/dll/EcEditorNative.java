/*
 * Stand-in for the native HDL engine (the C++ library behind core.dll.EcEditorNative, which
 * is not here): where the engine opens, finds or closes an editor tab it calls back into the
 * workbench, and it answers word look-ups from its design tree. Written from this project's callers.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.jni.EcProjectNative;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class EcEditorNative {

	private static final EcEditorNative instance = new EcEditorNative();

	public static EcEditorNative getInstance() {
		return instance;
	}

	public void openEditorTab(String filePath, String projectName) {
		openFileAtLine(filePath, 0, true);
	}

	/**
	 * @return the id of the editor tab that shows the file (its path), or "" when none does.
	 */
	public String getFileTabId(String filePath, String projectName) {
		return findEditor(EcProjectNative.normalize(filePath)) != null ? EcProjectNative.normalize(filePath) : "";
	}

	public void closeEditorTab(String tabId) {
		inUi(() -> {
			IEditorReference editor = findEditor(tabId);
			if (editor != null)
				editor.getPage().closeEditors(new IEditorReference[] { editor }, true);
		});
	}

	/**
	 * The files of the project are read again.
	 */
	public void updateFilesParsing(String projectName) {
		EcModelNative.getInstance().fileSetChanged(projectName);
	}

	/**
	 * @return the design unit of that name, in the project of the active editor
	 *         first, or null when no open project has one.
	 */
	public Object getEcElementFromWord(String word, int line) {
		return EcModelNative.getInstance().findUnit(word, getActiveFileProject());
	}

	/**
	 * @return the project's name, then seven entries for each line of the
	 *         project's files that holds the word: the word, the file, the line,
	 *         the line of the unit around it, that unit's kind and name, the line's text.
	 */
	public Object[] getEcElementReferencesFromWord(String word, int line, int column) {
		return EcModelNative.getInstance().findReferences(word, getActiveFileProject());
	}

	// the manuals and tutorials the engine opens are not part of this stand-in

	public void helpSvAssistantApiRef() {
	}

	public void helpSvAssistantCommandLineSwitches() {
	}

	public void helpSvAssistantKeyboardShortcuts() {
	}

	public void helpSvAssistantUVMTutorial() {
	}

	/**
	 * Opens the file in an editor and selects the given line (from 1; 0 for none).
	 */
	public void openFileAtLine(String filePath, int line, boolean activate) {
		inUi(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			if (window == null || window.getActivePage() == null)
				return;
			IWorkbenchPage page = window.getActivePage();
			try {
				IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(filePath).toURI());
				IFileStore store = EFS.getLocalFileSystem().getStore(new File(filePath).toURI());
				IEditorPart editor = files.length > 0 ? IDE.openEditor(page, files[0], activate)
						: page.openEditor(new FileStoreEditorInput(store), IDE.getEditorDescriptorForFileStore(store, true).getId(), activate);
				if (line > 0 && editor instanceof ITextEditor) {
					ITextEditor textEditor = (ITextEditor) editor;
					IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
					int index = Math.min(line, document.getNumberOfLines()) - 1;
					textEditor.selectAndReveal(document.getLineOffset(index), document.getLineLength(index));
				}
			} catch (PartInitException | BadLocationException e) {
				Platform.getLog(getClass()).error(filePath, e);
			}
		});
	}

	/**
	 * @return the document of the active text editor, or null.
	 */
	public IDocument getActiveDocument() {
		AtomicReference<IDocument> document = new AtomicReference<IDocument>();
		inUi(() -> {
			IEditorPart editor = getActiveEditor();
			if (editor instanceof ITextEditor)
				document.set(((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()));
		});
		return document.get();
	}

	private String getActiveFileProject() {
		AtomicReference<String> path = new AtomicReference<String>();
		inUi(() -> {
			IEditorPart editor = getActiveEditor();
			if (editor != null)
				path.set(pathOf(editor.getEditorInput()));
		});
		EcProjectNative.Project project = path.get() == null ? null : EcProjectNative.getInstance().getProjectOfFile(path.get());
		return project == null ? null : project.name;
	}

	private static IEditorPart getActiveEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null || window.getActivePage() == null ? null : window.getActivePage().getActiveEditor();
	}

	private static IEditorReference findEditor(String filePath) {
		AtomicReference<IEditorReference> found = new AtomicReference<IEditorReference>();
		inUi(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					for (IEditorReference editor : page.getEditorReferences()) {
						try {
							if (filePath.equals(pathOf(editor.getEditorInput())))
								found.set(editor);
						} catch (PartInitException e) {
							// an editor whose input cannot be restored shows no file
						}
					}
				}
			}
		});
		return found.get();
	}

	private static String pathOf(IEditorInput input) {
		return input instanceof IURIEditorInput && "file".equals(((IURIEditorInput) input).getURI().getScheme())
				? EcProjectNative.normalize(new File(((IURIEditorInput) input).getURI()).getPath()) : null;
	}

	private static void inUi(Runnable runnable) {
		if (Display.getCurrent() != null)
			runnable.run();
		else
			Display.getDefault().syncExec(runnable);
	}
}
