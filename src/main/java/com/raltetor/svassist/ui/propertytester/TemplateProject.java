/*
 * Resolves a workspace project to its C project and defers the whole test to
 * ICProjectPropertyTester.
 */
package com.raltetor.svassist.ui.propertytester;

import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;

/**
 * A PropertyTester to verify if the selected resource is a template resource.
 */
public class TemplateProject extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (receiver instanceof IProject) {
			IProject selectedProject = (IProject) receiver;
			String projectName = selectedProject.getName();
			ICProject cProject = EcProjectManager.getCProject(projectName);
			// That tester returns false for a null or non-ICProject object, so an unresolved
			// project name fails.
			return new ICProjectPropertyTester().test(cProject, property, args, expectedValue);
		}
		return false;
	}

}
