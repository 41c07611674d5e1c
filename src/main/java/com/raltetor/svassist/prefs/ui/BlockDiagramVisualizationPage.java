/*
 * The preference page of the block diagrams, whose settings come entirely from its superclass; the
 * constructor passes GRID to it.
 */
package com.raltetor.svassist.prefs.ui;

import com.raltetor.prefs.ui.EcPreferencesPage;

/**
 * The preferences of the block diagrams; the console's link to them opens this page.
 */
public class BlockDiagramVisualizationPage extends EcPreferencesPage {

	/** The id of the page, as plugin.xml registers it. */
	public static final String BLOCK_DIAGRAM_VISUALIZATION_PAGE = "com.raltetor.svassist.prefs.blockDiagram";

	public BlockDiagramVisualizationPage() {
		super(GRID);
	}
}
