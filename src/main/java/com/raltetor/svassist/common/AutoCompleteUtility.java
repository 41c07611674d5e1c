/*
 * Text helpers that match round brackets by counting depth: one drops the arguments of closed
 * calls, the other walks left from a closing bracket to the bracket that opens it.
 */
package com.raltetor.svassist.common;

/**
 * Helpers that find the expression before the cursor of an editor.
 */
public class AutoCompleteUtility {

	/**
	 * @return the text with the arguments of each closed call left out: "a.f(x, g(y)).b" gives
	 *         "a.f().b"
	 */
	public static String simplifyExpression(String text) {
		StringBuilder simplified = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				int close = findClosing(text, i);
				// An unclosed "(" gives -1 and is copied as it is, so "f(x" stays "f(x".
				if (close > 0) {
					simplified.append("()");
					// Jumps to the matching ")"; the loop's i++ then resumes after it.
					i = close;
					continue;
				}
			}
			simplified.append(c);
		}
		return simplified.toString();
	}

	/**
	 * @return the position of the opening bracket when the character at the position closes the
	 *         arguments of a call (a name comes before its opening bracket), else -1
	 */
	public static int isFunctionCall(String text, int position) {
		if (position < 0 || position >= text.length() || text.charAt(position) != ')') {
			return -1;
		}
		int depth = 0;
		// Going left, ")" counts up and "(" counts down: "f(a(b))" at 6 reaches depth 0 at index
		// 1, after "f", and returns 1.
		for (int i = position; i >= 0; i--) {
			char c = text.charAt(i);
			if (c == ')') {
				depth++;
			} else if (c == '(' && --depth == 0) {
				return (i > 0 && Character.isJavaIdentifierPart(text.charAt(i - 1))) ? i : -1;
			}
		}
		return -1;
	}

	private static int findClosing(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}
}
