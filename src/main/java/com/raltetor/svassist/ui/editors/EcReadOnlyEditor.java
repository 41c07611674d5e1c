package com.raltetor.svassist.ui.editors;

public interface EcReadOnlyEditor {
    /**
     * Forces the existing editor input to be discarded.
     */
    public void resetEditorInput();

}
