/*
 * Gives the inherited compile-simulation-libraries settings page the Vivado vendor and the Vivado
 * compile command, so every other part of the page behaves as in its parent.
 */
package com.raltetor.svassist.prefs.ui;

import com.raltetor.svassist.ui.commands.EcExternalToolsBaseCmd;
import com.raltetor.svassist.ui.commands.VivadoCompileSimLibsCmd;
import com.raltetor.svassist.vendor.Vendor;

/**
 * The project settings of compiling the Vivado simulation libraries: the page of
 * {@link LiberoCompileSimlib}, run with the Vivado command.
 */
public class VivadoCompileSimlib extends LiberoCompileSimlib {

	@Override
	protected Vendor getVendor() {
		return Vendor.Vivado;
	}

	/**
	 * Each call builds a new command bound to this page.
	 */
	@Override
	protected EcExternalToolsBaseCmd createCompileCommand() {
		return new VivadoCompileSimLibsCmd(this);
	}
}
