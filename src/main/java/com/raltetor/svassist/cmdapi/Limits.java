/*
 * Holds a single shared numeric cap, LIMIT, fixed at 10.
 */
package com.raltetor.svassist.cmdapi;

public class Limits {

	public static final int LIMIT = 10;
}
