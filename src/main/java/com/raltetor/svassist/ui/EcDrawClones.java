/*
 * Lets callers switch whether a tree content provider shows clones.
 */
package com.raltetor.svassist.ui;

/**
 * A content provider whose trees can show the clones of an element (the same
 * element reached again under another parent) or leave them out.
 */
public interface EcDrawClones {

	boolean isDrawClones();

	void setDrawClones(boolean drawClones);
}
