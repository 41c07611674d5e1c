/*
 * Attaches JFace content assist to the console's StyledText. install collects completion words
 * from the styler (function names followed by type names) and builds parallel label and
 * description arrays. It passes them to a filtering CommandProposalProvider and hooks a
 * ContentProposalAdapter that opens on a parsed key stroke. The adapter inserts nothing itself;
 * one listener rewrites the input after the prompt, and a second turns off the given
 * CommandKeyListener while the popup is open, so Enter in the popup does not submit the line.
 */
package com.raltetor.svassist.completion;

import com.raltetor.svassist.common.util.EcLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.console.TextConsoleViewer;

public class CommandCompletion {

	private StyledText textWidget;
	private TextConsoleViewer viewer;


	public CommandCompletion(StyledText text, TextConsoleViewer viewer) {
		this.textWidget = text;
		this.viewer = viewer;
	}

	public void install(HighlightLineStyler styler, final CommandKeyListener commandTextKeyAdapter) {

		// The type names are appended to this same list, so function names fill the first
		// positions and type names follow.
		List<String> commands = styler.getFunctionNames();

		int mode = TranscriptPage.getMode();

		// Captured before the type names are added, this count marks where function names end. For
		// example, 3 function names and 2 type names give 5 commands, with labels of blank, blank,
		// blank, prefix 0, prefix 1.
		int cmdCount = commands.size();

		commands.addAll(styler.getTypeNames());

		List<String> labels = new ArrayList<String>(commands.size());
		List<String> descriptions = new ArrayList<String>(commands.size());

		// with mode 0 the first blank entry is added before the bounds check
		for (int i = 0; (mode == 0 && i == 0) || i < cmdCount; i++) {
			labels.add(i, "");
			descriptions.add(i, "");
		}

		// Prefixes and endings go in after the blank entries. The provider reads all three arrays
		// at the same index, so they must match the type names one for one.
		labels.addAll(cmdCount, styler.getPrefixes());
		descriptions.addAll(cmdCount, styler.getEndings());

		String[] cmds = new String[commands.size()];
		String[] lbls = new String[commands.size()];
		String[] desc = new String[commands.size()];

		commands.toArray(cmds);
		labels.toArray(lbls);
		descriptions.toArray(desc);

		try {
			final CommandProposalProvider prop = new CommandProposalProvider(cmds, lbls, desc);
			prop.setFiltering(true);

			
			// KeyStroke.getInstance parses the key text and throws ParseException if it cannot. In
			// that case no adapter is installed.
			KeyStroke activationKey = KeyStroke.getInstance(ACTIVATION_KEY);

			ContentProposalAdapter contentProposalAdapter =
				new ContentProposalAdapter(textWidget,
						new ControlContentAdapter(),
						prop, activationKey, null);

			// With PROPOSAL_IGNORE the adapter leaves the widget unchanged on acceptance. The
			// listener below does the replacement.
			contentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
			
			contentProposalAdapter.addContentProposalListener(new IContentProposalListener() {

				public void proposalAccepted(IContentProposal proposal) {
					
					int line = viewer.getTextWidget().getLineAtOffset(viewer.getTextWidget().getCaretOffset());
					// Starting after the prompt keeps the prompt text intact.
					int startOffset = viewer.getTextWidget().getOffsetAtLine(line)+TranscriptPage.getPrompt().length();
					int size = viewer.getBottomIndexEndOffset() - startOffset;
					try {
					// The replaced range runs from just after the prompt through the bottom index
					// end offset. For example, line start 100, prompt length 2 and bottom end 110
					// give start 102 and size 8, so 9 characters are replaced.
					viewer.getTextWidget().replaceTextRange(startOffset, size+1, proposal.getContent());
					} catch (IllegalArgumentException e) {
						// an out-of-range replacement is ignored
					}
				}
			});

			contentProposalAdapter.addContentProposalListener(new IContentProposalListener2() {

				public void proposalPopupClosed(ContentProposalAdapter adapter) {
					commandTextKeyAdapter.setEnabled(true);
				}

				public void proposalPopupOpened(ContentProposalAdapter adapter) {
					commandTextKeyAdapter.setEnabled(false);
				}

			});
		} catch (ParseException e) {
			// A failed parse is only logged, and the console then has no content assist.
			EcLog.exception(e);
		}
	}



	private static final String ACTIVATION_KEY = decodeString(69, decodeChars("")); //$NON-NLS-1$
	// decodes an obfuscated string constant
	private static char[] decodeChars(String string)
 	{

		char[] chars = string.toCharArray();
		if( chars.length == 1 )
			chars[ 0 ] ^= 0x5b;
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
				case 0:  salt = 33; break;
				case 1:  salt = 94; break;
				case 2:  salt = 39; break;
				case 3:  salt = 69; break;
				case 4:  salt = 117; break;
				case 5:  salt = 115; break;
				default: salt = 91; break;
			}
			chars[ index ] = (char)( ch ^ ( mask ^ salt ) );
		}
		return new String( chars ).intern();
	}
}
