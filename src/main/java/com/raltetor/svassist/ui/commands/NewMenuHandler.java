/*
 * Forwards the command to Eclipse's internal QuickMenuHandler, re-issuing it with the same
 * command, trigger and application context but with one fixed parameter whose name and value come
 * from the menuEntries table. The listener methods do nothing, and the handler always reports
 * itself enabled and handled, so every invocation reaches execute. The static initializer fills
 * menuEntries from length-prefixed parts when the class is loaded.
 */
package com.raltetor.svassist.ui.commands;

import java.util.HashMap;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.internal.handlers.QuickMenuHandler;

/**
 * Opens a quick menu through {@link QuickMenuHandler}.
 *
 */
public class NewMenuHandler implements IHandler
{
 /* (non-Javadoc)
 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
 */
public void addHandlerListener(IHandlerListener a_handlerListener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent a_event) throws ExecutionException {
		// A fresh QuickMenuHandler is made on each call; the incoming event's parameters are
		// dropped and replaced by the single entry menuEntries[0] mapped to menuEntries[1].
		QuickMenuHandler quickMenuHandler = new QuickMenuHandler();
		HashMap parameters = new HashMap();
		parameters.put(menuEntries[0], menuEntries[1]);

		ExecutionEvent event = new ExecutionEvent(a_event.getCommand(), parameters, a_event.getTrigger(), a_event.getApplicationContext());
		// The delegate's return value goes straight back to the caller.
		return quickMenuHandler.execute(event);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	public boolean isEnabled() {

		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isHandled()
	 */
	public boolean isHandled()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void removeHandlerListener(IHandlerListener a_handlerListener) {

	}

	static
	{
		// Two slots: the parameter name at index 0 and its value at index 1.
		String[] basStr = new String[2];
		java.util.Arrays.fill(basStr, "");
		int ibasStr = 0;
		String packed = "";
		int packedLength = "".length();
		// The first part's length is this char's code, 35; each later length is read from packed.
		char partLength = '#';
		int pos = -1;

		// each part is prefixed by its length
		while (packedLength > 0) {
			pos++;
			basStr[ ibasStr++ ] = decodeString(52, prepareChars(packed.substring(pos, pos + partLength)));
			// Stops once pos reaches the end; otherwise the char at pos gives the next part's
			// length and is skipped by the next pos++.
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}

		menuEntries	 = basStr;
	}

	private static char[] prepareChars(String in)
	{
		char[] chars = in.toCharArray();

		if (chars.length == 1) {
			// Single-character parts get an extra XOR with 0x62 before decodeString.
			chars[0] ^= 0x62;
		}

		return chars;
	}

	private static String decodeString(int key, char[] in)
	{
		// The mask repeats every 7 positions and each char is XORed with key ^ mask; for i = 9, 9
		// % 7 = 2 gives mask 72, and with key 52 the char is XORed with 124.
		for (int i = 0; i < in.length; i++) {
			int mask;

			switch (i % 7) {

			case 0: mask = 85; break;
			case 1: mask = 10; break;
			case 2: mask = 72; break;
			case 3: mask = 77; break;
			case 4: mask = 32; break;
			case 5: mask = 113; break;
			default: mask = 98; break;
			}

			in[ i ] = (char) (in[ i ] ^ (key ^ mask));
		}

		// Interning makes equal decoded strings share one instance.
		return new String(in).intern();
	}

	private static final String [] menuEntries;

}
