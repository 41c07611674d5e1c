/*
 * Holds the design checker logic that needs no workbench, plus abstract hooks for a UI subclass.
 * getInstance returns null until code with access assigns instance. setBlackBox passes the
 * exclusion of each selected translation unit to the native checker.
 */
package com.raltetor.svassist.core.designChecker;

import com.raltetor.svassist.core.dll.EcDesignCheckerNative;

import java.util.Vector;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IResource;

/**
 * The design checker's utilities. The UI side (DesignCheckerUiUtils) extends it with what needs the workbench.
 */
public abstract class DesignCheckerUtils {

	protected static DesignCheckerUtils instance;

	/** The preference, in the project's preferences, that holds the path of the design checker's program */
	public static final String PROGRAM_PATH = "DesignCheckerProgramPath";

	public static DesignCheckerUtils getInstance() {
		return instance;
	}

	protected abstract void showCrossReference(String relativeFilePath, int line);

	protected abstract void bringWindowToTop();

	protected abstract void collectOpenedFilePaths(Vector<String> openedFilePaths);

	protected abstract IResource findOpenedResource(String relativeFilePath);

	protected abstract void flushGuiEvents();

	/**
	 * Leaves the selected files out of the design checks, or takes them back in.
	 * 
	 * @param elements the selected elements; the files among them are set
	 * @param blackBox true to leave the files out
	 * @param comment the reason for leaving them out
	 */
	public void setBlackBox(Object[] elements, boolean blackBox, String comment) {
		// Only ITranslationUnit elements are acted on; anything else in the selection is ignored.
		for (Object element : elements) {
			if (element instanceof ITranslationUnit) {
				ITranslationUnit unit = (ITranslationUnit) element;
				// The native side gets the file's absolute path in OS form, the project name, the
				// flag and the comment.
				EcDesignCheckerNative.getInstance().setFileExcluded(unit.getResource().getLocation().toOSString(),
						unit.getCProject().getElementName(), blackBox, comment);
			}
		}
	}
}
