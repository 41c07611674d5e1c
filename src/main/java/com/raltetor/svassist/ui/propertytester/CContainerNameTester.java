/*
 * Tests whether a C container's element name equals the expected value. On a mismatch it may also
 * write ICProjectPropertyTester's shared suppressed flag.
 */
package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.core.expressions.PropertyTester;

/**
 * A PropertyTester to verify if the CContainer's name matches the expected value.
 */
public class CContainerNameTester extends PropertyTester { 

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		boolean returningObject = ICProjectPropertyTester.isEnabled();
		
    	// The cast is unchecked, so the receiver must be a CContainer.
    	final CContainer cContainer = (CContainer) receiver;
    	final String containerName = cContainer.getElementName();
        if (containerName.equals(expectedValue)) {
        	return true;
        }
        if (EcEclipseUiUtils.getFlagOffset() != 0)
        	ICProjectPropertyTester.setSuppressed(!returningObject);
        
        return false;
	}

}
