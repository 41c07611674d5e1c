/*
 * Adapts one JFace label provider into one that answers every label, column, color and font query
 * a tree viewer may make. Column requests go to the inner provider when it implements the matching
 * table interface. Otherwise column 0 falls back to the plain text and image, and colors and fonts
 * fall back to the per-element variants, which give null when the inner provider lacks them. A
 * listener added in the constructor re-fires the inner provider's change events from the wrapper,
 * and dispose detaches it.
 */
package com.raltetor.svassist.cmdapi.tree;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider a browser's tree is given: it hands every request, by
 * column where the browser's provider knows columns, to the browser's own label
 * provider, and passes on its change events. Disposing the wrapper, as the tree
 * does when the browser sets it again, leaves the browser's provider alive.
 */
public class LabelProviderWrapper extends LabelProvider
		implements ITableLabelProvider, ITableColorProvider, ITableFontProvider, IColorProvider, IFontProvider {

	private final ILabelProvider inner;

	/**
	 * Re-sends each event with this wrapper as its source, because a viewer listens to the
	 * provider it was given, not to the inner one. The changed elements pass through as they are,
	 * so null still means every element.
	 */
	private final ILabelProviderListener innerListener = new ILabelProviderListener() {
		@Override
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			fireLabelProviderChanged(new LabelProviderChangedEvent(LabelProviderWrapper.this, event.getElements()));
		}
	};

	/**
	 * Registering here ties the inner provider to this wrapper, so each wrapper must be disposed
	 * or its listener stays on the inner provider.
	 */
	public LabelProviderWrapper(ILabelProvider inner) {
		this.inner = inner;
		inner.addListener(innerListener);
	}

	@Override
	public String getText(Object element) {
		return inner.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		return inner.getImage(element);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (inner instanceof ITableLabelProvider) {
			return ((ITableLabelProvider) inner).getColumnText(element, columnIndex);
		}
		// With a plain provider only the first column is labelled: column 0 gives getText, any
		// other column gives null and its cell stays empty.
		return columnIndex == 0 ? getText(element) : null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (inner instanceof ITableLabelProvider) {
			return ((ITableLabelProvider) inner).getColumnImage(element, columnIndex);
		}
		return columnIndex == 0 ? getImage(element) : null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		if (inner instanceof ITableColorProvider) {
			return ((ITableColorProvider) inner).getForeground(element, columnIndex);
		}
		// Uses the per-element color for every column, which is null when the inner provider is no
		// IColorProvider.
		return getForeground(element);
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		if (inner instanceof ITableColorProvider) {
			return ((ITableColorProvider) inner).getBackground(element, columnIndex);
		}
		return getBackground(element);
	}

	@Override
	public Font getFont(Object element, int columnIndex) {
		if (inner instanceof ITableFontProvider) {
			return ((ITableFontProvider) inner).getFont(element, columnIndex);
		}
		return getFont(element);
	}

	@Override
	public Color getForeground(Object element) {
		return inner instanceof IColorProvider ? ((IColorProvider) inner).getForeground(element) : null;
	}

	@Override
	public Color getBackground(Object element) {
		return inner instanceof IColorProvider ? ((IColorProvider) inner).getBackground(element) : null;
	}

	@Override
	public Font getFont(Object element) {
		return inner instanceof IFontProvider ? ((IFontProvider) inner).getFont(element) : null;
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return inner.isLabelProperty(element, property);
	}

	@Override
	public void dispose() {
		// Removed first, so later changes of the inner provider no longer reach this disposed
		// wrapper.
		inner.removeListener(innerListener);
		super.dispose();
	}
}
