/*
 * Checks the file search of a fileset folder on a temporary tree, and several helpers used on HDL
 * words and file names.
 */
package com.raltetor.svassist.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EcEclipseUtilsTest {

	@Test
	void filesOfAFilesetAreFoundInSubFoldersThroughTheFilter(@TempDir Path fileset) throws Exception {
		Files.createDirectories(fileset.resolve("rtl/sub"));
		Files.write(fileset.resolve("rtl/top.sv"), "module top; endmodule\n".getBytes());
		Files.write(fileset.resolve("rtl/sub/alu.vhd"), "entity alu is end;\n".getBytes());
		Files.write(fileset.resolve("notes.txt"), "notes\n".getBytes());

		// A null filter takes every file: three, two of them in sub-folders; the folders
		// themselves are not counted.
		List<File> all = EcEclipseUtils.getFiles(fileset.toString(), null);
		// The filter drops notes.txt and keeps the two HDL files, including the one two levels
		// down.
		List<File> sources = EcEclipseUtils.getFiles(fileset.toString(), f -> !f.getName().endsWith(".txt"));

		assertEquals(3, all.size());
		assertEquals(2, sources.size());
		assertTrue(sources.contains(fileset.resolve("rtl/sub/alu.vhd").toFile()));
		// A folder that does not exist gives an empty list rather than an exception.
		assertTrue(EcEclipseUtils.getFiles(fileset.resolve("missing").toString(), null).isEmpty());
	}

	@Test
	void wordsAndNamesAreTold() {
		assertTrue(EcEclipseUtils.isKeyword("endmodule"));
		assertFalse(EcEclipseUtils.isKeyword("top"));
		// The dot in the folder name rtl.v2 is not taken as an extension; only the last name
		// counts, so Makefile gives an empty string.
		assertEquals("vhd", EcEclipseUtils.getFileExtension("/work/rtl.v2/alu.vhd"));
		assertEquals("", EcEclipseUtils.getFileExtension("/work/rtl.v2/Makefile"));
		assertFalse(EcEclipseUtils.isValidNonWhiteString(" \t"));
	}
}
