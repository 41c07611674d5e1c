package com.raltetor.svassist.core.dll;
public class EcCoreNative {
	private static final EcCoreNative instance = new EcCoreNative();
	public static EcCoreNative getInstance() { return instance; }
}
