/*
 * Checks that each element kind survives a round trip through its integer code, and that unknown
 * codes and names give null.
 */
package com.raltetor.svassist.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The codes and names under which the engine and the browser settings keep element kinds. */
class EcElementTypeTest {

	@Test
	void codesAndStoredNamesLeadBackToTheirKinds() {
		for (EcElementType type : EcElementType.values())
			assertEquals(type, EcElementType.getType(EcElementType.getTypeInt(type)));
		// Null maps to code 0 and code 0 maps to no kind; a code past the number of kinds also
		// gives null.
		assertEquals(0, EcElementType.getTypeInt(null));
		assertNull(EcElementType.getType(0));
		assertNull(EcElementType.getType(EcElementType.values().length + 1));
		// The stored name of PACKAGE_BODY is lower case with its underscore kept.
		assertEquals(EcElementType.PACKAGE_BODY, EcElementType.getEcElementTypeFromString("package_body"));
		assertNull(EcElementType.getEcElementTypeFromString("no such kind"));
	}
}
