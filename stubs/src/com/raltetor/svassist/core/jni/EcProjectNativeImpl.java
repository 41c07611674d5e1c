/*
 * Stand-in for the native HDL engine (the C++ library behind core.jni.EcProjectNativeImpl,
 * which is not here): the one instance of the engine's project data. Written from this
 * project's callers.
 */
package com.raltetor.svassist.core.jni;

public class EcProjectNativeImpl extends EcProjectNative {

	private static final EcProjectNativeImpl instance = new EcProjectNativeImpl();

	public static EcProjectNativeImpl getInstance() {
		return instance;
	}
}
