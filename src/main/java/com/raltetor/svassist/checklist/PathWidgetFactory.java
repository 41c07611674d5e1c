package com.raltetor.svassist.checklist;

import com.raltetor.svassist.ui.FileTypes;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.swt.widgets.Composite;

/**
 * Factory class for path widgets.
 */
public final class PathWidgetFactory {

	/**
	 * Factory method for the create of a {@link BrowseButton} widget that asks for a location path.
	 * @param parent Composite - The parent of the button
	 * @param label String - The default location passed to the location dialog
	 * @return BrowseButton
	 */
	public static BrowseButton create( Composite parent, String label ) {
		return new BrowseButton( parent, label );
	}
	
	/**
	 * Factory method for the create of a {@link BrowseButton} widget that picks an element of the project.
	 * @param parent Composite - The parent of the button
	 * @param folder Object - The virtual folder associated with the button
	 * @param project ICProject - The system project
	 * @param ignoreHooks boolean - A true value sets the project name as the initial path of the button
	 * @return BrowseButton
	 */
	public static BrowseButton create( Composite parent, Object folder, ICProject project, boolean ignoreHooks ) {
		BrowseButton button = new BrowseButton( parent, folder, project );
		if( ignoreHooks ) {
			button.setInitialPath( project.getProject().getName() );
		}
		return button;
	}
	
	/**
	 * Factory method for the create of a {@link BrowseButton} widget that asks for a pathname.
	 * @param parent Composite - The parent of the button
	 * @param types FileTypes[]
	 * @return BrowseButton
	 */
	public static BrowseButton create( Composite parent, FileTypes[] types ) {
		return new BrowseButton( parent, types );
	}
	

}
