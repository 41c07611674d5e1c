package com.raltetor.svassist.core.dll;
public class EcDesignCheckerNative {
	private static final EcDesignCheckerNative instance = new EcDesignCheckerNative();
	public static EcDesignCheckerNative getInstance() { return instance; }
}
