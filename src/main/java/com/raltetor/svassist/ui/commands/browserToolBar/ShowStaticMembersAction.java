/*
 * Toolbar toggle that switches one browser general setting for the active view and then refreshes
 * the browser. A static initializer fills a six-slot table once at class load. It cuts a packed
 * string into chunks that each carry their length in the char before them and XOR-decodes each
 * chunk. The public constants and all three getters return slots of that table, and run sends the
 * setting that BROWSER_GENERAL_SETTING_NAME names.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * Show static members of each class action.
 * 
 */
public class ShowStaticMembersAction extends BrowserFilterAction {

	public static final String TOOLTIP_UNCHECKED;
	public static final String TOOLTIP_CHECKED;

	public static final String BROWSER_GENERAL_SETTING_NAME;
	public static final String ICON;

	@Override
    public void run() {
    	String svContextId = EcEclipseUiUtils.getActiveViewStrategyId();
    	
    	boolean b = isChecked();
		String s = b ? "" : "";

		setToolTipText(getDefaultTooltip());
    	EcModelNative.getInstance().setBrowserGeneralSettings(svContextId, 
    			new String[][] {{BROWSER_GENERAL_SETTING_NAME, s}});
    	
    	EcEclipseUiUtils.refreshActiveBrowser();
    }

    @Override
	public String getBrowserSettingName() {
        return BROWSER_GENERAL_SETTING_NAME;
    }

    @Override
	public String getDefaultIcon() {
        return DECODED_STRINGS[2];
    }

    @Override
	public String getDefaultTooltip() {
        // Both tooltips are read straight from the table: slot 1 when checked, slot 3 when
        // unchecked.
        return isChecked() ? DECODED_STRINGS[1] : DECODED_STRINGS[3];
    }

	private static final String[] DECODED_STRINGS;
	// decodes the strings from two length-prefixed blocks, each with its own key
	static {
		int count = 0;
		String encoded = "";
		int l = encoded.length();
		char cdecrypt = 0x1E;
		int idecrypt = -1;
		int k = 30;
		boolean secondPart = false;
		String[] o = new String[6];
		java.util.Arrays.fill(o, "");
		// With the starting 0x1E, the first chunk spans chars 0 to 29, char 30 holds the next
		// length, and the next chunk starts at 31.
		while (l > 0) {
			idecrypt += 1;
			String tmp = encoded.substring(idecrypt, idecrypt + cdecrypt);
			char[] deterministicTmp = stringToChars(tmp);
			String decrypted = decodeString(k, deterministicTmp);
			// Six slots only; a seventh chunk would throw during class initialization.
			o[count++] = decrypted;
			idecrypt += cdecrypt;
			if (idecrypt < l) {
				cdecrypt = encoded.charAt(idecrypt);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second block uses key 123 and a start length of 0x13, and finishing it ends the
			// loop.
			encoded = "";
			k = 123;
			l = encoded.length();
			cdecrypt = 0x13;
			idecrypt = -1;
			secondPart = true;
		}
//assign decoded strings having symbolic names
		DECODED_STRINGS = o;
		BROWSER_GENERAL_SETTING_NAME = DECODED_STRINGS[4];
		ICON = DECODED_STRINGS[0];
		TOOLTIP_CHECKED = DECODED_STRINGS[4];
		TOOLTIP_UNCHECKED = DECODED_STRINGS[5];
	}

	/**
	 * The extra XOR with 0x46 applies only when a chunk is exactly one char long.
	 */
	private static char[] stringToChars( String origString ) {
		char[] result = origString.toCharArray();
		if( result.length == 1 )
			result[0] ^= 0x46;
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
				nx = 0x6d;
				break;
			case 1:
				nx = 0x25;
				break;
			case 2:
				nx = 0x12;
				break;
			case 3:
				nx = 0x74;
				break;
			case 4:
				nx = 0x53;
				break;
			case 5:
				nx = 0x74;
				break;
			default:
				nx = 0x46;
			}
			// With key 30 at i = 0, 0x6d ^ 30 gives 0x73, the mask applied to the first char of
			// each chunk.
			xt = (char)(nx ^ index);
			innerByte ^= xt;
			
			tmpChars[i] = innerByte;
		}
		// Equal decoded values are interned to one shared instance.
		return new String( tmpChars ).intern();
	}
}
