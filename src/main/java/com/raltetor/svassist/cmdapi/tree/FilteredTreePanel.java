/*
 * Shows an EcNode tree in a FilteredTree that uses a PatternFilter search bar. createViewer builds
 * the tree and installs NodeContentProvider and NodeLabelProvider, and setInput then displays a
 * node's children. createViewer must run first, because setInput dereferences viewer.
 */
package com.raltetor.svassist.cmdapi.tree;

import com.raltetor.svassist.core.browsers.EcNode;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class FilteredTreePanel {

	/**
	 * Filtered tree to have search bar
	 */
	private TreeViewer viewer;

	/**
	 * Input parent node
	 */
	private EcNode input = new EcNode("", null);

	public void createViewer(Composite panelComp) {
		PatternFilter patternFilter = new PatternFilter();
		FilteredTree filterTree = new FilteredTree(panelComp,
				268436226, patternFilter);
		viewer = filterTree.getViewer();
		
		viewer.setContentProvider(new NodeContentProvider());
		viewer.setLabelProvider(new NodeLabelProvider());
	}

	public void setInput(EcNode input) {
		// The viewer is updated first and the node is also kept, so getInput returns the last node
		// given, or the empty-named default before any setInput.
		viewer.setInput(input);
		this.input = input;
	}

	public EcNode getInput() {
		return input;
	}

}
