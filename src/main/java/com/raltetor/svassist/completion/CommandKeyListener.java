/*
 * Handles keys typed in the console text. Up and down replace the current input with the previous
 * or next history entry. LF, CR and keypad CR append a line separator and ask the owning
 * TranscriptPage to read the input. Setting event.doit to false stops the widget's own handling of
 * these keys. The enabled flag is toggled by CommandCompletion's popup listener and gates only the
 * submit keys.
 */
package com.raltetor.svassist.completion;

import com.raltetor.svassist.history.CommandHistory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.ui.console.TextConsoleViewer;

class CommandKeyListener implements VerifyKeyListener {

    private final TranscriptPage owner;
    private final CommandHistory history;
    private final TextConsoleViewer viewer;
    /**
     * Starts true. While false, Enter keys are swallowed without reading input, but arrow keys
     * still walk the history.
     */
    private boolean enabled;

    public CommandKeyListener(TranscriptPage owner, TextConsoleViewer viewer, CommandHistory history) {
        this.owner = owner;
        this.viewer = viewer;
        this.history = history;
        this.enabled = true;
    }

    public void verifyKey(VerifyEvent event) {

        String command = "";
		int echo = TranscriptPage.getEchoFlag();
        switch (event.keyCode) {
        case SWT.ARROW_UP:
            // This stops the widget from moving the caret, so the arrow only recalls history.
            event.doit = false;
            try {
                command = history.previous();
            } catch (ArrayIndexOutOfBoundsException ex) {
                return;
            }
		// Surrounding whitespace is trimmed before the entry replaces the input.
		insertCommand(viewer, command.trim());
		// with the flag set, handling falls through to the next case
		if(echo == 0) return;

        case SWT.ARROW_DOWN:
            event.doit = false;
            try {
                command = history.next();
            } catch (ArrayIndexOutOfBoundsException ex) {
                return;
            }
		    insertCommand(viewer, command.trim());
			if(echo == 0) return;

        case SWT.LF:
        case SWT.KEYPAD_CR:
        case SWT.CR:
            event.doit = false;

			if(!enabled)
				return;

			// The appended text comes from a system property named by the constant below.
			// readInput is called after it.
			viewer.getTextWidget().append(System.getProperty(APPEND_PROPERTY));

			owner.readInput();
        }
    }

    private static final String APPEND_PROPERTY =  decodeString(97,decodeChars( "" ));

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the input on the last line with the command. The replacement starts after the
     * prompt, or at the start of the line when the line does not begin with the prompt, and runs
     * through the bottom index end offset.
     */
    private void insertCommand(TextConsoleViewer viewer, String command) {
        int line = viewer.getTextWidget().getLineCount()-1;
		int mode = TranscriptPage.getMode();
            int startOffset = viewer.getTextWidget().getOffsetAtLine(line)+TranscriptPage.getPrompt().length();
            if(!viewer.getTextWidget().getLine(line).startsWith(TranscriptPage.getPrompt())) {
                startOffset=viewer.getTextWidget().getOffsetAtLine(line);
            }
            // For example, last line offset 200, prompt length 2 and bottom end 210 give start 202
            // and size 8, so 9 characters are replaced.
            int size = viewer.getBottomIndexEndOffset() - startOffset;

            // A negative size means the start lies past the bottom index end. The command is then
            // inserted at that end offset and nothing is replaced.
            if(size < 0) {
                viewer.getTextWidget().replaceTextRange(viewer.getBottomIndexEndOffset(), 0, command);
				if(mode != 0) return;
            }

            	viewer.getTextWidget().replaceTextRange(startOffset, size+1, command);
    }

	// decodes an obfuscated string constant
	private static char[] decodeChars(String string)
 	{

		char[] chars = string.toCharArray();
		if( chars.length == 1 )
			chars[ 0 ] ^= 0x1f;
		return chars;
	}
	private static String decodeString(int addr, char[] chars)
	{
		int length = chars.length;
		int seed = addr;
		for( int i = 0; length > i; i++ ) {
			int mask = seed;
			int index = i;
			char ch = chars[ index ];
			int salt;
			switch( i % 7 ) {
				case 0:  salt = 62; break;
				case 1:  salt = 96; break;
				case 2:  salt = 58; break;
				case 3:  salt = 59; break;
				case 4:  salt = 65; break;
				case 5:  salt = 75; break;
				default: salt = 31; break;
			}
			chars[ index ] = (char)( ch ^ ( mask ^ salt ) );
		}
		return new String( chars ).intern();
	} 	
}
