/*
 * Turns console pattern matches into ConsoleLinkHyperlink objects for a MatchingConsole. The regex
 * and line qualifier come from a static string table decoded once at class load. Matched text
 * equal to the table's first entry gets a link that opens the preferences page. Other text is
 * looked up in the console's pair map, and a hit is linked to the file and line the pair holds.
 */
package com.raltetor.svassist.console.links;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.Pair;
import com.raltetor.svassist.console.match.MatchingConsole;

import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class PatternLinkListener implements IPatternMatchListener {
	private MatchingConsole console;
	private Pattern pattern = null;
    /**
     * Filled by the static block below and indexed by pattern_dex and line_qualifier_dex.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0010';
        int pos = -1;
        while (length > 0) {
            pos++;
            decoded[index++] = decode(34, toXorChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
    }
	
	public PatternLinkListener(MatchingConsole console) {
		this.console = console;
		// Compiled once per listener; getPattern returns its source for the console to match.
		pattern = Pattern.compile(strings[pattern_dex]);
	}

	public int getCompilerFlags() {	return 0;}	
	public String getLineQualifier() {return strings[line_qualifier_dex];}	
	public String getPattern() {return pattern.pattern();}
	public void connect(TextConsole console) {}
	public void disconnect() {}
	
	@Override
	public void matchFound(PatternMatchEvent event) {
		try {
			createLinks(event.getOffset(), event.getLength());
		} catch (BadLocationException e) {
			EcLog.exception(e);
		}	
	}
	
	/**
	 * The text is read from the console document at the match offset and length, so an
	 * out-of-range region throws BadLocationException to matchFound.
	 */
	public void createLinks(int start, int length) throws BadLocationException {
        String userPref = SvAssistConsole.getUserPref();       	
        String string = console.getDocument().get(start, length);
        if (string == null)
            return;
        // When userPref is null, the method does not return here, so the same text can also get a
        // file link if getPair finds one.
        if (string.equals(strings[0])) {
            console.addHyperlink(new ConsoleLinkHyperlink(), start, length);          
            if(userPref!=null)
                return;        
        }
		// A null pair leaves the match without a file link. Otherwise the first value is the file
		// and the second is the line text.
		Pair<String, String> pair = console.getPair(string);
		if (pair != null)
			console.addHyperlink(new ConsoleLinkHyperlink(pair.getFirst(), pair.getSecond()), start, length);
	}
	  
    private static final int pattern_dex = 2;
    private static final int line_qualifier_dex = 1;

    /**
     * One-character chunks get an extra XOR before decode.
     */
    private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 0x4c;
      }
      return chars;
    }

    /**
     * Each character is XORed with the key and a mask chosen by position modulo 7, and the result
     * is interned.
     */
    private static String decode(int key, char[] chars) {
      for (int j = 0, n = chars.length; j < n; j++) {
        chars[j] ^= key ^ (j % 7 == 0 ? 60 : j % 7 == 1 ? 43
            : j % 7 == 2 ? 59 : j % 7 == 3 ? 109 : j % 7 == 4 ? 3 : j % 7 == 5 ? 88 : 76);
      }
      return new String(chars).intern();
    }
}
