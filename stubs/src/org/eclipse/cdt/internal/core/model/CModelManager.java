/*
 * Stand-in for CDT (org.eclipse.cdt.internal.core.model.CModelManager), which no registry serves: written
 * from this project's callers. Keeps the C model over the workspace: one element for each resource asked
 * for, the same one each time, until the resource goes; tells the element-changed listeners of each change
 * of the workspace's resources.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.ElementChangedEvent;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.IElementChangedListener;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.content.IContentType;

public class CModelManager implements IResourceChangeListener {

	private static CModelManager instance;

	private final CModel model = new CModel();
	private final Map<IResource, ICElement> elements = new HashMap<IResource, ICElement>();
	private final ListenerList<IElementChangedListener> listeners = new ListenerList<IElementChangedListener>();

	public static synchronized CModelManager getDefault() {
		if (instance == null) {
			instance = new CModelManager();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(instance, IResourceChangeEvent.POST_CHANGE);
		}
		return instance;
	}

	public ICModel getCModel() {
		return model;
	}

	/**
	 * @return the element of the given resource: the model for the workspace root, a project, a folder or a
	 *         source file; null for none.
	 */
	public synchronized ICElement create(IResource resource) {
		if (resource == null)
			return null;
		if (resource.getType() == IResource.ROOT)
			return model;
		ICElement element = elements.get(resource);
		if (element == null) {
			if (resource.getType() == IResource.PROJECT) {
				element = new CProject(model, (IProject) resource);
			} else if (resource.getType() == IResource.FOLDER) {
				element = new CContainer(create(resource.getParent()), (IContainer) resource);
			} else {
				IContentType type = CCorePlugin.getContentType(resource.getName());
				element = new TranslationUnit(create(resource.getParent()), (IFile) resource,
						type == null ? null : type.getId());
			}
			elements.put(resource, element);
		}
		return element;
	}

	public void addElementChangedListener(IElementChangedListener listener) {
		listeners.add(listener);
	}

	public void removeElementChangedListener(IElementChangedListener listener) {
		listeners.remove(listener);
	}

	/** Forgets the elements of the resources that are gone and tells the listeners that the model changed. */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		synchronized (this) {
			// Listeners hear of every POST_CHANGE event, even when no element changed. CDT instead
			// sends deltas that name the changed elements.
			elements.keySet().removeIf(resource -> !resource.exists());
		}
		ElementChangedEvent changed = new ElementChangedEvent(model);
		for (IElementChangedListener listener : listeners) {
			listener.elementChanged(changed);
		}
	}

	/** Adapts workspace resources to their elements of the C model (registered in the stand-in's plugin.xml). */
	public static class ResourceAdapterFactory implements IAdapterFactory {

		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			ICElement element = getDefault().create((IResource) adaptableObject);
			return adapterType.isInstance(element) ? adapterType.cast(element) : null;
		}

		@Override
		public Class<?>[] getAdapterList() {
			return new Class<?>[] { ICElement.class };
		}
	}
}
