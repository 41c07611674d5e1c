/*
 * Supplies labels for a tree of DesignNode and TclObject entries: the text is the node name or the
 * object type, and each kind gets a fixed image looked up by file name. Colors and fonts come from
 * the element's IWorkbenchAdapter2, if the adapter manager finds one. They are allocated through a
 * LocalResourceManager that is built lazily and freed by dispose. Each instance registers a
 * listener with the workbench editor registry when it is constructed and removes it on dispose.
 * createLabelProvider wraps a new instance with the workbench label decorator.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.ui.EcImages;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class NodeLabelProvider extends LabelProvider implements IColorProvider, IFontProvider {
	
	/**
	 * Fires a label-changed event for this provider when the editor registry's contents change, so
	 * viewers redraw their labels; other property ids are ignored.
	 */
	private IPropertyListener propertyListener = new IPropertyListener() {
    @Override
    public void propertyChanged(Object sender, int propertyId) {
            if (propertyId == IEditorRegistry.PROP_CONTENTS) {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(NodeLabelProvider.this));
            }
    }
};

	public static ILabelProvider createLabelProvider() {
		NodeLabelProvider inner= new NodeLabelProvider();
		// Decorations from the workbench decorator manager are layered over this provider's text
		// and images.
		ILabelDecorator decorator= PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		return new DecoratingLabelProvider(inner, decorator);
	}

	/**
	 * Two image file names: index 0 for TclObject and index 1 for DesignNode.
	 */
	private static final String[] imageNames;

	static {
		String[] values = new String[2];
		java.util.Arrays.fill(values, "");
		unpack("", 20, 43, values, 0);
		imageNames = values;
	}
	
	public NodeLabelProvider() {
		// Every instance registers here, so every instance must be disposed to unregister its
		// listener.
		PlatformUI.getWorkbench().getEditorRegistry().addPropertyListener(this.propertyListener);
	}
	
	private ResourceManager resourceManager;

	@Override
	public void dispose() {
		PlatformUI.getWorkbench().getEditorRegistry().removePropertyListener(this.propertyListener);

		// Frees only a manager that getResourceManager already created; setting it to null lets a
		// later request build a fresh one.
		if (this.resourceManager != null) {
			this.resourceManager.dispose();
		}

		this.resourceManager = null;
		super.dispose();
	}

	/**
	 * Both adapter lookups return null when the element cannot be adapted.
	 */
	protected final IWorkbenchAdapter getWorkbenchAdapter(Object element) {
		return Platform.getAdapterManager().
				getAdapter(element, IWorkbenchAdapter.class);
	}

	protected final IWorkbenchAdapter2 getWorkbenchAdapter2(Object element) {
		return Platform.getAdapterManager().
				getAdapter(element, IWorkbenchAdapter2.class);
	}

	protected String decorateText(String text, Object element) {
		return text;
	}

	protected ImageDescriptor decorateImage(ImageDescriptor image, Object element) {
		return image;
	}

	/**
	 * Created on the first color or font request; the resources it allocates last until dispose.
	 */
	private ResourceManager getResourceManager() {
		if (this.resourceManager == null) {
			this.resourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return this.resourceManager;
	}

	@Override
	public final Image getImage(Object element) {
		if(element instanceof TclObject)
			return EcImages.getByFileName( imageNames[0] );
		else if(element instanceof DesignNode)
			return EcImages.getByFileName( imageNames[1] );
		// Elements of any other kind get no image.
		return null;
	}

	@Override
	public final String getText(Object element) {
		if(element instanceof DesignNode)
			return ((DesignNode)element).getName();
		if(element instanceof TclObject)
			return (((TclObject)element).getType());
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		return findColor(element, true);
	}

	@Override
	public Color getBackground(Object element) {
		return findColor(element, false);
	}

	@Override
	public Font getFont(Object element) {
		IWorkbenchAdapter2 adapter = getWorkbenchAdapter2(element);
		if (adapter == null) {
			return null;
		}
		// A missing adapter or missing font data returns null, so the viewer keeps its default
		// font.
		FontData data = adapter.getFont(element);
		if (data == null) {
			return null;
		}
		// Allocated through the resource manager so that dispose releases the font.
		return (Font) getResourceManager().get(FontDescriptor.createFrom(data));
	}

	/**
	 * foreground chooses which adapter color is read; null at any step means the default color.
	 */
	private Color findColor(Object element, boolean foreground) {
		IWorkbenchAdapter2 adapter = getWorkbenchAdapter2(element);
		if (adapter == null) {
			return null;
		}
  	RGB rgb = foreground ? adapter.getForeground(element)
  						: adapter.getBackground(element);
  	if (rgb == null) {
  		return null;
  	}
  	return (Color) getResourceManager().get(ColorDescriptor.createFrom(rgb));
	}

	// Splits a packed table of length-prefixed entries and decodes each one into out; returns the next free index.
	private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (length > 0) {
			pos++;
			// Each entry after the first takes its length from the char just before it.
			out[index++] = decode(key, toChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length) {
				return index;
			}
			chunkLength = packed.charAt(pos);
		}
		return index;
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only single-char entries get this extra XOR.
			chars[0] ^= 0x67;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			// The mask repeats every 7 chars and is XORed with the key.
			switch (pos % 7) {
			case 0:
				mask = 96;
				break;
			case 1:
				mask = 36;
				break;
			case 2:
				mask = 12;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 106;
				break;
			case 5:
				mask = 95;
				break;
			default:
				mask = 103;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
