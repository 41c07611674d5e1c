/*
 * Registers a new ScriptingGuiProvider as the UI scripts provider each time install is called.
 */
package com.raltetor.svassist.cmdapi.scripting;

import com.raltetor.svassist.core.api.EcScriptingAPIsAccess;

public class ScriptingBootstrap {

	public static void install() {

		EcScriptingAPIsAccess.setUIScriptsProvider(new ScriptingGuiProvider());
	}


}
