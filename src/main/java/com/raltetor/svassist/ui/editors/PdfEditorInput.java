/*
 * Presents a java.io.File as Eclipse editor input, taking existence, name and tooltip straight
 * from the file. It provides no image, persistable element or adapters, so the workbench cannot
 * save this input to restore it in a later session.
 */
package com.raltetor.svassist.ui.editors;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PdfEditorInput implements IEditorInput {
    /**
     * The file is never null-checked; a null file makes exists, getName and getToolTipText throw.
     */
    private final File file;

    public PdfEditorInput(File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        return file.getName();
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return file.getAbsolutePath();
    }

    /**
     * Returns null for every adapter type, so adapter lookups on this input find nothing.
     */
    public Object getAdapter(Class adapter) {
    	return null;
    }

    public final File getFile() {
        return file;
    }
}
