/*
 * Configures and runs Vivado simulation library compilation for a project. Interactively it opens
 * one page of the project settings dialog. Through the static doExecute it stores a directory and
 * two flags as per-project preferences, then either maps external libraries or runs a fresh
 * CompileAndMap command. An optional handler, cast to VivadoCompileSimlib, takes over the pre- and
 * post-processing hooks the base command invokes. Without a handler, postProcess maps the compiled
 * libraries itself on the UI thread. The page id and preference keys are read from settingKeys,
 * filled once when the class loads.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.prefs.ui.VivadoCompileSimlib;
import com.raltetor.svassist.ui.projectsettings.EcProjectSettingsDialog;
import com.raltetor.svassist.vendor.Vendor;
import com.raltetor.svassist.vendor.VendorPreferences;
import com.raltetor.svassist.vendor.VendorUtils;
import com.raltetor.svassist.vendor.vivado.VivadoRunSession;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class VivadoCompileSimLibsCmd extends VivadoBaseCmd {
	/**
	 * Handler stored without a type check; each hook casts it to VivadoCompileSimlib, so any other
	 * type fails with ClassCastException at the first hook call, and null selects the built-in
	 * fallbacks.
	 */
	Object simlibHandler = null;
	/**
	 * Index 0 is the settings page id passed to openThisPageOnly; indices 3, 2 and 1 are the
	 * preference keys under which doExecute stores the directory, the overwrite flag and the map
	 * flag.
	 */
	private static final String[] settingKeys;
	static {
		// unpacks the obfuscated preference keys in two chunk runs
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '-';
		int pos = -1;
		// Each pass takes a chunk whose length is the char value found at the current position,
		// runs it through toChars and decode, and stores the result at the next index; the first
		// run decodes with key 106, and after packed is replaced, later chunks use key 63.
		outer: while (packedLength > 0) {
			int key = 106;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decode(key, toChars(chunk));
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0016';
						pos = -1;
						break;
				}
				key = 63;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		settingKeys = decoded;
	}

	
	public VivadoCompileSimLibsCmd(){
		this(null);
	}

	/**
	 * The operation set here is what the base command runs; a null handler makes postProcess
	 * schedule library mapping itself.
	 */
	public VivadoCompileSimLibsCmd(Object handler){
		super();
		operation = VivadoRunSession.Operation.CompileAndMap;
		simlibHandler = handler;
	}
	
	/**
	 * Unknown project names are ignored silently; for a known project the shared static apiFlag is
	 * set and all three values are written per project before either branch runs.
	 */
	public static void doExecute(final String projectName, final String dir, final boolean overwriteMapping, final boolean mapLibs){
		ICProject p = EcProjectManager.getCProject(projectName);
		if (p != null) {
			apiFlag = true;
			EcPreferencesStoreMgr.getInstance().setPreferenceValue(VivadoCompileSimLibsCmd.settingKeys[3],
					dir, projectName);
			EcPreferencesStoreMgr.getInstance().setPreferenceValue(VivadoCompileSimLibsCmd.settingKeys[2],
					Boolean.toString(overwriteMapping), projectName);
			EcPreferencesStoreMgr.getInstance().setPreferenceValue(VivadoCompileSimLibsCmd.settingKeys[1],
					Boolean.toString(mapLibs), projectName);
			// When mapLibs is true only the mapping runs, queued with asyncExec so this call
			// returns first and no compile session starts; otherwise a new command with no handler
			// compiles, and its postProcess maps afterwards.
			if(mapLibs) {
			Display.getDefault().asyncExec(new Runnable(){

				@Override
				public void run() {
					VendorUtils.getInstance().mapExternalLibraries(projectName, overwriteMapping, Vendor.Vivado);
				}
				
			});
			}else
				new VivadoCompileSimLibsCmd(null).executeForProject(p);
		}
	}
	
	@Override
	protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) throws ExecutionException {
		// Runs no session itself; syncExec makes the calling thread wait until the dialog call on
		// the UI thread returns, and projects unknown to EcProjectManager are skipped.
		ICProject p = EcProjectManager.getCProject(project.getName());
		if (p == null) {
			return;	
		 }
		
		Display.getDefault().syncExec(() -> {
		EcProjectSettingsDialog dialog = EcProjectSettingsDialog.getDialog(p);
		dialog.openThisPageOnly(VivadoCompileSimLibsCmd.settingKeys[0]);	
		});
	}

	@Override
	boolean preProcess() {
		// The handler's answer is passed back unchanged; without a handler the check always
		// passes.
		if(this.simlibHandler != null)
		{
			return ((VivadoCompileSimlib)simlibHandler).preProcessingActions();
		}
		
		return true;
	}

	@Override
	void postProcess() {
		// Both values are taken now and copied into finals so the Runnable captures them; later
		// changes to the fields do not reach the queued mapping.
		final Boolean overwrite = VendorPreferences.overwriteExistingCompMapping(projectName, vendor);
		final String proj = projectName;
		if(this.simlibHandler != null)
		{
			((VivadoCompileSimlib)this.simlibHandler).postProcessingActions();
		}
		else
		Display.getDefault().asyncExec(new Runnable(){

			@Override
			public void run() {
				VendorUtils.getInstance().mapExternalLibraries(proj, overwrite, Vendor.Vivado);
			}
			
		});
		
	}

	@Override
	void postProcessUpNormal() {
		// Only a handler reacts to this hook; with none it does nothing.
		if(this.simlibHandler != null)
		{
			((VivadoCompileSimlib)this.simlibHandler).postProcessingActionsUpNormal();
		}	
	}

	/**
	 * A single-char chunk gets an extra XOR with 0x25 before decode sees it; longer chunks pass
	 * through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	/**
	 * Each char is XORed with key ^ mask, the mask cycling through seven values by index % 7; for
	 * example, at index 8 the mask is 28, so with key 106 the char is XORed with 118. The interned
	 * result lets equal keys share one instance.
	 */
	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 121;
					break;
				default:
					mask = 37;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
