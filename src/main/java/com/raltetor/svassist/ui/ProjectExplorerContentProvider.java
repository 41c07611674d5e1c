package com.raltetor.svassist.ui;

import org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionContentProvider;

/**
 * Content provider for the project explorer.
 */
@SuppressWarnings("restriction")

public class ProjectExplorerContentProvider extends ResourceExtensionContentProvider
{
 
}
