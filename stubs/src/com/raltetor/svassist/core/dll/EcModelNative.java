package com.raltetor.svassist.core.dll;
public class EcModelNative {
	private static final EcModelNative instance = new EcModelNative();
	public static EcModelNative getInstance() { return instance; }
}
