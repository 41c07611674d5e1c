package com.raltetor.svassist.ui;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.base.model.elements.ElementFilter;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.internal.browser.prefs.BrowserChildFilter;
import com.raltetor.svassist.browserprefs.BrowserItemPrefs;
import com.raltetor.svassist.browserprefs.ElementTypeSetting;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.common.XTextEditorUtility;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcElementWrraper;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.EcVirtualFolderType;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.browsers.EcBrowsersUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ElementChangedEvent;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IElementChangedListener;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.cdt.internal.ui.cview.CViewContentProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Content provider extending CViewContentProvider to work with EC browsers
 */
@SuppressWarnings("restriction")
public class EcCommonContentProvider extends CViewContentProvider
		implements EcDrawClones {
	private static final Object[] emptyChildren = new Object[0];
	protected boolean drawClones = true;
	private EcDMChangeListener changeListener;
	private String browserId;
	private TreeViewer treeViewer;
	private NodeProperties browserDescription;
	private boolean showAllFolders;
	private boolean flatMode;
	private boolean showReferencedProjects = true;
	private TreePath[] expandedPaths;
	private static final String[] strings;

	private boolean pendingRefresh; //TODO -NOT used

	// decodes the encoded string table
	static {
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int offset = -1;
		outer: while (packedLength > 0) {
			int key = 37;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				String value = decode(key, prepare(chunk));
				switch (stage) {
					case 0:
						decoded[index++] = value;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							break;
						}
						break outer;
					default:
						decoded[index++] = value;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\b';
						offset = -1;
						break;
				}
				key = 74;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

	public EcCommonContentProvider(String browserId, TreeViewer viewer,
			boolean showAllFolders) {
		this.browserId = browserId;
		treeViewer = viewer;
		VendorUiUtils.createInstance();
		XTextEditorUtility.registerSvaSideInstance(ElementKeyBuilder.getInstance());
		if(browserId != null){
			String browserFullID = browserId;
			if(!browserFullID.equals(strings[3]))
				browserFullID = EcBrowserFactory.getEclipseID(browserId);
			browserDescription = EcBrowserFactory.getBrowsersDescription(browserFullID);
			if(browserDescription != null){
				this.flatMode = strings[5].equals(browserDescription.getPath());
			}		
		}
		changeListener = new EcDMChangeListener();
		CoreModel.getDefault().addElementChangedListener(changeListener);
		EcProjectManager.addProjectListener(changeListener);
		this.showAllFolders = showAllFolders;
	}

	
	
	
	@Override
	public boolean isDrawClones() {
		return drawClones;
	}

	
	public void setShowReferencedProjects(boolean showReferencedProjects) {
		this.showReferencedProjects = showReferencedProjects;
	}

	@Override
	public synchronized Object[] getChildren(Object element) {
		Object children[] = emptyChildren;
		
		String[] isActive = EcBrowserCmd.getTacticId();
		if ( element instanceof ICModel){
			children = filterOpenProjects(super.getChildren(element));
			if (isActive == null) return children;	
		}
		
		
		if (browserId == null)
			return children;
		if (element instanceof ICProject
				&& ((ICProject) element).getProject().isOpen()) {
			children = getProjectChildren(((ICProject) element).getProject());
			if(showReferencedProjects)
				return children;
			children = filterVisibleFolders(children);
			if (isActive == null) return children;	
		}
		
		if (element instanceof IEcVirtualFolder && showAllFolders) {
			children = getFolderChildren(element);
			if (flatMode)
				return children;
			children = filterChildren(element, children);
			if (isActive == null) return children;
		}

		if (element instanceof IEcVirtualFolder) {
			children = ((IEcVirtualFolder) element).getFolderOnly().toArray();
			if (isActive == null) return children;	
		}

		if (element instanceof ITranslationUnit){
			ITranslationUnit unit = (ITranslationUnit)element;
			if(!EcEclipseUiUtils.isVHDLTranslationUnit(unit)) {
				// Get all first level children
				EcModelNative dm = EcModelNative.getInstance();
				Object[] unitChildren = dm.getElementEcChildren(browserDescription.getPath(), VerilogLanguage.getTranslationUnitRefrence(unit), drawClones);
				children = filterChildren(element, unitChildren);
				if (isActive == null) return children;	
			}
			// We are in (g)vhdl mode.
			// Get all first level children.
			children = ElementFilter.getInstance().getUnitChildren(unit);
			children = filterChildren(element, children);
			if (isActive == null) return children;
		}

		if (element instanceof EcGroupingContainer) {
			try {
				return ((EcGroupingContainer) element).getChildren();
			} catch (CModelException e) {
				EcLog.exception(e);
				if (isActive == null) return children;
			}
		}
		
		/*
		 * If Tree has IEcElement Get and filter and return the result
		 */
		if (element instanceof IEcElement) {
			//This elem children
			Object[] childrens = null;
			IEcElement e = (IEcElement)element;
			if(e.isVHDLElementType()) {//Check VHDL path 
				childrens = ElementFilter.getInstance().getElementChildren(element, browserDescription.getPath());
			}
			else { //Get and filter children 
				childrens =getElementChildren(e);
			}
			
			children = filterChildren(element, childrens);
			
			if (isActive == null) return children;	
		}
		if (element instanceof EcElementWrraper){
			//This elem children
			IEcElement object = ((EcElementWrraper)(element)).getObject();
			if(!(object instanceof DesignElement) || !((DesignElement)object).isVHDLElementType())
				return children;
			ElementFilter.getInstance().getElementChildren(object, browserDescription.getPath());
			if (isActive == null) return children;
		}
		

		// Fall back to the CDT children
		children = super.getChildren(element);
		return children;
	}
	
	
	/**
	 * Get the folder children; library browsers use the browser root children
	 * @param element
	 */
	private Object[] getFolderChildren(Object element) {
		if ((browserDescription != null)&&
				((strings[1].equals(browserDescription.getGenericId())
				|| (strings[2].equals(browserDescription.getGenericId()))))){
			return EcModelNative.getInstance().getBrowserRootEcChildren(browserDescription.getPath());		
		}
		return ((IEcVirtualFolder) (element)).getAllChildren().toArray();
	}
	
	private Object[] filterChildren(Object element, Object []children) {
		children = BrowserChildFilter.filter(element, children, BrowserItemPrefs.getSettings(
				EcEclipseUiUtils.getBrowserPrefrenceID(browserId)), browserDescription.getGenericId(), browserId);
		return children;
	}



	private synchronized Object[] getElementChildren(IEcElement otherElem) {
		Object [] children;
		if(browserDescription == null)
			return null;
		long otherRef = otherElem.getRefTreeNode();
		if(otherRef==0) return null;
		String path = browserDescription.getPath();
		if(path == null)
			return null;
		children = EcModelNative.getInstance().getElementEcChildren(path,otherRef, drawClones);
		return children;
	}
	
	private synchronized Object[]  getProjectChildren(IProject project){
		Object [] children;
		if(flatMode)
			return BrowserChildFilter.getFlatChildren(project, showAllFolders).toArray();

		if(browserDescription == null) return NO_CHILDREN;

		// Get all first level children
		children = EcModelNative.getInstance().getProjectEcChildren(browserDescription.getPath(), project.getName());
		Object[] vhelemsArray = null;
		vhelemsArray = ElementFilter.getInstance().getProjectElements(project.getName(), browserDescription.getPath());
		if(vhelemsArray != null){
			Object[] tmpChildren = new Object[children.length + vhelemsArray.length];
			System.arraycopy(children, 0, tmpChildren, 0, children.length);
			System.arraycopy(vhelemsArray, 0, tmpChildren, children.length, vhelemsArray.length);
			children = tmpChildren;
			tmpChildren = null;
		} 
		
		children = filterChildren(CModelManager.getDefault().getCModel().getCProject(project), children);
		return children;
	}
	
	
	/* (non-Javadoc)
	 * @see
	 * org.eclipse.cdt.internal.ui.cview.CViewContentProvider#inputChanged(org
	 * .eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof ITranslationUnit) {
			CoreModel.getDefault().addElementChangedListener(changeListener);
		}
	}

	@Override
	public void setDrawClones(boolean drawClones) {
		this.drawClones = drawClones;
	}
	
	private Object[] filterOpenProjects(Object[] children){
		List<Object> filteredList = new ArrayList<Object>();
		for(Object i : children){
			if(i instanceof ICProject){
				if(EcProjectManager.isProjectShown(((ICProject) i).getElementName()))
					if(((ICProject) i).getProject().isOpen())
						filteredList.add(i);
			}
		}
		return filteredList.toArray();
	}
	
	private Object[] filterVisibleFolders(Object[] children){
		List<Object> filteredList = new ArrayList<Object>();
		for(Object i : children){
			if(i instanceof EcVirtualFolder){
				EcVirtualFolderType type = ((EcVirtualFolder) i).getFolderType();
				if(!EcVirtualFolderType.TEMPLATE_Project.equals(type))
					filteredList.add(i);
			}
		}
		return filteredList.toArray();
	}
	
	@Override
	public synchronized boolean hasChildren(Object element) {
		String[] isActive = EcBrowserCmd.getTacticId();
		// Overwrite CViewContentProvider#hasChildren() method
		// to be able to filter ITranslationUnit elements
		if (element instanceof ITranslationUnit) {
			if (strings[0].equals(browserId)) {
				return false;
			}
			ITranslationUnit unit = (ITranslationUnit)element;
			if(EcEclipseUiUtils.isVHDLTranslationUnit(unit))
				return ElementFilter.getInstance().hasUnitChildren(element);

			Object[] children = NO_CHILDREN;
			EcModelNative dm = EcModelNative.getInstance();
			children = dm.getElementEcChildren(browserDescription.getPath(), VerilogLanguage.getTranslationUnitRefrence(unit), drawClones);
			return children.length > 0 ? hasDisplayableChildren(children) : false;
		}
		else if (element instanceof EcGroupingContainer) {
			return true;
		}
		else if (element instanceof IEcVirtualFolder) {
			Object []children = NO_CHILDREN;;
			
	        if (showAllFolders){
	        	children = getFolderChildren(element);
	        	if (isActive != null)
	        		children = ((IEcVirtualFolder) (element)).getFolderOnly().toArray();
	 		}else
	 			children = ((IEcVirtualFolder) (element)).getFolderOnly().toArray();
	        if(children.length > 0) return true;
	        return false;
		}
		else if (element instanceof DesignElement ){
			IEcElement iecelem = (IEcElement)element;
			if(iecelem.isVHDLElementType()){
				if(browserDescription.getPath().equals(ElementFilter.UNEXPANDABLE_PATH)) return false;
				return ElementFilter.getInstance().hasElementChildren(iecelem, browserDescription.getPath());
			}
			return hasDisplayableChildren(getElementChildren(iecelem));
		}else if (element instanceof EcElementWrraper){
			IEcElement iecelem = ((EcElementWrraper)(element)).getObject();
			if(iecelem instanceof DesignElement){
				if(((DesignElement)iecelem).isVHDLElementType()){
					if(browserDescription.getPath().equals(ElementFilter.UNEXPANDABLE_PATH)) return false;
					return ElementFilter.getInstance().hasElementChildren(iecelem, browserDescription.getPath());
				}
			}
		} else if (element instanceof ICProject){
			if(getProjectChildren(((ICProject)element).getProject()).length > 0)
				return true;
			return false;
		}
		return super.hasChildren(element);
	}

	private boolean hasDisplayableChildren(Object[] children) {
		if (children != null && children.length > 0) {
			Map<EcElementType, ElementTypeSetting> prefsMap = BrowserItemPrefs.getSettings(
					EcEclipseUiUtils.getBrowserPrefrenceID(browserId)).mapByType();
			for (Object child : children) {
				EcElementType type = null;
				if (child instanceof IEcElement) {
					type = ((IEcElement)child).getType();
				} else if (child instanceof ITranslationUnit) {
					type = EcElementType.FILE;
				}
				if (prefsMap.get(type) != null)
					return true;
			}
		}
		return false;
	}

	public void contentUpdated(final String projectName) {
		if(treeViewer == null || treeViewer.getControl().isDisposed()) return;
		try{
            if ( expandedPaths==null )
            	expandedPaths = treeViewer.getExpandedTreePaths();
		}catch (Exception e){}
		if(!treeViewer.getControl().isDisposed())
			treeViewer.refresh(true);
		try{
			if(expandedPaths != null && expandedPaths.length != 0){
				treeViewer.setExpandedTreePaths(expandedPaths);
                expandedPaths = null;
			}
		}catch (Exception ex){}
	}

	public void refreshAndexpandProject(final String projectName){
		String[] isActive = EcBrowserCmd.getTacticId();
		if(treeViewer == null || treeViewer.getControl().isDisposed())
			return;

		if(treeViewer.getControl().isDisposed())
			return;
		
		treeViewer.refresh(true);
		boolean isExpSet = false;
		if ((browserDescription != null) &&
				(strings[4].equals(browserDescription.getLabel())))
		{
			// expand only to path.
			isExpSet = EcProjectNative.getInstance().hasProjExpandedVirtualFolders(projectName);
			if(isExpSet){
				String[] array =  EcProjectNative.getInstance().getProjExpandedVirtualFolders(projectName);
				if(array.length != 0){
					for (String path: array) {
						if(path.isEmpty()&&isActive == null)continue;
						String[] elementList = EcEclipseUtils.tclListToArray(path);
						EcBrowsersUtils.expandToElement(this.treeViewer, elementList);
					}
				}
			}
		}
		ICProject cProject =  EcProjectManager.getCProject(projectName);
		if(!isExpSet)
			treeViewer.expandToLevel(cProject, 2);
		treeViewer.getTree().setFocus();
		treeViewer.reveal(cProject);
	}
	
	/**
	 * Listener for IElementChangedListener events
	 * 
	 */
	class EcDMChangeListener implements IElementChangedListener, EcProjectManager.IEcProjectChangeListener {
		private final static String jobName = decode(37, prepare(""));

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.cdt.core.model.IElementChangedListener#elementChanged(
		 * org.eclipse.cdt.core.model.ElementChangedEvent)
		 */
		@Override
		public void elementChanged(ElementChangedEvent event) {
		}

		/**
		 * Listen to opening of projects
		 */
		@Override
		public void projectOpened(final String projectName) {
	
			Display.getDefault().asyncExec(new Runnable() {
				private final static String jobName = decode(112, prepare(""));
				@Override
				public void run() {
		            String[] isActive = EcBrowserCmd.getTacticId();
					if(treeViewer == null || treeViewer.getControl().isDisposed())
						return;

					if(EcProjectManager.allowRefresh()){
						if (expandedPaths != null)
							treeViewer.setExpandedElements(expandedPaths);
						refreshAndexpandProject(projectName);
		                if (isActive == null)
		                	return;
					}

					// schedule a job that refreshes the virtual folders
					Job job = new WorkspaceJob(jobName) {
						@Override
						public IStatus runInWorkspace(IProgressMonitor monitor)
						throws CoreException {
							try {
								refreshVirtualFolders(projectName);

							} catch (Exception e) {
								return Status.CANCEL_STATUS;
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}

				private static char[] prepare(String text) {
					char[] chars = text.toCharArray();
					if (chars.length == 1) {
						chars[0] ^= 0x17;
					}
					return chars;
				}

				private static String decode(int key, char[] chars) {
					int length = chars.length;
					int position = 0;
					while (length > position) {
						int mask;
						switch (position % 7) {
							case 0:
								mask = 108;
								break;
							case 1:
								mask = 105;
								break;
							case 2:
								mask = 90;
								break;
							case 3:
								mask = 49;
								break;
							case 4:
								mask = 117;
								break;
							case 5:
								mask = 96;
								break;
							default:
								mask = 23;
								break;
						}
						chars[position] = (char) (chars[position] ^ (key ^ mask));
						position++;
					}
					return new String(chars).intern();
				}
			});
		}

		/**
		 * Listen to closing of projects
		 */
		@Override
		public void projectClosed(final String projectName,
				String projectFilePath, final boolean projectShown) {
	
			final String[] isActive =  EcBrowserCmd.getTacticId();
			if(EcProjectManager.allowRefresh() && projectShown){
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						contentUpdated(projectName);
					}
				});
				if(isActive == null) return;
			}		
			if(!EcProjectManager.allowRefresh() && projectShown){
				// retry later while refreshing is not allowed
				Job job = new WorkspaceJob(jobName) {
					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)
							throws CoreException {
						try {
							projectClosed(projectName, projectFilePath, projectShown);
						} catch (Exception e) {
							return Status.CANCEL_STATUS;
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
				return;
			}
		}

		public void refreshVirtualFolders(final String projectName) {
			if (EcProjectManager.allowRefresh()) {
				Display.getDefault().asyncExec(new Runnable() {
					private final static String jobName = decode(118, prepare(""));
					@Override
					public void run() {
						final String[] isActive = EcBrowserCmd.getTacticId();
						if(EcProjectManager.allowRefresh()){
							contentUpdated(projectName);
							if(isActive == null) return;
						}
						Job job = new WorkspaceJob(jobName) {
							@Override
							public IStatus runInWorkspace(IProgressMonitor monitor)
									throws CoreException {
								try {
									refreshVirtualFolders(projectName);
								} catch (Exception e) {
									return Status.CANCEL_STATUS;
								}
								return Status.OK_STATUS;
							}
						};
						job.schedule();
					}

					private static char[] prepare(String text) {
						char[] chars = text.toCharArray();
						if (chars.length == 1) {
							chars[0] ^= 8;
						}
						return chars;
					}

					private static String decode(int key, char[] chars) {
						int length = chars.length;
						int position = 0;
						while (length > position) {
							int mask;
							switch (position % 7) {
								case 0:
									mask = 3;
									break;
								case 1:
									mask = 22;
									break;
								case 2:
									mask = 3;
									break;
								case 3:
									mask = 42;
									break;
								case 4:
									mask = 55;
									break;
								case 5:
									mask = 62;
									break;
								default:
									mask = 8;
									break;
							}
							chars[position] = (char) (chars[position] ^ (key ^ mask));
							position++;
						}
						return new String(chars).intern();
					}
				});
			}
		}

		private static char[] prepare(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 4;
			}
			return chars;
		}

		private static String decode(int key, char[] chars) {
			int length = chars.length;
			int position = 0;
			while (length > position) {
				int mask;
				switch (position % 7) {
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 4;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			return new String(chars).intern();
		}
	}

	/**
	 * Remove the element change listener
	 */
	public void removeListner() {
		CoreModel.getDefault().removeElementChangedListener(changeListener);
	}

	private static char[] prepare(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x35;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		int length = chars.length;
		int position = 0;
		while (length > position) {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 53;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		}
		return new String(chars).intern();
	}
}
