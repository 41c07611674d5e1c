/*
 * Turns console text that matches a file-and-line regex into hyperlinks that open the referenced
 * file. The constructor compiles two regexes from a static string table. The first is the
 * file/line pattern, which getPattern hands to the console. The second is a message pattern built
 * from the log's comment sign, the message tags and a suffix. When a link is clicked, it rereads
 * its own text and takes the message pattern's last group. It then matches that group against the
 * file/line pattern to get the file and line.
 */
package com.raltetor.svassist.console.links;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class MessageTagPatternListener implements IPatternMatchListener {
	
	private TextConsole console;
	private Pattern fileLinePattern = null;  
	private Pattern messagePattern = null;
	/**
	 * Filled once by the static block below; the *_dex constants index into it.
	 */
	private static final String[] strings;

	// Decodes the string table, which is stored in two encoded blocks
	static {
		// Each encoded block is read as chunks, where the character after a chunk gives the length
		// of the next one. Each chunk is decoded with its block's key and stored at the next free
		// index, continuing across both blocks.
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '%';
		// pos starts at -1, so the first increment lands on the first chunk. Later increments skip
		// the length character read at the end of the previous pass.
		int pos = -1;
		while (length > 0) {
			pos++;
			decoded[index++] = decode(125, toXorChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		encoded = "";
		length = encoded.length();
		chunkLength = '\u0014';
		pos = -1;
		while (length > 0) {
			pos++;
			decoded[index++] = decode(9, toXorChars(encoded.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		strings = decoded;
	}
	
	public MessageTagPatternListener(TextConsole console) {

		this.console = console;
       
       String userPref = SvAssistConsole.getUserPref();
       fileLinePattern = Pattern.compile(strings[file_line_pattern_dex]);         
	   StringBuilder strBld = new StringBuilder();
	   String commentSign = EcLog.getMessageCommentSign();
	   // The regex is the comment sign, a fixed part, every tag concatenated with no separator,
	   // and a suffix, in that order.
	   strBld.append(commentSign).append(strings[message_pattern_dex]);
	   String[] tags = EcLog.getMessageTags();
       int tagLen = tags.length;
       int start = 0;
       // A null preference increments the shared counter in EcEclipseUiUtils.
       // SvAssistConsole.createPage resets the preference only while that counter is zero.
       boolean flag = userPref==null;
       if(flag)
       { 
        int counter = EcEclipseUiUtils.getCounter();
        counter++;
        EcEclipseUiUtils.setCounter(counter);
        // without a user preference the first tag is appended before any bounds check
        strBld.append(tags[0]).append("");
        start = 1;
       }
	   // start is 1 when the first tag was already appended, so each tag appears exactly once.
	   for (int i = start; i < tagLen; i++) { 
            strBld.append(tags[i]).append("");	       
	   }
	   strBld.append(strings[pattern_suffix_dex]);	   	  
	   messagePattern = Pattern.compile(strBld.toString());
	}	

	/**
	 * Zero adds no regex flags to the console's matching.
	 */
	public int getCompilerFlags() {
		return 0;
	}
	
	/**
	 * Joins four table entries in the index order 3, 6, 1, 5; the console uses the result as a
	 * line qualifier.
	 */
	public String getLineQualifier() {
		return strings[line_qualifier_dex] + "" + strings[qualifier_part2_dex] + "" + strings[qualifier_part3_dex] + "" + strings[qualifier_part4_dex];
	}
	
	public String getPattern() {return fileLinePattern.pattern();}
	/**
	 * The console is supplied through the constructor instead, so both lifecycle calls do nothing.
	 */
	public void connect(TextConsole console) {}
	public void disconnect() {}
	
	@Override
	public void matchFound(PatternMatchEvent event) {
		try {
			// A failure to place the link is logged and the match is skipped without stopping the
			// console.
			addLink(event.getOffset(), event.getLength());
		} catch (BadLocationException e) {
			EcLog.exception(e);
		}
	}
	
	private void addLink(int offset, int length) throws BadLocationException {
		console.addHyperlink(new IHyperlink() {					
			@Override
			public void linkExited() {}					
			@Override
			public void linkEntered() {}					
            @Override
			public void linkActivated() {				
				// The region is looked up on each click, so the link reads the document's current
				// text. If the read fails, str stays null and the click does nothing.
				IRegion region = console.getRegion(this);		    						    
				String str = null;
				try {
					str = console.getDocument().get(region.getOffset(), region.getLength());
				} catch (BadLocationException e) {
					EcLog.exception(e);
				}								
				if(str!=null) {
					Matcher matcher = messagePattern.matcher(str);
					if (matcher.matches()) {
						// groupCount() is the highest group number, so this takes the last
						// capturing group of the message pattern.
						str = matcher.group(matcher.groupCount());		 				
						matcher.reset();
						Matcher m2 = fileLinePattern.matcher(str);
						if(m2.matches()) {
							// Group 1 holds the file and group 3 the line. A line of "12" is
							// passed on as 11.
							EcEclipseUiUtils.crossReftoFile(m2.group(file_group), Integer.parseInt(m2.group(line_num_group))-1);           
						}
					}
				}					
			}					
		}, offset, length);		
	}
	   	
    private static final int message_pattern_dex = 2;
    private static final int line_qualifier_dex = 3;
    private static final int qualifier_part2_dex = 6;
    private static final int qualifier_part3_dex = 1;
    private static final int qualifier_part4_dex = 5;
    private static final int pattern_suffix_dex = 4;
    private static final int file_group = 1;
    private static final int line_num_group = 3;
    private static final int file_line_pattern_dex = 0;   

    /**
     * Chunks of one character get an extra XOR before decoding.
     */
    private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 0x11;
      }
      return chars;
    }

    /**
     * Each character is XORed with the key combined with a mask that cycles by position modulo 7.
     * Equal results share one interned instance.
     */
    private static String decode(int key, char[] chars) {
      for (int j = 0, n = chars.length; j < n; j++) {
        chars[j] ^= key ^ (j % 7 == 0 ? 102 : j % 7 == 1 ? 116
            : j % 7 == 2 ? 124 : j % 7 == 3 ? 38 : j % 7 == 4 ? 24 : j % 7 == 5 ? 125 : 17);
      }
      return new String(chars).intern();
    }
}
