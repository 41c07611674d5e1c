/*
 * Builds a Tcl command line by appending quoted words to a starting command, then hands the whole
 * line to the core evaluator in one call. The silent flag, fixed at construction, travels with the
 * line to the evaluator. Arguments should all be appended before evaluate, which sends only what
 * has been built so far.
 */
package com.raltetor.svassist.core.utils;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.core.dll.EcUtilsNative;

/**
 * A Tcl command line, built from a command and its arguments, evaluated in the plug-in's Tcl interpreter.
 * The result is read back through {@link EcCoreUtilities#getTCLResultAsString()} and its siblings.
 */
public class TclCommand {

	private final StringBuilder command;

	private final boolean silent;

	/**
	 * @param command the command, with any arguments already in Tcl form
	 */
	public TclCommand(String command) {
		this(command, false);
	}

	/**
	 * @param command the command, with any arguments already in Tcl form
	 * @param silent true to keep the result out of the log
	 */
	public TclCommand(String command, boolean silent) {
		this.command = new StringBuilder(command);
		this.silent = silent;
	}

	/**
	 * Appends one argument, quoted as a single Tcl word
	 */
	public void appendArgument(String argument) {
		// Each argument gets a leading blank and is converted as a whole, so spaces or brackets
		// inside it stay within one word.
		command.append(' ').append(EcUtilsNative.getInstance().convertValueToTclFormat(argument));
	}

	/**
	 * Appends a list of values as a single Tcl list argument
	 */
	public void appendArgument(String[] arguments) {
		// The array first becomes one Tcl list string, which the single-string overload then
		// quotes as one word.
		appendArgument(EcEclipseUtils.arrayToTclListString(arguments));
	}

	/**
	 * Evaluates the command line
	 */
	public void evaluate() {
		// The builder is not cleared, so a second call evaluates the same line again.
		EcCoreUtilities.evaluate(command.toString(), silent);
	}
}
