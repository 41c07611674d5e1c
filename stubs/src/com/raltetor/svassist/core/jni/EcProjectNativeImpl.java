package com.raltetor.svassist.core.jni;
public class EcProjectNativeImpl {
	private static final EcProjectNativeImpl instance = new EcProjectNativeImpl();
	public static EcProjectNativeImpl getInstance() { return instance; }
}
