package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Verifies that there is only one opened project.
 */
public class OpenedProjectsPropertyTester extends PropertyTester {
	/**
     * Returns whether there is only one opened project.
     * 
     * @param receiver the receiver of the property
     * @param property the property to test
     * @param args additional qualifier arguments.
     *   Will be an empty array if none are given.
     * @param expectedValue the expected value of the property.  
     *   May be <code>null</code> if no expected value
     *   was provided.
     * @return whether the property tested to <code>true</code> or
     *  <code>false</code>
     */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		return EcProjectManager.hasSingleOpenedProject();
	}

}
