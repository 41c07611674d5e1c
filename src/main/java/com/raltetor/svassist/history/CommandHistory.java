/*
 * Holds one command history for the whole process in static fields: the instance, its HistoryList
 * and a navigating flag that HistoryList reads and flips. getInstanceWithLimit rebuilds the
 * instance and list after reset, and it sets maxSize on every call. Its size argument only sets
 * the capacity of a newly created list. entries is null until one of the getInstance methods runs,
 * so those calls must come before add, previous or next.
 */
package com.raltetor.svassist.history;

/**
 * Singleton class used to maintain Command History
 *
 */
public class CommandHistory {
	private static CommandHistory instance = new CommandHistory();
	private static HistoryList entries;
	private static int maxSize;

	private static boolean navigating;
	static {
		CommandHistory.setNavigating(true);
		maxSize = 100;
	}

	public static CommandHistory getInstance() {
		// Default size is 100 entries
		return CommandHistory.getInstanceWithLimit(100);
	}

	public static CommandHistory getInstanceWithLimit(int size)
	{
		if(instance == null)
			instance = new CommandHistory();
		if(entries == null)
			entries = new HistoryList(size); 
		maxSize = size;
		return instance;
	}

	public void add(String s) {
		entries.pushEntry(s);
		// With a limit of 100, the 101st add drops the oldest entry. It then resets the cursor to
		// the size, so the next previous returns the newest entry.
		if(entries.size()>maxSize) {
			entries.remove(0);
			entries.resetCursor();
		}
	}

	public String previous() {
		String s = (String) entries.previous();
		return s;
	}

	public String next() {
		String s = (String) entries.next();
		return s;
	}

	public String toString() {
		return entries.toString();
	}

	/**
	 * Return the particular Command history entry
	 */
	public Object getEntry(int index) {
		return entries.get(index);
	}

	/**
	 * Reset command history
	 */
	public static void reset() {
		// Both fields are cleared, so the next getInstance call builds a fresh, empty list.
		instance = null;
		entries = null;
	}

	public static void setNavigating(boolean navigateBln) {
		navigating = navigateBln;
	}

	public static boolean isNavigating() {
		return navigating;
	}

	public static boolean isNotNavigating() {
		return !isNavigating();
	}
}
