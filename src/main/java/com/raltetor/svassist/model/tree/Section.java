/*
 * Holds one named section of the model: its properties, its top-level tree nodes and a separate
 * list of extra nodes, built through create and the add methods. Getters return the live lists, so
 * changes made by callers show up in the section. clone gives a deep copy of all three lists.
 */
package com.raltetor.svassist.model.tree;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.List;

public class Section {
	private String name;
	private List<Property> properties = new ArrayList<Property>();
	private List<TreeNode> nodes = new ArrayList<TreeNode>();
	private List<TreeNode> extras = new ArrayList<TreeNode>();
	
	private Section(String name){
		this.name = name;
	}
	
	public static Section create(String name){
		Section section = new Section(name);
		return section;
	}

	public TreeNode addNode(String label){
		// Top-level nodes get a null parent, while children made through TreeNode.addChild point
		// to their node.
		TreeNode node = new TreeNode(label, null);
		nodes.add(node);
		return node;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public List<TreeNode> getExtras() {
		return extras;
	}

	public void setExtras(List<TreeNode> extras) {
		this.extras = extras;
	}

	public Property addProperty(int index, String label) {
		Property property = new Property(index, label);
		properties.add(property);
		return property;
	}
	
	public List<Property> getProperties() {
		return properties;
	}
	
	public List<TreeNode> getNodes() {
		return nodes;
	}
	
	public void setNodes(List<TreeNode> nodes) {
		this.nodes = nodes;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Section newSection = new Section(name);
		// TreeNode's shared array is read before any node is cloned, so an array that
		// TreeNode.clone sets during this copy only takes effect for a later clone.
		EcEclipseUiUtils[] doon = TreeNode.onoff();
		newSection.nodes = new ArrayList<TreeNode>();
		if (doon != null) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter() + 1);
		}
		for (TreeNode nnode : nodes)
			newSection.nodes.add((TreeNode) nnode.clone());
		newSection.extras = new ArrayList<TreeNode>();
		for (TreeNode enode: extras)
			newSection.extras.add((TreeNode) enode.clone());
		newSection.properties = new ArrayList<Property>();
		for (Property property: properties)
			newSection.properties.add((Property) property.clone());
		return newSection;
	}
}
