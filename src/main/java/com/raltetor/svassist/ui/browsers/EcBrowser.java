/*
 * Shows an EcNode tree in a workbench view by handing the root and the parent composite to a
 * FilteredTreePanel.
 */
package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.cmdapi.tree.FilteredTreePanel;
import com.raltetor.svassist.core.browsers.EcNode;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class EcBrowser extends ViewPart {

	/**
	 * Created with the view, so setData can pass a root to the panel whether or not
	 * createPartControl has run.
	 */
	private FilteredTreePanel controller = new FilteredTreePanel();
	
	public EcBrowser() {
		super();
	}

	public void setName(String name) {
		setPartName(name);
	}
	
	/**
	 * The root is passed straight through as the panel's input, and getRoot reads it back from the
	 * panel.
	 */
	public void setData(EcNode rootObj) {
		controller.setInput(rootObj);
	}
	
	public EcNode getRoot() {
		return controller.getInput();
	}
	
	@Override
	public void createPartControl(Composite parent) {
		controller.createViewer(parent);
	}

	@Override
	public void setFocus() {
	}

}
