package com.raltetor.svassist.dialogs;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.dll.EcDesignCheckerNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;
import com.raltetor.svassist.ui.EcImages;

import java.util.Iterator;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.utils.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JustificationDialog extends TitleAreaDialog
{
	private Object[] targets;
	private Button rememberCheckbox;
	private Text commentText = null;
	private final String defaultValue;
	private String comment;
	String message;

	//
	// STRINGS
	//
	private static final String[] strings;
	{
		defaultValue = strings[4];
		comment = null;
		message = strings[1];
	}

	static
	{
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (length > 0)
		{
			int key = 74;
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
						chunkLength = '\u000f';
						position = -1;
						break;
				}
				key = 20;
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
			chars[0] ^= 0x18;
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
					mask = 38;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 61;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 24;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public JustificationDialog(Shell parent, Object[] setTargets)
	{
		super(parent);
		targets = setTargets;
		setTitleImage(EcImages.getByFileName(strings[15]));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle(message);
		setMessage(message);
		setHelpAvailable(false);
		EcEclipseUiUtils.setContextHelp(getShell(),
				EcHelpContexts.EDIT_JUSTIFICATION);
		Composite comp = (Composite) super.createDialogArea(parent);

		EcEclipseUiUtils[] flg = ExtendClassDialog.getSharedState();
		Composite superComp = new Composite(comp, 0);
		GridLayout gridLayout = new GridLayout(2, false);
		superComp.setLayoutData(new GridData(4, 0, true, false, 1, 1));
		superComp.setLayout(gridLayout);

		// Empty label to provide spacing between title area and this label
		Label spacer = new Label(superComp, SWT.NONE);

		Label text = new Label(superComp, SWT.NONE);

		String os = Platform.getOS();
		userLine:
		{
			if (os.equals(strings[10]))
			{
				text.setText(strings[6]
								+ System.getProperty(strings[9]));
				if (flg == null)
					break userLine;
			}
			text.setText(strings[7]
							+ System.getProperty(strings[11])
							+ System.getProperty(strings[11]));
		}

		new Label(superComp, SWT.NONE); // spacer
		commentText = new Text(superComp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData data;
		data = new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1);
		data.widthHint = 344;
		if (Platform.getOS().equals(strings[0]))
		{
			data.heightHint = 70;
			if (flg != null)
				data.heightHint += 15;
			}
		else data.heightHint = 85;
		
		commentText.setLayoutData(data);
		String message = findCommonComment();
		commentText.setText(message);
		if ((message != null)
				&& (message.equals(strings[5])))
		{
			commentText.selectAll();
		}

		new Label(superComp, SWT.NONE); // spacer
		rememberCheckbox = new Button(superComp, SWT.CHECK);
		rememberCheckbox.setText(strings[16]);
		String store = EcPreferencesStoreMgr.getInstance().getPreferenceValue(
				strings[8],
				strings[14]);
		boolean val = false;
		if (null != store
				&& store.equals(strings[12]))
			val = true;
		rememberCheckbox.setSelection(val);

		rememberCheckbox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		return comp;
	}

	@SuppressWarnings("rawtypes")
	private String findCommonComment()
	{
		EcEclipseUiUtils[] flg = ExtendClassDialog.getSharedState();
		boolean bReturnValue = true;
		String[] value = new String[1];
		value[0] = null;
		for (Object target : targets)
		{
			if (target instanceof ITranslationUnit)
			{
				bReturnValue = matchesCommonComment(
						target, 
						value);
				if (false == bReturnValue)
				{
					return strings[4];
				}
			}
			else if (target instanceof IEcVirtualFolder)
			{
				IEcVirtualFolder virtualFolder = (IEcVirtualFolder) target;
				Iterator fileIterator = ((EcVirtualFolder) virtualFolder)
						.getFilesInVirtualFolder(true).iterator();
				while (fileIterator.hasNext())
				{
					Object oFile = fileIterator.next();
					if (oFile instanceof ITranslationUnit)
					{
						bReturnValue = matchesCommonComment(
								oFile, 
								value);
						if (false == bReturnValue)
						{
							return strings[4];
						}
					}
				}
			}
		}

		if (null != value[0])
		{
			return value[0];
		}
		return "";
	}

	public String getComment()
	{
		return comment;
	}

	private boolean matchesCommonComment(Object oTarget, String[] value)
	{
		ITranslationUnit tu = (ITranslationUnit) oTarget;
		EcEclipseUiUtils[] flg = ExtendClassDialog.getSharedState();
		String projectName = tu.getCProject().getElementName();
		String path = EcCoreUtilities.getFilePath((ITranslationUnit)oTarget);
        String comment = EcDesignCheckerNative.getInstance().getExcludedFileComment(path,projectName);
		if (value[0] == null)
		{
			value[0] = comment;
			if (flg == null)
				return true;
			}
			
		if (value[0] != null)
		{
			if (!comment.equals(value[0]))
				return false;
		}
		return true;
		}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		if (newShell != null)
		{
			super.configureShell(newShell);
			newShell.setText(strings[13]);
			newShell.setSize(400, 300);
		}
	}

	@Override
	protected void cancelPressed()
	{
		super.cancelPressed();
	}

	@Override
	protected void okPressed()
	{
		if (commentText != null && rememberCheckbox != null)
		{
			comment = commentText.getText();
			boolean rememberVal = rememberCheckbox.getSelection();
			EcPreferencesStoreMgr.getInstance().setPreferenceValue(
					strings[2],
					Boolean.toString(rememberVal),
					strings[3]);
			super.okPressed();
		}
	}

	@Override
	public boolean close()
	{
		return super.close();
	}
	
}
