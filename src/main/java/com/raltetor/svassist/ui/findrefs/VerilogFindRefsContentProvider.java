package com.raltetor.svassist.ui.findrefs;

import com.google.common.collect.Iterables;
import com.raltetor.svassist.ui.editors.VerilogReferenceSearchResultEvents;
import com.raltetor.svassist.ui.editors.VerilogSearchNode;
import com.raltetor.svassist.ui.editors.VerilogSearchResult;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class VerilogFindRefsContentProvider implements ITreeContentProvider, ISearchResultListener {
	/* ----------------------------------------class members----------------------------------------------------- */
	/**
	 * An arraylist consisting the root nodes of the possible trees.<br>
	 * Each root node is a single reference description representing the selected matching variable, 
	 * filename (internal node) or function/module/class object (leaf node). 
	 */
	private ArrayList<VerilogReferenceSearchViewTreeNode> rootNodes = new ArrayList<VerilogReferenceSearchViewTreeNode>();
	
	/**
	 * A point to the tree viewer.
	 */
	private TreeViewer viewer;
	
	/**
	 * number of matches in result.
	 */
	private int matchCount;
	
	/**
	 * Whether a UI job that updates the viewer's input (triggered by add/remove matches) is already scheduled.
	 */
	private boolean updateScheduled;
	
	/**
	 * A list of pending incoming objects, such as add/remove matches.
	 */
	private ArrayList<SearchResultEvent> pendingEvents = new ArrayList<SearchResultEvent>();
	
	/* ----------------------------------------public methods----------------------------------------------------- */
	/**
	 * Returns number of matches in result.
	 * @return Number of matches.
	 */
	public int matchesNumber() {
		return matchCount;
	}
	
	/* ----------------------------------------public methods----------------------------------------------------- */
	public Object[] getChildren(final Object element) {
		// check input
		if(element instanceof VerilogReferenceSearchViewTreeNode) {
			// cast
			VerilogReferenceSearchViewTreeNode node = (VerilogReferenceSearchViewTreeNode)element;
			
			// get child list
			ArrayList<VerilogReferenceSearchViewTreeNode> children = node.getChildren();
			
			// if not exist or empty
			if(children==null || children.isEmpty())
				return null;
			
			// return child list
			return children.toArray();
		}
		
		return null;
	}
	
	/* ----------------------------------------public methods ----------------------------------------------------- */
	public Object getParent(final Object element) {
		// check input
		if(element instanceof VerilogReferenceSearchViewTreeNode) {
			// cast
			VerilogReferenceSearchViewTreeNode node = (VerilogReferenceSearchViewTreeNode)element;
			
			// return father object
			return node.getParent();
		}
		
		return null;
	}
	
	public boolean hasChildren(final Object element) {
		// check input
		if(element instanceof VerilogReferenceSearchViewTreeNode) {
			// cast
			VerilogReferenceSearchViewTreeNode node = (VerilogReferenceSearchViewTreeNode)element;
			
			// get child list
			ArrayList<VerilogReferenceSearchViewTreeNode> children = node.getChildren();
			
			// if not exist or empty
			if(children==null || children.isEmpty())
				return false;
			
			return true;
		}
		
		return false;
	}
	
	public Object[] getElements(final Object inputElement) {
		// if exist root
		if(rootNodes!=null && !rootNodes.isEmpty()) {
			return Iterables.toArray(rootNodes, VerilogReferenceSearchViewTreeNode.class);
		}
		
		return new Object[0];
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		synchronized (viewer) {
			// if current search result contains root node
			if(rootNodes!=null) {
				dispose();
			}
				
			if(oldInput instanceof VerilogSearchResult)
				((VerilogSearchResult) oldInput).removeListener(this);

			// if new search result available
			if(newInput instanceof VerilogSearchResult && viewer instanceof TreeViewer) {
				// add self as a listener of the search result
				((VerilogSearchResult) newInput).addListener(this);				
				
				// store reference to tree viewer
				this.viewer = (TreeViewer)viewer;
				VerilogSearchResult.viewerInstance = this.viewer;
				
				// add/import new serach result
				addMatches(((VerilogSearchResult) newInput).getMatchingReferences(), true, newInput);
			}
		}
	}
	
	/**
	 * Returns the file node by description or creates new one (also add it to the viewer if needed). 
	 * @param description The node description.
	 * @param insertToViewer Whether to insert the created node to the viewer or not.
	 * @return The created file node (or the exist one), or null if there is no viewer input.
	 */
	private VerilogReferenceSearchViewTreeNode getOrCreateFileNode(VerilogSearchNode description, 
			boolean insertToViewer, Object input) {
		
		String filter = VerilogFindRefViewPage.getCurrentSearchText();
		
		// if not exist or empty root node list
		if(rootNodes==null || rootNodes.isEmpty() || description==null) {
			// init the root node list
			rootNodes = new ArrayList<VerilogReferenceSearchViewTreeNode>();
		}
		
		if(input==null)
			input = viewer.getInput();
		
		if(input==null)
			return null;
		
		// search for exist file node for the given node
		for(VerilogReferenceSearchViewTreeNode fileNode : rootNodes) {
			VerilogSearchNode fileDescription = fileNode.getDescription();
			
			if(fileDescription==null && filter!=null)
				continue;
			
			String file1 = fileDescription.getFilePath();
			String file2 = description.getFilePath();
			
			if(file1!=null && file2!=null)
				if(file1.equals(file2) || filter==null)
					return fileNode; // return exist matched file node
		}
		
		// file node not found, create new
		{
			// create file node and copy file data to it
			VerilogSearchNode fileDescription = new VerilogSearchNode(description);
			
			// Marks as file node
			fileDescription.setFileNode(true);
			
			VerilogReferenceSearchViewTreeNode fileNode = new VerilogReferenceSearchViewTreeNode(null, fileDescription);
			
			// add to root node list
			rootNodes.add(fileNode);
			
			// if need to also add the create node to the viewer
			if(insertToViewer==true)
				viewer.add(input, fileNode);
			
			// return the created node
			return fileNode;
		}
	}
	
	/**
	 * Returns primary unit node (or the exist one).
	 * @param description Primary unit node description.
	 * @param parentFileNode Parent file node.
	 * @return Primary unit node (or null).
	 */
	private VerilogReferenceSearchViewTreeNode getOrCreatePrimaryUnitNode(VerilogSearchNode description, 
			VerilogReferenceSearchViewTreeNode parentFileNode) {
		
		String filter = VerilogFindRefViewPage.getCurrentSearchText();
		
		// sanity test
		if(description==null || parentFileNode==null)
			return null;
		
		// search for exist primary unit node by iterating all nodes and check filename and primary unit parameters
		for(VerilogReferenceSearchViewTreeNode fileNode : rootNodes) {
			for(VerilogReferenceSearchViewTreeNode primaryUnitNode : fileNode.getChildren()) {
				VerilogSearchNode desc = primaryUnitNode.getDescription();
				
				if(desc==null)
					continue;
				
				// check if a primary unit node
				if(desc.isPrimaryUnit()==true || filter==null) {
					{
						String file1 = desc.getFilePath();
						String file2 = description.getFilePath();
						if(file1==null || file2==null)
							continue;
												
						// check if filename is match, else ignore
						if(file1.equals(file2)==false && filter!=null)
							continue;
					}
						
					// check if primary unit line number matched, else ignore
					{
						String lineNumber1 = desc.getPrimaryUnitLineNumber();
						String lineNumber2 = description.getPrimaryUnitLineNumber();
						if(lineNumber1==null || lineNumber2==null)
							continue;
												
						if(lineNumber1.equals(lineNumber2)==false && filter!=null)
							continue;
					}
												
					// A match found, return
					return primaryUnitNode;
				}
			}
		}
		
		// primary unit node is not found
		{
			VerilogSearchNode primaryUnitDescription = new VerilogSearchNode(description);
			
			// Marks as primary unit node
			primaryUnitDescription.setPrimaryUnitNode(true);
			
			VerilogReferenceSearchViewTreeNode primaryUnitNode = new VerilogReferenceSearchViewTreeNode(
					parentFileNode, primaryUnitDescription);
			return primaryUnitNode;
		}
	}
	
	/**
	 * Returns reference path
	 * @param element Selected element on viewer
	 * */
	Vector<ICElement> getElementPath(final ICElement element) {
		ICElement currentElement = element;
		Vector<ICElement> elementPath = null;
		ICElement child = null;
		
		// sanity test
		if(element==null)
			return null;
		
		elementPath = new Vector<ICElement>();

		// add the root and the selected message object
		while(true){
			if(currentElement instanceof ITranslationUnit) {
				elementPath.add(currentElement);
				if(child!=null)
					elementPath.add(child);

				return elementPath;
			}					
			child = currentElement;
			currentElement = currentElement.getParent();
		}		
	}
	
	/**
	 * Adds given matching references from the search to the viewer.<br>
	 * Each file node being created it under the root node and its updates. If needed, also update the viewer.
	 * @param matchingReferences Matching references to add/import.
	 * @param insertToViewer If to update viewer with the added tree branch or not
	 * @param input The viewer's input object.
	 */
	private void addMatches(ArrayList<VerilogSearchNode> matchingReferences,
			boolean insertToViewer, Object input) {
		
		String filter = VerilogFindRefViewPage.getCurrentSearchText();
		
		VerilogReferenceSearchViewTreeNode fileNode = null;
		VerilogReferenceSearchViewTreeNode primaryUnitNode = null;
		
		// sanity test
		if(matchingReferences==null || matchingReferences.isEmpty())
			return;

		// add given matched references to the tree viewer
		for(VerilogSearchNode reference : matchingReferences) {
			// get/create file node
			fileNode = getOrCreateFileNode(reference, insertToViewer, input);

			if(fileNode==null && filter!=null)
				continue;
			
			// if primary unit is available
			if(reference.getPrimaryUnitName().isEmpty()==false ||
					reference.getPrimaryUnitType().isEmpty()==false ||
					reference.getPrimaryUnitLineNumber().isEmpty()==false) {
				
				// get/create primary unit node
				primaryUnitNode = getOrCreatePrimaryUnitNode(reference, fileNode);
				
				if(primaryUnitNode==null && filter!=null)
					continue;
			}
			else {
				primaryUnitNode = fileNode;
			}
			
			// add reference to...
			new VerilogReferenceSearchViewTreeNode(primaryUnitNode, reference);

			// count the match
			matchCount++;
						
		} // for all matching references
	}

	/**
	 * Clears and releases the root node list and resets the match count.
	 */
	public void dispose() {
		if (rootNodes != null)
			rootNodes.clear();
		rootNodes = null;
		matchCount = 0;
	}
	
	@Override
	public void searchResultChanged(SearchResultEvent e) {
		// store the updated result
		synchronized (pendingEvents) {
			pendingEvents.add(e);
		}

		// launch UI updater
		if(updateScheduled==false) {
			updateScheduled = true;
			new UIUpdater().schedule();
		}
	}
	
	
	/** UI job to update the viewer's tree. */
	private class UIUpdater
	extends
	UIJob {
		private static final String jobName = decode(55, toChars(""));

		public UIUpdater() {
			super(jobName);
			setSystem(true);
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			// mark as not scheduled
			updateScheduled = false;

			ArrayList<SearchResultEvent> processed = null;

			// lock the updated list and copy data
			synchronized (pendingEvents) {
				processed = new ArrayList<SearchResultEvent>();
				processed.addAll(pendingEvents);
				pendingEvents.clear();
			}

			// Iterate over set of new events to update
			for(SearchResultEvent e:processed) {
				// if need to stop
				if(monitor.isCanceled())
					return Status.CANCEL_STATUS;

				// if new match event
				if(e instanceof VerilogReferenceSearchResultEvents.Added) {
					continue;
				}
				// else, if remove match event
				else if(e instanceof VerilogReferenceSearchResultEvents.Reset) {					
					// remove all root nodes from viewer data 
					if(rootNodes!=null && rootNodes.isEmpty()==false) {
						synchronized (viewer) {
							VerilogReferenceSearchViewTreeNode[] roots = 
									Iterables.toArray(rootNodes, VerilogReferenceSearchViewTreeNode.class);
							
							viewer.remove(viewer.getInput(), roots);
							
							// clear the actual list from memory
							dispose();
						}
					}
				}
				// else, if search ended (reference)
				else if(e instanceof VerilogReferenceSearchResultEvents.Finish) {					
					ArrayList<VerilogSearchNode> referenceDescription = 
							((VerilogReferenceSearchResultEvents.Finish)e).getReferenceDescription();
					
					//create/get file node
					addMatches(referenceDescription, true, null);
				}				
			} // for all new events
			
			// refresh the viewer
			if(viewer!=null && viewer.getTree()!=null) {
				viewer.getTree().setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				viewer.refresh();
			}
			
			// navigate to the first reference
			new VerilogTreeViewerNavigator(viewer).navigateNext(false);
			
					
			return Status.OK_STATUS;
		}
		
		/** Converts an encoded string to characters, adjusting single character strings. */
		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if(chars.length == 1)
				chars[0] ^= 0x26;
			return chars;
		}
		
		/** Restores an encoded string using the given seed. */
		private static String decode(int seed, char[] chars) {
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0:
						key = 111;
						break;
					case 1:
						key = 74;
						break;
					case 2:
						key = 26;
						break;
					case 3:
						key = 69;
						break;
					case 4:
						key = 76;
						break;
					case 5:
						key = 61;
						break;
					default:
						key = 38;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			return new String(chars).intern();
		}
	}

}
