/*
 * Builds a folder holding a file and a sub-folder with a file of its own, then checks each way of
 * listing it.
 */
package com.raltetor.svassist.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** What a virtual folder hands out of the files and folders it holds. */
class EcVirtualFolderTest {

	@Test
	void filesOfTheFoldersBelowComeOnlyWhenAskedFor() {
		EcVirtualFolder rtl = new EcVirtualFolder("rtl", null, EcVirtualFolderType.USER);
		EcVirtualFolder cores = new EcVirtualFolder("cores", rtl, EcVirtualFolderType.USER);
		rtl.addChild("top.sv");
		rtl.addChild(cores);
		cores.addChild("alu.sv");

		assertEquals(Arrays.asList("top.sv"), rtl.getFilesInVirtualFolder(false));
		// With true, the files of sub-folders follow the folder's own files, so alu.sv comes after
		// top.sv.
		assertEquals(Arrays.asList("top.sv", "alu.sv"), rtl.getFilesInVirtualFolder(true));
		assertEquals(Collections.singletonList(cores), rtl.getFolderOnly());
		// All children keep the order they were added in, files and folders mixed.
		assertEquals(Arrays.asList("top.sv", cores), rtl.getAllChildren());
	}
}
