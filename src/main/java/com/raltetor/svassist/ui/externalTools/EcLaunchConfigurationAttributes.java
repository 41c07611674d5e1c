/*
 * Publishes eight string constants, each assigned once in the static initializer from a table that
 * is decoded chunk by chunk with per-character XOR masks. The class has no instance state, and
 * decodeChars and decodeString serve only that initializer.
 */
package com.raltetor.svassist.ui.externalTools;

public class EcLaunchConfigurationAttributes {

	public static final String PLUGIN_ID;

	public static final String DefaultFileListFormat;
	public static final String DefaultFileListName;
	public static final String DefaultFileListLocation;

	public static final String ATTR_GENERATE_FILE_LIST;
	public static final String ATTR_FILE_LIST_FORMAT;
	public static final String ATTR_FILE_LIST_LOCATION;
	public static final String POST_LAUNCH_CUSTOM_SCRIPT;

	// Decodes the encoded string table in chunks; each chunk's length is
	// stored in the character preceding it.
	static {
		// Arrays.fill puts "" in every slot, so a constant whose slot no chunk reaches is empty
		// rather than null.
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = ""
			.length();
		// Only the first chunk takes its length from this value; each later length is read from
		// the character just before that chunk.
		char chunkLength = 61;
		int pos = -1;
		// Chunks of the first table are decoded with key 112 in the default branch. When that
		// table runs out, the second table is decoded by the inner loop with key 99 and state 0
		// until break outer.
		outer: while (length > 0) {
			int key = 112;
			// Moves pos past the length character, or from -1 to 0 for the first chunk.
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int state = -1;
			while (true) {
				String value = decodeString(key, decodeChars(chunk));
				switch (state) {
					case 0:
						decoded[count++] = value;
						// If more chunks remain, break leaves only the switch, so the inner loop
						// decodes the next chunk; otherwise decoding ends.
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < length) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						// Resets the position and chunk length so that decoding can continue from
						// the start of the second table.
						encoded = "";
						length = ""
							.length();
						chunkLength = 3;
						pos = -1;
						break;
				}
				key = 99;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
		// Table indices do not follow declaration order, so reordering the table means changing
		// this mapping too.
		DefaultFileListLocation =
			decoded[4];
		DefaultFileListName =
			decoded[3];
		ATTR_FILE_LIST_FORMAT =
			decoded[5];
		PLUGIN_ID =
			decoded[1];
		ATTR_GENERATE_FILE_LIST =
			decoded[0];
		POST_LAUNCH_CUSTOM_SCRIPT =
			decoded[2];
		ATTR_FILE_LIST_LOCATION =
			decoded[7];
		DefaultFileListFormat =
			decoded[6];
	}

	private static char[] decodeChars(String value) {
		char[] chars = (value.toCharArray());
		// A one-character chunk is XORed twice: first with 'a' here, then with the position mask
		// in decodeString.
		if (chars.length == 1)
			chars[0] =
				((char) (chars[0] ^ 'a'));
		return chars;

	}

	private static String decodeString(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			// The mask repeats every seven characters, so index 8 uses the same mask as index 1,
			// which is 73.
			switch (index % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 97;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		// Interning makes equal decoded values share one instance.
		return new String(chars).intern();

	}
}
