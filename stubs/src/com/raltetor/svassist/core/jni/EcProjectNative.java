package com.raltetor.svassist.core.jni;
public class EcProjectNative {
	private static final EcProjectNative instance = new EcProjectNative();
	public static EcProjectNative getInstance() { return instance; }
}
