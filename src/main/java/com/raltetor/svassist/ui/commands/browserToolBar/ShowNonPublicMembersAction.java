/*
 * Toolbar toggle that switches one browser general setting for the active view, refreshes the
 * browser, and may flip the global filter flag in BrowserFilterAction depending on the shared
 * filter counter. Its setting name, icon and tooltips come from a six-slot table. A static
 * initializer fills that table once by splitting a packed string into chunks that carry their
 * lengths and XOR-decoding each chunk. The constants and getters alias slots of that table.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * Show protected and private members of each class action.
 * 
 */
public class ShowNonPublicMembersAction extends BrowserFilterAction {
    

	public static final String TOOLTIP_UNCHECKED;
	public static final String TOOLTIP_CHECKED;

	public static final String BROWSER_GENERAL_SETTING_NAME;
	public static final String ICON;

    public void run() {
        // Sampled before anything changes, so the flip further down is based on the flag's value
        // on entry.
        boolean isFilterInactive = BrowserFilterAction.getFilterActive();
    	String svContextId = EcEclipseUiUtils.getActiveViewStrategyId();
    	
    	boolean b = isChecked();
		String s = b ? "" : "";

		setToolTipText(getDefaultTooltip());
    	EcModelNative.getInstance().setBrowserGeneralSettings(svContextId, 
    			new String[][] {{BROWSER_GENERAL_SETTING_NAME, s}});
    	
    	EcEclipseUiUtils.refreshActiveBrowser();

        // The global flag is written only while the shared counter is zero, and it is set to the
        // negation of the value read on entry. Any other counter value leaves the flag untouched.
        if (EcEclipseUiUtils.getFilterCounter() == 0) {
            BrowserFilterAction.setFilterActive(!isFilterInactive);
        }
    }

    @Override
    public String getBrowserSettingName() {
        return DECODED_STRINGS[4];
    }

    @Override
    public String getDefaultIcon() {
        return DECODED_STRINGS[0];
    }

    @Override
    public String getDefaultTooltip() {
        // Checked gives TOOLTIP_CHECKED, which is table slot 2; unchecked reads table slot 5
        // directly.
        return isChecked() ? TOOLTIP_CHECKED : DECODED_STRINGS[5];
    }

    private static final String[] DECODED_STRINGS;
    // decodes the strings from two length-prefixed blocks, each with its own key
    static {
		String encoded = "";
		int l = encoded.length();
		char cdecrypt = 0x1D;
		int idecrypt = -1;
		int count = 0;
		int k = 59;
		boolean secondPart = false;
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		// With the starting 0x1D, the first chunk is chars 0 to 28 and char 29 gives the next
		// length. The next chunk then starts at 30, and the same pattern repeats until the block
		// ends.
		while (l > 0) {
			idecrypt += 1;
			String tmp = encoded.substring(idecrypt, idecrypt + cdecrypt);
			char[] deterministicTmp = stringToChars( tmp );
			String decrypted = decodeString(k, deterministicTmp);
			// A seventh chunk would overrun the six-slot array and fail class initialization.
			decoded[count++] = decrypted;
			idecrypt += cdecrypt;
			if (idecrypt < l) {
				cdecrypt = encoded.charAt(idecrypt);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second block switches to key 51 and a start length of 0x17. Finishing it breaks
			// out of the loop.
			encoded = "";
			k = 51;
			l = encoded.length();
			cdecrypt = 0x17;
			idecrypt = -1;
			secondPart = true;
		}
//assign decrypted strings
		DECODED_STRINGS = decoded;
		BROWSER_GENERAL_SETTING_NAME = DECODED_STRINGS[2];
		TOOLTIP_CHECKED = DECODED_STRINGS[2];
		ICON = DECODED_STRINGS[1];
		TOOLTIP_UNCHECKED = DECODED_STRINGS[3];
	}

    /**
     * Only single-char chunks get the extra XOR with 0x6E; the returned array is then changed in
     * place by decodeString.
     */
    private static char[] stringToChars( String origString ) {
    	char[] result = origString.toCharArray();
		if( result.length == 1 )
			result[0] ^= 0x6E;
		return result;
	}
	
	// XORs each char with the key combined with a repeating seven-value pattern
	private static String decodeString( int index, char[] deterministicTmpChars ) {
		
		char[] tmpChars = deterministicTmpChars;
		char nx = 0, xt;
		
		for( int i=0; i<tmpChars.length; ++i ) {
			char innerByte = tmpChars[i];
			
			switch( i%7 )
			{
			case 0:
				nx = 0x68;
				break;
			case 1:
				nx = 0x10;
				break;
			case 2:
				nx = 0x21;
				break;
			case 3:
				nx = 0x20;
				break;
			case 4:
				nx = 0x56;
				break;
			case 5:
				nx = 0x44;
				break;
			default:
				nx = 0x6E;
			}
			// With key 59 at i = 0, 0x68 ^ 59 gives 0x53, the mask applied to the first char of
			// every chunk.
			xt = (char)(nx ^ index);
			innerByte ^= xt;
			
			tmpChars[i] = innerByte;
		}
		// The result is interned, so equal decoded values are one shared instance.
		return new String( tmpChars ).intern();
	}
}
