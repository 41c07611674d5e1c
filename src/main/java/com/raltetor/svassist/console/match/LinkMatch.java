/*
 * Carries one match found in a console line: a region whose offset counts from the start of that
 * line, plus the line's own offset, so getAdjustedRegion can turn it into a position in the whole
 * document. It also keeps a static int array that matchers read and replace.
 */
package com.raltetor.svassist.console.match;

import org.eclipse.jface.text.IRegion;

/**
 * Holds a matched region, its text, the offset the region is relative to,
 * a group number and a pair index.
 */
public class LinkMatch {

	IRegion region;
	String text;
	int offset;
	int group;
	int pairIndex;
	
	private static int [] sharedCache; 
	
	static
	{
		if(getSharedCache()!=null)
			setSharedCache(new int [2]);
	}
	
	/**
	 * @param offset where the region started
	 */
	public LinkMatch(IRegion region, String text, int offset,int group,int pairIndex) {
		super();
		this.region = region;
		this.text = text;
		this.offset = offset;
		this.group = group;
		this.pairIndex = pairIndex;
	}

	/**
	 * Returns a live view rather than a copy: getOffset adds the line offset to the region offset
	 * on every call, so a later setRegion changes what it reports. For a region offset of 3 and a
	 * line offset of 120 it gives 123, with the region's length kept. Returns null when no region
	 * was matched.
	 */
	public IRegion getAdjustedRegion()
	{
		if(region== null)
			return null;
		return new IRegion() {
			
			@Override
			public int getOffset() {
				return LinkMatch.this.region.getOffset() + LinkMatch.this.offset;
			}
			
			@Override
			public int getLength() {
				return LinkMatch.this.region.getLength();
			}
		};
	}
	public void setRegion(IRegion region) {
		this.region = region;
	}

	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public int getGroup() {
		return group;
	}


	public void setGroup(int group) {
		this.group = group;
	}


	public int getPairIndex() {
		return pairIndex;
	}


	public void setPairIndex(int pairIndex) {
		this.pairIndex = pairIndex;
	}

	public static void setSharedCache(int [] sharedCache) {
		LinkMatch.sharedCache = sharedCache;
	}

	public static int [] getSharedCache() {
		return sharedCache;
	}
}
