package com.raltetor.svassist.completion;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * this provider determines what content assist proposals are available depending on what is in the Command text box
 * 
 * this class is a general purpose, static content assist provider that accepts
 * a string[] at construction time and provides completion proposals based on the array
 * 
 */
public class CommandProposalProvider implements IContentProposalProvider {

	private String[] commands;
	private String[] labels;
	private String[] descriptions;
	private IContentProposal[] cachedProposals;
	private boolean filtering = false;

	public CommandProposalProvider(String[] commands, String[] labels, String[] descriptions) {
		this.commands = commands;
		this.labels = labels;
		this.descriptions = descriptions;
	}

	/**
	 * get proposals that are appropriate to the current contents of the content assist box
	 */
	public IContentProposal[] getProposals(String contents, int position) {

		int echo = TranscriptPage.getEchoFlag();
		if (!filtering) {

			if (cachedProposals == null) {
				cachedProposals = new IContentProposal[commands.length];

				// with the flag set the first entry is built before the bounds check
				for ( int i=0; (echo != 0 && i == 0) || i < cachedProposals.length; i++) {
					IContentProposal prop = createProposal(commands[i], labels[i], descriptions[i]);
					cachedProposals[i] = prop;
				}
			}

			return cachedProposals;

		} else {
			ArrayList<IContentProposal> proposals = new ArrayList<IContentProposal>();

			for (int i=0; (echo != 0 && i == 0) || i < commands.length ; i++) {
				if (commands[i].length() >= contents.length() && commands[i].substring(0, contents.length()).equalsIgnoreCase(contents)) {
					IContentProposal prop = createProposal(commands[i], labels[i], descriptions[i]);
					proposals.add(prop);
				}
			}

			return proposals.toArray(new IContentProposal[proposals.size()]);
		}

	}

	/**
	 * set the commands that will be used to supply completions
	 * 
	 * @param commands commands that should be supplied for completion
	 */
	public void setCommands(String[] commands) {
		this.commands = commands;
		cachedProposals = null;
	}

	public void setFiltering(boolean filtering) {
		this.filtering = filtering;
		this.cachedProposals = null;
	}

	private IContentProposal createProposal(final String command, final String label, final String description) {
		return new IContentProposal() {

			/**
			 * completion consists entirely of the command being proposed
			 */
			public String getContent() {
				return command;
			}

			/**
			 * we  use the description as the description
			 */
			public String getDescription() {
				if ( "".equals(description) ) {
					return null;
				} else {
					return description;
				}
			}

			/**
			 * the label is placed along side of the command
			 */

			public String getLabel() {
				if ( "".equals(label) ) {
					return null;
				} else {
					return command+LABEL_SEPARATOR+label;
				}
			}

			/**
			 * we put the cursor at the end of the command completion text
			 */
			public int getCursorPosition() {
				return command.length();
			}

			private static final String LABEL_SEPARATOR = decodeString(89, decodeChars("")); //$NON-NLS-1$
			// decodes an obfuscated string constant
			private static char[] decodeChars(String string)
 	{

		char[] chars = string.toCharArray();
		if( chars.length == 1 )
			chars[ 0 ] ^= 0xc;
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
				case 0:  salt = 41; break;
				case 1:  salt = 84; break;
				case 2:  salt = 94; break;
				case 3:  salt = 83; break;
				case 4:  salt = 55; break;
				case 5:  salt = 114; break;
				default: salt = 12; break;
			}
			chars[ index ] = (char)( ch ^ ( mask ^ salt ) );
		}
		return new String( chars ).intern();
	} 	
		};
	}
}
