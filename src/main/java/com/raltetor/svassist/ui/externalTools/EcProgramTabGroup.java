/*
 * Builds the launch dialog tabs in a fixed order: the stock ProgramMainTab, a UserScriptTab, and
 * environment and common tabs that get help context ids from a two-entry table decoded once in the
 * static initializer. When EcEclipseUiUtils.getFlagState() is non-zero, createTabs also fills the
 * flags shared through EcExternalToolUtils, which RunPostLaunchOperation reads before and after
 * running the post-launch script.
 */
package com.raltetor.svassist.ui.externalTools;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.ui.externaltools.internal.program.launchConfigurations.ProgramMainTab;
import org.eclipse.ui.externaltools.internal.program.launchConfigurations.ProgramTabGroup;

public class EcProgramTabGroup extends ProgramTabGroup {
    private static final String[]
            helpContextIds;

    // Decodes the encoded string table in chunks; each chunk's length is
    // stored in the character preceding it.
    static {
        // Both slots start as "", so neither help context id is ever null when createTabs runs.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        // A single table is read with the fixed key 56; the first chunk is 52 characters, and each
        // later length comes from the character before that chunk.
        char chunkLength = 52;
        int pos = -1;
        while (length > 0) {
            pos++;
            String value = decodeString(56, decodeChars(encoded.substring(pos, pos + chunkLength)));
            decoded[count++] = value;
            // Stopping once pos reaches length keeps charAt from reading past the end of the
            // table.
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        helpContextIds = decoded;
    }

    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        EnvironmentTab environmentTab = new EnvironmentTab();
        // Slot 0 belongs to the environment tab and slot 1 to the common tab.
        environmentTab.setHelpContextId(helpContextIds[0]);
        CommonTab commonTab = new CommonTab();
        commonTab.setHelpContextId(helpContextIds[1]);
        setTabs(new ILaunchConfigurationTab[]{new ProgramMainTab(),
                new UserScriptTab(), environmentTab, commonTab});
        // RunPostLaunchOperation only checks whether the flags are null. Once this array is set,
        // it also registers its listener after running the script for a process that has already
        // terminated, and it keeps scanning events after a termination. Nothing here sets the
        // flags back to null.
        if (EcEclipseUiUtils.getFlagState() != 0) {
            EcExternalToolUtils.setFlags(new int[4]);
        }
    }

    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A one-character chunk is first XORed with 0x31 and then goes through the usual
            // position mask.
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Each character is XORed with the key combined with a mask that cycles every seven
            // positions.
            switch (index % 7) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 11;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
