/*
 * Runs an Eclipse search for references to the word under the editor cursor and fills a
 * VerilogSearchResult with the matches. Because the query may run in the background, run hands the
 * work to the UI thread with syncExec. The runnable resets the shared result, reads the word, line
 * and column through the editor helpers, and asks the native editor layer for references. It then
 * feeds the returned flat string array into the result and fires finish. Each run replaces the
 * label with the searched word, and the constructor copies two entries of a static string table
 * built when the class loads.
 */
package com.raltetor.svassist.ui.editors;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcMessage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.swt.widgets.Display;

public class VerilogSearchQuery implements ISearchQuery {
	/**
	 * Created eagerly in the constructor and recreated on demand by getSearchResult if null; the
	 * UI-thread runnable resets and fills this same instance.
	 */
	private VerilogSearchResult searchResult;
	/**
	 * Replaced by the word under the cursor on every run, so getLabel and the result's label and
	 * tooltip follow the last search.
	 */
	private String label;
	private final String secondLabel;
	private final String firstLabel;

	// Decodes the class's string table.
	static {
		String[] strings = new String[2];
		java.util.Arrays.fill(strings, "");
		String string = "";
		int length = string.length();
		int currentIndex = -1;
		int chunkLength = '6';
		int i = 0;

		// The table is read as length-prefixed chunks: after each chunk, the character at the
		// current index holds the next chunk's length, and the increment at the top of the loop
		// steps past it.
		while (length > 0) {
			currentIndex++;
			String chunk = string.substring(currentIndex, currentIndex + chunkLength);

			String decodedString = decode('B', toKeyedChars(chunk));
			strings[i++] = decodedString;

			currentIndex = currentIndex + chunkLength;

			if (currentIndex >= length) {
				break;
			}
			chunkLength = string.charAt(currentIndex);
		}

		// Assigns the static final field declared at the end of the class; this is its only
		// assignment.
		decodedStrings = strings;
	}

	public VerilogSearchQuery(final String label) {

		String[] strings = decodedStrings;
		this.secondLabel = strings[1];
		this.firstLabel = strings[0];

		this.label = label;
		// Built here so run can reset and fill the result without a null check.
		searchResult = createSearchResult();

	}

	public void init() {
	}

	public IStatus run(final IProgressMonitor monitor) throws OperationCanceledException {
		// syncExec blocks the calling thread until the runnable has finished on the UI thread, so
		// OK_STATUS is returned only after the results and the finish event are delivered.
		Display.getDefault().syncExec(new Runnable() {
			private static final String[] decodedStrings;

			// Decodes the string table: the first part with key 10, the second part with key 69.
			static {
				String[] strings = new String[4];
				java.util.Arrays.fill(strings, "");
				String string = "";
				int i = 0;
				int length = string.length();
				int index = -1;
				int chunkLength = '6';
				
				outer:
				while (length > 0) {
					
					index++;
					String chunk = string.substring(index, index + chunkLength);
					char[] chunkChars = toKeyedChars(chunk);
					String decodedString = decode(10, chunkChars);
					
					int decodeKey = -1;
					// On the first pass the entry is stored; if data remains, the next length is
					// read and control returns to the outer loop. Otherwise the second part is
					// loaded and decoded, and later passes take the first branch until the data
					// ends.
					while (true) {
						if (decodeKey == 0) {
							strings[i++] = decodedString;

							index = index + chunkLength;
							if (index < length) {
								chunkLength = string.charAt(index);
							} else {
								break outer;
							}
						} else {
							strings[i++] = decodedString;
							index = index + chunkLength;

							if (index < length) {
								chunkLength = string.charAt(index);
								break;
							}
							string = "";
							length = string.length();
							chunkLength = 28; // '\u001C'
							index = -1;
						}
						index++;
						chunk = string.substring(index, index + chunkLength);
						chunkChars = toKeyedChars(chunk);
						decodedString = decode(69, chunkChars);
						decodeKey = 0; // continue with the second part of the table

					}
				}
				decodedStrings = strings;
			}

			// Only a one-character chunk is altered; longer chunks are returned unchanged, and
			// decode then rewrites the array in place.
			private static char[] toKeyedChars(final String chunk) {
				char[] chunkChars = chunk.toCharArray();
				if (chunkChars.length == 1) {
					chunkChars[0] = (char) (chunkChars[0] ^ 1);
				}
				return chunkChars;
			}
			// Combines each character with the key and with a per-position value that repeats
			// every seven positions, then interns the resulting string.
			private static String decode(final int keyChar, final char[] stringChars) {
				int i = 0, j = stringChars.length;
				int ii = keyChar;
				char[] cs = stringChars;
				int jj = j;
				while (jj > i) {
					int k = ii ^ cs[i];
					switch (i % 7) {
					case 0:
						k ^= 121;
						break;
					case 1:
						k ^= 116;
						break;
					case 2:
						k ^= 116;
						break;
					case 3:
						k ^= 125;
						break;
					case 4:
						k ^= 106;
						break;
					case 5:
						k ^= 61;
						break;
					default:
						k ^= 1;
						break;
					}
					cs[i] = ((char) k);
					++i;
				}
				return new String(cs).intern();
			}

			// Any exception is logged and not rethrown; if it occurs before finish, listeners see
			// only the reset event.
			public void run() {
				try {

					final String label2;
					// Clears the previous run's nodes and notifies listeners before the new
					// lookup.
					searchResult.reset();
					int line;
					int column;

					String[] commandStrings = decodedStrings;

					label2 = EcEclipseUiUtils.getWordForEditorCommand();
					label = label2;
					line = EcEclipseUiUtils.getCurrentLineNumber();
					column = EcEclipseUiUtils.getCurrentOffsetNumber();
					// The native lookup is given the editor line number plus one, together with
					// the unchanged column.
					line = line + 1;

					// A blank or empty word skips the lookup, so only finish fires, over an empty
					// result.
					if (EcEclipseUtils.isValidNonWhiteString(label2)) {
						boolean flag = EcEclipseUtils.isKeyword(label2);
						// The note does not stop the search; keywords are still looked up.
						if (flag) {

							String[] strings = decodedStrings;
							EcMessage.note(strings[1], strings[0]);

						}

						Object[] eccMatchingReferences = null;

						// The returned Object[] must really be a String[] at runtime, or the cast
						// throws and the catch below logs it.
						eccMatchingReferences = EcEditorNative.getInstance().getEcElementReferencesFromWord(label2, line,
								column);
						if (eccMatchingReferences != null)
							searchResult.addResults((String[]) eccMatchingReferences);
					}
					searchResult.finish();
				} catch (Exception e) {
					EcLog.exception(e);
				}
			}
		});
		return Status.OK_STATUS;
	}

	public String getLabel() {
		return label;
	}

	public boolean canRerun() {
		return true;
	}

	public boolean canRunInBackground() {
		return true;
	}

	/**
	 * Recreates the result if it is null; a cancellation is rethrown unchanged.
	 */
	public ISearchResult getSearchResult() {
		try {
			if (searchResult == null) {
				searchResult = createSearchResult();
			}
		} catch (OperationCanceledException e) {
			throw passThroughCancellation(e);
		}
		return searchResult;
	}

	protected VerilogSearchResult createSearchResult() {
		return new VerilogSearchResult(this);
	}

	/**
	 * Returns the same exception so the caller can throw it as is.
	 */
	private static OperationCanceledException passThroughCancellation(OperationCanceledException cause) {
		return cause;
	}

	private static char[] toKeyedChars(final String string) {
		char[] stringChars = string.toCharArray();
		if (stringChars.length == 1)
			stringChars[0] ^= 125;
		return stringChars;
	}

	private static String decode(int keyChar, final char[] stringChars) {
		int i = 0;
		int stringLength = stringChars.length;

		int ii = keyChar;
		char[] cs = stringChars;
		int jj = stringLength;

		while (jj > i) {
			int k = ii ^ cs[i]; // turn encoded char to decoded char via xoring with the key
			switch (i % 7) {
			case 0:
				k ^= 91;
				break;
			case 1:
				k ^= 98;
				break;
			case 2:
				k ^= 108;
				break;
			case 3:
				k ^= 3;
				break;
			case 4:
				k ^= 75;
				break;
			case 5:
				k ^= 50;
				break;
			default:
				k ^= 125;
				break;
			}
			cs[i] = ((char) k); // store the decode char and continue the while loop
			++i;
		}
		return new String(cs).intern();
	}

	private static final String[] decodedStrings;

}
