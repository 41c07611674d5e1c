/*
 * Draws an element's icon and then at most one overlay per corner, taken from the platform's field
 * decorations and chosen by the flag bits. The result has the same size as the base icon.
 */
package com.raltetor.svassist.ui.browsers.labelProviders;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An element's icon with the overlays of its decoration flags
 * ({@link EcIconDecorator}'s PART_ constants): a top unit in the upper right
 * corner, an external dependency in the upper left, errors and warnings in the
 * lower left, a missing file or a core IP in the lower right.
 */
public class EcCompositeImageDescriptor extends CompositeImageDescriptor {

	/** The decorated images made so far, by their flags and base image. */
	public static final Map<Long, Image> imagesMap = new HashMap<Long, Image>();

	private final Image base;
	private final long flags;

	public EcCompositeImageDescriptor(Image base, long flags) {
		this.base = base;
		this.flags = flags;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		// The base is drawn first, so the overlays paint over it.
		drawImage(base.getImageData(), 0, 0);
		// Within a corner the first matching flag wins: PART_TOP over PART_TOP_AMB here, error
		// over warning below, and missing file over core IP.
		if ((flags & EcIconDecorator.PART_TOP) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_REQUIRED, width, height, true, false);
		else if ((flags & EcIconDecorator.PART_TOP_AMB) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_INFORMATION, width, height, true, false);
		if ((flags & EcIconDecorator.PART_EXTERNALDEPENDENIX) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL, width, height, false, false);
		if ((flags & EcIconDecorator.PART_ERROR) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_ERROR, width, height, false, true);
		else if ((flags & EcIconDecorator.PART_WARNING) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_WARNING, width, height, false, true);
		if ((flags & EcIconDecorator.PART_MISSINGFILE) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_ERROR_QUICKFIX, width, height, true, true);
		else if ((flags & EcIconDecorator.PART_CORE_IP) != 0)
			drawOverlay(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL, width, height, true, true);
	}

	/**
	 * An overlay aligned right or bottom is placed against the far edge; for example, a 7x8
	 * overlay at the lower right of a 16x16 icon starts at (9, 8), while left and top alignment
	 * use 0.
	 */
	private void drawOverlay(String decorationId, int width, int height, boolean right, boolean bottom) {
		ImageData overlay = FieldDecorationRegistry.getDefault().getFieldDecoration(decorationId).getImage().getImageData();
		drawImage(overlay, right ? width - overlay.width : 0, bottom ? height - overlay.height : 0);
	}

	@Override
	protected Point getSize() {
		// Width and height in drawCompositeImage come from here, so they are always the base
		// icon's bounds.
		return new Point(base.getBounds().width, base.getBounds().height);
	}
}
