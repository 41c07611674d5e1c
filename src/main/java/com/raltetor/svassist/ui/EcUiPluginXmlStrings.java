/*
 * Holds command and parameter identifier strings as static final fields that have no literal
 * values; the static initializer fills them all when the class is loaded. It decodes two character
 * blocks, chunk by chunk, into one 95-slot table. The first block uses key 94 and the second key
 * 114, and each chunk passes through toChars and then decode. The initializer then copies table
 * slots into the 95 fields, and each slot from 0 to 94 is read by exactly one assignment. The
 * fields are not constant expressions, so callers are not given inlined copies, and reading any
 * field runs this initializer first.
 */
package com.raltetor.svassist.ui;

/**
 * A helper class holding string constants used in plugin.xml.
 *
 */
public class EcUiPluginXmlStrings {
	
	// Command/action strings
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_SHOW_INHERITED_CONTENTS;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_PACKAGE_CMD;
	public static final String COM_MENTOR_CERTE_UI_CROSS_HEIGHLIGHT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_SHOW_CLASS_INFO_CMD;
	public static final String COM_MENTOR_CERTE_UI_GENERATE_INTERFACE;
	public static final String COM_MENTOR_CERTE_UI_EXTEND_CLASS;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_SHOW_CLASS_HIER;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_EC_VISUALIZE_BLOCK_DIAGRAM_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_EC_VISUALIZE_UML_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_EC_VISUALIZE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_EC_HDS_OPEN_FILE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_EC_DYNAMIC_VISUALIZE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_EXPLORE;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_DECLARATION_CMD;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_PARENT_CMD;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_DEFINITION_CMD;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_PROTOTYPE_CMD;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_OBJECT_HANDLE_PARENT_CMD;
	public static final String COM_MENTOR_CERTE_UI_GO_TO_INSTANTIATION_CMD;
	public static final String COM_MENTOR_CERTE_UI_REMOVE_CROSS_HEIGHLIGHT_CMD;
	public static final String COM_MENTOR_CERTE_UI_MARK_AS_TOP_CMD;
	public static final String COM_MENTOR_CERTE_UI_MARK_AS_DEFAULT_TOP_CMD;
	public static final String COM_MENTOR_CERTE_UI_GROUP_CMD;
	public static final String COM_MENTOR_CERTE_UI_HIDE_CMD;
	public static final String COM_MENTOR_CERTE_UI_CUSTOMIZE_VIEW;
	public static final String COM_MENTOR_CERTE_UI_SHOW_HIER;
	public static final String COM_MENTOR_CERTE_UI_HIDE_HIER;
	public static final String COM_MENTOR_CERTE_UI_COLLAPSE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COLLAPSE_ALL_IN_BROWSER_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_OPEN_ELEMENT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_OPEN_FILE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_REMOVE_FUNCTION_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_COMMENT_FUNCTION_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_DISABLED_CMD;

	// Parameter IDs
	public static final String itemParameterOneId;
	/**
	 * These three parameter-id fields are set the same way as the command fields:
	 * itemParameterOneId from slot 91, execMakeTargetCmdParameterId from slot 51 and
	 * execMakeTargetCmdId from slot 76.
	 */
	public static final String execMakeTargetCmdParameterId;
	public static final String execMakeTargetCmdId;

	/**
	 * Every field here is a blank final, so Java requires the static block to assign it exactly
	 * once. A new field needs its own assignment below, and a distinct value needs its own table
	 * slot filled by a chunk.
	 */
	public static final String COM_MENTOR_CERTE_UI_COMMANDS_REMOVE_FROM_BUILD_LIB;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_ADD_TO_BUILD_LIB;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_SET_SOURCE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_SET_LANGUAGE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_NEW_PROJECT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_FIND_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_OPEN_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_NEW_TEMPLATE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_NEW_FILE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_ADD_FILES_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_IMPORT_QUESTA_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_IMPORT_FILELIST_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_NEW_FOLDER_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_ADD_NEW_BUILD_LIB;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_EDIT_BUILD_LIB;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_GENERATE_MAKEFILE;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_PROJECT_SETTINGS;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_BATCH_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_CONFIGURE_POLICY_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_RTL_BATCH_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_RTL_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_CONFIGURE_RTL_POLICY_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_UNBOUND_INSTANCES_REPORT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_EXPORT_REPORTS_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_CLOSE_PROJECT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_REMOVE_FOLDER_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_REMOVE_FILE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_SAVE_PROJECT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_RELOAD_PROJECT_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_RELOAD_FILE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_READ_ONLY_FILE_CMD;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_EXCLUDE_FROM_CHECK;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_EDIT_JUSTIFICATION;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_NEW_USING_TEMPLATE_CMD;
	public static final String COM_MENTOR_CERTE_EDITORS_COMMAND_ADD_VARIABLE_TO_DO_METHODS;
	public static final String COM_MENTOR_CERTE_EDITORS_COMMAND_ADD_VARIABLE_TO_DO_METHODS_EDITOR;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_ZOOM_IN_CMD;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_ZOOM_OUT_CMD;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_ZOOM_FIT_CMD;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_TOGGLE_HIERARCHY;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_TOGGLE_HIDE_CMD;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_HIDE_ALL_CMD;
	public static final String COM_MENTOR_CERTE_UI_NLVIEW_SHOW_SELECTED_CMD;
	public static final String COM_MENTOR_CERTE_REGASSIST_INTEGRATION_IMPORT_CTRL_FILE;

	public static final String COM_MENTOR_CERTE_UI_COMMANDS_REMOVE_BUILD_LIBRARY_CMD;

	public static final String COM_MENTOR_CERTE_UI_COMMANDS_CREATE_NEW_FILE;

	public static final String COM_MENTOR_CERTE_UI_COMMANDS_CREATE_NEW_FOLDER;

	public static final String COM_MENTOR_CERTE_UI_COMMANDS_REPLACE_LOCAL_HISTORY;

	public static final String COM_MENTOR_CERTE_UI_COMMANDS_REPLACE_WITH_PREVIOUS;

	public static final String COM_MENTOR_CERTE_UI_COMMAND_VIVADO_CREATE_UPDATE;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_VIVADO_IMPORT;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_VIVADO_CREATE_IMPORT;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_VIVADO_COMPILE_SIM_LIBS;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_LIBERO_CREATE_UPDATE;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_LIBERO_IMPORT;
	public static final String COM_MENTOR_CERTE_UI_COMMAND_LIBERO_COMPILE_SIM_LIBS;


	// IDs

	public static final String COM_MENTOR_CERTE_UI_SV_FIND_REFERENCES;

	static {
		// The table size matches the 95 fields. count is the next free slot across both blocks, so
		// more than 95 chunks in total throws ArrayIndexOutOfBoundsException during class
		// initialization, and later uses of the class then fail with NoClassDefFoundError.
		String[] decoded = new String[95];
		// Pre-filling means a slot that no chunk reaches gives its field this fill value instead
		// of null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;

		// Each block is a sequence of chunks; the char after a chunk gives the next chunk's length.
		String data = "";
		int dataLength = data.length();
		// The first chunk length is fixed by the char '%', which is 37. Every later length is the
		// char value that follows the previous chunk, so a block is laid out as chunk, length
		// char, chunk, length char and so on.
		char chunkLength = '%';
		// Starting at -1 lets the pos++ at the top of each pass land on index 0 the first time and
		// skip the length char on later passes. For example, the first chunk covers 0..36, pos
		// becomes 37, charAt(37) gives the next length, and the next chunk starts at 38.
		int pos = -1;
		// The guard keeps substring from running on an empty block. In a non-empty block, every
		// length char must be followed by at least that many chars, or substring throws
		// StringIndexOutOfBoundsException and class initialization fails.
		if (dataLength > 0) do {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			// Chunks from the first block are XORed with key 94. At position 0 that combines with
			// mask 77 to give 94 ^ 77 = 19.
			decoded[count++] = decode(94, toChars(chunk));
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			}
		} while (pos < dataLength);

		// The second block reuses the same variables, but count is not reset, so its entries go
		// into the slots after the first block's. Swapping the two loops would change which slots
		// are decoded with which key.
		data = "";
		dataLength = data.length();
		// The first chunk length of the second block is the char '&', which is 38. Later lengths
		// come from the data as before.
		chunkLength = '&';
		pos = -1;
		if (dataLength > 0) do {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			// This block uses key 114 instead of 94, so at position 0 the combined XOR is 114 ^ 77
			// = 63.
			decoded[count++] = decode(114, toChars(chunk));
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
			}
		} while (pos < dataLength);

		// The slot order in the table differs from the field order. Each index 0–94 appears once
		// in this list, so moving these lines is harmless, but changing an index gives a field
		// another entry's value.
		COM_MENTOR_CERTE_UI_HIDE_CMD = decoded[20];
		COM_MENTOR_CERTE_UI_GO_TO_INSTANTIATION_CMD = decoded[56];
		COM_MENTOR_CERTE_UI_COMMAND_ADD_FILES_CMD = decoded[55];
		COM_MENTOR_CERTE_UI_COMMAND_UNBOUND_INSTANCES_REPORT_CMD = decoded[13];
		COM_MENTOR_CERTE_UI_COMMAND_COMMENT_FUNCTION_CMD = decoded[69];
		COM_MENTOR_CERTE_UI_COMMAND_REMOVE_FOLDER_CMD = decoded[35];
		itemParameterOneId = decoded[91];
		COM_MENTOR_CERTE_UI_COMMAND_CONFIGURE_RTL_POLICY_CMD = decoded[84];
		COM_MENTOR_CERTE_UI_COMMAND_FIND_CMD = decoded[93];
		COM_MENTOR_CERTE_UI_COMMAND_SET_LANGUAGE_CMD = decoded[11];
		COM_MENTOR_CERTE_UI_COMMAND_EDIT_JUSTIFICATION = decoded[41];
		COM_MENTOR_CERTE_UI_COLLAPSE_CMD = decoded[45];
		COM_MENTOR_CERTE_UI_CUSTOMIZE_VIEW = decoded[74];
		COM_MENTOR_CERTE_UI_COMMAND_DISABLED_CMD = decoded[61];
		COM_MENTOR_CERTE_UI_COMMAND_SAVE_PROJECT_CMD = decoded[78];
		COM_MENTOR_CERTE_UI_COMMAND_LIBERO_COMPILE_SIM_LIBS = decoded[90];
		COM_MENTOR_CERTE_UI_COMMAND_SET_SOURCE_CMD = decoded[19];
		COM_MENTOR_CERTE_UI_MARK_AS_TOP_CMD = decoded[33];
		COM_MENTOR_CERTE_UI_COMMAND_ADD_NEW_BUILD_LIB = decoded[77];
		COM_MENTOR_CERTE_UI_COMMANDS_REPLACE_LOCAL_HISTORY = decoded[14];
		COM_MENTOR_CERTE_UI_GROUP_CMD = decoded[23];
		COM_MENTOR_CERTE_UI_COMMAND_IMPORT_QUESTA_CMD = decoded[53];
		COM_MENTOR_CERTE_EDITORS_COMMAND_ADD_VARIABLE_TO_DO_METHODS_EDITOR = decoded[34];
		COM_MENTOR_CERTE_UI_COMMANDS_REMOVE_FROM_BUILD_LIB = decoded[72];
		COM_MENTOR_CERTE_UI_GENERATE_INTERFACE = decoded[58];
		COM_MENTOR_CERTE_UI_GO_TO_PARENT_CMD = decoded[44];
		COM_MENTOR_CERTE_UI_SHOW_HIER = decoded[71];
		COM_MENTOR_CERTE_UI_NLVIEW_HIDE_ALL_CMD = decoded[46];
		COM_MENTOR_CERTE_UI_COMMAND_VIVADO_CREATE_IMPORT = decoded[82];
		COM_MENTOR_CERTE_UI_NLVIEW_SHOW_SELECTED_CMD = decoded[5];
		COM_MENTOR_CERTE_UI_COMMAND_IMPORT_FILELIST_CMD = decoded[63];
		COM_MENTOR_CERTE_UI_GO_TO_DECLARATION_CMD = decoded[83];
		COM_MENTOR_CERTE_UI_COMMAND_CLOSE_PROJECT_CMD = decoded[67];
		COM_MENTOR_CERTE_UI_COMMANDS_REMOVE_BUILD_LIBRARY_CMD = decoded[3];
		COM_MENTOR_CERTE_UI_COMMANDS_EXPLORE = decoded[32];
		COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_CMD = decoded[59];
		COM_MENTOR_CERTE_UI_COMMAND_RELOAD_FILE_CMD = decoded[75];
		COM_MENTOR_CERTE_UI_COMMAND_VIVADO_COMPILE_SIM_LIBS = decoded[37];
		COM_MENTOR_CERTE_REGASSIST_INTEGRATION_IMPORT_CTRL_FILE = decoded[86];
		COM_MENTOR_CERTE_EDITORS_COMMAND_ADD_VARIABLE_TO_DO_METHODS = decoded[64];
		COM_MENTOR_CERTE_UI_CROSS_HEIGHLIGHT_CMD = decoded[70];
		COM_MENTOR_CERTE_UI_NLVIEW_TOGGLE_HIERARCHY = decoded[43];
		COM_MENTOR_CERTE_UI_COMMAND_CONFIGURE_POLICY_CMD = decoded[30];
		COM_MENTOR_CERTE_UI_COMMAND_OPEN_FILE_CMD = decoded[28];
		COM_MENTOR_CERTE_UI_COMMANDS_CREATE_NEW_FILE = decoded[92];
		COM_MENTOR_CERTE_UI_COMMANDS_SHOW_INHERITED_CONTENTS = decoded[87];
		COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_RTL_CMD = decoded[7];
		COM_MENTOR_CERTE_UI_GO_TO_PACKAGE_CMD = decoded[8];
		COM_MENTOR_CERTE_UI_COMMAND_GENERATE_MAKEFILE = decoded[0];
		COM_MENTOR_CERTE_UI_COMMAND_LIBERO_CREATE_UPDATE = decoded[15];
		COM_MENTOR_CERTE_UI_COMMAND_LIBERO_IMPORT = decoded[31];
		COM_MENTOR_CERTE_UI_GO_TO_DEFINITION_CMD = decoded[29];
		COM_MENTOR_CERTE_UI_COMMANDS_EC_DYNAMIC_VISUALIZE_CMD = decoded[66];
		execMakeTargetCmdParameterId = decoded[51];
		COM_MENTOR_CERTE_UI_COMMAND_EDIT_BUILD_LIB = decoded[26];
		COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_RTL_BATCH_CMD = decoded[50];
		COM_MENTOR_CERTE_UI_COMMAND_REMOVE_FILE_CMD = decoded[65];
		COM_MENTOR_CERTE_UI_COMMAND_OPEN_ELEMENT_CMD = decoded[36];
		COM_MENTOR_CERTE_UI_MARK_AS_DEFAULT_TOP_CMD = decoded[57];
		COM_MENTOR_CERTE_UI_COMMAND_READ_ONLY_FILE_CMD = decoded[38];
		COM_MENTOR_CERTE_UI_COMMANDS_SHOW_CLASS_HIER = decoded[27];
		COM_MENTOR_CERTE_UI_COMMAND_EXPORT_REPORTS_CMD = decoded[24];
		COM_MENTOR_CERTE_UI_SV_FIND_REFERENCES = decoded[94];
		COM_MENTOR_CERTE_UI_EXTEND_CLASS = decoded[81];
		COM_MENTOR_CERTE_UI_COMMAND_NEW_USING_TEMPLATE_CMD = decoded[79];
		COM_MENTOR_CERTE_UI_COMMAND_NEW_FILE_CMD = decoded[39];
		COM_MENTOR_CERTE_UI_COMMAND_EXCLUDE_FROM_CHECK = decoded[10];
		COM_MENTOR_CERTE_UI_COMMANDS_EC_HDS_OPEN_FILE_CMD = decoded[25];
		COM_MENTOR_CERTE_UI_NLVIEW_ZOOM_OUT_CMD = decoded[48];
		COM_MENTOR_CERTE_UI_COMMANDS_EC_VISUALIZE_BLOCK_DIAGRAM_CMD = decoded[42];
		COM_MENTOR_CERTE_UI_COMMANDS_REPLACE_WITH_PREVIOUS = decoded[49];
		COM_MENTOR_CERTE_UI_COMMAND_NEW_TEMPLATE_CMD = decoded[21];
		COM_MENTOR_CERTE_UI_REMOVE_CROSS_HEIGHLIGHT_CMD = decoded[89];
		COM_MENTOR_CERTE_UI_COMMANDS_CREATE_NEW_FOLDER = decoded[52];
		COM_MENTOR_CERTE_UI_COMMAND_PROJECT_SETTINGS = decoded[17];
		COM_MENTOR_CERTE_UI_COMMAND_VIVADO_IMPORT = decoded[1];
		COM_MENTOR_CERTE_UI_COMMAND_REMOVE_FUNCTION_CMD = decoded[22];
		COM_MENTOR_CERTE_UI_NLVIEW_ZOOM_FIT_CMD = decoded[18];
		COM_MENTOR_CERTE_UI_COLLAPSE_ALL_IN_BROWSER_CMD = decoded[16];
		COM_MENTOR_CERTE_UI_COMMAND_VIVADO_CREATE_UPDATE = decoded[6];
		COM_MENTOR_CERTE_UI_COMMANDS_EC_VISUALIZE_UML_CMD = decoded[60];
		COM_MENTOR_CERTE_UI_COMMAND_ADD_TO_BUILD_LIB = decoded[9];
		COM_MENTOR_CERTE_UI_COMMAND_OPEN_CMD = decoded[68];
		COM_MENTOR_CERTE_UI_NLVIEW_ZOOM_IN_CMD = decoded[85];
		COM_MENTOR_CERTE_UI_HIDE_HIER = decoded[47];
		COM_MENTOR_CERTE_UI_COMMAND_RELOAD_PROJECT_CMD = decoded[2];
		COM_MENTOR_CERTE_UI_COMMAND_SHOW_CLASS_INFO_CMD = decoded[62];
		COM_MENTOR_CERTE_UI_GO_TO_PROTOTYPE_CMD = decoded[54];
		COM_MENTOR_CERTE_UI_COMMAND_RUN_DC_BATCH_CMD = decoded[73];
		execMakeTargetCmdId = decoded[76];
		COM_MENTOR_CERTE_UI_COMMAND_NEW_PROJECT_CMD = decoded[12];
		COM_MENTOR_CERTE_UI_COMMANDS_EC_VISUALIZE_CMD = decoded[80];
		COM_MENTOR_CERTE_UI_COMMAND_NEW_FOLDER_CMD = decoded[40];
		COM_MENTOR_CERTE_UI_GO_TO_OBJECT_HANDLE_PARENT_CMD = decoded[88];
		COM_MENTOR_CERTE_UI_NLVIEW_TOGGLE_HIDE_CMD = decoded[4];
	}

	// Single-character chunks get an extra fixed XOR before decoding.
	private static char[] toChars(String chunk) {
		// toCharArray returns a new array, so the in-place writes in this method and in decode
		// leave the chunk string unchanged.
		char[] chars = chunk.toCharArray();
		// Only one-char chunks get this extra XOR, which stacks with decode's. With key 94, a
		// one-char chunk gets 108 ^ 94 ^ 77 = 127 at position 0.
		if (chars.length == 1) {
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	// XORs every char with the key and a mask that cycles every 7 positions.
	private static String decode(int key, char[] chars) {
		// The loop overwrites the passed array in place. An empty array skips the loop and
		// produces an empty string.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask depends only on the position modulo 7, so positions 0, 7, 14 and so on all
			// use 77, and position 8 uses 102 again.
			switch (i % 7) {
			case 0:
				mask = 77;
				break;
			case 1:
				mask = 102;
				break;
			case 2:
				mask = 43;
				break;
			case 3:
				mask = 32;
				break;
			case 4:
				mask = 107;
				break;
			case 5:
				mask = 25;
				break;
			// i is never negative, so i % 7 falls in 0..6 and the default branch handles only
			// remainder 6.
			default:
				mask = 108;
				break;
			}
			// The key and the mask are combined first and then XORed into the char. For example,
			// position 1 with key 114 uses 114 ^ 102 = 20. XOR undoes itself, so running the same
			// step on the output gives back the input chars.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		// intern returns the string pool's canonical instance, so a field whose content equals a
		// string literal elsewhere in the program is the same object as that literal.
		return new String(chars).intern();
	}
}
