/*
 * Reads VHDL files line by line, with comments removed, to list their library clauses and to check
 * that design units open and close in order. Both public methods go through readVhdlLines, so a
 * file not ending in .vhd or .vhdl, or one that can't be read, yields no libraries and no errors.
 */
package com.raltetor.svassist.core.lightweightmodel;

import com.raltetor.svassist.base.model.naming.ReservedElementNames;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the light-weight model tells of a VHDL file, read from its lines.
 */
public class LWEObjectUtils {

	/**
	 * Takes one clause per line, ending in ';' on that same line: "library a, B;" captures "a, B".
	 */
	private static final Pattern LIBRARY_CLAUSE = Pattern.compile("^\\s*library\\s+([\\w\\s,]+);", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches a header such as "package body p is", capturing kind package and name p; the word
	 * "is" must be on the same line.
	 */
	private static final Pattern UNIT_START = Pattern.compile(
			"^\\s*(entity|architecture|package|configuration)\\s+(?:body\\s+)?(\\w+)\\b.*\\bis\\b", Pattern.CASE_INSENSITIVE);
	/**
	 * Kind and name are both optional, so "end e;" and "end architecture;" match, and so do "end
	 * if;" and "end process;", with if or process taken as the name.
	 */
	private static final Pattern UNIT_END = Pattern.compile(
			"^\\s*end\\s+(?:(entity|architecture|package|configuration)\\b\\s*)?(?:body\\s+)?(\\w+)?\\s*;", Pattern.CASE_INSENSITIVE);
	private static final List<String> PREDEFINED_LIBRARIES = Arrays.asList(ReservedElementNames.getNames());

	/**
	 * @return the libraries the file's library clauses name, other than work, std and ieee.
	 */
	public static String[] getExternalLibraries(String fileName) {
		List<String> libraries = new ArrayList<String>();
		for (String line : readVhdlLines(fileName)) {
			Matcher m = LIBRARY_CLAUSE.matcher(line);
			if (!m.find())
				continue;
			for (String library : m.group(1).split(",")) {
				// Names are lowercased and de-duplicated in first-seen order, so "library MyLib,
				// mylib;" gives one mylib.
				library = library.trim().toLowerCase(Locale.ROOT);
				if (!library.isEmpty() && !PREDEFINED_LIBRARIES.contains(library) && !libraries.contains(library))
					libraries.add(library);
			}
		}
		return libraries.toArray(new String[libraries.size()]);
	}

	/**
	 * @return true when a design unit of the file is not closed by an "end" with
	 *         its kind or its name, or an "end" names a kind of unit that is not open.
	 */
	public static boolean isFileContainsErrors(String fileName) {
		// Holds the kind and name of the one open unit, or null; a new header while a unit is open
		// counts as an error.
		String[] open = null;
		for (String line : readVhdlLines(fileName)) {
			Matcher start = UNIT_START.matcher(line);
			Matcher end = UNIT_END.matcher(line);
			if (start.find()) {
				if (open != null)
					return true;
				open = new String[] { start.group(1), start.group(2) };
			} else if (end.find()) {
				// For example, with architecture rtl open, "end entity;" is an error, "end
				// architecture;" or "end rtl;" closes it, and "end process;" changes nothing.
				boolean closesKind = end.group(1) != null && open != null && end.group(1).equalsIgnoreCase(open[0]);
				if (end.group(1) != null && !closesKind)
					return true;
				if (closesKind || open != null && open[1].equalsIgnoreCase(end.group(2)))
					open = null;
			}
		}
		return open != null;
	}

	/**
	 * @return the lines of a VHDL file without their comments; none for other files.
	 */
	private static List<String> readVhdlLines(String fileName) {
		List<String> lines = new ArrayList<String>();
		String lower = fileName.toLowerCase(Locale.ROOT);
		if (!lower.endsWith(".vhd") && !lower.endsWith(".vhdl"))
			return lines;
		try {
			// ISO-8859-1 maps every byte to a character, so reading never fails on encoding;
			// replaceFirst cuts from the first "--" to the end of the line.
			for (String line : Files.readAllLines(new File(fileName).toPath(), StandardCharsets.ISO_8859_1))
				lines.add(line.replaceFirst("--.*", ""));
		} catch (IOException e) {
			// a file that cannot be read has no libraries and shows no errors
		}
		return lines;
	}
}
