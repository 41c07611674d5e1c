package com.raltetor.svassist.checklist;

import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcImages;

import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class EntryCheckPanel extends Composite {
	private Table table;
	private CheckboxTableViewer checkViewer;
	private List<PathItem> entries ;
	private NameFilter filter ;
	private EntryLabelProvider labelProvider;
	private String imageFileName; 
	private Combo filterCombo ;
	
	public EntryCheckPanel(Composite parent, int style, List<PathItem> entries, boolean withFilter, String imageFileName) {
		super(parent, style);
		
		this.entries = entries ;
		this.imageFileName = imageFileName;
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0 ;
		gridLayout.verticalSpacing = 10 ;
		
		setLayout(gridLayout);
		filter = new NameFilter() ;

		
        if (withFilter) {
            Composite comp = new Composite(this, SWT.NONE) ;
            GridLayout lay = new GridLayout(2, false);
            lay.marginHeight = 0;
            lay.marginWidth = 0;
            comp.setLayout(lay);
            comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1)) ;

            Label filtertext = new Label(comp, SWT.NONE) ;
            filtertext.setText(labels[0]) ;
            filterCombo = new Combo(comp, SWT.BORDER | SWT.TOP);
            filterCombo .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            filterCombo.add(labels[1]) ;
            filterCombo.add(labels[2]) ;
            filterCombo.add(labels[5]) ;
            filterCombo.add(labels[3]) ;
            filterCombo.add("") ;

            filterCombo.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    applyFilter(filterCombo) ;
                }
            });

        }
                
        
		table = new Table(this, SWT.CHECK | SWT.BORDER | SWT.SINGLE);
		checkViewer = new CheckboxTableViewer(table);
		checkViewer.addFilter(filter) ; 
		checkViewer.setCheckStateProvider(new ICheckStateProvider(){
			@Override
			public boolean isChecked(Object element) {
				if (element instanceof PathItem)
					return ((PathItem) element).isDirectory() ;
				return false ;
			}
			
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		
		checkViewer.addCheckStateListener(new ICheckStateListener(){

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object e = event.getElement() ;
				if (e instanceof PathItem) 
					((PathItem) e).setDirectory(event.getChecked()) ;
			}
		});

		
		
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Layout data for the viewer
		GridData gridData = new GridData(GridData.FILL_BOTH);
		checkViewer.getControl().setLayoutData(gridData);
		checkViewer.setContentProvider(new EntryContentProvider());
		labelProvider = new EntryLabelProvider() ;
		checkViewer.setLabelProvider(labelProvider);
		checkViewer.setInput(entries);

		
		Composite comp = new Composite(this, SWT.NONE) ;
		comp.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1)) ;
		GridLayout lay = new GridLayout(3, false);
		lay.marginHeight = 0;
		lay.marginWidth = 0;
		comp.setLayout(lay);

		Button btnSelectAll = new Button(comp, SWT.PUSH);
		btnSelectAll.setText(labels[4]);
		btnSelectAll.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		Button btnDeselectAll = new Button(comp, SWT.PUSH);
		btnDeselectAll.setText(labels[6]);
		btnDeselectAll.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		
		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean doit = true ;
				// With an active filter only part of the entries is visible, so ask first
				if (filterCombo != null && !filterCombo.getText().trim().equals("")) {
					doit = EcAsk.askYesNo(selectAllPrompts[0], selectAllPrompts[1]) ;
				}
				if (doit) {
					for (PathItem p : entries) 
						p.setDirectory(true);
					checkViewer.setAllChecked(true) ;
				}
			}
		});
		
		btnDeselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean doit = true ;
				if (filterCombo != null && !filterCombo.getText().trim().equals("")) {
					doit = EcAsk.askYesNo(deselectAllPrompts[0], deselectAllPrompts[1]) ;
				}
				if (doit) {
					for (PathItem p : entries) 
						p.setDirectory(false);
					checkViewer.setAllChecked(false) ;
				}
			}
		});

	}

	private static final String[] selectAllPrompts ;
	private static final String[] deselectAllPrompts ;

	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		char segLength = '\u0007';
		int pos = -1;
		while (length > 0) {
			pos++;
			decoded[count++] = decodeSelectAll(84, selectAllChars(packed.substring(pos, pos + segLength)));
			if ((pos += segLength) >= length)
				break;
			segLength = packed.charAt(pos);
		}
		selectAllPrompts = decoded;
	}

	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		char segLength = '\u0007';
		int pos = -1;
		while (length > 0) {
			pos++;
			decoded[count++] = decodeDeselectAll(24, deselectAllChars(packed.substring(pos, pos + segLength)));
			if ((pos += segLength) >= length)
				break;
			segLength = packed.charAt(pos);
		}
		deselectAllPrompts = decoded;
	}

	private static char[] selectAllChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x3f;
		return chars;
	}

	private static String decodeSelectAll(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0: mask = 66; break;
			case 1: mask = 119; break;
			case 2: mask = 29; break;
			case 3: mask = 72; break;
			case 4: mask = 14; break;
			case 5: mask = 56; break;
			default: mask = 63; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private static char[] deselectAllChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x59;
		return chars;
	}

	private static String decodeDeselectAll(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0: mask = 84; break;
			case 1: mask = 122; break;
			case 2: mask = 119; break;
			case 3: mask = 125; break;
			case 4: mask = 83; break;
			case 5: mask = 62; break;
			default: mask = 89; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private void applyFilter(Combo filterValue) {
		filter.setPattern(filterValue.getText()) ;
		checkViewer.refresh();
	}
	
	public int getSelectedIndex() {
		return table.getSelectionIndex() ;
	}
	
	public Object getSelection() {
		TableItem[] t = table.getSelection() ;
		if (t == null || t.length == 0)
			return null ;
		return t[0].getData() ;
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener l) {
		checkViewer.addSelectionChangedListener(l);
	}
	public void refresh() {
		checkViewer.refresh();
	}
	public boolean isEntryChecked(int idx) {
	    return entries.get(idx).isDirectory() ;
	}

	private class EntryContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			List<?> el = (List<?>)inputElement ;
			return el.toArray() ;
		}

	}

	private class EntryLabelProvider extends LabelProvider {
		public EntryLabelProvider() {
			super();
		}
		@Override
		public String getText(Object element) {
			return ((PathItem) element).getName() ;
		}
		@Override
		public Image getImage(Object element) {
			return EcImages.getByFileName(imageFileName) ;
		}
	} 

    private static final String[] labels ;

    static {
        String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int length = packed.length();
        char segLength = '\n';
        int pos = -1;
        while (length > 0) {
            pos++;
            decoded[count++] = decodeLabel(10, labelChars(packed.substring(pos, pos + segLength)));
            if ((pos += segLength) >= length)
                break;
            segLength = packed.charAt(pos);
        }
        // The remaining labels come from a second packed block with another key
        packed = "";
        length = packed.length();
        segLength = '\u0003';
        pos = -1;
        while (length > 0) {
            pos++;
            decoded[count++] = decodeLabel(26, labelChars(packed.substring(pos, pos + segLength)));
            if ((pos += segLength) >= length)
                break;
            segLength = packed.charAt(pos);
        }
        labels = decoded;
    }

	private static char[] labelChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1)
	        chars[0] ^= 0x4c;
	    return chars;
	}

	private static String decodeLabel(int key, char[] chars) {
	    for (int i = 0; i < chars.length; i++) {
	        int mask;
	        switch (i % 7) {
	        case 0: mask = 64; break;
	        case 1: mask = 62; break;
	        case 2: mask = 87; break;
	        case 3: mask = 57; break;
	        case 4: mask = 76; break;
	        case 5: mask = 37; break;
	        default: mask = 76; break;
	        }
	        chars[i] = (char) (chars[i] ^ (key ^ mask));
	    }
	    return new String(chars).intern();
	}
	
}
