package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.core.utils.EcBuildManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceNode;

/**
 * This class hold the contributed child preference page for build tools.
 * 
 * 
 */
public class BuildToolPreferenceNode extends PreferenceNode {

	private IPreferenceNode parentNode = null;
	private String id;
	private String labelText;
	private String configurationName;
	private String projectName;
	private boolean canDelete;
	private boolean canDuplicate;
	
	/**
	 * BuildToolPreferenceNode is used to contribute preferencePages for build
	 * tools. It holds the instance of preference page.
	 * 
	 * @param id
	 *            - unique identifier for the build tool.
	 * @param parent
	 *            - prefrence node for parent.
	 * @param projectName
	 *            - current project.
	 * @param confName
	 *            - current configuration.
	 */
	public BuildToolPreferenceNode(String id, IPreferenceNode parent, String projectName, String confName) {
		super(id);
		this.id = id;

		// is the tool prefs customized
		boolean customizedProjPrefs = false;
		if (EcBuildManager.isCustomizedBuildTool(projectName, confName, id)) {
			customizedProjPrefs = true;
		}
		
		// save the prefrence page instance in node.
		BuildToolPreferencePage buildToolPage = new BuildToolPreferencePage(projectName,
				confName, id, customizedProjPrefs);
		
		Assert.isNotNull(buildToolPage);
		super.setPage(buildToolPage);

		// save values for reference
		this.parentNode = parent;

		this.projectName = projectName;
		this.configurationName = confName;
		this.labelText = id;

		// determine whether prefs can be deleted or duplicated
		canDelete = customizedProjPrefs;
		canDuplicate = EcBuildManager.canDuplicateBuildTool(projectName,
				confName, labelText);
	}

	/**
	 * This method sets the label text as the title of the contributed
	 * preference page.
	 */
	public void createPage() {
		super.getPage().setTitle(labelText);
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public IPreferenceNode getParentNode() {
		return parentNode;
	}

	public String getconfigurationName() {
		return configurationName;
	}

	public String getprojectName() {
		return projectName;
	}

	/**
	 * This method determines if a build tool configuration can be deleted or
	 * not.
	 */
	public boolean canDeleteBuildTool() {
		return canDelete;
	}

	/**
	 * This method determines if a build tool configuration can be duplicated or
	 * not.
	 */
	public boolean canDuplicateBuildTool() {
		return canDuplicate;
	}
}
