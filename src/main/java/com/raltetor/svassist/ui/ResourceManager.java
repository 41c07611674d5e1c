/*
 * Caches images per plug-in and path in a static map, so callers share one Image per key; an entry
 * that has been disposed is rebuilt on the next request.
 */
package com.raltetor.svassist.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Loads images from the installed plug-ins, each once.
 */
public class ResourceManager {

	private static final Map<String, Image> pluginImages = new HashMap<String, Image>();

	/**
	 * Returns the image at the given path of the given plug-in; the
	 * missing-image picture when no path is given or the file is not there.
	 */
	public static synchronized Image getPluginImage(String symbolicName, String path) {
		// The key joins both parts with '|', for example "a.b|icons/x.png". The method is
		// synchronized, so two threads never build two images for the same key.
		String key = symbolicName + '|' + path;
		Image image = pluginImages.get(key);
		if (image == null || image.isDisposed()) {
			Bundle bundle = Platform.getBundle(symbolicName);
			// An unknown bundle name falls back to this plug-in's own bundle.
			if (bundle == null) {
				bundle = EcUiPlugin.getDefault().getBundle();
			}
			ImageDescriptor descriptor = path.isEmpty() ? ImageDescriptor.getMissingImageDescriptor()
					: EcImages.createImageDescriptor(bundle, new Path(path), true);
			image = descriptor.createImage();
			pluginImages.put(key, image);
		}
		return image;
	}
}
