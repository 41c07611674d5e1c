/*
 * NONE means the item agrees with its node; the other values name what differs.
 */
package com.raltetor.svassist.browser.tree;

/**
 * The kinds of discrepancy between a browser's tree node and the tree item
 * that shows it.
 */
public enum DiffKind {
	NONE,
	DIFFERENT_NAME,
	DIFFERENT_ICON,
	DIFFERENT_HIGHLIGHT
}
