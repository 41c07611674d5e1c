/*
 * A static initializer fills a four-entry string table by walking length-prefixed chunks of two
 * data blocks, and decodes each chunk with that block's key and a seven-step XOR mask cycle.
 * getPathArgs and getDefaultValue read entries from that table, while the other accessors return
 * null or do nothing.
 */
package com.raltetor.svassist.fileimport;

public class TclEnvironment {
	private static final String[] decodedStrings;

	static {
		String[] strings = new String[4];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int key = 31;
		boolean secondBlock = false;
		int index = -1;

		// entries are length-prefixed chunks stored in two blocks, each decoded with its own key
		while (dataLength > 0) {
			index++;
			// Each chunk is masked, decoded and stored in order, with count rising by one per
			// chunk, so at most four chunks fit the table.
			strings[count++] = decode(key, toMaskedChars(data.substring(index, index + chunkLength)));
			index += chunkLength;
			if (index < dataLength) {
				// The character after a chunk gives the next chunk's length, and the next pass's
				// increment steps past that character.
				chunkLength = data.charAt(index);
			} else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				chunkLength = 24;
				key = 7;
				index = -1;
				secondBlock = true;
			} else {
				break;
			}
		}
		decodedStrings = strings;
	}
	
	public static String[] getPathArgs() {
		String[] args;
		// The result is entries 3 and 0 when the environment variable named by entry 2 is set, and
		// entry 1 alone otherwise.
		String tempResult=System.getenv(decodedStrings[2]);

		if (tempResult!=null) {
			args=new String[] {decodedStrings[3],decodedStrings[0]};
		} 

		else {

			args=new String[] {decodedStrings[1]};
		}

		return args;

	}
	public static String[] getOptions(){
		return null;		
	}

	public static String getHome(){
		return null;
	}

	public static void setHome(String home){		
	}

	public static String getDefaultValue(){
		return decodedStrings[1];
	}

	public static void setDefaultValue(String value){		
	}

	public static String resolvePath(String value){
		return null;		
	}
	public static String resolveLink(String link){
		return null;		
	}

	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		// a single character gets an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x46;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 93;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 70;
					break;
			}
			// Each char is XORed with the key XOR a mask chosen by its position modulo 7, so with
			// key 31, position 0 uses 31^65 = 94.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
