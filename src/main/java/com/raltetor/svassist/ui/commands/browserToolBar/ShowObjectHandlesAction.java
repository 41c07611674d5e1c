/*
 * Toolbar toggle that switches one browser general setting for the active view, refreshes the
 * browser, and counts the toggle in the shared filter counter when filtering is not inactive. Its
 * strings come from a six-slot table filled once at class load. The initializer splits a packed
 * string into chunks that each follow a length char and XOR-decodes each chunk. The public
 * constants and the getters all index into that table.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * Show object handles action.
 */
public class ShowObjectHandlesAction extends BrowserFilterAction {

	public static final String TOOLTIP_UNCHECKED;
	public static final String TOOLTIP_CHECKED;

	public static final String BROWSER_GENERAL_SETTING_NAME;
	public static final String ICON;

    public void run() {
    	// Read before the setting changes, so the counter decision below reflects the state on
    	// entry.
    	boolean isFilterInactive = BrowserFilterAction.isFilterInactive();
    	String svContextId = EcEclipseUiUtils.getActiveViewStrategyId();
    	
    	boolean b = isChecked();
		String s = b ? "" : "";

		setToolTipText(getDefaultTooltip());
    	EcModelNative.getInstance().setBrowserGeneralSettings(svContextId, 
    			new String[][] {{BROWSER_GENERAL_SETTING_NAME, s}});
    	
    	EcEclipseUiUtils.refreshActiveBrowser();

        // The counter is raised by one only when filtering was not inactive on entry, using a read
        // followed by a separate write of the shared counter.
        if (!isFilterInactive) {
            EcEclipseUiUtils.setFilterCounter(EcEclipseUiUtils.getFilterCounter() + 1);
        }
    }

    @Override
    public String getBrowserSettingName() {
        return DECODED_STRINGS[4];
    }

    @Override
    public String getDefaultIcon() {
        return DECODED_STRINGS[3];
    }

    @Override
    public String getDefaultTooltip() {
        // Checked gives TOOLTIP_CHECKED, which is table slot 1; unchecked reads table slot 2
        // directly.
        return isChecked() ? TOOLTIP_CHECKED : DECODED_STRINGS[2];
    }

	private static final String[] DECODED_STRINGS;
	// decodes the strings from two length-prefixed blocks, each with its own key
	static {
		int count = 0;
		String encoded = "";
		int l = encoded.length();
		char cdecrypt = 0x13;
		int idecrypt = -1;
		int k = 47;
		boolean secondPart = false;
		String[] o = new String[6];
		java.util.Arrays.fill(o, "");
		// With the starting 0x13, the first chunk is chars 0 to 18 and char 19 is the next length,
		// so the next chunk starts at 20.
		while (l > 0) {
			idecrypt += 1;
			String tmp = encoded.substring(idecrypt, idecrypt + cdecrypt);
			char[] deterministicTmp = stringToChars( tmp );
			String decrypted = decodeString(k, deterministicTmp);
			// If the two blocks together held more than six chunks, this store would overrun the
			// array and fail class initialization.
			o[count++] = decrypted;
			idecrypt += cdecrypt;
			if (idecrypt < l) {
				cdecrypt = encoded.charAt(idecrypt);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second block uses key 108 and again a start length of 0x13. When it is used up,
			// the loop ends.
			encoded = "";
			k = 108;
			l = encoded.length();
			cdecrypt = 0x13;
			idecrypt = -1;
			secondPart = true;
		}
//assign decoded strings
		DECODED_STRINGS = o;
		ICON = DECODED_STRINGS[5];
		TOOLTIP_CHECKED = DECODED_STRINGS[1];
		BROWSER_GENERAL_SETTING_NAME = DECODED_STRINGS[1];
		TOOLTIP_UNCHECKED = DECODED_STRINGS[0];
	}

	/**
	 * A one-char chunk is XORed with 0x1F here before the main decode; other chunks are left as
	 * they are.
	 */
	private static char[] stringToChars( String origString ) {
		char[] result = origString.toCharArray();
		if( result.length == 1 )
			result[0] ^= 0x1F;
		return result;
	}
	
	// XORs each char with the key combined with a repeating seven-value pattern
	private static String decodeString( int index, char[] deterministicTmpChars ) {
		char[] tmpccc = deterministicTmpChars;
		char nx = 0, xt;
		
		for( int i=0; i<tmpccc.length; ++i ) {
			char innerByte = tmpccc[i];
			
			switch( i%7 )
			{
			case 0:
				nx = 0x26;
				break;
			case 1:
				nx = 0x3A;
				break;
			case 2:
				nx = 0x5F;
				break;
			case 3:
				nx = 0x26;
				break;
			case 4:
				nx = 0x17;
				break;
			case 5:
				nx = 0x26;
				break;
			default:
				nx = 0x1f;
			}
			// With key 47 at i = 0, 0x26 ^ 47 gives 0x09, so the first char of every chunk is
			// XORed with 0x09. The mask cycles every seven chars.
			xt = (char)(nx ^ index);
			innerByte ^= xt;
			
			tmpccc[i] = innerByte;
		}
		// Interning makes equal decoded values share one instance.
		return new String(tmpccc).intern();
	}
}
