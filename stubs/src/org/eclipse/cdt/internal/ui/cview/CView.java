/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.cview.CView), which no registry serves: written from this
 * project's callers. A view of the C model: a tree of the workspace's projects, folders and files, with a
 * content and a label provider, an action group for its context menu, action bars and keys, and drag and
 * drop on its tree. The plug-in's views (in another bundle) derive from it, so every member they use is
 * protected or public.
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.cdt.internal.ui.util.ProblemTreeViewer;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class CView extends ViewPart {

	private ProblemTreeViewer viewer;
	private CViewActionGroup actionGroup;

	@Override
	public void createPartControl(Composite parent) {
		viewer = createViewer(parent);
		viewer.setContentProvider(createContentProvider());
		viewer.setLabelProvider(new CViewLabelProvider(0, 0));
		initListeners(viewer);
		initDragAndDrop();
		setActionGroup(new MainActionGroup(this));
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(menu -> getActionGroup().fillContextMenu(menu));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
		getActionGroup().fillActionBars(getViewSite().getActionBars());
		viewer.setInput(CoreModel.getDefault().getCModel());
		getSite().setSelectionProvider(viewer);
	}

	protected ProblemTreeViewer createViewer(Composite parent) {
		return new ProblemTreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	protected IContentProvider createContentProvider() {
		return new CViewContentProvider();
	}

	/** Hands the tree's open, double-click and key events on to the view and its action group. */
	protected void initListeners(TreeViewer viewer) {
		viewer.addOpenListener(this::handleOpen);
		viewer.addDoubleClickListener(this::handleDoubleClick);
		viewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				getActionGroup().handleKeyPressed(event);
			}

			@Override
			public void keyReleased(KeyEvent event) {
				getActionGroup().handleKeyReleased(event);
			}
		});
	}

	/**
	 * Makes the tree a drag source of its selection and a drop target; the views add the transfers and
	 * listeners of their own.
	 */
	private void initDragAndDrop() {
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
		Transfer[] transfers = { LocalSelectionTransfer.getTransfer() };
		viewer.addDragSupport(operations, transfers, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
			}
		});
		// The drop listener is an empty adapter, so a drop on the tree does nothing in this stub.
		// CDT's view copies or moves the dropped resources.
		viewer.addDropSupport(operations, transfers, new DropTargetAdapter());
	}

	/** Opens the selected files in editors. */
	protected void handleOpen(OpenEvent event) {
		for (Object element : ((IStructuredSelection) event.getSelection()).toList()) {
			if (element instanceof ICElement) {
				try {
					EditorUtility.openInEditor(((ICElement) element).getResource().getLocation(), (ICElement) element);
				} catch (PartInitException e) {
					getViewSite().getActionBars().getStatusLineManager().setErrorMessage(e.getMessage());
				}
			}
		}
	}

	/** Expands or collapses the double-clicked node. */
	protected void handleDoubleClick(DoubleClickEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element != null && viewer.isExpandable(element))
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	protected CViewActionGroup getActionGroup() {
		return actionGroup;
	}

	protected void setActionGroup(CViewActionGroup actionGroup) {
		this.actionGroup = actionGroup;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		if (actionGroup != null)
			actionGroup.dispose();
		super.dispose();
	}
}
