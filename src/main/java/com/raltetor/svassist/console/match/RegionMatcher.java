/*
 * Contract for finding a first and a second region in a console line, each returned as a LinkMatch
 * tied to a line offset.
 */
package com.raltetor.svassist.console.match;

public interface RegionMatcher{

	public abstract LinkMatch findFirst(String line, int offset);

	public abstract LinkMatch findSecond(String line, int start);

}
