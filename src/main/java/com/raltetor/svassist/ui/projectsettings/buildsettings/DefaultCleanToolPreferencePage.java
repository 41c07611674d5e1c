/*
 * Plugs the default clean tool into ToolPreferencePage. Each hook for reading or saving the
 * command template and its variables forwards to an EcBuildManager call keyed by getKeyColumn()
 * and getValueColumn(). The template is saved together with cleanTemplate, which is decoded once
 * when the class loads.
 */
package com.raltetor.svassist.ui.projectsettings.buildsettings;

import com.raltetor.svassist.core.utils.EcBuildManager;

/**
 * Preference page for the default clean tool of a build configuration.
 */

public class DefaultCleanToolPreferencePage extends ToolPreferencePage {

	/**
	 * Decoded with key 106 through this class's own toChars and decode, whose masks differ from
	 * those in CheckSettingsPage.
	 */
	private static final String cleanTemplate = decode(106, toChars(""));

	public DefaultCleanToolPreferencePage(String projectName, String configName,
			String title) {
		super(projectName, configName, title, title);
	}	


	@Override
	protected String getDefaultTemplate() {
		return EcBuildManager.getProjBldCfgDefCleanToolCmd(getKeyColumn(), getValueColumn());
	}

	@Override
	protected String[] parseEntries(String entries) {
		return EcBuildManager.getProjBldCfgDefCleanToolVariables(getKeyColumn(), getValueColumn());
	}

	@Override
	protected void saveTemplate(String template) {
		// Saving goes through the general tool template setter, with cleanTemplate passed
		// alongside the two column keys.
		EcBuildManager.setProjBldCfgToolCmdTemplate(getKeyColumn(), getValueColumn(), cleanTemplate, template);		
	}

	@Override
	protected void storeEntries(String[] entries) {
		EcBuildManager.setProjBldCfgCleanToolVariables(getKeyColumn(), getValueColumn(), entries);
		
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// A single-character input is XORed with 0x28 before decoding, and longer inputs are
			// left as they are.
			chars[0] ^= 0x28;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		// Each char is XORed with key ^ mask, with mask chosen by index % 7; for key 106 at index
		// 0 that is 106 ^ 110 = 4.
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 40;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
