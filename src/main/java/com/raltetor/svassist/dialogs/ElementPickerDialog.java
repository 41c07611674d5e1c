/*
 * A modal picker that shows the workspace's C model as a fully expanded tree, pre-selects the
 * element it was given and reports back the element the user clicks. The constructor stores the
 * starting element and project. setProjectFilter must run before the dialog opens, because
 * createDialogArea reads the filter while building the tree. A tree selection listener keeps the
 * label text and the selection field in step. okPressed copies the label text so getSelectedText
 * and getSelection can be read after the widgets are gone. Texts for the title and labels come
 * from the strings table built in the static initializer.
 */
package com.raltetor.svassist.dialogs;

import com.raltetor.svassist.ui.EcCommonContentProvider;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.labelProviders.ProjectExplorerBasicColumnLabelProvider;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.ui.util.RemoteTreeViewer;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class ElementPickerDialog extends Dialog
{
	private TreeViewer viewer = null;
	private Object input = null;
	private CLabel selectedText = null;
	private CLabel nameLabel = null;
	private String selectedText2 = null;
	private ICProject project = null;
	/**
	 * Starts as the constructor's input and changes only when the user clicks a tree item, so it
	 * is not affected by the project substitution in createDialogArea.
	 */
	private Object selection = null;
	private String projectFilter = null;
	
	// ////////////////////////////////////////////////////////////////
	// ////// Dialog
	// ////////////////////////////////////////////////////////////////
	public ElementPickerDialog(Shell parentShell, Object input, ICProject project)
	{
		super(parentShell);
		this.input = input;
		this.selection = input;
		this.project = project;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The base area is switched to FillLayout so the single inner grid composite fills the
		// whole dialog area.
		Composite superComp = (Composite) super.createDialogArea(parent);
		
		superComp.setLayout(new FillLayout(SWT.HORIZONTAL));
		EcEclipseUiUtils[] flg = ExtendClassDialog.getSharedState();
		Composite composite = new Composite(superComp, SWT.NONE);
		GridLayout gLayout = new GridLayout(1, false);	// 1 col, columnsAreNotTheSameWidth =false
		composite.setLayout(gLayout);
		
		CLabel oLabel = new CLabel(composite, SWT.NONE);
		oLabel.setText(strings[3]);
		
		Group groupDescription = new Group(composite, SWT.NONE);
		
		GridData groupSpecConfig = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		groupDescription.setLayoutData(groupSpecConfig);
		groupDescription.setLayout(new GridLayout(1, false));
		
		String text = "";
		// The labelled block lets the ICElement branch skip the IProject check when flg is null;
		// when flg is non-null, control falls through to that check.
		resolveInput:
		{
			if (input instanceof ICElement)
			{
				text = ((ICElement) input).getElementName();
				if (flg == null)
				{
					break resolveInput;
				}
			}
			if (input instanceof IProject)
			{
				// Replaces the field itself, so the setSelection call below selects the C project
				// rather than the resource project that was passed in.
				input = project;
				text = ((ICElement) input).getElementName();
			}
		}
	
		TreeViewer viewer = new RemoteTreeViewer(composite, 2048);
		final Tree tree = viewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The listener reads selectedText when an event arrives, by which time the label has been
		// created further down. It uses only the first selected item.
		tree.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				selectedText.setText(tree.getSelection()[0].getText());
				selection = tree.getSelection()[0].getData();
			}
		});
		EcEclipseUiUtils.setWidgetName(tree, strings[2]);
		viewer.setLabelProvider(new ProjectExplorerBasicColumnLabelProvider());
	
		EcCommonContentProvider cp = new EcCommonContentProvider(strings[1],
																	viewer, false);
		cp.setShowReferencedProjects(false);
		viewer.setContentProvider(cp);
	
		// Installed only when setProjectFilter was called before open; otherwise every project is
		// shown.
		if (projectFilter != null)
		{
			viewer.setFilters(new ViewerFilter[]
			{
				new ViewerFilter()
				{
				@Override
					public boolean select(Viewer viewer,
											Object parentElement,
											Object element)
					{
					// Only C project nodes are tested, and any whose resource name differs from
					// the filter is hidden. Because a hidden project's children are never reached,
					// only the named project's subtree remains.
					if (element instanceof CProject)
						{
						CProject proj = (CProject) element;
						if (!proj.getProject().getName()
										.equals(projectFilter))
						{
							return false;
						}
						return true;
						}
					return true;
					}
				}
			});
		}
	
		// The root is the whole C model, so without a filter every C project appears, and
		// expandAll opens every level before the initial selection is applied.
		viewer.setInput(CoreModel.getDefault().getCModel());
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(input));
		selectedText = new CLabel(groupDescription, SWT.CENTER);
		selectedText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		selectedText.setAlignment(SWT.LEFT);
		// The label starts with the name resolved above, not with text from a selection event.
		selectedText.setText(text);
			
		return superComp;
	}

	// ////////////////////////////////////////////////////////////////
	// ////// Buttons
	// ////////////////////////////////////////////////////////////////	
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID,
						IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
						IDialogConstants.CANCEL_LABEL, false);

	}

	@Override
	protected void okPressed()
	{
		// Read before super.okPressed, which closes the dialog and disposes the label. If the
		// dialog is cancelled, getSelectedText stays null.
		selectedText2 = selectedText.getText();
		super.okPressed();
	}

	public String getSelectedText()
	{
		return selectedText2;
	}

	public void setProjectFilter(String filter)
	{
		projectFilter = filter;
	}

	public Object getSelection()
	{
		return selection;
	}
	
	protected Point getInitialSize()
	{
		// A fixed starting size is returned instead of the size computed from the contents.
		return new Point(394, 396);
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(strings[0]);
	}
	// EC Strings
	private static final String[] strings;
	static
	{
		String[] decoded = new String[4];
		// Filled beforehand so any slot the decoding loop does not reach is an empty string rather
		// than null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = ""
				.length();
		char chunkLength = '\u0019';
		int position = -1;
		// Each chunk is read at the current position, decoded, and stored in the next slot; the
		// character right after it gives the next chunk's length. When the first source is used
		// up, the loop switches to a second source with a new key and starting length, and it ends
		// when that source is used up too.
		outer: while (length > 0)
		{
			int key = 66;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				String value = decode(key, unmask(chunk));
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < length)
						{
							chunkLength = source.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < length)
						{
							chunkLength = source.charAt(position);
							continue outer;
						}
						source = "";
						length = ""
								.length();
						chunkLength = '\u001a';
						position = -1;
						break;
				}
				key = 47;
				position++;
				chunk = source.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

	// Single-character chunks carry an extra mask on their only character.
	private static char[] unmask(String chunk)
	{
		char[] chars = chunk.toCharArray();
		if (chars.length == 1)
		{
			// Applied before decode, so a one-character chunk is XORed with 0x4a on top of the
			// normal key and mask.
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	// Reverses the position-dependent XOR mask of an embedded string.
	private static String decode(int key, char[] chars)
	{
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 52;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 101;
					break;
				default:
					mask = 74;
					break;
			}
			// Each character is XORed with the key combined with the mask for its index modulo 7;
			// for example, index 8 with key 66 uses mask 111, giving 66 ^ 111 = 45.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
