package com.raltetor.svassist.checklist2;

import com.raltetor.svassist.fileimport.TclObject;
import com.raltetor.svassist.fileimport.TemplateArgumentsComposite;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Used to create a checkbox list of TclObject items.
 */
public class CheckboxListComposite extends Composite {
	/** The CheckboxListComposite viewer */
	private CheckboxTableViewer viewer;
	/** Underlying table of the viewer */
	private Table table;
	/** The array of parameter objects to create a template from */
	private TclObject[] items;
	/** The template arguments panel used for this checklist */
	private TemplateArgumentsComposite model;
	/** The current item in its selected state */
	private TclObject selectedItem;
	private static boolean locked = true;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider
	 */
	private class ItemLabelProvider extends LabelProvider {

		
		/**
		 * Default Constructor
		 */
		public ItemLabelProvider() {
		}
		
		private static final String imageFileName = decode(74, stringToCharArray(""));
		
		/**
		 * Get an image for an item in a CheckboxListComposite
		 * @param element The current selected element in the list
		 * @return The image for the item
		 */
		public Image getImage(Object element) {
		    return EcImages.getByFileName(imageFileName);
		}
		
		/**
		 * Gets an element's type to label
		 * @param element The element
		 * @return String to display
		 */
		public String getText(Object element) {
			return ((TclObject)element).getType();
		}
	}
	
	/**
	 * Create the checboxlist with the given items. 
	 * @param parent The parent composite
	 * @param style Style bits
	 * @param items The list of TclObjects used to tag the items
	 */
	public CheckboxListComposite(final Composite parent, int style, TclObject[] items) {
		super(parent, style);
		boolean bj = isUnlocked();
		
		this.items = items; 
		if( items != null && items.length > 0) {
			itemList = new ItemList(items);
			selectedItem = items[0];
		}
		GridLayout gl;
		
		{
			gl= new GridLayout( 1, false);
			gl.verticalSpacing= 0;
			gl.marginWidth= 0;
			gl.marginHeight= 0;
			gl.horizontalSpacing= 0;
		}
		setLayout(gl);

		{
			final Composite buttonsComposite = new Composite( this, SWT.NONE);
			buttonsComposite.setLayoutData( new GridData(SWT.FILL, SWT.FILL,true, true, 1, 1));
			{
				gl= new GridLayout( 1, false);
				gl.verticalSpacing= 10;
				gl.marginWidth= 0;
				gl.marginHeight= 0;
				gl.horizontalSpacing= 0;
			}

			buttonsComposite.setLayout( gl);

			table= new Table( buttonsComposite, SWT.CHECK | SWT.SINGLE);
			table.setLayoutData( new GridData(SWT.FILL, SWT.FILL,true, true, 1, 1));
		}

		viewer= new CheckboxTableViewer( table);
		viewer.getControl().setLayoutData( new GridData(GridData.FILL_BOTH));
		viewer.setContentProvider(new ItemContentProvider());
		viewer.setLabelProvider(new ItemLabelProvider());
		viewer.setInput(itemList);
		viewer.setAllChecked( true);

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
				boolean bj = isUnlocked();
				
				TclObject selected = (TclObject)sel.getFirstElement();
					
				if( selected != null && !selected.equals(selectedItem)) {
					selectedItem.setPair(model.splitPrefix());
					selectedItem.setOption(model.getValue());
					selectedItem.setOptions(model.getTableValues());
					model.showTemplate(selected);
					selectedItem = selected;
				}
				if (EcEclipseUiUtils.getState() == 0) {
					setLocked(! bj);
				}
			}
		});

		if (bj) {
			int temp = EcEclipseUiUtils.getCounter();
			temp++;
			EcEclipseUiUtils.setCounter(temp);
		}
			}
	
	/** Used for dynamically adding and removing items.
	 * Encapsulates the items array
	 */
	private ItemList itemList; 
	
	/**
	 * Adds a selection listener when a new selection has occured
	 * and the lemplate parameter values need to be updated or retrieved.
	 * @param changedListener 
	 */
	public void addSelectionListener(ISelectionChangedListener changedListener) {
		viewer.addSelectionChangedListener(changedListener);
	}
	
	/**
	 * @return The current selected item
	 */
	public TclObject getSelected() {
		return selectedItem;
	}
	
	
	/**
	 * Save the state of the current selected TclObject item
	 */
	public void applyState() {
		selectedItem.setPair(model.splitPrefix());
		selectedItem.setOption(model.getValue());
		selectedItem.setOptions(model.getTableValues());		
	}
	
	/**
	 * Get all the selected items in this list
	 * @return TclObject array of items that are checked
	 */
	public TclObject[] getCheckedItems() {
		Object[] objs=viewer.getCheckedElements();
		boolean daCap = isLocked();
		TclObject [] tobjs = new TclObject[objs.length]; 
		
		int i = 0;
		// While unlocked, the first element is read before the bounds check
		if (!daCap) {
			if(objs[i] instanceof TclObject) {
				tobjs[i] = (TclObject)objs[i];
			}
			i++;
		}
		for (; i < objs.length; i++) {
			if(objs[i] instanceof TclObject) {
				tobjs[i] = (TclObject)objs[i];
			}
		}

		return tobjs;
	}
	/**
	 * Sets the model to synchronize with selection change events
	 * @param model The TemplateArgumentsComposite of this checklist 
	 */
	public void setModel(TemplateArgumentsComposite model) {
		this.model=model;
	}

	/**
	 * Reset all parameters to default settings.
	 */
	public void reset() {
		if(items!=null&&items.length>0) {
			model.showTemplate(items[0]); 
			selectedItem = items[0];
		}
		table.setSelection(0);
	}

	public static void setLocked(boolean b) {
		locked = b;
	}
	
	public static boolean isLocked() {
		return locked;
	}
	
	public static boolean isUnlocked() {
		boolean bj = ! isLocked();
		
		return bj;
	}
	
	private static char[] stringToCharArray(String string) {
		char[] chars= string.toCharArray();
		if(chars.length==1) chars[0]=(char)(chars[0]^119);
		return chars;
	}

	private static String decode(int seed, final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0: key=1; break;
			case 1: key=82; break;
			case 2: key=3; break;
			case 3: key=77; break;
			case 4: key=70; break;
			case 5: key=63; break;
			default: key=119; break;
			}
			chars[i]=(char)(chars[i]^(seed^key));
		}
		return new String(chars).intern();
	}
}
