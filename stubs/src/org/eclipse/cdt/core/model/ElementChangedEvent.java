/*
 * Stand-in for CDT (org.eclipse.cdt.core.model.ElementChangedEvent), which no registry serves: written
 * from this project's callers. Tells the listeners that the C model changed; its source is the model.
 */
package org.eclipse.cdt.core.model;

import java.util.EventObject;

public class ElementChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * In this stub the event's source is the model, while CDT's ElementChangedEvent carries an
	 * element delta and an event type.
	 */
	public ElementChangedEvent(ICModel model) {
		super(model);
	}
}
