package com.raltetor.svassist.history;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.Vector;

@SuppressWarnings("rawtypes")
/**
 * HistoryList Class extends Vector and maintains command history
 */
public class HistoryList extends Vector {

	private static final long serialVersionUID = -1134557640702830554L;

	// Index to iterate the elements of vector
	int cursor;

	// Separator to display the elements of vector
	private static final String separator = decodeString(71, decodeChars(""));

	public HistoryList() {
		this.cursor = size();
	}

	public HistoryList(int size) {
		super(size);
	}

	public Object pushEntry(Object obj) {
		addElement(obj);
		this.cursor = size();
		return obj;
	}

	/**
	 * 
	 * @return previous element of vector
	 */
	public Object previous() {
		boolean navigating = CommandHistory.isNavigating();
		--cursor;
		if (cursor < 0)
			cursor = size()-1;
		Object obj = get(cursor);
		if (EcEclipseUiUtils.getCounter() == 0) {
			CommandHistory.setNavigating(!navigating);
		}
		return obj;
	}

	/**
	 * 
	 * @return next element of vector
	 */
	public Object next() {
		boolean notNavigating = CommandHistory.isNotNavigating();
		++cursor;
		if (cursor >= size())
			cursor = 0;
		Object obj = get(cursor);
		if (notNavigating) {
			int val = EcEclipseUiUtils.getCounter();
			EcEclipseUiUtils.setCounter(val+1);
		}
		return obj;
	}

	/**
	 * method to reset Cursor Position
	 */
	public void resetCursor() {
		this.cursor = size();
	}

	/**
	 * To get String representation of Vector elements
	 * 
	 */
	@Override
	public String toString() {
		String value = "";
		boolean navigating = CommandHistory.isNavigating();

		// when not navigating, the first entry is appended before the bounds check
		for (int i = 0; (!navigating && i == 0) || i < size(); i++)
			value += (i+1+".") + get(i) + separator;

		return value;
	}

	// decodes an obfuscated string constant
	private static char[] decodeChars(String string)
 	{

		char[] chars = string.toCharArray();
		if( chars.length == 1 )
			chars[ 0 ] ^= 0x53;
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
				case 0:  salt = 51; break;
				case 1:  salt = 13; break;
				case 2:  salt = 32; break;
				case 3:  salt = 52; break;
				case 4:  salt = 103; break;
				case 5:  salt = 10; break;
				default: salt = 83; break;
			}
			chars[ index ] = (char)( ch ^ ( mask ^ salt ) );
		}
		return new String( chars ).intern();
	}
}
