/*
 * Stand-in for CDT (org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider), which no registry serves:
 * written from this project's callers. Labels the C model's elements by their names and the workbench's
 * images of their resources, decorated by the workbench's decorators.
 */
package org.eclipse.cdt.internal.ui.viewsupport;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class CUILabelProvider extends LabelProvider {

	private final WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();

	@Override
	public String getText(Object element) {
		if (element instanceof ICElement)
			return ((ICElement) element).getElementName();
		return workbenchLabelProvider.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		IResource resource = Adapters.adapt(element, IResource.class);
		// Images come from the workbench's provider for the resource, not from CDT's own element
		// images as in CDT.
		Image image = workbenchLabelProvider.getImage(resource == null ? element : resource);
		return image == null ? null : decorateImage(image, element);
	}

	/** @return the image with the decorations that the workbench's decorators give the element. */
	protected Image decorateImage(Image image, Object element) {
		Image decorated = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator().decorateImage(image, element);
		return decorated == null ? image : decorated;
	}

	@Override
	public void dispose() {
		workbenchLabelProvider.dispose();
		super.dispose();
	}
}
