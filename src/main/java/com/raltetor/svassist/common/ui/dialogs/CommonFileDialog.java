/*
 * Wraps an SWT open-file dialog whose title and filters are set through setters and kept between
 * calls. Each open builds a new FileDialog from the stored settings, and a successful pick stores
 * its folder as the next start folder.
 */
package com.raltetor.svassist.common.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to open a file, which keeps its settings between uses and starts in the folder of the
 * file last chosen.
 */
public class CommonFileDialog {

	private final Shell shell;
	private String text = "";
	private String[] filterExtensions = new String[0];
	private String[] filterNames = new String[0];
	/**
	 * Null lets the platform choose the start folder.
	 */
	private String filterPath = null;

	public CommonFileDialog(Shell shell) {
		this.shell = shell;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFilterExtensions(String[] extensions) {
		this.filterExtensions = extensions;
	}

	public void setFilterNames(String[] names) {
		this.filterNames = names;
	}

	public void setFilterPath(String path) {
		this.filterPath = path;
	}

	/**
	 * @return the path of the file chosen, null when the dialog is cancelled
	 */
	public String open() {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(text);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFilterNames(filterNames);
		dialog.setFilterPath(filterPath);
		String path = dialog.open();
		if (path != null) {
			// Only a chosen file updates the folder; cancelling keeps the last one.
			filterPath = dialog.getFilterPath();
		}
		return path;
	}
}
