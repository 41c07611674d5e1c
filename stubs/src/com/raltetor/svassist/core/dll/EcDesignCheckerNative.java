/*
 * Stand-in for the native HDL engine (the C++ library behind core.dll.EcDesignCheckerNative,
 * which is not here): the files the design checks leave out, with the comment given for each,
 * kept as the Java side hands them. Written from this project's callers.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.jni.EcProjectNative;

import java.util.HashMap;
import java.util.Map;

public class EcDesignCheckerNative {

	private static final EcDesignCheckerNative instance = new EcDesignCheckerNative();

	/** comment of each excluded file, under its project and path */
	private final Map<String, String> excludedFiles = new HashMap<String, String>();

	public static EcDesignCheckerNative getInstance() {
		return instance;
	}

	public synchronized void setFileExcluded(String filePath, String projectName, boolean excluded, String comment) {
		if (excluded)
			excludedFiles.put(key(filePath, projectName), comment == null ? "" : comment);
		else
			excludedFiles.remove(key(filePath, projectName));
	}

	public synchronized boolean fileIsExcluded(String filePath, String projectName) {
		return excludedFiles.containsKey(key(filePath, projectName));
	}

	/**
	 * @return the comment given when the file was excluded, "" when it is not.
	 */
	public synchronized String getExcludedFileComment(String filePath, String projectName) {
		String comment = excludedFiles.get(key(filePath, projectName));
		return comment == null ? "" : comment;
	}

	private static String key(String filePath, String projectName) {
		return projectName + "\n" + EcProjectNative.normalize(filePath);
	}
}
