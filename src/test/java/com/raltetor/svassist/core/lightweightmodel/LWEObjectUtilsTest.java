/*
 * Each case writes its own small file into a temporary folder through write, which returns the
 * path the utilities take.
 */
package com.raltetor.svassist.core.lightweightmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the light-weight model reads from the lines of a VHDL file. */
class LWEObjectUtilsTest {

	@TempDir
	File folder;

	private String write(String name, String text) throws IOException {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	void externalLibrariesAreTheNamedOnesBesidesWorkStdAndIeee() throws IOException {
		String vhdl = write("uses.vhd", "library ieee;\nuse ieee.std_logic_1164.all;\n"
				+ "LIBRARY Vendor_Lib, work, other;\n-- library commented;\nentity e is\nend entity;\n");
		String verilog = write("uses.sv", "library lib;\nmodule m; endmodule\n");

		// Names are lower-cased, work and ieee are left out, the commented line is skipped, and
		// several names on one line come out in order.
		assertArrayEquals(new String[] { "vendor_lib", "other" }, LWEObjectUtils.getExternalLibraries(vhdl));
		// The library line of the .sv file yields an empty array, not lib.
		assertArrayEquals(new String[0], LWEObjectUtils.getExternalLibraries(verilog));
	}

	@Test
	void unitsMustBeClosedByTheirKindOrName() throws IOException {
		// A closed entity and an architecture closed by its own name, with a process inside, count
		// as no errors.
		assertFalse(LWEObjectUtils.isFileContainsErrors(write("ok.vhd", "entity e is\nend entity e;\n"
				+ "architecture rtl of e is\nbegin\n  p : process\n  begin\n    wait;\n  end process;\nend rtl;\n")));
		// An entity that is never closed is an error.
		assertTrue(LWEObjectUtils.isFileContainsErrors(write("open.vhd", "entity e is\n  port (a : in bit);\n")));
		// end architecture does not close an entity.
		assertTrue(LWEObjectUtils.isFileContainsErrors(write("kind.vhd", "entity e is\nend architecture;\n")));
		// The entity is closed but the package around it is not, so the file is in error.
		assertTrue(LWEObjectUtils.isFileContainsErrors(write("nested.vhd", "package p is\nentity e is\nend entity;\n")));
	}
}
