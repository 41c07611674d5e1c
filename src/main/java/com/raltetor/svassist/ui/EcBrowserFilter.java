/*
 * Tree filter built on PatternFilter. Setting a pattern clears a memo cache and switches clone
 * drawing on the viewer's content provider. isParentMatch memoises per element and, with an
 * in-progress marker, stops recursion on cyclic graphs. filter wraps the inherited filtering in
 * optional benchmark timing, using two names built at class load with the same length-prefixed
 * block scheme as EcBrowserCmd.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.util.EcEclipseUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Filter used to filter which nodes are shown in a browser.
 * Pattern filtering is performed by a PatternFilter.
 */
public class EcBrowserFilter extends PatternFilter{
	
	/**
	 * The viewer's content provider must implement EcDrawClones, since setPattern casts it.
	 */
	private TreeViewer treeViewer=null;
	/**
	 * A key present with a null value marks an element still being evaluated. The cache holds
	 * results for the current pattern only.
	 */
	private Map<Object, Boolean> parentMatchCache = new HashMap<Object, Boolean>();

	public EcBrowserFilter(TreeViewer viewer){
		this.treeViewer = viewer;
	}
	
	public void setPattern(String patternString) {
		// Cached matches depend on the pattern, so they are dropped before it changes.
		clearCaches();
		String[] cmds =  EcBrowserCmd.getStringTable();
		// A non-empty pattern turns clone drawing off, and a non-null shared string table turns it
		// back on. A null or empty pattern always turns it on.
		if(patternString != null && !patternString.isEmpty()){
			((EcDrawClones)treeViewer.getContentProvider()).setDrawClones(false);			
			if(cmds != null){
				((EcDrawClones)treeViewer.getContentProvider()).setDrawClones(true);
			}
		}
		else
			((EcDrawClones)treeViewer.getContentProvider()).setDrawClones(true);
		// Called after the cache and clone setting are updated, so refiltering sees both.
		super.setPattern(patternString);
	}
	
	void clearCaches() {
		parentMatchCache.clear();
	}
	
	/**
	 * Synchronized because the cache is a plain HashMap shared by all calls.
	 */
	protected synchronized boolean isParentMatch(Viewer viewer, Object element) {
		// Guard against cyclic graphs and memoise the results
		if (parentMatchCache.containsKey(element)) {
			Boolean match = parentMatchCache.get(element);
			// A null value means this element is an ancestor still being evaluated, and returning
			// false breaks the cycle instead of recursing forever.
			return ( match == null ? false : match );
		}
		// A null entry marks an element still being evaluated, to detect cyclic graphs
		parentMatchCache.put(element, null);
		boolean match = super.isParentMatch(viewer, element);
		parentMatchCache.put(element, match);
		return match;
	}
	
	private static final String[] benchmarkNames;

	static {
		String[] names = new String[2];
		java.util.Arrays.fill(names, "");
		int nameIndex = 0;
		String groupString = ""; //$NON-NLS-1$
		int groupEnd = "".length(); //$NON-NLS-1$
		// A single group here: each block is preceded by its length char, and blocks are decoded
		// with seed 73.
		char blockSize = '\u0011';
		int position = -1;
		while (groupEnd > 0) {
			position++;
			names[nameIndex++] = decodeString( 73, decodeChars( groupString.substring( position, position + blockSize ) ) );
			if ((position += blockSize) >= groupEnd) {
				break;
			}
			blockSize = groupString.charAt(position);
		}
		benchmarkNames = names;
	}
	
	// Filter the children of a viewer object.
	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		
		// endBenchmark is called only when accumulateBenchmark returned true, so timing starts and
		// ends in pairs.
		boolean doTiming = EcEclipseUtils.accumulateBenchmark(benchmarkNames[0]);
		 
		Object[] filteredChildren = super.filter(viewer,  parent,  elements);
		
		if (doTiming){
			EcEclipseUtils.endBenchmark(benchmarkNames[1]);
		}
		
		return filteredChildren;
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}
	
	public void setViewer(TreeViewer viewer) {
		this.treeViewer = viewer;
	}

	private static char[] decodeChars( final String value ) {
		char[] character = value.toCharArray();
		if (character.length == 1){
			// Only a one-character input is altered, here XORed with 3.
			character[0] ^= 3;
		}
		return character;
	}

	/**
	 * Each character is XORed with seed ^ key, where the key is chosen by index % 7.
	 */
	private static String decodeString( final int seed, char[] digit ) {
		for (int index = 0, length = digit.length; index < length; ++index){
			char c = digit[index];
			int key;
			switch(index % 7)
			{
				case 0:
					key = 12; break;
				case 1:
					key = 84; break;
				case 2:
					key = 77; break;
				case 3:
					key = 106; break;
				case 4:
					key = 115; break;
				case 5:
					key = 116; break;
				default:
					key = 3; break;
			}
			digit[index] = (char) (c ^ (seed ^ key));
		}
		return new String(digit).intern();
	}
}
