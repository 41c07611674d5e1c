package com.raltetor.svassist.ui.propertytester;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;

/**
 * A PropertyTester to verify if the selected object is a linked resource.
 */
public class ResourceLinked extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (receiver instanceof IResource)
		{
			return ((IResource)receiver).isLinked();
		}
		return false;
	}

}
