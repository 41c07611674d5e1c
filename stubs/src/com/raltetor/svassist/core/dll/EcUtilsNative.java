package com.raltetor.svassist.core.dll;
public class EcUtilsNative {
	private static final EcUtilsNative instance = new EcUtilsNative();
	public static EcUtilsNative getInstance() { return instance; }
}
