package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.cdt.VerilogLanguage;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.expressions.PropertyTester;

/**
 * A PropertyTester to verify if the file associated with the ITranslationUnit currently selected object is added to the project.
 */
public class TranslationUnitExistsInProject extends PropertyTester {
	
	@Override
	public boolean test(Object receiver, String property, Object[] args,	Object expectedValue) {
		if(receiver instanceof ITranslationUnit){
			ITranslationUnit editorTU = (ITranslationUnit) receiver;
			long tuRef = VerilogLanguage.getTranslationUnitRefrence(editorTU);
			if(tuRef == 0)
				return false;
		}
		return true;
	}
}
