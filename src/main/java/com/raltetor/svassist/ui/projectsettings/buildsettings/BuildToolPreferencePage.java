/*
 * Provides a preference page for one build tool in a project build configuration, adding tool
 * name, target name, UI label and dependency fields to the command template editing inherited from
 * ToolPreferencePage. createContents loads each value from EcBuildManager into an "original" field
 * and a current field, and the modify listeners update the current field and rerun
 * validateSettings, which sets the page's error message and validity. performApply writes back the
 * target name and UI label only when changed, writes the dependency list when present, and renames
 * the tool last, because every store call is keyed by originalToolName. User-facing texts come
 * from the messages table built once by the static initializer.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.preferences.dialogs.EcProjectPreferncesDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class BuildToolPreferencePage extends ToolPreferencePage {
	// the separator used between multiple dependencies specified in the
	// build tool dependencies text outline
	private String dependencySeparator = ""; //$NON-NLS-1$

	/**
	 * Holds 11 user-facing texts indexed by position; it is filled by the static initializer, so
	 * it is ready before the constructor passes an entry to super.
	 */
	private static final String messages[];

	// decode the packed message table
	static {
		// Every slot starts as an empty string, so an index that no chunk reaches still yields a
		// non-null text.
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = ""; //$NON-NLS-1$
		int packedLength = "".length(); //$NON-NLS-1$
		// Each chunk's length is carried as the char just before it in the packed string; this
		// initial value is the length of the first chunk.
		char chunkLength = '\u001b';
		int pos = -1;
		outer: while (packedLength > 0) {
			int xorPattern = 31;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				// Chunks are read in order and stored in consecutive slots; stage -1 uses pattern
				// 31 for the first packed string, and stage 0, set after the switch, uses pattern
				// 72 for the second.
				String plain = xorDecodeString(xorPattern, toXorCharArray(chunk));
				switch (stage) {
				case 0:
					decoded[count++] = plain;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = plain;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					// The first packed string is exhausted, so the decoder switches to the second
					// string with its own first chunk length and restarts at position -1.
					packed = ""; //$NON-NLS-1$
					packedLength = "".length(); //$NON-NLS-1$
					chunkLength = '\u0016';
					pos = -1;
					break;
				}
				xorPattern = 72;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		messages = decoded;
	}

	/**
	 * Each setting keeps the value loaded from EcBuildManager next to the value currently typed,
	 * so performApply can skip unchanged ones.
	 */
	private String originalTargetName, targetName;
	private String originalUiLabel, uiLabel;
	private String dependencies[];
	private String originalToolName, toolName;
	/**
	 * When false, every input widget and the dependency menu button are disabled, leaving the
	 * loaded values unchanged.
	 */
	private boolean editable;

	public BuildToolPreferencePage(String projectId, String configId,
			String toolName, boolean editable) {
		super(projectId, configId, toolName, messages[10]);
		this.originalToolName = toolName;
		this.toolName = toolName;
		this.editable = editable;
	}

	@Override
	protected Control createContents(Composite parent) {
		// create our own composite
		Composite contents = new Composite(parent, SWT.NONE);
		// Two columns hold the tool name label and its text box above the area built by the
		// superclass.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		contents.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		contents.setLayoutData(data);

		/******************************************************************
		 * Create our own header section with a Tool name text box
		 ******************************************************************/
		Label toolNameLabel = new Label(contents, SWT.NONE);
		toolNameLabel.setText(messages[1]);

		final Text toolNameText = new Text(contents, SWT.WRAP
				| SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		toolNameText.setLayoutData(data);
		toolNameText.setText(originalToolName);
		if (!editable)
			toolNameText.setEnabled(false);
		// Clears any stale error before revalidating, since validateSettings only sets a new
		// message when a check fails or all pass.
		toolNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				BuildToolPreferencePage.this.setErrorMessage(null);
				toolName = toolNameText.getText().trim();
				setValid(validateSettings());
			}
		});
		/******************************************************************/

		// build the main editing area
		super.createContents(parent);

		// add our unique build tool settings such as target name, UI label,
		// dependencies

		final Composite container = new Composite(parent, SWT.NONE);
		// Three columns: label, text field, and for the dependencies row an arrow button; the
		// target and UI label fields span two columns to fill the row.
		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 10;
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		container.setLayout(layout);

		// target name setting
		Label targetNameLabel = new Label(container, SWT.NONE);
		targetNameLabel.setText(messages[8]);

		final Text targetNameText = new Text(container, SWT.WRAP
				| SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.widthHint = 230;
		data.horizontalSpan = 2;
		targetNameText.setLayoutData(data);

		// The stored target name is loaded here rather than in the constructor, and the current
		// value starts equal to it.
		originalTargetName = EcBuildManager.getBuildToolTargetName(
				getProjectId(), getConfigId(), originalToolName);
		targetName = originalTargetName;

		targetNameText.setText(originalTargetName);
		if (!editable)
			targetNameText.setEnabled(false);
		targetNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				targetName = targetNameText.getText().trim();
				setValid(validateSettings());
			}
		});

		// UI label setting
		Label uiLabelLabel = new Label(container, SWT.NONE);
		uiLabelLabel.setText(messages[2]);

		final Text actionNameText = new Text(container, SWT.WRAP
				| SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.widthHint = 230;
		data.horizontalSpan = 2;
		actionNameText.setLayoutData(data);

		originalUiLabel = EcBuildManager.getBuildToolUILabel(getProjectId(),
				getConfigId(), originalToolName);
		uiLabel = originalUiLabel;
		actionNameText.setText(originalUiLabel);
		if (!editable)
			actionNameText.setEnabled(false);
		actionNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				uiLabel = actionNameText.getText().trim();
				setValid(validateSettings());
			}
		});

		// tool dependencies setting
		Label toolDependenciesLabel = new Label(container, SWT.NONE);
		toolDependenciesLabel.setText(messages[3]);

		final Text toolDependenciesText = new Text(container, SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.widthHint = 230;
		toolDependenciesText.setLayoutData(data);

		String dependenciesOutline = joinDependencies(EcBuildManager
				.getBuildToolTargetDeps(getProjectId(), getConfigId(),
						originalToolName));
		toolDependenciesText.setText(dependenciesOutline);
		// Initialises dependencies from the joined outline so performApply has a list even if the
		// user never edits the field.
		dependencies = dependenciesOutline.split(dependencySeparator);
		if (!editable)
			toolDependenciesText.setEnabled(false);
		toolDependenciesText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dependencies = toolDependenciesText.getText().split(
						dependencySeparator);
				setValid(validateSettings());
			}
		});

		final Button addKeyButton = new Button(container, SWT.ARROW | SWT.LEFT);
		addKeyButton
				.setToolTipText(messages[9]);
		GridData addKeyData = new GridData(SWT.FILL, SWT.FILL, true, true);
		addKeyData.horizontalIndent = 0;
		addKeyButton.setLayoutData(addKeyData);
		if (!editable)
			addKeyButton.setEnabled(false);
		addKeyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new menu is built on each click so that it lists only siblings not already
				// named in the text at that moment.
				final Menu menu = new Menu(addKeyButton);

				ArrayList<String> siblingTools = getSiblingToolNames();
				ArrayList<String> availableTools = getAvailableDependencies(
						siblingTools, toolDependenciesText.getText());

				for (String tool : availableTools) {
					MenuItem toolItem = new MenuItem(menu, SWT.PUSH);
					toolItem.setText(tool);
					final String tool_f = tool;
					toolItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							toolDependenciesText.setFocus();
							// append to the end so we don't a user's existing
							// text
							toolDependenciesText.setSelection(
									toolDependenciesText.getTextLimit());
							// An empty field gets the bare tool name; otherwise the tool is
							// appended after the separator and a space, the same format
							// joinDependencies produces.
							if (toolDependenciesText.getText().trim()
									.isEmpty()) {
								toolDependenciesText.setText(tool_f);
							} else {
								toolDependenciesText
										.setText(toolDependenciesText.getText()
												+ dependencySeparator + " " //$NON-NLS-1$
												+ tool_f);
							}
							// Re-splits the new text so dependencies matches what the field shows.
							dependencies = toolDependenciesText.getText().split(
									dependencySeparator);
						}
					});
				}

				Point pt = addKeyButton.getLocation();
				// The button location is relative to container, so it is converted to display
				// coordinates and the menu opens just below the button.
				Point menuLoc = container.toDisplay(pt.x, pt.y);
				Point size = addKeyButton.getSize();
				menu.setLocation(menuLoc.x, menuLoc.y + size.y);
				menu.setVisible(true);
			}
		});

		// Returns parent, which now holds the header, the superclass area and the container.
		return parent;
	}

	@Override
	protected void applyDialogFont(Composite composite) {
		super.applyDialogFont(composite);
		// disable the "Defaults" button for every build tool
		Button defaultsButton = getDefaultsButton();
		if (defaultsButton != null) {
			defaultsButton.setEnabled(false);
		}
	}

	@Override
	public void performApply() {
		// save the normal preferences
		super.performApply();
		// store the unique build tool preferences (dependencies, ui label,
		// target name)
		String projectName = getProjectId();
		String configName = getConfigId();
		// target name
		if (targetName != null && !targetName.equals(originalTargetName)) {
			EcBuildManager.setBuildToolTargetName(projectName, configName,
					originalToolName, targetName);
		}
		// ui label
		if (uiLabel != null && !uiLabel.equals(originalUiLabel)) {
			EcBuildManager.setBuildToolUILabel(projectName, configName,
					originalToolName, uiLabel);
		}
		// dependencies
		if (dependencies != null) {
			// Entries are trimmed because the joined text puts a space after each separator.
			for (int i = 0; i < dependencies.length; ++i) {
				dependencies[i] = dependencies[i].trim();
			}
			EcBuildManager.setBuildToolTargetDeps(projectName, configName,
					originalToolName, dependencies);
		}

		// check to see if the tool name has changed
		if (toolName != null && !toolName.equals(originalToolName)) {
			// rename the build tool
			EcBuildManager.setBuildToolName(projectName, configName,
					originalToolName, toolName);
			// Later applies and the template hooks must address the tool by its new name.
			originalToolName = toolName;
			// rename the node in the tree
			IPreferencePageContainer cxt = getContainer();
			if (cxt instanceof EcProjectPreferncesDialog) {
				EcProjectPreferncesDialog dlg = (EcProjectPreferncesDialog) cxt;
				// The selected tree node is the one for this tool; its id and label are renamed
				// and the viewer refreshed so the tree shows the new name.
				BuildToolPreferenceNode toolNode = dlg.getSelectedBuildToolNode(dlg
						.getTreeViewer().getSelection());
				if (toolNode == null)
					return;

				toolNode.setId(toolName);
				toolNode.setLabelText(toolName);
				dlg.getTreeViewer().update(toolNode, null);
			}
		}
	}

	@Override
	public boolean performOk() {
		// store the build tool specific settings as well
		performApply();
		return super.performOk();
	}

	/**
	 * Get the list of all possible dependencies from the list of sibling tools
	 * and the already existing ones
	 */
	private ArrayList<String> getAvailableDependencies(
			List<String> siblingTools, String existingDependencies) {
		ArrayList<String> availDepends = new ArrayList<String>();
		// Example: siblings [compile, link, test] with existing text whose trimmed split entries
		// include compile yields [link, test].
		String[] deps = existingDependencies.split(dependencySeparator);
		for (String tool : siblingTools) {
			boolean exists = false;
			for (String dep : deps) {
				if (tool.equals(dep.trim())) {
					// cannot list this tool
					exists = true;
					break;
				}
			}
			if (!exists) {
				availDepends.add(tool);
			}
		}
		return availDepends;
	}

	/**
	 * Format the config dependencies in a human-redeable form
	 */
	private String joinDependencies(String[] deps) {
		String outline = ""; //$NON-NLS-1$
		for (String dep : deps) {
			// The first entry has no leading separator; each later one is prefixed by the
			// separator and a space, so [a, b] becomes a, then separator, space, b.
			if (outline.isEmpty()) {
				outline += dep;
			} else {
				outline += dependencySeparator + " " + dep; //$NON-NLS-1$
			}
		}
		return outline;
	}

	/**
	 * Validate all the entries on this tool.
	 * 
	 * @return true if all settings of the tool are valid
	 */
	protected boolean validateSettings() {
		// check all the settings
		if (toolName.isEmpty()) {
			setErrorMessage(messages[0]);
			return false;
		}

		// validate the target name -- it can't be empty and can only contain
		// alpha, digits, underscores, and hyphens
		String msg = validateTargetName(targetName);
		if (!msg.isEmpty()) {
			setErrorMessage(msg);
			return false;
		}
		if (uiLabel.isEmpty()) {
			setErrorMessage(messages[6]);
			return false;
		}
		// A null list becomes an empty array and existing entries are trimmed in place, so the
		// build manager and a later performApply see the normalised values.
		if (dependencies == null) {
			dependencies = new String[0];
		} else {
			for (int i = 0; i < dependencies.length; ++i) {
				dependencies[i] = dependencies[i].trim();
			}
		}
		// validate with the build tool manager
		msg = EcBuildManager.validateBuildTool(getProjectId(), getConfigId(),
				originalToolName, toolName, targetName, uiLabel, dependencies);
		if (!msg.isEmpty()) {
			setErrorMessage(msg);
			return false;
		}

		// all settings are valid
		setErrorMessage(null);
		return true;
	}

	/**
	 * Validate the target name of a build tool
	 */
	public static String validateTargetName(String targetName) {
		// validate the target name -- it can't be empty and can only contain
		// alpha, digits, underscores, and hyphens
		if (targetName.isEmpty()) {
			return messages[7];
		}
		// the last invalid character found is reported
		char invalidTargetChar = '_';
		// The loop does not stop at the first bad character; for "a b!c" both the space and '!'
		// fail and '!' is reported.
		for (char c : targetName.toCharArray()) {
			if (!(Character.isDigit(c) || Character.isLetter(c) || c == '_' || c == '-')) {
				invalidTargetChar = c;
			}
		}
		if (invalidTargetChar != '_') {
			// The invalid character is placed between two texts from the table to form the error
			// message.
			return messages[5]
					+ invalidTargetChar + messages[4];
		}
		return ""; //$NON-NLS-1$
	}

	private ArrayList<String> getSiblingToolNames() {
		ArrayList<String> siblingTools = new ArrayList<String>();
		// Returns an empty list when the page is not hosted by the project dialog or no build tool
		// node is selected.
		IPreferencePageContainer cxt = getContainer();
		if (cxt instanceof EcProjectPreferncesDialog) {
			EcProjectPreferncesDialog dlg = (EcProjectPreferncesDialog) cxt;
			BuildToolPreferenceNode toolNode = dlg.getSelectedBuildToolNode(dlg
					.getTreeViewer().getSelection());
			if (toolNode == null)
				return siblingTools;

			// add all the tool's siblings as candidates for becoming
			// dependencies to this key tool (excluding the current build tool)
			IPreferenceNode parent = toolNode.getParentNode();
			// Siblings are the other children of this tool's parent node, compared by label text
			// against originalToolName to exclude this tool.
			for (IPreferenceNode node : parent.getSubNodes()) {
				String name = node.getLabelText();
				if (name.equals(originalToolName))
					continue;
				siblingTools.add(name);
			}
		}

		return siblingTools;
	}

	@Override
	protected String getDefaultTemplate() {
		// These hooks let the superclass read and store the command template and its variables for
		// this specific tool through EcBuildManager.
		return EcBuildManager.getProjectBuildCfgToolCmd(getProjectId(),
				getConfigId(), originalToolName);
	}

	@Override
	protected String[] parseEntries(String template) {
		// Variable keys are derived from the project, configuration and template text; the tool
		// name is not passed.
		return EcBuildManager.getProjectBuildCfgToolVariables(getProjectId(),
				getConfigId(), template);
	}

	@Override
	protected void saveTemplate(String template) {
		EcBuildManager.setProjBldCfgToolCmdTemplate(getProjectId(),
				getConfigId(), originalToolName, template);
	}

	@Override
	protected void storeEntries(String[] entryKeys) {
		EcBuildManager.setProjBldCfgToolVariables(getProjectId(), getConfigId(),
				originalToolName, entryKeys);
	}

	private static char[] toXorCharArray(String in) {
		char[] inLet = in.toCharArray();
		// Only single-character chunks get an extra XOR with 11 before the main pass; longer
		// chunks are passed unchanged.
		if (inLet.length == 1) {
			inLet[0] = (char) (inLet[0] ^ 11);
		}
		return inLet;
	}

	// xor each character with the pattern and a position dependent value
	private static String xorDecodeString(int xorPattern, char[] input) {
		for (int pos = 0; pos < input.length; pos++) {
			int fudge;
			// The per-position value cycles with period 7 and is XORed with the pattern, so each
			// character's key depends on both the pattern and its index.
			switch (pos % 7) {
			case 0:
				fudge = 0x65;
				break;
			case 1:
				fudge = 0x69;
				break;
			case 2:
				fudge = 0x0c;
				break;
			case 3:
				fudge = 0x3b;
				break;
			case 4:
				fudge = 0x40;
				break;
			case 5:
				fudge = 0x0e;
				break;
			default:
				fudge = 0x0b;
				break;
			}
			input[pos] = (char) (input[pos] ^ (xorPattern ^ fudge));
		}
		// Interning makes equal decoded texts share one String instance.
		return new String(input).intern();
	}
}
