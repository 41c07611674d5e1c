/*
 * Lets the ContentProposalAdapter treat a StyledText console as its input field. Reading contents
 * returns only the trimmed text after the prompt on the last line, so proposals are filtered
 * against the typed command, not the whole transcript. The other methods map caret, selection and
 * insertion onto StyledText calls. Each method casts the Control to StyledText.
 */
package com.raltetor.svassist.completion;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class ControlContentAdapter implements IControlContentAdapter,
	IControlContentAdapter2 {

	public String getControlContents(Control control) {
		return getCommandText((StyledText)control);
	}
	private String getCommandText(StyledText control) {
		// StyledText.getText takes inclusive bounds. For example, last line start 50, prompt
		// length 2 and char count 58 read offsets 51 through 57, and the result is then trimmed.
		return control.getText(control.getOffsetAtLine(control.getLineAtOffset(control.getCharCount()))+TranscriptPage.getPrompt().length()-1,
				control.getCharCount()-1).trim();
	}

	public void setControlContents(Control control, String text, int cursorPosition) {
		((StyledText)control).setText(text);
		((StyledText)control).setSelection(cursorPosition, cursorPosition);
	}

	public void insertControlContents(Control control, String text, int cursorPosition) {

		Point selection = ((StyledText)control).getSelection();

		((StyledText)control).insert(text);
		// selection.x is the insertion point taken before the insert. The caret therefore lands
		// cursorPosition characters into the inserted text, and only when that position lies
		// inside it.
		if ( cursorPosition < text.length() ) {
			((StyledText)control).setSelection(selection.x + cursorPosition, selection.x + cursorPosition);
		}
	}

	public int getCursorPosition(Control control) {
		return ((StyledText)control).getCaretOffset();
	}

	public Rectangle getInsertionBounds(Control control) {
		StyledText text = (StyledText)control;
		Point caretOrigin = text.getCaret().getLocation();

		// The adapter places its popup from this caret rectangle. It is shifted by the client area
		// origin, moved 3 pixels down, 1 pixel wide and one line tall.
		return new Rectangle(
			caretOrigin.x + text.getClientArea().x,
			caretOrigin.y + text.getClientArea().y + 3,
			1, text.getLineHeight());
	}

	public void setCursorPosition(Control control, int position) {
		((StyledText)control).setSelection(new Point(position, position));
	}

	public Point getSelection(Control control) {
		return ((StyledText)control).getSelection();
	}

	public void setSelection(Control control, Point range) {
		((StyledText)control).setSelection(range);
	}

}
