package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.dll.EcBuildManagerNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcBuildManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.ToolbarMgr;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.internal.menus.DynamicMenuContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * Executes a build target on the selected element.
 */
public class ExecTargetCmd extends BuildBaseCmd {

	ICElement selectedElement;	
	private static final String[] lookupStrings;
	static {
		// decodes the string table in chunks, each chunk prefixed by its length
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0011';
		int pos = -1;
		outer: while (length > 0) {
			int key = 83;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decodeString22(key, toDecodeChars(chunk));
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						length = "".length();
						chunkLength = '\u0004';
						pos = -1;
						break;
				}
				key = 38;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		lookupStrings = decoded;
	}

	@Override
	protected void prepareExecution(ExecutionEvent event) {
		selectedElement = EcEclipseUiUtils.getSelectedIEcElement();
	}

	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) 
	    throws ExecutionException {		
				
		EcBuildManager.setEnvVarForBuildingTestTreeNode(0l);
		
		String buildTarget = event.getParameter(lookupStrings[3]);		
		Display.getDefault().syncExec(() -> setBuildTargetFromTrigger(event, buildTarget));
		if(selectedElement!=null){
			ICElement selected = selectedElement;
			EcProject ecProject = EcProjectManager.getProject(selected.getCProject().getProject());
			if(selected instanceof ICProject){
				buildProjectTargets(ecProject,buildTarget);
			}else if(selected instanceof IEcElement){
				IEcElement ecElement = (IEcElement)selected;
				String nodeProperty = (String)ecElement.getNodeProperty(lookupStrings[5]);
				if(nodeProperty != null && nodeProperty.equalsIgnoreCase(lookupStrings[4])){
					// pass the selected node's reference to the build through the environment
					long nodeRef = ((IEcElement)selected).getRefTreeNode();
					EcBuildManager.setEnvVarForBuildingTestTreeNode(nodeRef);
					buildProjectTargets(ecProject,buildTarget);
				}else{
					buildResource(selected,buildTarget);
				}
			}else if(selected instanceof ITranslationUnit){
				buildResource(selected, buildTarget);
			}			
		}				
	}

	@Override
	protected String getCommandLabel() {		
		return lookupStrings[0];
	}

	private void setBuildTargetFromTrigger(ExecutionEvent event, String buildTarget) {
		Event trigger = (Event) event.getTrigger();		
		if(trigger.item != null && trigger.item.toString().contains(lookupStrings[2])){			
			ToolbarMgr.getInstance().setBuildTargetName(buildTarget);
		}else{
			Object obj = trigger.widget.getData();						
			CommandContributionItem cci = null;
			DynamicMenuContributionItem dmci = null;
			if(obj instanceof CommandContributionItem){
				cci = (CommandContributionItem)obj;	
			}else if(obj instanceof DynamicMenuContributionItem){
				dmci = (DynamicMenuContributionItem)obj;
			}
			if(cci != null){
				if(cci.getId().contains(lookupStrings[1])){			
					ToolbarMgr.getInstance().setBuildTargetName(buildTarget);
				}
			}else if(dmci != null ){
				if(dmci.getId().contains(lookupStrings[1])){			
					ToolbarMgr.getInstance().setBuildTargetName(buildTarget);
				}
			}
		}
	}
	
	public void buildResource(ICElement element,String buildTarget){
		String projectName = element.getCProject().getElementName();
		String[] elementNames;
		if(element instanceof ITranslationUnit){
			elementNames = new String[0];
		}else{
			elementNames = new String[]{element.getElementName()};
		}
		String[] targets = {buildTarget};
		EcBuildManager.buildResource(projectName, targets, new String[]{EcCoreUtilities.getFilePath(element)}, elementNames);
	}
		
	public void buildProjectTargets(EcProject ecProject,String buildTarget){		
		String[] targets = {buildTarget};
		EcBuildManagerNative.getInstance().makeTargets(ecProject.getName(), targets, true);
	}

	private static char[] toDecodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x37;
		}
		return chars;
	}

	private static String decodeString22(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 54;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
