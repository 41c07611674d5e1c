/*
 * RegionMatcher that takes the text between two marker strings in a line: findFirst uses one pair
 * of markers and findSecond another. The static initializer builds the markers with toXorChars and
 * decodeString. Both finders also read or replace the static cache in LinkMatch, and they may
 * update counters in EcEclipseUiUtils.
 */
package com.raltetor.svassist.console.match;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.jface.text.Region;

public class PairRegionMatcher implements RegionMatcher {

	private static final String labelMarker;
	private static final String separatorMarker;
	private static final String endMarker;
	private static final String startMarker;
	private static final String[] markers;
	
	// decodes the packed string table, first part with one key and the second part with another
	static{
		String[] table = new String[6];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = '\r';
		int index = -1;
		int key = 46;
		boolean lastPart = false;
		// The first chunk's length is the initial chunkLength. After each chunk, the char at the
		// new index gives the next chunk's length, and index++ skips past that char. When the
		// first packed string runs out, the loop restarts once on the second string with the other
		// key, and lastPart ends it after that pass.
		while (length > 0) {
			index++;
			table[count++] = decodeString(key, toXorChars(packed.substring(index, index + chunkLength)));
			if ((index += chunkLength) < length) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			packed = "";
			length = packed.length();
			chunkLength = '\r';
			index = -1;
			key = 95;
		}
		markers = table;
		endMarker = markers[1];
		startMarker = markers[2];
		separatorMarker = markers[2];
		labelMarker = markers[0];
	}
	
	
	@Override
	public LinkMatch findFirst(String line, int offset) {
		int start = line.indexOf(markers[4]);
		Region reg = null;
		int [] cache = LinkMatch.getSharedCache();
		
		int end = line.indexOf(markers[5]);
		// A region is built only when the start index is below the end index. It begins one
		// character past the start and stops before the end, so start 4 and end 10 give offset 5
		// and length 5. Otherwise the match holds a null region, and group and pairIndex are -1.
		if(start < end)
			reg = new Region(start+1,end - (start+1));
		LinkMatch match = new LinkMatch(reg, null,offset,-1,-1);
		
		if(com.raltetor.svassist.ui.EcEclipseUiUtils.getCheckValue()!=0)
		{
			LinkMatch.setSharedCache(new int [1]);
		}
		return match;
	}

	@Override
	public LinkMatch findSecond(String line, int offset) {
		Region reg = null;
		
		int [] cache = LinkMatch.getSharedCache();
		
		int start = line.indexOf(markers[3]);
		int end = line.indexOf(markers[2]);
		
		if(start < end)
			reg = new Region(start+1,end - (start+1));
		LinkMatch match = new LinkMatch(reg, null,offset,-1,-1);
		
		if(cache!=null)
		{
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounter()+1);
		}
		return match;
	}

	/**
	 * A single-character string is also XORed with a fixed mask before decoding; longer strings
	 * pass through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] ca = s.toCharArray();
		if (ca.length == 1) {
			ca[0] ^= 0x53;
		}
		return ca;
	}

	/**
	 * Each char is XORed with xor combined with one of seven values chosen by index modulo 7, and
	 * the result is interned so that equal strings share one instance.
	 */
	private static String decodeString(int xor, char[] ca) {
		int count = ca.length;
		for (int i = 0; i < count; i++) {
			char key = (char) (xor ^ (i % 7 == 0 ? 11 : (i % 7 == 1 ? 24
					: (i % 7 == 2 ? 62 : (i % 7 == 3 ? 18
							: (i % 7 == 4 ? 94 : (i % 7 == 5 ? 48 : 83)))))));
			ca[i] = (char) (ca[i] ^ key);
		}
		return new String(ca).intern();
	}
}
