/*
 * Stand-in for the native HDL engine (the C++ library behind core.dll.EcCoreNative, which is
 * not here): the engine's start. Written from this project's callers.
 */
package com.raltetor.svassist.core.dll;

public class EcCoreNative {

	private static final EcCoreNative instance = new EcCoreNative();

	private volatile boolean initialized;

	public static EcCoreNative getInstance() {
		return instance;
	}

	/**
	 * Starts the engine; the core calls it when the plug-in starts.
	 */
	public void initialize() {
		initialized = true;
	}

	/**
	 * @return true once the core has started the engine.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	private final java.util.List<Integer> timerMessages = new java.util.ArrayList<Integer>();

	/**
	 * A timer the engine asked for went off: the engine keeps its message.
	 */
	public synchronized void timerExpired(int message) {
		timerMessages.add(message);
	}
}
