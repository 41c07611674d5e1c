package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.dll.EcModelNative;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

/**
 * A PropertyTester to verify if the file associated with currently selected object is added to the project.
 */
public class FileExistsInProject extends PropertyTester{
	/**
     * Returns whether property is true for receiver.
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
		if(receiver instanceof IFile){
			IFile editorFile = (IFile) receiver;
			long pTUnit =(EcModelNative.getInstance().getTranslationUnitTreeNodeRef(editorFile.getLocation().toString(), editorFile.getProject().getName()));
			if(!(pTUnit != 0))
				return false;
		}
		return true;
	}
}
