/*
 * Project-side callbacks of a register generator: three string getters for where output goes, and
 * a hook run after generation with a progress monitor.
 */
package com.raltetor.svassist.common;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * What a register generator asks of a design project: where to write the registers it
 * generates, and what to do once they are written.
 */
public interface IRegisterAssistantIntegrationConfigurer {

	String getRAProjectLocation();

	String getRAProjectName();

	String getOVMFileName();

	void updateAfterGeneration(IProgressMonitor monitor);
}
