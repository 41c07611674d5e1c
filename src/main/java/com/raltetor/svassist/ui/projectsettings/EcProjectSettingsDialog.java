package com.raltetor.svassist.ui.projectsettings;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.preferences.dialogs.EcProjectPreferncesDialog;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildConfigPreferencePage;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildMgrSettings;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildToolPreferenceNode;
import com.raltetor.svassist.ui.projectsettings.buildsettings.BuildToolsPreferencePage;
import com.raltetor.svassist.ui.projectsettings.buildsettings.DefaultCleanToolPreferencePage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

public class EcProjectSettingsDialog
{
	public static final String DEFAULT_CLEAN_COMMAND; 
	private final EcProjectPreferncesDialog preferencesDialog;
	private final ICProject project;

	private final static String cleanToolNodeId; 
	private static final String[] labels;
	private final PreferenceManager preferenceManager;
	private Map<String, IPreferenceNode> nodesById = new HashMap<String, IPreferenceNode>();
	protected IPreferenceNode currentNode;
	private static String lastSelection = null;

	public static void setLastSelection(String lSel){lastSelection = lSel;}
	public static String getLastSelection(){ return lastSelection; }
	public static EcProjectSettingsDialog getDialog(ICProject project1)
	{
		return new EcProjectSettingsDialog(project1, false);
	}
	
	public static EcProjectSettingsDialog getDialog(ICProject project1, boolean onePageOnly)
	{
		return new EcProjectSettingsDialog(project1, onePageOnly);
	}

	private EcProjectSettingsDialog(ICProject project1, boolean onePageOnly)
	{
		String lSel = getLastSelection();
		project = project1;
		preferenceManager = new PreferenceManager();
		preferencesDialog = new EcProjectPreferncesDialog(project, EcEclipseUiUtils.getActiveShell(), preferenceManager);
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(labels[1]);
		IPreferenceNode rootnode;
		try {
			for(IConfigurationElement element: configurationElements) {
				Object extObj =
						element.createExecutableExtension(labels[0]);
				if(extObj instanceof EcPreferencesPage) {
					if (onePageOnly)
						((EcPreferencesPage) extObj).setIsOnePageOnly();

					((EcPreferencesPage) extObj).setLayer(project1.getProject().getName());
					((EcPreferencesPage) extObj).setContainer( preferencesDialog);
					((EcPreferencesPage) extObj).setTitle(element.getAttribute(labels[8]));
					String id = element.getAttribute(labels[7]);
					((EcPreferencesPage) extObj).setId(id);
					rootnode = addRootNode(id, (EcPreferencesPage) extObj);
					((EcPreferencesPage) extObj).init(null);

					String sParentNode = element.getAttribute(labels[11]);
					if (sParentNode != null) {
						boolean nFound = false;
						List<IPreferenceNode> allNodes = preferenceManager.getElements(PreferenceManager.PRE_ORDER);
						for (Iterator<IPreferenceNode> it = allNodes.iterator(); it.hasNext(); ) {
							IPreferenceNode cNode = it.next();

							// find the parent node
							if (cNode.getId().equalsIgnoreCase(element.getAttribute(labels[2]))) {
								// remove the node from the root and add it to the parent
								preferenceManager.remove(rootnode);
								cNode.add(rootnode);
								nFound = true;
								break;
							}
						}
						if (!nFound)
							nodesById.put(element.getAttribute(labels[2]), rootnode);
					} else {
						IPreferenceNode cNode = nodesById.get(element.getAttribute(labels[4]));
						if (cNode != null) {
							preferenceManager.remove(cNode);
							rootnode.add(cNode);
						}
					}
				}  
			}
		} catch (CoreException ce) {
			EcLog.exception(ce);
		}
		if (project.getLocationURI() != null)
		{
			BuildMgrSettings buildMgrPage = new BuildMgrSettings(labels[9], project1.getProject().getName());
			buildMgrPage.setContainer( preferencesDialog);
			rootnode = addRootNode(labels[3], buildMgrPage);

			String[] bldCfgs = EcBuildManager.getProjectBuildCfgs(project1.getProject().getName());
			for(String bcfgName: bldCfgs) {
				BuildConfigPreferencePage buildCfgPage = new BuildConfigPreferencePage(bcfgName, project1);
				buildCfgPage.setContainer( preferencesDialog);
				IPreferenceNode bcfgNode = new PreferenceNode(bcfgName, buildCfgPage);
				rootnode.add(bcfgNode);
				createBuildTools(bcfgNode, project1.getProject().getName(), bcfgName);
			}
		}
	}

	public static void createBuildTools(IPreferenceNode configNode, String projectName, String configName) {
		PreferenceNode buildtools = new PreferenceNode(configName, new BuildToolsPreferencePage(labels[12]));
		String lSel = getLastSelection();
		configNode.add(buildtools);
		String[] bldCfgToolNames = EcBuildManager.getProjectBuildCfgToolNames(projectName, configName);
		if (lSel == null) {
			EcEclipseUiUtils.setStateFlag(EcEclipseUiUtils.isStateFlag());
		}
		for(String bldCfgToolName: bldCfgToolNames) {
			buildtools.add(new BuildToolPreferenceNode(bldCfgToolName,buildtools, projectName, configName));				
		}
		configNode.add(new PreferenceNode(configName, new DefaultCleanToolPreferencePage(projectName, configName, labels[5])));				
	}

	public int open()
	{
		return preferencesDialog.open();
	}

	public boolean open(String pageID)
	{
		return preferencesDialog.openPage(pageID, null);
	}

	public int openThisPageOnly(String pageID)
	{
		String[] ids = {pageID};
		preferencesDialog.setSelectedNode(pageID);
		String lSel = getLastSelection();
		
		preferencesDialog.create();
		preferencesDialog.setLocked(true);
		preferencesDialog.showOnly(ids);
		
		int result = preferencesDialog.open();
		if (EcEclipseUiUtils.isStateFlag()) {
			setLastSelection("");
		}
		return result;
	}

	private IPreferenceNode addRootNode(String pageName, IPreferencePage page)
	{
		PreferenceNode rootNode =
				new PreferenceNode(pageName, page);
		preferenceManager.addToRoot(rootNode);
		return rootNode;
	}

	private static char[] toXorChars(String s)
	{
		char[] c = s.toCharArray();
		if (c.length == 1) c[0] ^= 0X77;
		return c;
	}
	private static String decodeString(int ii, char[] cc)
	{
		int k;
		for (k = 0; k < cc.length; k++) {
			int key;
			switch (k % 7) {
			case 0: key = 84; break;
			case 1: key = 76; break;
			case 2: key = 91; break;
			case 3: key = 94; break;
			case 4: key = 75; break;
			case 5: key = 98; break;
			default: key = 119; break;
			}
			cc[k] ^= (ii ^ key);
		}
		return (new String(cc)).intern();
	}

	static {
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String entries = "";
		int len1 = "".length();
		char jj = '\u0005';
		int nid = -1;
		setLastSelection("");
		int seed = 0X2F;
		// the table has two encoded parts; each entry is followed by the length of the next one
		while (len1 > 0)
		{
			nid++;
			decoded[count++] = decodeString(seed, toXorChars(entries.substring(nid, nid + jj)));
			if ((nid += jj) < len1)
			{
				jj = entries.charAt(nid);
			}
			else if (seed == 0X2F)
			{
				entries = "";
				len1 = "".length();
				jj = '\b';
				nid = -1;
				seed = 0X0C;
			}
			else
			{
				break;
			}
		}
		labels = decoded;
		DEFAULT_CLEAN_COMMAND = labels[6];
		cleanToolNodeId = labels[10];
	}
}
