/*
 * Stand-in for the native HDL engine (the C++ library behind core.dll.*Native, which is
 * not here): the engine's utilities, computed in Java. Written from this project's callers.
 */
package com.raltetor.svassist.core.dll;

import com.raltetor.svassist.core.jni.EcProjectNative;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class EcUtilsNative {

	private static final EcUtilsNative instance = new EcUtilsNative();

	private static final Pattern ENV_VAR = Pattern.compile("\\$(?:\\{(\\w+)\\}|(\\w+))");

	public static EcUtilsNative getInstance() {
		return instance;
	}

	/**
	 * Splits a Tcl list into its elements: elements are separated by white space,
	 * braces group an element (nested braces kept), double quotes group one with
	 * its backslash escapes resolved.
	 */
	public String[] convertTCLListStringToStringArray(String list) {
		List<String> items = new ArrayList<String>();
		int i = 0, n = list.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(list.charAt(i)))
				i++;
			if (i >= n)
				break;
			StringBuilder item = new StringBuilder();
			char c = list.charAt(i);
			if (c == '{') {
				int depth = 1;
				for (i++; i < n && depth > 0; i++) {
					c = list.charAt(i);
					depth += c == '{' ? 1 : c == '}' ? -1 : 0;
					if (depth > 0)
						item.append(c);
				}
			} else {
				boolean quoted = c == '"';
				if (quoted)
					i++;
				for (; i < n; i++) {
					c = list.charAt(i);
					if (quoted ? c == '"' : Character.isWhitespace(c))
						break;
					if (c == '\\' && i + 1 < n)
						c = list.charAt(++i);
					item.append(c);
				}
				if (quoted)
					i++;
			}
			items.add(item.toString());
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * @return the value as one element of a Tcl list: in braces when it is empty or
	 *         holds white space or Tcl's special characters.
	 */
	public String convertValueToTclFormat(String value) {
		if (value.isEmpty() || value.matches(".*[\\s{}\"\\\\$\\[\\];].*"))
			return "{" + value + "}";
		return value;
	}

	/**
	 * Replaces the environment variables ($NAME or ${NAME}) in the path by their
	 * values and makes a relative path absolute: against the given directory, or
	 * else the project's folder, or else the working directory.
	 */
	public String hardenAndMakeAbsolutePath(String path, String baseDirectory, String projectName) {
		if (path == null)
			return "";
		Matcher matcher = ENV_VAR.matcher(path);
		StringBuffer hardened = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			matcher.appendReplacement(hardened, Matcher.quoteReplacement(getEnvVarValue(name)));
		}
		matcher.appendTail(hardened);
		if (hardened.toString().startsWith("file:"))
			return new File(URI.create(hardened.toString())).getAbsolutePath();
		if (new File(hardened.toString()).isAbsolute())
			return hardened.toString();
		String base = baseDirectory;
		if (base == null || base.isEmpty()) {
			String projectFile = EcProjectNative.getInstance().getProjectFilePath(projectName);
			base = projectFile.isEmpty() ? System.getProperty("user.dir") : new File(projectFile).getParent();
		}
		return new File(base, hardened.toString()).getAbsolutePath();
	}

	public String getEnvVarValue(String name) {
		String value = name == null || name.isEmpty() ? null : System.getenv(name);
		return value == null ? "" : value;
	}

	public boolean areSameFiles(String first, String second) {
		if (first == null || second == null)
			return first == second;
		try {
			return new File(first).getCanonicalPath().equals(new File(second).getCanonicalPath());
		} catch (IOException e) {
			return new File(first).getAbsolutePath().equals(new File(second).getAbsolutePath());
		}
	}

	/**
	 * The engine keeps a browser under its display name with the blanks made underscores.
	 */
	public String getBrowserInternalName(String displayName) {
		return displayName == null ? "" : displayName.trim().replace(' ', '_');
	}

	public String getBrowserDisplayName(String internalName) {
		return internalName == null ? "" : internalName.replace('_', ' ');
	}

	public String getColumnInternalName(String browserInternalName, String columnName) {
		return getBrowserInternalName(columnName);
	}

	/**
	 * The window is raised by the Java side; a native window handle needs nothing more here.
	 */
	public void forceActive(long windowHandle) {
	}

	/**
	 * @return the name and version of the bundle the engine runs in.
	 */
	public String getCerteVersion() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		return bundle == null ? "" : bundle.getHeaders().get("Bundle-Name") + " " + bundle.getVersion();
	}

	public String getCopyright() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		String copyright = bundle == null ? null : bundle.getHeaders().get("Bundle-Copyright");
		return copyright == null ? "" : copyright;
	}

	/**
	 * Writes what support needs to know of this installation (Java, system,
	 * platform, the open projects and their files) to a file in the temporary folder.
	 */
	public void generateSupportInfo() {
		File file = new File(System.getProperty("java.io.tmpdir"), "support-info.txt");
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.println("java " + System.getProperty("java.version") + " " + System.getProperty("java.vendor"));
			out.println("os " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
					+ System.getProperty("os.arch"));
			out.println("engine " + getCerteVersion());
			for (String projectFile : EcProjectNative.getInstance().getRecentProjectsList()) {
				out.println("project " + projectFile);
			}
		} catch (IOException e) {
			Platform.getLog(getClass()).error(file.getPath(), e);
		}
	}
}
