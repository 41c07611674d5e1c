package com.raltetor.svassist.core.utils;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcUtilsNative;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Core utilities: the Tcl interpreter of the plug-in, paths, translation units
 */
public class EcCoreUtilities {

	/**
	 * The loop that the interpreter runs: it reads the length of a script and the script, evaluates it at
	 * global level and writes a line with a start mark, the return code and the length of the result,
	 * then the result. What the script prints itself comes before the mark.
	 */
	private static final String TCL_EVAL_LOOP = "proc ::ecEvalLoop {} {\n"
			+ "  fconfigure stdin -encoding utf-8 -translation lf\n"
			+ "  fconfigure stdout -encoding utf-8 -translation lf\n"
			+ "  while {[gets stdin length] >= 0} {\n"
			+ "    set code [catch {uplevel #0 [read stdin $length]} result]\n"
			+ "    puts \"\\u0001$code [string length $result]\"\n"
			+ "    puts -nonewline $result\n"
			+ "    flush stdout\n"
			+ "  }\n"
			+ "}\n"
			+ "::ecEvalLoop\n";

	private static final char RESULT_MARK = '\u0001';

	private static Process tclProcess;

	private static Writer tclInput;

	private static BufferedReader tclOutput;

	private static String tclResult = "";

	/**
	 * Evaluates a Tcl script in the plug-in's interpreter, and logs its result
	 * 
	 * @param script the script
	 */
	public static void evaluate(String script) {
		evaluate(script, false);
	}

	/**
	 * Evaluates a Tcl script in the plug-in's interpreter; an error is always logged
	 * 
	 * @param script the script
	 * @param silent true to keep a result that is not an error out of the log
	 */
	static synchronized void evaluate(String script, boolean silent) {
		try {
			startInterpreter();
			tclInput.write(script.length() + "\n" + script);
			tclInput.flush();
			String line;
			while ((line = tclOutput.readLine()) != null && line.indexOf(RESULT_MARK) < 0) {
				EcLog.note(line);
			}
			if (line == null) {
				throw new IOException("The Tcl interpreter has exited");
			}
			int mark = line.indexOf(RESULT_MARK);
			if (mark > 0) {
				EcLog.note(line.substring(0, mark));
			}
			String[] header = line.substring(mark + 1).split(" ");
			char[] result = new char[Integer.parseInt(header[1])];
			for (int read = 0; read < result.length;) {
				int count = tclOutput.read(result, read, result.length - read);
				if (count < 0) {
					throw new IOException("The Tcl interpreter has exited");
				}
				read += count;
			}
			tclResult = new String(result);
			if (!header[0].equals("0")) {
				EcLog.error(tclResult);
			} else if (!silent && !tclResult.isEmpty()) {
				EcLog.note(tclResult);
			}
		} catch (IOException e) {
			EcLog.exception(e);
			stopInterpreter();
			tclResult = "";
		}
	}

	private static void startInterpreter() throws IOException {
		if (tclProcess != null && tclProcess.isAlive()) {
			return;
		}
		File script = File.createTempFile("ecTcl", ".tcl");
		script.deleteOnExit();
		Files.write(script.toPath(), TCL_EVAL_LOOP.getBytes(StandardCharsets.UTF_8));
		tclProcess = new ProcessBuilder("tclsh", script.getPath()).redirectErrorStream(true).start();
		tclInput = new OutputStreamWriter(tclProcess.getOutputStream(), StandardCharsets.UTF_8);
		tclOutput = new BufferedReader(new InputStreamReader(tclProcess.getInputStream(), StandardCharsets.UTF_8));
	}

	private static void stopInterpreter() {
		if (tclProcess != null) {
			tclProcess.destroy();
			tclProcess = null;
		}
	}

	/**
	 * Lets the interpreter run a command that it doesn't know as a shell command, as an interactive shell does
	 */
	public static void constructShellCommands() {
		evaluate("set ::tcl_interactive 1", true);
	}

	/**
	 * @return the result of the last Tcl script
	 */
	public static String getTCLResultAsString() {
		return tclResult;
	}

	/**
	 * @return the result of the last Tcl script, read as a Tcl list
	 */
	public static String[] getTCLResultAsStringArray() {
		return EcUtilsNative.getInstance().convertTCLListStringToStringArray(tclResult);
	}

	/**
	 * @return the result of the last Tcl script, read as a Tcl list of lists: each element is a String[]
	 */
	public static Object[] getTCLResultAsObjectArray() {
		String[] lists = getTCLResultAsStringArray();
		Object[] result = new Object[lists.length];
		for (int i = 0; i < lists.length; i++) {
			result[i] = EcUtilsNative.getInstance().convertTCLListStringToStringArray(lists[i]);
		}
		return result;
	}

	/**
	 * Evaluates a Tcl script without logging its result
	 * 
	 * @return the result
	 */
	public static String runTCLAndResultAsString(String script) {
		evaluate(script, true);
		return getTCLResultAsString();
	}

	/**
	 * Evaluates a Tcl script without logging its result
	 * 
	 * @return the result, read as a Tcl list
	 */
	public static String[] runTCLAndResultAsStringArray(String script) {
		evaluate(script, true);
		return getTCLResultAsStringArray();
	}
}
