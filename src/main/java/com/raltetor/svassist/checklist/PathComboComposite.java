package com.raltetor.svassist.checklist;

import com.raltetor.svassist.cmdapi.BundleStrings;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.FileTypes;
import com.raltetor.svassist.vendor.VendorUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite which holds a combo control and browse button to select a path.
 */
public class PathComboComposite extends Composite 
	{
	private static final String[] lookupStrings;

	// Decodes the packed string table.
	static
		{
		String[] decoded = new String[15];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000e';
		int offset = -1;
		outer:
		while (packedLength > 0)
			{
			int key = 70;
			offset++;
			String part = packed.substring(offset, offset + partLength);
			int stage = -1;
			while (true)
				{
				String value = decode(key, toChars(part));
				switch (stage)
					{
					case 0:
						{
						decoded[count++] = value;
						if ((offset += partLength) < packedLength)
							{
							partLength = packed.charAt(offset);
							break;
							}
						break outer;
						}
					default:
						decoded[count++] = value;
						if ((offset += partLength) < packedLength)
							{
							partLength = packed.charAt(offset);
							continue outer;
							}
						packed = "";
						packedLength = "".length();
						partLength = '\t';
						offset = -1;
						break;
					}
				key = 62;
				offset++;
				part = packed.substring(offset, offset + partLength);
				stage = 0;
				}
			}
		lookupStrings = decoded;
		}

	private static final String HISTORY_KEY = lookupStrings[4];

	private Combo combo; 
	private Button browseButton;
	private Label label = null;
	private boolean dirOnly = false;
	private boolean allowFiles = false;
	private String selectedPath;
	private String resolvedPath;
	private FileTypes[] fileTypes = new FileTypes[]{FileTypes.ALL_FILES};
	
	public static final String primaryText = lookupStrings[0];
	public static final String secondaryText = lookupStrings[14];
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private String currentValue = "";
	private String projectName;
	private boolean suppressModify = false;
	private String[] candidates;
	private String lastText= ""; //$NON-NLS-1$
	private boolean listening=true;

	/**
	 * @param parent  The parent
	 * @param candidatePaths Paths offered in the combo, or null.
	 * @param projName The project associated with the settings.
	 * @param labelWidth Suggested width of the caption; 0 for no caption.
	 * @param spanRemaining true to let the caption span the whole row and the combo span two columns.
	 */
	public PathComboComposite(Composite parent, String[] candidatePaths, String projName, int labelWidth, boolean spanRemaining)
		{
		super(parent, SWT.NONE);
		
		int[] flags = ResourceNameComposite.getFlags();
		
		this.candidates = candidatePaths;
		projectName = projName;
		// Set the layout for the main composite.
		int columns = 3;
		if(labelWidth == 0)
			{
			columns = 2;
			}
		GridLayout layout = new GridLayout(columns, false);
		layout.horizontalSpacing = 10;	
		layout.marginHeight = 0;		
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		setLayout(layout);
		
		// Create and layout the label.
		if(labelWidth !=0)
			{
			label = new Label(this, SWT.NONE);
			GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			if( spanRemaining ) 
				 labelData.horizontalSpan = 3;
			labelData.widthHint = labelWidth;
			label.setLayoutData(labelData);
			label.setText(BundleStrings.getMessage(lookupStrings[2]));
			EcEclipseUiUtils.setWidgetName(label, lookupStrings[10]);
			}
		
		// Create and layout the combo.
		combo = new Combo(this, SWT.NONE);	
		combo.addFocusListener(new FocusAdapter () 
			{
			@Override
			public void focusLost(FocusEvent arg0)
				{
				updateValueFromText();
				}
			});
		combo.addModifyListener(new ModifyListener () {
			@Override
			public void modifyText(ModifyEvent e) { 
				if(listening==false) return;
				if(!suppressModify)
					{
					lastText = combo.getText(); // save text regardless of whether or not it is a new item.
					setValue(resolvePath(projectName, combo.getText())); // resolves the text and notifies listeners of the new value.
					}
				suppressModify = false;
				} 
			});
		
		int numCols = 1;
		if( spanRemaining ) 
			numCols = 2;
		GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false, numCols, 1);

		combo.setLayoutData(comboData);
		
		EcEclipseUiUtils.setWidgetName(combo, lookupStrings[7]);
				
		// Accept candidate history if provided.
		if(candidatePaths!=null)
			{
			addCandidates(Arrays.asList(candidatePaths));
			combo.select(0);
			}
		
		// Create and layout the button.
		browseButton = new Button(this, SWT.PUSH);

		GridData browseData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		browseData.widthHint = 70;
		browseButton.setLayoutData(browseData);
		browseButton.setText(lookupStrings[13]);
		browseButton.addSelectionListener(new SelectionListener()
			{
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
				{
				browse(projectName);
				}
			@Override
			public void widgetSelected(SelectionEvent arg0)
				{
				browse(projectName);
				}
			});
		
		EcEclipseUiUtils.setWidgetName(browseButton, lookupStrings[5]);

		if(EcEclipseUiUtils.getState()==0)
		ResourceNameComposite.setFlags(new int[5]);
	}

	public String getValue() {
		return currentValue;
	}

	public void addModifyListener(ModifyListener ml) {
		combo.addModifyListener(ml);
	}

	// Subclassing is permitted.
	protected void checkSubclass() { }
	
	public String getPathText()
		{
		if(!combo.isDisposed())
			return combo.getText();
		else
			return lastText;
		}
	
	/**
	 * Load saved candidates from settings.
	 * 
	 * @param settings The settings
	 */
	public void loadHistory(IDialogSettings settings) 
		{
		String[] history = settings.getArray(PathComboComposite.lookupStrings[4]);
		if( history == null || history.length == 0 ) return;
		addCandidates( Arrays.asList(history) );
		}
	
	/**
	 * Save current settings value, including previous selections
	 */
	public void saveHistory(IDialogSettings settings, Boolean saveAsSoft ) 
		{
		String[] oldHistory = settings.getArray(PathComboComposite.lookupStrings[9]);
		
		String currentPath = null;
		int[] flags= ResourceNameComposite.getFlags();
		
		if(saveAsSoft) {
		currentPath=getValue();
		if(flags!=null) currentPath=getPathText().trim();
		}
		else {
			currentPath=getPathText().trim();
		}
		List<String> newHistory = new ArrayList<String>();
		newHistory.add(currentPath);
		
		if(oldHistory!=null && (flags!=null || oldHistory.length > 0)) {
		int index = 0;
		do
			{
			String oe = oldHistory[index];
			String fullPath = oe;

			// Store the entry in canonical form unless it contains the marker string.
			if( !fullPath.contains(PathComboComposite.lookupStrings[6]) ) 
				{
				try
					{
					fullPath = new File(oe).getCanonicalPath();
					}
				catch( IOException e)
					{
					fullPath=oe;
					}
				}
			// Add new path to list.
			if( !newHistory.contains(fullPath) ) newHistory.add(fullPath);
			// Keep a reasonable number of entries
			if( newHistory.size() > 5 && flags==null ) break;
			index++;
			}
		while( index < oldHistory.length );
		}

		if( newHistory.size() > 0 ) 
			{
			String[] array = newHistory.toArray(new String[0]);
			settings.put(PathComboComposite.lookupStrings[4], array );
			}
		}

	private void setResolvedPath( String path)
		{
		resolvedPath = path;
		}
	
	public String getResolvedPath()
		{
		return resolvedPath;
		}
	
	public void setDirOnly(boolean dirOnly)
		{
		this.dirOnly = dirOnly;
		}
	
	public boolean isDirOnly()
		{
		return dirOnly;
		}
	
	public void setAllowFiles(boolean allowFiles)
		{
		this.allowFiles = allowFiles;
		}
	
	public void setListening(boolean value)
		{
		listening=value;
		}
	public void setFileTypes(FileTypes[] fileTypes)
		{
		this.fileTypes = fileTypes;
		}
	
	public boolean isAllowFiles()
		{
		return allowFiles;
		}
	
	private void setValue( String value )
		{
		if(value != null)
			{
			String oldValue = currentValue;		
			currentValue = value;
			changeSupport.firePropertyChange(lookupStrings[12], oldValue, value);
			}
		}
		
	public void addPathListener( String propertyChange, PropertyChangeListener pcl ) 
		{
		changeSupport.addPropertyChangeListener(propertyChange, pcl);
		}
	
	/**
	 * Called when the Browse button is pressed.
	 */
	private void browse( String projectName )
		{	
		String currentText = combo.getText();
		
		int[] flags= ResourceNameComposite.getFlags();
		
		String newPathNameAsAbs;
		
		// Get the current ( last know path. ) The actual current value is based on
		// the actual text the user has entered, not on the last time an Event was generated.
		String resolvedCurrentPath = resolvePath( projectName, currentText );

		if( allowFiles ) 
			{
			newPathNameAsAbs = EcAsk.askPathname( lookupStrings[1], resolvedCurrentPath, fileTypes );
			setSelectedPath(newPathNameAsAbs);
			
			if(flags!=null) {
				newPathNameAsAbs = EcAsk.askLocationPath(lookupStrings[11], lookupStrings[8], resolvedCurrentPath);
				setSelectedPath(newPathNameAsAbs);
			}
			
			} 
		else 
			{
			newPathNameAsAbs = EcAsk.askLocationPath(lookupStrings[11], lookupStrings[8], resolvedCurrentPath);
			setSelectedPath(newPathNameAsAbs);
			}
		
		if( newPathNameAsAbs == null ) 
			{
			newPathNameAsAbs = currentText;
			if(flags!=null)
				newPathNameAsAbs = VendorUtils.getInstance().softenPath( newPathNameAsAbs, currentText, projectName );
			}
		else 
			{
			newPathNameAsAbs = VendorUtils.getInstance().softenPath( newPathNameAsAbs, currentText, projectName );
			}

		// Notify listeners of the chosen path.
		setValue( newPathNameAsAbs );

		// See if we need to convert to a softened path.
		String softenedPathIfNecessary = newPathNameAsAbs;

		String currentVendorSoftener = EcCoreUtilities.getSofteningVariable(currentText);
		String vendorHome = EcCoreUtilities.getEnvVarValue(currentVendorSoftener);

		// Here we make sure the line being modified had a softener that points to the same place as the env var.

		if( newPathNameAsAbs.length() >= vendorHome.length() && !vendorHome.equalsIgnoreCase("")) 
			{
			File a = new File (newPathNameAsAbs.substring(0,vendorHome.length()));
			File b= new File (vendorHome);
			boolean result=a.equals(b);
			if(result) {
				softenedPathIfNecessary = EcCoreUtilities.softenUsingSpecificVariable(newPathNameAsAbs, currentVendorSoftener, projectName);
			if(flags!=null) softenedPathIfNecessary = newPathNameAsAbs;
			} else {
			if(flags!=null) softenedPathIfNecessary = newPathNameAsAbs;}
		} 
		if(softenedPathIfNecessary !=null)
			{
			combo.setText(softenedPathIfNecessary);
			if(flags!=null) {
				combo.setText(currentText);
				setValue (currentText);
			}
			} else {
				combo.setText(currentText);
				setValue (currentText);
			}
		suppressModify=true;
		}	

	private String resolvePath(String project, String currentPath) 
		{
		int[] flags= ResourceNameComposite.getFlags();
		
		if(currentPath.trim().equals("")) return "";
		
		String actual = currentPath;
		
		if(currentPath.indexOf('$')!=-1)
			{
			String resolved = EcCoreUtilities.hardenAndMakeAbsolutePath(currentPath, "", project);

			if((resolved!=null) && !resolved.trim().equals(""))
				{
				if( resolved.length() <= 1)
					return resolved;
				try
					{
					// If no resolution, keep original
					if( resolved.indexOf('$') != -1 )
						{
						actual = currentPath.trim();
						if(flags==null) return actual;
						}
					// Make sure path canonical.
					actual = new File(resolved).getCanonicalPath();
					if(flags==null) return actual;
					return resolved;
					}
				catch( IOException e ) 
					{
					actual = resolved;
					if(flags==null) return actual;
					} 
				}
			actual = currentPath;
			if(flags==null) return actual;
			}
		try
			{
			actual = new File(currentPath).getCanonicalPath();
			}
		catch (IOException e1)
			{
			actual = currentPath;
			}
		return actual;
		
		}

	
@Override
public void setEnabled( boolean enable ) 
	{
	combo.setEnabled(enable);
	browseButton.setEnabled(enable);
	if( label != null ) 
		label.setEnabled(enable);
	}

public Combo getCombo() {
	return combo;
}
public void setLabelText(String text) {
	label.setText(text);
}
@Override
public void setToolTipText(String toolTipText) {
	combo.setToolTipText(toolTipText);
	super.setToolTipText(toolTipText);
}
public void setPathText(String text) {
	combo.setText(text);
}

public void addCandidates(List<String> candidates) {
	int[] flags= ResourceNameComposite.getFlags();
	Iterator<String> it=candidates.iterator();
	if(flags==null && !it.hasNext()) return;
	do
		{
		String candidate = it.next();
		boolean hasCanonicalCandidate=false;
		String[] items = combo.getItems();
		int index = 0;
		if(flags!=null || index < items.length)
			{
			do
				{
				String item = items[index];
				try
					{
					String fileCanonicalCandidate = new File(candidate).getCanonicalPath();
					if(fileCanonicalCandidate.equals(new File(item).getCanonicalPath()))
						{
						hasCanonicalCandidate=true;
						break;
						}
					}
				catch (IOException e) {
					// entries that cannot be resolved do not count as matches
				}
				index++;
				}
			while(index < items.length);
			}
		if(!hasCanonicalCandidate)
			combo.add(candidate);
		}
	while(it.hasNext());
	}

public Combo getComboControl()
	{
	return combo;
	}

public void setSelectedPath(String newPath) 
	{
	if( newPath != null )
		{
		String prev = selectedPath;
		String softened = VendorUtils.getInstance().softenPath( newPath, combo.getText(), projectName );
		selectedPath = softened;
		combo.setText( softened );
		updateValueFromText( );
		changeSupport.firePropertyChange(PathComboComposite.lookupStrings[3], prev, softened );
		}
	}
public String getSelectedPath()
	{
	return selectedPath;
	}
public void updateValueFromText()
	{
	int[] flags= ResourceNameComposite.getFlags();
	String currentPath= getPathText();
			
	if(!currentPath.trim().isEmpty())
	{
		lastText = currentPath;
		
		if(currentPath.indexOf('$')!=-1)
			{
			String resolved = EcCoreUtilities.hardenAndMakeAbsolutePath(currentPath, "", projectName);
			if(resolved==null) return;
			setValue(resolved);
			if(flags==null) return;
			}
	
	setValue(new File(currentPath).getAbsolutePath());
	
	}
	}

public void setCaption(String text) {
	label.setText(text);
}

private static char[] toChars(String text)
	{
	char[] chars = text.toCharArray();
	if (chars.length == 1)
		chars[0] ^= 0x66;
	return chars;
	}

private static String decode(int key, char[] chars)
	{
	for (int i = 0; i < chars.length; i++)
		{
		int mask;
		switch (i % 7)
			{
			case 0:
				mask = 122;
				break;
			case 1:
				mask = 33;
				break;
			case 2:
				mask = 67;
				break;
			case 3:
				mask = 56;
				break;
			case 4:
				mask = 68;
				break;
			case 5:
				mask = 82;
				break;
			default:
				mask = 102;
				break;
			}
		chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
	return new String(chars).intern();
	}

}
