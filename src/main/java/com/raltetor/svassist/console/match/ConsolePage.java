/*
 * Turns file-and-line mentions in console output into hyperlinks, adding the listener once per
 * console. Each new page calls start. A set of started consoles with weak keys keeps a second page
 * from adding a second listener, and lets a console that is no longer referenced drop out of the
 * set. The listener is asked about every non-empty line. It uses the console's RegionMatcher to
 * find the file and line-number regions, and links the file region when the number is all digits.
 */
package com.raltetor.svassist.console.match;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.console.links.ConsoleLinkHyperlink;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsolePage;

/**
 * The page of a stream console. The first page made for a console links each
 * line in which the console's matcher finds a file and a line number to that
 * place. The console's stream is not read here: the session that started the
 * program reads its output and prints each line on the console's streams.
 */
class ConsolePage extends TextConsolePage {

	/**
	 * Holds the consoles that already went through start; every access synchronizes on the set,
	 * because a set backed by WeakHashMap is not thread-safe.
	 */
	private static final Set<StreamConsole> started = Collections.newSetFromMap(new WeakHashMap<StreamConsole, Boolean>());

	ConsolePage(StreamConsole console, IConsoleView view) {
		super(console, view);
		start(console);
	}

	private static void start(final StreamConsole console) {
		synchronized (started) {
			// add returns false for a console seen before, so only the first page goes on; the
			// lock is released before the listener is added.
			if (!started.add(console))
				return;
		}
		// A console without a matcher still counts as started, so later pages don't try again.
		if (console.getMatcher() != null)
			console.addPatternMatchListener(new LinkListener(console.getMatcher()));
	}

	/**
	 * Links the lines that name a file and a line number.
	 */
	private static class LinkListener implements IPatternMatchListener {

		private final RegionMatcher matcher;
		private TextConsole console;

		LinkListener(RegionMatcher matcher) {
			this.matcher = matcher;
		}

		public void connect(TextConsole textConsole) {
			console = textConsole;
		}

		public void disconnect() {
			console = null;
		}

		public void matchFound(PatternMatchEvent event) {
			try {
				String line = console.getDocument().get(event.getOffset(), event.getLength());
				// Both lookups get the line text plus its document offset, and the regions they
				// return are read back from the document below, so they must be in document
				// positions.
				IRegion file = matcher.findFirst(line, event.getOffset()).getAdjustedRegion();
				IRegion lineNumber = matcher.findSecond(line, event.getOffset()).getAdjustedRegion();
				if (file == null || lineNumber == null)
					return;
				String fileName = console.getDocument().get(file.getOffset(), file.getLength());
				String number = console.getDocument().get(lineNumber.getOffset(), lineNumber.getLength()).trim();
				// The trimmed number text must be all digits, so " 42 " passes and "4a" does not;
				// the link spans only the file name.
				if (number.matches("\\d+"))
					console.addHyperlink(new ConsoleLinkHyperlink(fileName, number), file.getOffset(), file.getLength());
			} catch (BadLocationException e) {
				EcLog.exception(e);
			}
		}

		public String getPattern() {
			return ".+";
		}

		public int getCompilerFlags() {
			return 0;
		}

		public String getLineQualifier() {
			return null;
		}
	}
}
