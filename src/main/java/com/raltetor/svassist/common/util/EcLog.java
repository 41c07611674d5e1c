/*
 * Every public logging call ends in log. log drops a message below the log level, adds the time
 * and the level's tag, and hands the text to write. write uses the level's own stream, else the
 * default stream, and queues the text when neither is set. flushDelayedMessages hands the queue to
 * write again once streams exist. All state is static and is touched only from synchronized
 * methods, so threads may log at once.
 */
package com.raltetor.svassist.common.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The log of the plug-in: each message has a level and goes to the stream set for that level
 * (the transcript console sets one per level). Messages below the log level are dropped;
 * messages logged before any stream is set are kept and written by {@link #flushDelayedMessages()}.
 */
public class EcLog {

	/** Message levels; a message is written when its level is at least the log level. */
	public enum Level {
		/**
		 * The numbers order the levels, and log compares them with logLevel.
		 */
		DEBUG(0), PLAIN(1), NOTE(2), WARNING(3), ERROR(4), TRANSCRIPT(5);

		private final int level;

		Level(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}
	}

	private static final String COMMENT_SIGN = "# ";
	private static final Map<Level, String> TAGS = new EnumMap<Level, String>(Level.class);
	static {
		TAGS.put(Level.ERROR, "Error: ");
		TAGS.put(Level.WARNING, "Warning: ");
		TAGS.put(Level.NOTE, "Note: ");
		TAGS.put(Level.DEBUG, "Debug: ");
	}

	private static final Map<Level, PrintStream> streams = new EnumMap<Level, PrintStream>(Level.class);
	private static PrintStream defaultStream = null;
	private static final List<Object[]> delayedMessages = new ArrayList<Object[]>();
	/**
	 * Starts at NOTE, so debug and plain messages are dropped until the level is lowered.
	 */
	private static int logLevel = Level.NOTE.getLevel();
	private static boolean showTime = false;

	public static void error(String message) {
		log(Level.ERROR, message);
	}

	public static void warn(String message) {
		log(Level.WARNING, message);
	}

	public static void note(String message) {
		log(Level.NOTE, message);
	}

	public static void debug(String message) {
		log(Level.DEBUG, message);
	}

	public static void exception(Throwable e) {
		exception(e.toString(), e);
	}

	/** Logs the message as an error, followed by the stack trace of the exception. */
	public static void exception(String message, Throwable e) {
		// A null message prints as "null", and each stack frame follows on its own indented line.
		StringBuilder text = new StringBuilder(String.valueOf(message));
		for (StackTraceElement element : e.getStackTrace()) {
			text.append("\n\tat ").append(element);
		}
		log(Level.ERROR, text.toString());
	}

	/**
	 * Sets the stream of a level. The default stream also takes the messages of the levels
	 * that have no stream of their own.
	 */
	public static synchronized void setStream(Level level, PrintStream stream, boolean isDefault) {
		streams.put(level, stream);
		if (isDefault) {
			// The default stream is also kept in the map under the given level.
			defaultStream = stream;
		}
	}

	/** Writes the messages that were logged before their stream was set. */
	public static synchronized void flushDelayedMessages() {
		List<Object[]> pending = new ArrayList<Object[]>(delayedMessages);
		delayedMessages.clear();
		for (Object[] message : pending) {
			// A message whose stream is still missing is queued again by write, so a flush before
			// any stream exists loses nothing.
			write((Level) message[0], (String) message[1]);
		}
	}

	public static synchronized void setLogLevel(int level) {
		logLevel = level;
	}

	public static synchronized int getLogLevel() {
		return logLevel;
	}

	public static synchronized void setShowTime(boolean show) {
		showTime = show;
	}

	/** The tags that start the messages of each level, as the console links match them. */
	public static String[] getMessageTags() {
		return TAGS.values().toArray(new String[0]);
	}

	/** The sign that starts every tagged message line. */
	public static String getMessageCommentSign() {
		return COMMENT_SIGN;
	}

	private static synchronized void log(Level level, String message) {
		// Dropped messages are neither written nor queued: with logLevel 2, a DEBUG message of
		// level 0 vanishes.
		if (level.getLevel() < logLevel) {
			return;
		}
		String text = (message == null) ? "" : message;
		if (showTime) {
			text = new SimpleDateFormat("[HH:mm:ss] ").format(new Date()) + text;
		}
		if (TAGS.containsKey(level)) {
			// The tag goes before the time, so a NOTE with the time shown reads "# Note:
			// [HH:mm:ss] text"; PLAIN and TRANSCRIPT have no tag and are written bare.
			text = COMMENT_SIGN + TAGS.get(level) + text;
		}
		write(level, text);
	}

	private static void write(Level level, String text) {
		PrintStream stream = streams.containsKey(level) ? streams.get(level) : defaultStream;
		if (stream == null) {
			delayedMessages.add(new Object[] { level, text });
			return;
		}
		// Each line is flushed at once, so it shows without waiting for more output.
		stream.println(text);
		stream.flush();
	}
}
