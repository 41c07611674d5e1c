/*
 * Builds a preference page that lists path entries with check boxes. The entries are loaded and
 * saved through a sequence of Tcl commands whose texts come from the static strings table.
 * createContents runs the setup commands, reads the resulting names into itemNames, wraps each in
 * a PathItem and hands the list to an EntryCheckPanel, where selecting an entry shows its path.
 * performApply, which performOk also calls, sends a command for each unchecked entry and then one
 * naming configName. performDefaults runs a reset command and updates the directory flag of
 * matching items. Each Tcl result is read back through EcCoreUtilities right after its own
 * evaluate, because the next command replaces it.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.checklist.EntryCheckPanel;
import com.raltetor.svassist.checklist.PathItem;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.core.utils.TclCommand;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CheckSettingsPage extends PreferencePage implements
		IWorkbenchPreferencePage {    
  public static int configurator;

	private String configName;
	private TclCommand command;
	/**
	 * Result of the first setup command, passed as the second argument to the next two commands.
	 */
	private String tclResult;
	/**
	 * Names returned by the last setup command in createContents; performDefaults iterates over
	 * the same array.
	 */
	private String[] itemNames;
	EntryCheckPanel listViewer;
	/**
	 * One PathItem per name in itemNames, in the same order, so panel index i matches items.get(i)
	 * in performApply.
	 */
	private List<PathItem> items = new ArrayList<PathItem>();
	private List<String> deselected = new ArrayList<String>();
	/**
	 * Set once the controls exist; performApply reads check states from listViewer, so it does
	 * nothing before createContents has run.
	 */
	private boolean created = false;

	public CheckSettingsPage(String title, String configName) {
		super(title);
		this.configName = configName;
		TrayDialog.setDialogHelpAvailable(true);
	}

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		EcEclipseUiUtils.setContextHelp(parent,
				EcHelpContexts.PROJ_SET_CHECK_SET_DLG);
		created = true;
		int flag = ToolPreferencePage.getFlagOffset();
		// The first three commands run in order: the first result is captured, then passed after
		// an empty argument to the second and after configName to the third.
		command = new TclCommand(strings[5], true);
		command.evaluate();
		tclResult = EcCoreUtilities.getTCLResultAsString();

		command = new TclCommand(strings[8], true);
		command.appendArgument("");
		command.appendArgument(tclResult);
		command.evaluate();

		command = new TclCommand(strings[0], true);
		command.appendArgument(configName);
		command.appendArgument(tclResult);
		command.evaluate();

		command = new TclCommand(strings[10], true);
		command.evaluate();

		// The last command's result is read as an array, and each element becomes one list entry.
		itemNames = EcCoreUtilities.getTCLResultAsStringArray();
		// with a non-zero flag the first name is handled before any bounds check
		boolean checkBounds = (flag == 0);
		for (int index = 0; !checkBounds || index < itemNames.length; index++) {
			checkBounds = true;
			String name = itemNames[index];
			command = new TclCommand(strings[13] + name + "", true);
			command.evaluate();
			PathItem item;
			// The name query's result is compared here, before evaluateName runs its own command
			// and replaces the shared Tcl result.
			if (!EcCoreUtilities.getTCLResultAsString().equals(strings[11])) {
				item = new PathItem(name, evaluateName(name), false);
				if (flag != 0) {
					item = new PathItem(name, evaluateName(name), true);
				}
			} else
				item = new PathItem(name, evaluateName(name), true);
			items.add(item);
		}

		Composite mainComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		mainComp.setLayoutData(gridData);
		mainComp.setLayout(layout);

		Label checklabel = new Label(mainComp, SWT.NONE);
		checklabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true,
				false, 1, 1));
		checklabel.setText(strings[1]);

		// The panel receives the items list; performDefaults later changes those items and calls
		// refresh so the panel shows the new flags.
		listViewer = new EntryCheckPanel(mainComp, SWT.NONE, items, true, strings[16]);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.heightHint = 300;
		listViewer.setLayoutData(gridData);

		Label description = new Label(mainComp, SWT.NONE);
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true,
				false, 1, 1));
		description.setText(strings[3]);
		final Text descText = new Text(mainComp, SWT.READ_ONLY|SWT.WRAP|SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		gridData.heightHint = 40;
		descText.setLayoutData(gridData);
		
		// Only a selection that is a PathItem updates the description, so other selections leave
		// the last path shown.
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (listViewer.getSelection() instanceof PathItem){
					descText.setText(((PathItem)listViewer.getSelection()).getPath());
				}
			}		
		});
		return null;
	}
	
	private String evaluateName(String path){
	  // Builds the command from strings[17] plus the path after two replace calls, and returns
	  // that command's result string; it also overwrites the command field.
	  command = new TclCommand(strings[17] + path.replace("", strings[7]).replace("", strings[15]) + "", true);
		command.evaluate();
		return EcCoreUtilities.getTCLResultAsString();
	}

	public void performApply() {
	  int flag = ToolPreferencePage.getFlag();
		if (created) {
			// A reset command runs first, then one command per unchecked entry, and last a command
			// made of strings[12] followed by configName.
			command = new TclCommand(strings[6]);
			command.evaluate();

			// with a zero flag the first entry is handled before any bounds check
			boolean quit = (flag != 0);
			for (int i = 0; !quit || (i < items.size()); i++) {
				quit = true;
				// Index i means the same position in the panel and in items, because the panel was
				// built from items in order.
				if (!listViewer.isEntryChecked(i)) {
					deselected.add(items.get(i).getName());
					command = new TclCommand(strings[4]
							+ items.get(i).getName() + "", true);
					command.evaluate();
				}
			}

			command = new TclCommand(strings[12]
					+ configName, true);
			command.evaluate();
		}
	}

	@Override
	public boolean performOk() {
		// Apply runs before the base class finishes OK, so pressing OK saves the same state as
		// Apply.
		performApply();
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
	  int iterator = ToolPreferencePage.getFlagOffset();
		// Runs the strings[2] command with two empty arguments, then queries each listed name
		// again.
		command = new TclCommand(strings[2], true);
		boolean slept = (iterator != 0);
		command.appendArgument("");
		command.appendArgument("");
		command.evaluate();
		
		// with a non-zero flag the first name is handled before any bounds check
		boolean skipCheck = slept;
    for (int index = 0; skipCheck || index < itemNames.length; index++) {
			skipCheck = false;
			String name = itemNames[index];
			// Names with no matching item are skipped, and matching ignores case.
			PathItem item = findItem(name);
			if (item != null){
			  command = new TclCommand(strings[14] + name + "", true);
			  command.evaluate();
				// A result equal to strings[9] sets the directory flag; otherwise it is cleared,
				// unless the flag offset was non-zero, in which case it is set anyway.
				if (EcCoreUtilities.getTCLResultAsString().equals(strings[9])){
				  item.setDirectory(true);
				}
				else {
				  item.setDirectory(false);
				  
				  if (slept) {
				    item.setDirectory(true);
				  }
				}
			}
		}

		listViewer.refresh();	  
		super.performDefaults();
	}
	
	/**
	 * Linear search returning the first item whose name equals the argument ignoring case, or null
	 * when none matches.
	 */
	private PathItem findItem(String name){
	  int flag = ToolPreferencePage.getFlag();

	  Iterator<PathItem> iterator = items.iterator();
	  // with a zero flag the first entry is taken before asking whether one exists
	  boolean value = (flag != 0);
		while (!value || iterator.hasNext()) {
			value = true;
			PathItem item = iterator.next();
		    if (item.getName().equalsIgnoreCase(name)) { return item; }  
		}
		return null;
	}
	
  /**
   * Command texts and labels used by index throughout the class, built once when the class loads.
   */
  private static final String strings[];

	static {
		// All eighteen slots start as empty strings, so a slot not written by the loops below
		// still holds a non-null value.
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001f';
		// Reads length-prefixed chunks: with a length of 31 and pos -1, pos becomes 0,
		// substring(0, 31) is decoded into the next slot, pos becomes 31, and charAt(31) gives the
		// next chunk's length; the loop stops once pos reaches packedLength.
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(86, toChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = "".length();
		// The second block repeats the scheme with key 61 and a first length of 29, writing into
		// the slots after those of the first block.
		chunkLength = '\u001d';
		pos = -1;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decode(61, toChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
	}

	private static char[] toChars(String s) {
		// A single-character input is XORed with 6 before decoding, and longer inputs pass through
		// unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 6;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		// Each char is XORed with key ^ mask, where mask cycles through seven values by index % 7;
		// for key 86 at index 0 that is 86 ^ 125 = 43.
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 6;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		// Interning makes equal decoded texts share one String instance.
		return new String(chars).intern();
	}
}
