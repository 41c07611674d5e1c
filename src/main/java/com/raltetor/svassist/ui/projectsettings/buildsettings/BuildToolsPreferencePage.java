/*
 * Shows a single hint label for a build configuration's tools node. The page holds no values, so
 * its Defaults and Apply buttons are removed.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The page of a build configuration's tools node: each tool has its own page
 * below it.
 */
public class BuildToolsPreferencePage extends PreferencePage {

	public BuildToolsPreferencePage(String title) {
		super(title);
		// JFace needs this call before the page's control is created, which is why it sits in the
		// constructor.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		new Label(contents, SWT.NONE).setText("Select a build tool to edit its command and variables.");
		return contents;
	}
}
