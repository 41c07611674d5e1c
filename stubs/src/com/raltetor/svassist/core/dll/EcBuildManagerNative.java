package com.raltetor.svassist.core.dll;
public class EcBuildManagerNative {
	private static final EcBuildManagerNative instance = new EcBuildManagerNative();
	public static EcBuildManagerNative getInstance() { return instance; }
}
