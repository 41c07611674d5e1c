/*
 * Immutable holder of two values of any types, read through getFirst and getSecond.
 */
package com.raltetor.svassist.core.utils;

/**
 * Two values kept together, such as the two sides of a console link match
 */
public class Pair<L, R> {

	private final L first;

	private final R second;

	public Pair(L first, R second) {
		this.first = first;
		this.second = second;
	}

	public L getFirst() {
		return first;
	}

	public R getSecond() {
		return second;
	}
}
