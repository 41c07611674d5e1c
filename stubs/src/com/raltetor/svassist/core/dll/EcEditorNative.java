package com.raltetor.svassist.core.dll;
public class EcEditorNative {
	private static final EcEditorNative instance = new EcEditorNative();
	public static EcEditorNative getInstance() { return instance; }
}
