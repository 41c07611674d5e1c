/*
 * Generates SystemVerilog source files as text and hands them to a project. Class generation fills
 * a template's $(NAME) placeholders, first from fixed values and then from the caller's variables
 * in the order they first appear. Interface generation strips comments from a module's source,
 * finds the module body with a regular expression and turns each declared port into a logic
 * signal. Both paths end in writeFile, which writes UTF-8, keeps an existing file unless told to
 * overwrite, and adds the file to a project only when given a virtual folder path and the project
 * is found.
 */
package com.raltetor.svassist.core.project;

import com.raltetor.svassist.common.util.EcLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Writes SystemVerilog code: a class that extends a class, an interface with the ports of a module
 */
public class EcCodeGenerators {

	/** The class that {@link #extendSelectedClassByFilePath} writes when no template is given */
	private static final String CLASS_TEMPLATE = "$(IMPORT)class $(CLASS_NAME) extends $(BASE_CLASS);\n\n"
			+ "  function new();\n    super.new();\n  endfunction\n\nendclass\n";

	/**
	 * Matches $(WORD) and captures WORD, so $(CLASS_NAME) captures CLASS_NAME.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\((\\w+)\\)");

	/**
	 * Matches a port direction, then optional net and sign keywords, an optional bracketed range
	 * in group 1, and a comma-separated list of names in group 2. The lookahead ends the list
	 * before the next direction keyword, so input [3:0] a, b, output c gives range [3:0] with a
	 * and b, then c on its own.
	 */
	private static final Pattern PORT = Pattern
			.compile("\\b(?:input|output|inout)\\s+(?:(?:wire|reg|logic|bit|signed|unsigned)\\s+)*(\\[[^\\]]*\\]\\s*)?(\\w+(?:\\s*,\\s*(?!(?:input|output|inout)\\b)\\w+)*)");

	/**
	 * @return the folder that generated interfaces go to by default: the workspace's
	 */
	public static String getDefaultGeneratedInterfacePath() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}

	/**
	 * @return the template of the classes that extend the class: none, the built-in one is used
	 */
	public static String getDefaultExtendedTemplatePath(String projectName, String filePath, String className) {
		return "";
	}

	/**
	 * @return the variables of the default template that the user sets: name, description and value of each;
	 *         the built-in template has none
	 */
	public static String[] getExtendedClassVariableValues(String projectName, String filePath, String className) {
		return new String[0];
	}

	/**
	 * Writes a class that extends another, into <code>folder/className.sv</code>, and adds it to the project.
	 * The template may use $(CLASS_NAME), $(BASE_CLASS), $(PACKAGE), $(IMPORT) and variables of its own, which
	 * take the given values in their order.
	 * 
	 * @param packageName the package whose content the file imports, or empty
	 * @param folder the folder of the new file
	 * @param containerPath the virtual folder of the new file, from the project's name down
	 * @param projectName the project
	 * @param filePath the file of the class extended
	 * @param selectedClassName the class extended
	 * @param autoUpdate true to keep the new class up to date with the class extended
	 * @param accessModifier the access of the new class's constructor, or empty
	 * @param overwrite true to overwrite an existing file
	 * @param className the new class
	 * @param parentClassName the class to extend, when it is not the selected one
	 * @param templatePath the template, or empty for the built-in one
	 * @param classVariables the values of the template's own variables
	 */
	public static void extendSelectedClassByFilePath(String packageName, String folder, String[] containerPath,
			String projectName, String filePath, String selectedClassName, boolean autoUpdate, String accessModifier,
			boolean overwrite, String className, String parentClassName, String templatePath, String[] classVariables)
			throws IOException {
		// A null or empty template path selects the built-in template; a given template file is
		// read whole as UTF-8.
		String template = templatePath == null || templatePath.isEmpty() ? CLASS_TEMPLATE
				: new String(Files.readAllBytes(new File(templatePath).toPath()), StandardCharsets.UTF_8);
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("CLASS_NAME", className);
		// An empty or null parent class falls back to the selected class.
		values.put("BASE_CLASS", parentClassName == null || parentClassName.isEmpty() ? selectedClassName : parentClassName);
		values.put("PACKAGE", packageName);
		// With package p, the IMPORT placeholder becomes import p::*; followed by a blank line;
		// with no package it disappears. packageName must not be null.
		values.put("IMPORT", packageName.isEmpty() ? "" : "import " + packageName + "::*;\n\n");
		StringBuffer text = new StringBuffer();
		Matcher matcher = VARIABLE.matcher(template);
		int variable = 0;
		// A placeholder not among the fixed names takes the caller's next value the first time it
		// appears, and that value is remembered. So for a template using $(A), $(B), $(A) with
		// values x and y, the result reads x, y, x. Once the values run out, further new names
		// become empty.
		while (matcher.find()) {
			String value = values.get(matcher.group(1));
			if (value == null) {
				value = variable < classVariables.length ? classVariables[variable++] : "";
				values.put(matcher.group(1), value);
			}
			// quoteReplacement stops $ signs and backslashes in the values from being read as
			// group references.
			matcher.appendReplacement(text, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(text);
		String code = text.toString();
		// The modifier is put before the constructor by plain text replacement, which matches only
		// "  function new(" with two leading spaces, as in the built-in template; templates
		// written another way are left as they are.
		if (!accessModifier.isEmpty()) {
			code = code.replace("  function new(", "  " + accessModifier + " function new(");
		}
		writeFile(new File(folder, className + ".sv"), code, overwrite, containerPath, projectName);
	}

	/**
	 * Writes an interface, named after a module followed by _if, with a signal for each port of the module
	 * 
	 * @param folder the folder of the new file
	 * @param newFilePath the new file, or empty for one named after the interface in the interfaces' folder
	 * @param containerPath the virtual folder of the new file, from the project's name down
	 * @param projectName the project
	 * @param filePath the file of the module
	 * @param moduleName the module
	 * @param addToProject true to add the new file to the project
	 * @param interfacesFolder the folder of the generated interfaces
	 */
	public static void generateInterfaceByFilePath(String folder, String newFilePath, String[] containerPath,
			String projectName, String filePath, String moduleName, boolean addToProject, String interfacesFolder)
			throws IOException {
		String source = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8)
				.replaceAll("//[^\n]*|(?s)/\\*.*?\\*/", "");
		// The module name is quoted so that regex characters in it match literally; the lazy body
		// stops at the first endmodule after the name.
		Matcher module = Pattern.compile("\\bmodule\\s+" + Pattern.quote(moduleName) + "\\b(?s)(.*?)\\bendmodule\\b")
				.matcher(source);
		// When the module is not found, this is logged and nothing is written.
		if (!module.find()) {
			EcLog.error("No module " + moduleName + " in " + filePath);
			return;
		}
		String name = moduleName + "_if";
		StringBuilder code = new StringBuilder("interface ").append(name).append(";\n\n");
		Matcher port = PORT.matcher(module.group(1));
		while (port.find()) {
			// The range is copied before every name in its declaration, so input [3:0] a, b gives
			// logic [3:0] a; and logic [3:0] b;.
			String range = port.group(1) == null ? "" : port.group(1).trim() + " ";
			for (String signal : port.group(2).split("\\s*,\\s*")) {
				code.append("  logic ").append(range).append(signal).append(";\n");
			}
		}
		code.append("\nendinterface\n");
		// Without a new file path, the file is named after the interface and placed in the
		// interfaces folder, so module top gives top_if.sv.
		File file = newFilePath.isEmpty() ? new File(interfacesFolder, name + ".sv") : new File(newFilePath);
		// Interfaces always overwrite an existing file; passing null as the folder path keeps the
		// file out of the project.
		writeFile(file, code.toString(), true, addToProject ? containerPath : null, projectName);
	}

	private static void writeFile(File file, String text, boolean overwrite, String[] containerPath, String projectName)
			throws IOException {
		// When the file exists and overwrite is off, this is logged, the file is left untouched
		// and the project is not changed.
		if (file.exists() && !overwrite) {
			EcLog.error("The file " + file + " exists already");
			return;
		}
		// Creates any missing parent folders before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		EcProject project = EcProjectManager.getProject(projectName);
		// The file stays on disk even when the project is not found or no folder path is given.
		if (containerPath != null && project != null) {
			project.addNewFile(file.getPath(), file.getParent(), containerPath);
		}
	}
}
