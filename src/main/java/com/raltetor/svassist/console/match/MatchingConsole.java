/*
 * Message console that keeps a lookup of string pairs keyed by a group-number string; addPair
 * fills it, getPair reads it and matcherFinished empties it.
 */
package com.raltetor.svassist.console.match;

import com.raltetor.svassist.core.utils.Pair;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.MessageConsole;

public class MatchingConsole extends MessageConsole  {

	private Map<String,Pair<String,String>> pairs = new HashMap<String,Pair<String,String>> ();
	
	public MatchingConsole(String newName, ImageDescriptor newImageDescriptor,boolean autoLifecycle) {
		super(newName, newImageDescriptor, autoLifecycle);
	}
	
	
	/**
	 * The call is ignored if any argument is null or empty, and a repeated group number replaces
	 * the earlier pair.
	 */
	public void addPair(String groupNum, String left, String right)
	{
		if(groupNum==null || groupNum.isEmpty())
			return;
		if(left==null || left.isEmpty())
			return;
		if(right==null || right.isEmpty())
			return;
		pairs.put(groupNum, new Pair<String,String>(left, right));
	}
	
	
	/**
	 * Returns null when nothing was stored under this key.
	 */
	public Pair<String,String> getPair(String pathNumber)
	{
		return pairs.get(pathNumber);
	}
	
	public void matcherFinished() {
		pairs.clear();
	}
	
}
