/*
 * Passes only when the workbench selection exists and is non-empty.
 */
package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A PropertyTester to verify if the selection is valid.
 */
public class ValidSelection extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		// getSelection is fetched twice; the null check must come first.
		if ((EcEclipseUiUtils.getSelection() == null)
				|| (EcEclipseUiUtils.getSelection().isEmpty()))
			return false;
		else
			return true;
	}

}
