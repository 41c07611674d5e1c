/*
 * Each constant pairs a display name with an extension pattern, and getFilterName joins the two;
 * for example, TEXT_FILES gives "Text Files (*.txt)", which EcAsk pairs with the "*.txt" from
 * getExtensions.
 */
package com.raltetor.svassist.ui;

/**
 * File types offered by the file selection dialogs: a filter name and the
 * extension patterns it stands for.
 */
public enum FileTypes {
	ALL_FILES("All Files", "*"),
	TEXT_FILES("Text Files", "*.txt"),
	TEMPLATE_FILE("Template Files", "*.tmpl");

	private final String name;
	private final String extensions;

	private FileTypes(String name, String extensions) {
		this.name = name;
		this.extensions = extensions;
	}

	public String getFilterName() {
		return name + " (" + extensions + ")";
	}

	public String getExtensions() {
		return extensions;
	}
}
