/*
 * Toolbar toggle that switches one browser general setting for the active view and then refreshes
 * the browser. When the class loads, a static initializer fills a six-slot string table: it splits
 * a packed string into chunks, each preceded by its length, and XOR-decodes each chunk. All four
 * public constants and every getter read from that table. run pushes a value chosen from the
 * checked state to the native model.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

/**
 * Show methods contained in each class action.
 * 
 */
public class ShowMethodsAction extends BrowserFilterAction {

	public static final String TOOLTIP_UNCHECKED;
	public static final String TOOLTIP_CHECKED;

	public static final String BROWSER_GENERAL_SETTING_NAME;
	public static final String ICON;

    /**
     * Called when the toggle changes. The tooltip is reset from the new checked state, then one
     * name/value pair keyed by table slot 2 is sent for the active view. The browser is refreshed
     * only after that, so it redraws with the updated setting.
     */
    public void run() {
    	String svContextId = EcEclipseUiUtils.getActiveViewStrategyId();
    	
    	boolean b = isChecked();
		String s = b ? "" : "";

		setToolTipText(getDefaultTooltip());
    	EcModelNative.getInstance().setBrowserGeneralSettings(svContextId, 
    			new String[][] {{DECODED_STRINGS[2], s}});
    	
    	EcEclipseUiUtils.refreshActiveBrowser();
    }

    @Override
    public String getBrowserSettingName() {
        return BROWSER_GENERAL_SETTING_NAME;
    }

    @Override
    public String getDefaultIcon() {
        return DECODED_STRINGS[4];
    }

    @Override
    public String getDefaultTooltip() {
        // Checked gives TOOLTIP_CHECKED, which is table slot 3; unchecked reads table slot 0
        // directly.
        return isChecked() ? TOOLTIP_CHECKED : DECODED_STRINGS[0];
    }

	/**
	 * Every public constant is assigned from this table in the static block below, so none of them
	 * can be read before the block has run.
	 */
	private static final String[] DECODED_STRINGS;
	// decodes the strings from two length-prefixed blocks, each with its own key
	static {
		int count = 0;
		String encoded = "";
		int l = encoded.length();
		char cdecrypt = 0xC;
		int idecrypt = -1;
		int k = 17;
		boolean secondPart = false;
		String[] sa = new String[6];
		// Pre-filling means any slot the decoder never reaches holds an empty string instead of
		// null.
		java.util.Arrays.fill(sa, "");
		// Each chunk has cdecrypt chars and is followed by one char giving the next chunk's
		// length. With the starting 0xC, the first chunk is chars 0 to 11 and char 12 is the next
		// length; the increment at the top of the loop makes the next chunk start at 13.
		while (l > 0) {
			idecrypt += 1;
			String tmp = encoded.substring(idecrypt, idecrypt + cdecrypt);
			char[] deterministicTmp = stringToChars( tmp );
			String decrypted = decodeString(k, deterministicTmp);
			// More than six chunks across both blocks would overrun the array and fail class
			// initialization.
			sa[count++] = decrypted;
			idecrypt += cdecrypt;
			if (idecrypt < l) {
				cdecrypt = encoded.charAt(idecrypt);
				continue;
			}
			// When the first block runs out, the second block is loaded with key 56 and start
			// length 0x17. When the second block runs out, the loop ends.
			if (secondPart) {
				break;
			}
			encoded = "";
			k = 56;
			l = encoded.length();
			cdecrypt = 0x17;
			idecrypt = -1;
			secondPart = true;
		}
//assign decoded strings having symbolic names
		DECODED_STRINGS = sa;
		ICON = DECODED_STRINGS[5];
		BROWSER_GENERAL_SETTING_NAME = DECODED_STRINGS[3];
		TOOLTIP_UNCHECKED = DECODED_STRINGS[1];
		TOOLTIP_CHECKED = DECODED_STRINGS[3];
	}

	/**
	 * A one-char chunk gets an extra XOR with 0x55 before decodeString. Longer chunks pass through
	 * as they are, and decodeString then changes that array in place.
	 */
	private static char[] stringToChars( String origString ) {
		char[] result = origString.toCharArray();
		if( result.length == 1 )
			result[0] ^= 0x55;
		return result;
	}
	
	// XORs each char with the key combined with a repeating seven-value pattern
	private static String decodeString( int index, char[] deterministicTmpChars ) {
		
		char[] tmpChars = deterministicTmpChars;
		char nx_char = 0, xt_char;
		
		for( int i=0; i<tmpChars.length; ++i ) {
			char innerByte = tmpChars[i];
			
			switch( i%7 )
			{
			case 0:
				nx_char = 0x12;
				break;
			case 1:
				nx_char = 0x01;
				break;
			case 2:
				nx_char = 0x54;
				break;
			case 3:
				nx_char = 0x54;
				break;
			case 4:
				nx_char = 0x11;
				break;
			case 5:
				nx_char = 0x20;
				break;
			default:
				nx_char = 0x55;
			}
			// With key 17 at i = 0, 0x12 ^ 17 gives 0x03, so the first char of every chunk is
			// XORed with 0x03.
			xt_char = (char)(nx_char ^ index);
			innerByte ^= xt_char;
			
			tmpChars[i] = innerByte;
		}
		// Interning returns the canonical instance, so equal decoded values share one object.
		return new String( tmpChars ).intern();
	}
}
