/*
 * Checks two auto-completion helpers on fixed strings; no workbench is needed.
 */
package com.raltetor.svassist.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Finding the expression before the cursor: call arguments are left out, calls are told from brackets. */
class AutoCompleteUtilityTest {

	@Test
	void argumentsOfClosedCallsAreLeftOut() {
		assertEquals("cfg.get_agent().vif", AutoCompleteUtility.simplifyExpression("cfg.get_agent(i, f(x)).vif"));
		// a call still open at the cursor keeps what was typed
		assertEquals("x = f(a.b", AutoCompleteUtility.simplifyExpression("x = f(a.b"));
	}

	@Test
	void onlyABracketAfterANameClosesACall() {
		String text = "a.f().b + (c)";
		// In "a.f().b + (c)", index 4 is the ")" of "f()", and the result is 3, the index of its
		// "("; index 12 closes "(c)", which follows an operator rather than a name.
		assertEquals(3, AutoCompleteUtility.isFunctionCall(text, 4));
		assertEquals(-1, AutoCompleteUtility.isFunctionCall(text, 12));
		// Index 6 holds b, not a closing bracket, so it also gives -1.
		assertEquals(-1, AutoCompleteUtility.isFunctionCall(text, 6));
	}
}
