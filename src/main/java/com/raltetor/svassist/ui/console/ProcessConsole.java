/*
 * Shows a named text console in an Eclipse console view and returns four message streams for
 * writing to it. displayConsoleView looks up a console by title in the platform console manager
 * and creates a StreamConsole when none matches. It then shows and activates the view on the UI
 * thread and opens four streams, whose colors are applied later on the UI thread from preference
 * keys. hideConsoleView uses the same title lookup before closing the view. A static enabled flag
 * is shared by these calls: findConsole reads it, and displayConsoleView may flip it depending on
 * the workbench UI state value.
 */
package com.raltetor.svassist.ui.console;

import com.raltetor.svassist.console.match.RegionMatcher;
import com.raltetor.svassist.console.match.StreamConsole;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import java.io.InputStream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.console.ConsoleView;

public class ProcessConsole extends ConsoleView {
    /**
     * Computed once at class initialization by running the chars from prepareChars through
     * decodeChars with key 72.
     */
    public static final String PROCESS_OUTPUT_ID = decodeChars(72, prepareChars(""));

    /**
     * One flag for the whole class, shared by every view instance and caller; findConsole reads it
     * through isDisabled, and displayConsoleView may toggle it.
     */
    private static boolean enabled = true;

    /**
     * The class lock stops two callers of this method from running the find-then-create step at
     * the same time, so one title does not get two consoles this way. The returned streams are in
     * the order normal, warning, error, note.
     */
    public synchronized static MessageConsoleStream[] displayConsoleView(final String consoleID,
            String consoleTitle, InputStream inputStream, RegionMatcher matcher) {

        // The flag is captured before any work so that the toggle at the end is based on its value
        // at entry.
        boolean oldEnabled = isEnabled();
        StreamConsole currentConsole = findConsole(consoleTitle);
        // The input stream and matcher are used only when a new console is created; for an
        // existing console with this title they are ignored.
        if (currentConsole == null) {
            currentConsole = createConsole(consoleTitle, inputStream, matcher);
        }

        // Blocks until the UI thread has shown the view and pointed it at this console.
        showConsoleView(consoleID, consoleTitle, currentConsole);

        // Four new streams are opened on every call, even when the console is reused; streams from
        // earlier calls stay attached.
        final MessageConsoleStream mcs = currentConsole.newMessageStream();
        final MessageConsoleStream warnMcs = currentConsole.newMessageStream();
        final MessageConsoleStream errorMcs = currentConsole.newMessageStream();
        final MessageConsoleStream noteMcs = currentConsole.newMessageStream();

        // Colors are applied later on the display thread, so text written right after this method
        // returns may appear before its color is set.
        Display.getDefault().asyncExec(new Runnable() {

            // Filled once when the anonymous class is initialized and shared by every later run.
            private static final String[] colorKeys;

            // decodes the preference keys of the stream colors
            static {
                // The four slots are pre-filled so that any slot the loop does not reach is
                // non-null when run reads it.
                String[] decoded = new String[4];
                java.util.Arrays.fill(decoded, "");
                int count = 0;
                String packed = "";
                int packedLength = "".length();
                char chunkLength = '*';
                int index = -1;
                // Each chunk in packed is preceded by a char whose code gives the chunk's length.
                // A chunk is decoded and stored in the next slot, index moves past it, and the
                // char there supplies the next length.
                outer: while (packedLength > 0) {
                    int key = 5;
                    index++;
                    String chunk = packed.substring(index, index + chunkLength);
                    int stage = -1;
                    while (true) {
                        String value = decodeKey(key, prepareKeyChars(chunk));
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((index += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(index);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((index += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(index);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = ')';
                                index = -1;
                                break;
                        }
                        key = 40;
                        index++;
                        chunk = packed.substring(index, index + chunkLength);
                        stage = 0;
                    }
                }
                colorKeys = decoded;
            }

            // Slot order differs from stream order: normal text uses slot 1, warnings slot 3,
            // errors slot 0 and notes slot 2.
            public void run() {
                mcs.setColor(EcUiPreferences.getColor(colorKeys[1]));
                warnMcs.setColor(EcUiPreferences.getColor(colorKeys[3]));
                errorMcs.setColor(EcUiPreferences.getColor(colorKeys[0]));
                noteMcs.setColor(EcUiPreferences.getColor(colorKeys[2]));
            }

            // Only a one-char value is altered, by XOR with 0x15; the array comes from
            // toCharArray, so decodeKey may overwrite it in place.
            private static char[] prepareKeyChars(String value) {
                char[] chars = value.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x15;
                }
                return chars;
            }

            // Each char is XORed with key ^ mask, where the mask cycles through seven values by
            // position; for example, key 5 at position 0 uses 5 ^ 3 = 6. Interning makes equal
            // results share one instance.
            private static String decodeKey(int key, char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 3;
                            break;
                        case 1:
                            mask = 122;
                            break;
                        case 2:
                            mask = 18;
                            break;
                        case 3:
                            mask = 119;
                            break;
                        case 4:
                            mask = 91;
                            break;
                        case 5:
                            mask = 34;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                return new String(chars).intern();
            }
        });

        // This order is part of the contract with callers, who pick streams by index.
        MessageConsoleStream[] streams = { mcs, warnMcs, errorMcs, noteMcs };

        // Only when the UI state reads 0 is the flag set to the opposite of its value at entry;
        // otherwise it is left unchanged.
        if (EcEclipseUiUtils.getUiState() == 0) {
            setEnabled(!oldEnabled);
        }

        return streams;
    }

    /**
     * Closes the view only when a console with this title is registered; the console itself stays
     * in the console manager.
     */
    public static void hideConsoleView(String consoleID, String consoleTitle) {
        StreamConsole currentConsole = findConsole(consoleTitle);
        if (currentConsole != null) {
            closeConsoleView(consoleID, consoleTitle);
        }
    }

    /**
     * Returns the first registered console whose name equals the title, or null. A console of
     * another type with the same name makes the cast throw, and a null title throws at equals.
     */
    private static StreamConsole findConsole(String consoleTitle) {
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
        IConsole[] consoles = consoleManager.getConsoles();

        // when disabled, the first console is checked before the bounds test
        boolean checkFirst = isDisabled();
        // checkFirst is cleared on the first pass, so every later pass depends on the bounds test
        // alone.
        for (int i = 0; checkFirst || i < consoles.length; i++) {
            checkFirst = false;
            IConsole console = consoles[i];
            if (consoleTitle.equals(console.getName())) {
                return (StreamConsole) console;
            }
        }

        return null;
    }

    private static StreamConsole createConsole(String consoleTitle, InputStream inputStream, RegionMatcher matcher) {
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();

        StreamConsole console = new StreamConsole(inputStream, matcher, consoleTitle, null, false);

        // Registering it is what lets later findConsole calls with the same title reuse this
        // console.
        consoleManager.addConsoles(new IConsole[] { console });

        return console;
    }

    private static void showConsoleView(final String consoleID, final String consoleTitle,
            final StreamConsole currentConsole) {

        // syncExec holds the calling thread until the view work finishes; a PartInitException is
        // logged rather than passed to the caller.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                    // The title is the secondary id, so each title gets its own view instance
                    // under the same view id.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(consoleID,
                            consoleTitle, IWorkbenchPage.VIEW_ACTIVATE);

                    // The view is renamed, unpinned and pointed at the console only when the
                    // lookup finds a ProcessConsole.
                    IViewPart ViewPart = EcEclipseUiUtils.findView(ProcessConsole.combineIds(consoleID, consoleTitle));

                    if ((ViewPart != null) && (ViewPart instanceof ProcessConsole)) {
                        // set name
                        ((ProcessConsole) ViewPart).setPartName(consoleTitle);

                        // unpin it
                        ((ProcessConsole) ViewPart).setPinned(false);

                        ((ProcessConsole) ViewPart).display(currentConsole);
                    }
                } catch (PartInitException e) {
                    EcLog.exception(e);
                }
            }
        });
    }

    /**
     * The id and title are joined with nothing between them, and a null id becomes the text null
     * through String.valueOf; for example, id a and title b give ab.
     */
    private static String combineIds(String consoleID, String consoleTitle) {
        return new StringBuilder(String.valueOf(consoleID)).append("").append(consoleTitle).toString();
    }

    /**
     * The loop does not stop at a match, so the last console with the title is removed. When
     * nothing matches, an array holding a single null is passed to removeConsoles.
     */
    public void removeConsole(String consoleTitle) {
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();

        IConsole[] consoles = consoleManager.getConsoles();
        IConsole currentConsole = null;
        for (IConsole console : consoles) {
            if (consoleTitle.equals(console.getName())) {
                currentConsole = console;
            }
        }

        consoleManager.removeConsoles(new IConsole[] { currentConsole });
    }

    private static void closeConsoleView(final String consoleID, final String consoleTitle) {

        // Hiding happens on the UI thread while the caller waits; a PartInitException is logged.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                    // showView is used to get a reference to the view, which also opens and
                    // activates it if it was not already shown.
                    IViewPart ViewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView(consoleID, consoleTitle, IWorkbenchPage.VIEW_ACTIVATE);

                    EcEclipseUiUtils.findView(ProcessConsole.combineIds(consoleID, consoleTitle));
                    // Only a ProcessConsole part is hidden; any other part returned for these ids
                    // stays open.
                    if ((ViewPart != null) && (ViewPart instanceof ProcessConsole)) {
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(ViewPart);
                    }

                } catch (PartInitException e) {
                    EcLog.exception(e);
                }
            }
        });
    }

    public static void setEnabled(boolean enableState) {
        enabled = enableState;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Always the negation of isEnabled.
     */
    public static boolean isDisabled() {
        if (!isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Only a one-char value is altered, by XOR with 0x7b; longer values pass through unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String decodeChars(int key, char[] chars) {
        // Position i is XORed with key ^ mask, the mask cycling every seven chars; for example,
        // key 72 at position 0 gives 72 ^ 48 = 120.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
