/*
 * Turns an Eclipse IO console page into an interactive command prompt. createControl sets up the
 * text widget, installs key handling and completion, gives each EcLog level its own colored
 * console stream and writes the first numbered prompt. readInput then reads typed lines, joins
 * lines whose brackets stay open, records them in the command history and passes them to
 * handleCommand. Commands whose first word is in the cached known-command list go to an external
 * shell, either as a one-shot process per command or through one long-lived process fed by
 * ProcessPipe; all other text goes to EcCoreUtilities.evaluate. Prompt number, line continuation,
 * mode, known commands and the shell process are static, so every page of this class shares them.
 */
package com.raltetor.svassist.completion;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.console.links.MessageTagPatternListener;
import com.raltetor.svassist.console.links.SvAssistConsole;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.history.CommandHistory;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.internal.console.IOConsolePage;

/**
 * Class for rendering the Eclipse Console.
 */
public class TranscriptPage extends IOConsolePage {

    /**
     * The static prompt counter and continuation state are reset only while m_consoleInitialized
     * is false, and createControl sets it after the first prompt, so a later page keeps the
     * running count. getKnownCommands is called here for its side effect: it fills the static
     * command list and shell arguments before any input is read.
     */
    @SuppressWarnings("restriction")
    public TranscriptPage(SvAssistConsole console, IConsoleView view) {
        super(console, view);
        m_history = console.getCommandHistory();
        m_console = console;
        m_pipe = new ProcessPipe();
        if (! m_consoleInitialized) {
            m_commandCount = 1;
            m_input_line_continuation = false;
            m_pending_command = "";
        }
        getKnownCommands();
    }
     
    @SuppressWarnings("restriction")
    @Override
    public void createControl(Composite parent) {
        // The superclass call must come first because it creates the viewer whose text widget is
        // configured below.
        super.createControl(parent);
        StyledText textWidget = this.getViewer().getTextWidget();
        EcEclipseUiUtils.setWidgetName(textWidget, strings[14]);
        
        // verbose holds only when the mode is 0; the static initializer sets the mode to 72, so
        // this stays false unless setMode(0) was called earlier.
        boolean verbose = ( getMode() ==  0);
        
        // The widget is made editable so commands can be typed straight into the transcript, and
        // the first 50 pixels (0x32) are scrolled past.
        textWidget.setEditable(true);
        textWidget.setWordWrap(true);
        textWidget.setTopPixel(0x32);
        
        GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true);        
        textWidget.setLayoutData(layout);
        
        // completion.install receives the same styler and key listener instances that are
        // registered on the widget, not new ones.
        HighlightLineStyler line_styler = new HighlightLineStyler(this);
        textWidget.addLineStyleListener(line_styler);
        
        CommandKeyListener trKeyListener = new CommandKeyListener(this, getViewer(), m_history);
        textWidget.addVerifyKeyListener(trKeyListener);        
        CommandCompletion completion = new CommandCompletion(textWidget, getViewer());
        completion.install(line_styler, trKeyListener);
        
        MessageTagPatternListener tagListener = new MessageTagPatternListener(m_console);
        m_console.addPatternMatchListener(tagListener);
        // Each level gets its own output stream so that each can carry its own color; the prompt
        // stream is kept in a field because writePrompt uses it after this method returns.
        IOConsoleOutputStream consoleStdOut = m_console.newOutputStream();
        IOConsoleOutputStream consoleStdErr = m_console.newOutputStream();
        IOConsoleOutputStream consoleStdWarnOut = m_console.newOutputStream();
        IOConsoleOutputStream consoleStdInfoOut = m_console.newOutputStream();
        IOConsoleOutputStream consoleStdDebugOut = m_console.newOutputStream();
        IOConsoleOutputStream consoleStdTraceOut = m_console.newOutputStream();
        m_promptStream = m_console.newOutputStream();
        
        // The listener compares the changed preference key with the decoded colorKeys table and
        // recolors the stream tied to it; note that consoleStdOut follows the key at index 1 and
        // consoleStdTraceOut the key at index 4. When the echo flag is 0 it stops after the first
        // match, otherwise it keeps testing the later keys.
        EcUiPreferences.addColorChangeListener(new IPropertyChangeListener(){
            // Filled once by the static block below; propertyChange reads indices 0 to 12, which
            // matches the 13 slots allocated there.
            private static final String[] colorKeys;
            
            public void propertyChange(PropertyChangeEvent event) {
                String property = event.getProperty();
                int echoFlag = TranscriptPage.getEchoFlag();
                if (property.equals(colorKeys[6])) {
                    Color err = EcUiPreferences.getColor(colorKeys[8]);
                    consoleStdErr.setColor(err);
                    if (echoFlag == 0) {
                        return;
                    }
                }
                if (property.equals(colorKeys[9])) {
                    Color warn = EcUiPreferences.getColor(colorKeys[11]);
                    consoleStdWarnOut.setColor(warn);
                    if (echoFlag == 0) {
                        return;
                    }
                }
                if (property.equals(colorKeys[2])) {
                    Color info = EcUiPreferences.getColor(colorKeys[5]);
                    consoleStdInfoOut.setColor(info);
                    if (echoFlag == 0) {
                        return;
                    }
                }
                if (property.equals(colorKeys[12])) {
                    Color debug = EcUiPreferences.getColor(colorKeys[10]);
                    consoleStdDebugOut.setColor(debug);
                    if (echoFlag == 0) {
                        return;
                    }
                }
                if (property.equals(colorKeys[1])) {
                    Color trace = EcUiPreferences.getColor(colorKeys[0]);
                    consoleStdOut.setColor(trace);
                    if (echoFlag == 0) {
                        return;
                    }
                }
                if (property.equals(colorKeys[4])) {
                    Color transcript = EcUiPreferences.getColor(colorKeys[3]);
                    consoleStdTraceOut.setColor(transcript);
                    if (echoFlag == 0) {
                        return;
                    }
                }
                if (property.equals(colorKeys[7])) {
                    m_promptStream.setColor(TranscriptPage.getPromptColor());
                }
            }
            
            // Decodes the preference keys in two passes over the encoded tables.
            static {
                // Every slot is pre-filled so none is null even if decoding stops before reaching
                // it.
                String[] as = new String[13];
                Arrays.fill(as, "");
                int count = 0;
                String s = "";
                // Each chunk's length is the char just before it: pos steps past that length char,
                // c chars are taken, and c then becomes the char at the new pos. The first table
                // uses key 36; once it is used up, the loop moves to a second table with key 96
                // and a fresh starting length.
                int length = "".length();
                char c = '+';
                int pos = -1;
                outer:
                while (length > 0) {
                    int key = 36;
                    pos++;
                    String chunk = s.substring(pos, pos + c);
                    boolean secondPass = false;
                    while (true) {
                        String decoded = decodeKey(key, toKeyChars(chunk));
                        if (secondPass) {
                            as[count++] = decoded;
                            if ((pos += c) >= length) {
                                break outer;
                            }
                            c = s.charAt(pos);
                        } else {
                            as[count++] = decoded;
                            if ((pos += c) < length) {
                                c = s.charAt(pos);
                                continue outer;
                            }
                            s = "";
                            length = "".length();
                            c = ',';
                            pos = -1;
                        }
                        key = 96;
                        pos++;
                        chunk = s.substring(pos, pos + c);
                        secondPass = true;
                    }
                }
                colorKeys = as;
            }

            // Only a one-char chunk is XORed with 0x5a before decodeKey; longer chunks pass
            // through unchanged.
            private static char[] toKeyChars(String s) {
                char[] cs = s.toCharArray();
                if (cs.length == 1) {
                    cs[0] ^= 0x5a;
                }
                return cs;
            }

            // Each char is XORed with key ^ mask, where the mask cycles through seven values by
            // position, so positions 0 and 7 share one mask. With key 36 at position 0 the char is
            // XORed with 36 ^ 48 = 20. Applying the same XOR twice restores the input. Results are
            // interned, though callers still compare with equals.
            private static String decodeKey(int key, char[] cs) {
                for (int n = 0; n < cs.length; n++) {
                    int mask;
                    switch (n % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 90;
                        break;
                    }
                    cs[n] = (char) (cs[n] ^ (key ^ mask));
                }
                return new String(cs).intern();
            }
        });
        
        // Initial colors come from the main strings table, read separately from colorKeys; the
        // listener above only handles later preference changes.
        consoleStdOut.setColor(EcUiPreferences.getColor(strings[13]));
        consoleStdInfoOut.setColor(EcUiPreferences.getColor(strings[2]));
        consoleStdWarnOut.setColor(EcUiPreferences.getColor(strings[21]));
        consoleStdErr.setColor(EcUiPreferences.getColor(strings[1]));
        consoleStdDebugOut.setColor(EcUiPreferences.getColor(strings[16]));
        consoleStdTraceOut.setColor(EcUiPreferences.getColor(strings[4]));
        m_promptStream.setColor(getPromptColor());
        PrintStream plainStream = new PrintStream(consoleStdOut);
        PrintStream errorStream = new PrintStream(consoleStdErr);
        PrintStream warningStream = new PrintStream(consoleStdWarnOut);
        PrintStream noteStream = new PrintStream(consoleStdInfoOut);
        PrintStream debugStream = new PrintStream(consoleStdDebugOut);
        PrintStream transcriptStream = new PrintStream(consoleStdTraceOut);

        // Only the PLAIN level passes true as the third argument; the other five levels pass
        // false.
        EcLog.setStream(com.raltetor.svassist.common.util.EcLog.Level.PLAIN, plainStream, true);
        EcLog.setStream(com.raltetor.svassist.common.util.EcLog.Level.ERROR, errorStream, false);
        EcLog.setStream(com.raltetor.svassist.common.util.EcLog.Level.WARNING, warningStream, false);
        EcLog.setStream(com.raltetor.svassist.common.util.EcLog.Level.NOTE, noteStream, false);
        EcLog.setStream(com.raltetor.svassist.common.util.EcLog.Level.DEBUG, debugStream, false);
        EcLog.setStream(com.raltetor.svassist.common.util.EcLog.Level.TRANSCRIPT, transcriptStream, false);
        // Flushing comes after all six streams are registered, so messages logged before this page
        // existed are written to the colored console streams.
        EcLog.flushDelayedMessages();
        // The static flag means the first prompt is written once per session, not once per page.
        if (m_consoleInitialized == false) {
            writePrompt();
            m_consoleInitialized = true;
        }
        if (verbose) {
            int count = EcEclipseUiUtils.getCounter();
            count++;
            EcEclipseUiUtils.setCounter(count);
        }
    }

    /**
     * Static so the color listener and createControl read the prompt color through the same
     * preference key.
     */
    public static Color getPromptColor() {
        return EcUiPreferences.getColor(strings[18]);
    }

    /**
     * Reads lines from the console input, joins unbalanced lines, and runs each complete line.
     * With the echo flag 0 (mode nonzero) it reads only while reader.ready() reports buffered
     * input, then leaves; with mode 0 the first read happens without that check and blocks until a
     * line arrives.
     */
    public void readInput() {
        IOConsoleInputStream consoleInputStream = m_console.getInputStream();
        int echoFlag = getEchoFlag();
        BufferedReader reader = new BufferedReader(new InputStreamReader(consoleInputStream));
        String s = "";
        // When set, the reader is checked for more input before the next line is read.
        boolean flag = (echoFlag == 0);
        try {
            while (true) {
                if (flag) {
                    if (!reader.ready()) {
                        break;
                    }
                    flag = false;
                    continue;
                }
                // When brackets were left open, the saved text is placed before the new line with
                // no separator: pending "f(a," followed by the typed "b)" gives "f(a,b)".
                if (!m_input_line_continuation) {
                    s = reader.readLine();
                } else {
                    s = (new StringBuilder(String.valueOf(s))).append(m_pending_command).append(reader.readLine()).toString();
                    m_pending_command = "";
                }
                flag = true;
                // Empty lines are skipped only when the echo flag is 0; with mode 0 they are
                // recorded and handled like any other line.
                if (s.length() == 0 && echoFlag == 0) {
                    continue;
                }
                // Only when the echo flag is 0 does an unbalanced line wait for more input;
                // otherwise the continuation flag is set, the line is still recorded and run, and
                // the flag is then cleared.
                if (hasOpenBrackets(s)) {
                    m_input_line_continuation = true;
                    if (echoFlag == 0) {
                        continue;
                    }
                }
                // The line enters the history before it runs, so a history listing requested by
                // this line includes it.
                m_history.add(s);
                handleCommand(s);
                // The counter moves once per handled line, and the next prompt from getPrompt
                // shows the new value.
                m_commandCount++;
                m_input_line_continuation = false;
                s = "";
                m_pending_command = "";
            }
        }
        catch (IOException e) {
            // On a read error the method returns without writing a prompt and without saving any
            // partial text.
            return;
        }
        // If input ran out mid-continuation, the partial text is kept in the static
        // m_pending_command for the next readInput call and no prompt is written, so the next line
        // extends the same command.
        if (m_input_line_continuation) {
            m_pending_command = s;
        } else {
            writePrompt();
        }
    }

    /**
     * Needs m_promptStream, so it must only be called after createControl has run; write errors
     * are ignored.
     */
    public void writePrompt() {
        try {
            m_promptStream.write(getPrompt());
        }
        catch (IOException e) {}
    }

    protected void handleCommand(String command_string) {
        // One table entry, compared ignoring case, prints the whole history to System.out instead
        // of running anything.
        if (strings[5].equalsIgnoreCase(command_string)) {
            System.out.println(m_history.toString());
            return;
        }
        // Another table entry replays history.next(); when the history has no next entry, the
        // ArrayIndexOutOfBoundsException is turned into a logged error.
        if (command_string.equals(strings[8])) {
            try {
                command_string = m_history.next();
            }
            catch (ArrayIndexOutOfBoundsException e) {
                EcLog.error(strings[19]);
                return;
            }
        } else 
        if (command_string.startsWith("")) {
            // The text after the first char is parsed as a 1-based entry number, so a recall with
            // number 3 fetches getEntry(2). A bad number and an out-of-range entry both log the
            // same error message.
            int entryNumber;
            try {
                entryNumber = Integer.parseInt(command_string.substring(1));
            }
            catch (NumberFormatException e) {
                EcLog.error(strings[11]);
                return;
            }
            try {
                command_string = m_history.getEntry(entryNumber - 1).toString();
                // If the recalled entry is itself a recall command, it is resolved again by
                // recursion instead of being dispatched as literal text.
                if (strings[15].equalsIgnoreCase(command_string) || command_string.startsWith("")) {
                    handleCommand(command_string);
                    return;
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
                EcLog.error(strings[11]);
                return;
            }
        }
        // Plain commands and resolved recalled entries both end up here.
        dispatchCommand(command_string);
    }

    private void dispatchCommand(String command_string) {
        // The first word is the text before the first space, so "ls -l" gives "ls". A leading
        // space makes indexOf return 0, which fails the > 0 test, so " ls" is looked up whole and
        // falls through to evaluate.
        String command = command_string.indexOf(' ') > 0 ? command_string.substring(0, command_string.indexOf(' ')) : command_string;
        if (knownCommands.contains(command)) {
            // The full line, including its first word, is sent to the shell with the static
            // shellArgs.
            runCommand(shellArgs, command_string);
            return;
        }
        EcCoreUtilities.evaluate(command_string);
    }

    /**
     * Counts opening and closing brackets of all three kinds together, ignoring type and order:
     * "f(a[1)" has 2 openers and 1 closer, so it returns true, while ")(" has 1 and 1 and returns
     * false.
     */
    private boolean hasOpenBrackets(String s) {
        int echoFlag = getEchoFlag();
        List<Character> open_brackets = new ArrayList<Character>();
        open_brackets.add(Character.valueOf('{'));
        open_brackets.add(Character.valueOf('('));
        open_brackets.add(Character.valueOf('['));
        List<Character> close_brackets = new ArrayList<Character>();
        close_brackets.add(Character.valueOf('}'));
        close_brackets.add(Character.valueOf(')'));
        close_brackets.add(Character.valueOf(']'));
        int open_count = 0;
        int close_count = 0;
        int index = 0;
        // When set, the end of the string is checked before the next character is read.
        boolean flag = (echoFlag == 0);
        while (true) {
            if (flag) {
                // The scan ends once index passes the last char, and the result is decided only by
                // the two totals.
                if (index >= s.length()) {
                    return open_count > close_count;
                }
                flag = false;
                continue;
            }
            char ch = s.charAt(index);
            if (open_brackets.contains(Character.valueOf(ch)))
                open_count++;
            if (close_brackets.contains(Character.valueOf(ch)))
                close_count++;
            index++;
            flag = true;
        }
    }

    /**
     * Returns the cached list once it is set. On the first computing call it also builds
     * shellArgs, so preference changes are not seen while the list stays cached.
     */
    public static List<String> getKnownCommands() {
        int echoFlag = getEchoFlag();
        if (knownCommands != null) {
            return knownCommands;
        }
        String command = EcUiPreferences.getStore().getString(strings[10]);
        String args = EcUiPreferences.getStore().getString(strings[7]);
        shellArgs = (new String[] { command, args
        });
        // The OS name from Platform.getOS selects the list; the first match uses the two-entry
        // primaryCommands.
        if (strings[9].equals(Platform.getOS())) {
            knownCommands = Arrays.asList(primaryCommands);
            if (echoFlag == 0) {
                return knownCommands;
            }
        }
        // When neither OS value matches, knownCommands stays null, and the next call repeats the
        // whole lookup.
        if (strings[12].equals(Platform.getOS()))
            knownCommands = Arrays.asList(secondaryCommands);
        return knownCommands;
    }

    /**
     * Sends a known command to an external shell and waits for its output. Being synchronized, it
     * runs one command at a time per page.
     */
    private synchronized void runCommand(String args[], final String command)
    {
        int mode = getMode();
        // On one OS, each command runs through ShellRunner in its own process, and that call
        // blocks until the process exits.
        if (strings[6].equals(Platform.getOS()))
        {
            ShellRunner.execute(command);
            return;
        }
        // shellProcess is static, so a single long-lived shell serves all pages; it and its drain
        // thread are created only when no process exists yet.
        if (shellProcess == null)
        {
            m_pipe.startProcess(args, command);
            // If starting failed, startProcess logged it and left shellProcess null, so the
            // command is dropped.
            if (shellProcess == null)
                return;
            // The drain thread receives only this first command, so its read-error messages name
            // it even when later commands are running.
            Thread thread = new Thread(new Runnable() {

                public void run()
                {
                    m_pipe.drainOutput(command);
                }
            });
            thread.start();
        }
        // A new writer thread is started for each command; writeLine blocks until the pipe is no
        // longer busy.
        Thread thread1 = new Thread(new Runnable() {

            public void run()
            {
                m_pipe.writeLine(command);
            }
        });
        thread1.start();
        boolean recheck;
        try
        {
            // The 250 ms pause gives the writer and the shell a head start before polling begins.
            Thread.sleep(250L);
            recheck = true;
        }
        catch(InterruptedException e)
        {
            // An interrupted sleep checks the pipe at once only when the mode is nonzero; with
            // mode 0 it waits first.
            recheck = (mode != 0);
        }
        while(true)
        {
            if(recheck)
            {
                // Returns only after writeLine has set pending and the drain has cleared busy, and
                // then resets both flags for the next command. Otherwise wait(250) releases the
                // page lock and the loop polls every 250 ms, because ProcessPipe notifies its own
                // monitor, not this page's.
                if(m_pipe.busy || !m_pipe.pending)
                {
                    recheck = false;
                    continue;
                }
                m_pipe.pending = false;
                m_pipe.busy = false;
                return;
            }
            try
            {
                wait(250L);
            }
            catch(InterruptedException e)
            {
                recheck = true;
                continue;
            }
            recheck = true;
        }
    }

    public IConsoleDocumentPartitioner getDocumentPartitioner()
    {
        // Delegates to the console so the page and the console share one partitioner.
        return m_console.getDocumentPartitioner();
    }

    public static void showMessage(final String message)
    {
        // syncExec runs the dialog on the UI thread and blocks the caller until the modal dialog
        // is closed.
        Display.getDefault().syncExec(new Runnable() {

            // The suffix is decoded once when this anonymous class is initialized.
            private static final String suffix = decodeSuffix(49, toSuffixChars(""));

            public void run()
            {
                StringBuilder string = new StringBuilder(String.valueOf(message));
                string.append(suffix);
                // The counter is static and post-incremented, so the first dialog shows 0 and the
                // next shows 1.
                string.append(m_dialogCount++);
                // The dialog gets a null parent shell and a null title.
                MessageDialog.openInformation(null, null, string.toString());
            }

            private static char[] toSuffixChars(String s)
            {
                // Only a one-char input is XORed with 0x15 first.
                char[] cs = s.toCharArray();
                if(cs.length == 1)
                    cs[0] ^= 0x15;
                return cs;
            }

            private static String decodeSuffix(int key, char[] cs)
            {
                // Same position-cycled XOR scheme as decode, with its own seven masks; with key 49
                // at position 0 the char is XORed with 49 ^ 46 = 31.
                for(int n = 0; n < cs.length; n++)
                {
                    int mask;
                    switch(n % 7)
                    {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 21;
                        break;
                    }
                    cs[n] = (char)(cs[n] ^ (key ^ mask));
                }
                return new String(cs).intern();
            }
        });
    }

    public static final String getPrompt()
    {
        // With a count of 3, the prompt is "3 " followed by table entry 20.
        StringBuilder sb = new StringBuilder(String.valueOf(m_commandCount));
        sb.append(" ");
        sb.append(strings[20]);
        return sb.toString();
    }

    public static void setCommandCount(int count)
    {
        // The next prompt written shows this value, and readInput keeps incrementing from it.
        m_commandCount = count;
    }

    public static void setMode(int mode)
    {
        // The mode switches the order of checks in the read, scan, wait and copy loops, decides
        // whether color and continuation handling stop early, and controls verbose counting in
        // createControl.
        m_mode = mode;
    }

    public static int getMode()
    {
        return m_mode;
    }

    public static int getEchoFlag()
    {
        // Returns 0 whenever the mode is nonzero and 18 when it is 0; callers only ever test the
        // result against 0.
        return getMode() != 0 ? 0 : 18;
    }

    private static char[] toChars(String s)
    {
        // Only a one-char input is XORed with 0x4c before decode.
        char[] cs = s.toCharArray();
        if(cs.length == 1)
            cs[0] ^= 0x4c;
        return cs;
    }

    private static String decode(int key, char[] cs)
    {
        // Each char is XORed with key ^ mask, using seven masks chosen by position modulo 7. With
        // key 28 at position 0 the char is XORed with 28 ^ 121 = 101, and position 7 uses the same
        // mask again.
        for(int n = 0; n < cs.length; n++)
        {
            int mask;
            switch(n % 7)
            {
            case 0:
                mask = 121;
                break;
            case 1:
                mask = 62;
                break;
            case 2:
                mask = 91;
                break;
            case 3:
                mask = 7;
                break;
            case 4:
                mask = 77;
                break;
            case 5:
                mask = 65;
                break;
            default:
                mask = 76;
                break;
            }
            cs[n] = (char)(cs[n] ^ (key ^ mask));
        }
        return new String(cs).intern();
    }

    private SvAssistConsole m_console;
    private IOConsoleOutputStream m_promptStream;
    /**
     * Comes from the console, so pages of the same console share one history.
     */
    private CommandHistory m_history;
    private static final String pageId;
    /**
     * Static, so the prompt number keeps counting across pages.
     */
    private static int m_commandCount;
    /**
     * Static together with m_pending_command, so a partial command can continue in a later
     * readInput call.
     */
    private static boolean m_input_line_continuation;
    private static String m_pending_command;
    private static final String primaryCommands[];
    private static final String secondaryCommands[] = new String[0];
    /**
     * Null until getKnownCommands finds a matching OS, and cached after that.
     */
    public static List<String> knownCommands;
    /**
     * Program and argument read from preferences; used as the argv for the long-lived shell.
     */
    private static String shellArgs[];
    /**
     * Static, so one shell process serves every page; its streams are held by the ProcessPipe that
     * started it.
     */
    private static Process shellProcess;
    private ProcessPipe m_pipe;
    private static boolean m_consoleInitialized = false;
    private static int m_dialogCount = 0;
    /**
     * Set to 72 by the static initializer before any caller can read it.
     */
    private static int m_mode;
    private static final String strings[];

    // Decodes the string table in two passes over the encoded data.
    static 
    {
        // Twenty-two slots, enough for the highest index read from strings, which is 21.
        String as[] = new String[22];
        Arrays.fill(as, "");
        int count = 0;
        String s = "";
        int length = "".length();
        // Runs before anything reads the mode, giving getEchoFlag a result of 0 by default.
        setMode(72);
        // Chunk lengths are read the same way as in the color-key block: the first table uses key
        // 28, the second key 94.
        char c = '\003';
        int pos = -1;
        outer:
        while(length > 0)
        {
            int key = 28;
            pos++;
            String chunk = s.substring(pos, pos + c);
            boolean secondPass = false;
            while(true)
            {
                String decoded = decode(key, toChars(chunk));
                if(secondPass)
                {
                    as[count++] = decoded;
                    if((pos += c) >= length)
                        break outer;
                    c = s.charAt(pos);
                } else
                {
                    as[count++] = decoded;
                    if((pos += c) < length)
                    {
                        c = s.charAt(pos);
                        continue outer;
                    }
                    s = "";
                    length = "".length();
                    c = '\002';
                    pos = -1;
                }
                key = 94;
                pos++;
                chunk = s.substring(pos, pos + c);
                secondPass = true;
            }
        }
        strings = as;
        // These two must be assigned after strings, because both read from the decoded table.
        pageId = strings[17];
        primaryCommands = new String[] {
            strings[0], strings[3]
        };
    }

    /**
     * Hands commands to the long-lived shell and copies its output back. The writer thread and the
     * drain thread coordinate on this object's monitor through two flags: writeLine sets busy and
     * pending, drainOutput clears busy after copying, and runCommand clears both once it sees the
     * output drained.
     */
    private class ProcessPipe
    {

        public synchronized void drainOutput(String command)
        {
            // With mode 0 the loop starts by waiting for a notify; otherwise it checks pending
            // first.
            boolean signalled = (getEchoFlag() == 0);
            while(true)
            {
                if(signalled)
                {
                    // While pending is set, only bytes that are available without blocking are
                    // copied, each byte printed as one char. pending is not cleared here, so
                    // copying repeats until runCommand resets it, and only then does the loop wait
                    // again.
                    if(pending)
                    {
                        try
                        {
                            int i;
                            for(; input.available() > 0 && (i = input.read()) >= 0; System.out.print((char)i));
                        }
                        catch(IOException e)
                        {
                            String as[] = messages;
                            EcLog.error((new StringBuilder(as[2])).append(command).append(as[0]).append(e.getMessage()).toString());
                        }
                        // Clearing busy and notifying wakes a writeLine waiting to send the next
                        // command.
                        busy = false;
                        notifyAll();
                        continue;
                    }
                    signalled = false;
                    continue;
                }
                try
                {
                    wait();
                }
                catch(InterruptedException e)
                {
                    signalled = true;
                    continue;
                }
                signalled = true;
            }
        }

        public synchronized void writeLine(String command)
        {
            // Waits on the monitor until busy is false, then sends the command. With mode 0 it
            // waits for a notify before the first check.
            boolean signalled = (getMode() != 0);
            while(true)
            {
                if(signalled)
                {
                    if(!busy)
                    {
                        // A newline ends the command so the shell treats it as one input line;
                        // getBytes uses the platform default charset.
                        String line = (new StringBuilder(String.valueOf(command))).append("\n").toString();
                        try
                        {
                            output.write(line.getBytes());
                            output.flush();
                        }
                        catch(IOException e)
                        {
                            String as[] = messages;
                            EcLog.error((new StringBuilder(as[3])).append(command).append(as[1]).append(e.getMessage()).toString());
                        }
                        // Setting busy makes any further writeLine wait until the drain has copied
                        // output, and pending lets the drain start copying.
                        busy = true;
                        pending = true;
                        notifyAll();
                        return;
                    }
                    signalled = false;
                    continue;
                }
                try
                {
                    wait();
                }
                catch(InterruptedException e)
                {
                    signalled = true;
                    continue;
                }
                signalled = true;
            }
        }

        public void startProcess(String args[], String command)
        {
            // ProcessBuilder treats each array element as one argv entry, so the preference
            // argument string is passed as a single argument even if it contains spaces.
            ProcessBuilder builder = new ProcessBuilder(args);
            try
            {
                shellProcess = builder.start();
            }
            catch(IOException e)
            {
                String as[] = messages;
                EcLog.error((new StringBuilder(as[3])).append(command).append(as[1]).append(e.getMessage()).toString());
                return;
            }
            input = shellProcess.getInputStream();
            output = shellProcess.getOutputStream();
            // Both flags start cleared so the first writeLine can send straight away.
            busy = false;
            pending = false;
        }

        private static char[] toMessageChars(String s)
        {
            char[] cs = s.toCharArray();
            // Only a one-char input is XORed with 0x39 first.
            if(cs.length == 1)
                cs[0] ^= 0x39;
            return cs;
        }

        private static String decodeMessage(int key, char[] cs)
        {
            // Same position-cycled XOR scheme; with key 59 at position 0 the char is XORed with 59
            // ^ 111 = 84.
            for(int n = 0; n < cs.length; n++)
            {
                int mask;
                switch(n % 7)
                {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 64;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 57;
                    break;
                }
                cs[n] = (char)(cs[n] ^ (key ^ mask));
            }
            return new String(cs).intern();
        }

        private InputStream input;
        private OutputStream output;
        private boolean busy;
        private boolean pending;
        /**
         * Four entries: 2 and 0 wrap the command and error text for read failures, while 3 and 1
         * do the same for write and start failures.
         */
        private static final String messages[];

        // Decodes the message table in two passes over the encoded data.
        static 
        {
            String as[] = new String[4];
            Arrays.fill(as, "");
            int count = 0;
            String s = "";
            int length = "".length();
            // Chunk lengths are read as in the other tables; the first table uses key 59, the
            // second key 10.
            char c = '\002';
            int pos = -1;
            outer:
            while(length > 0)
            {
                int key = 59;
                pos++;
                String chunk = s.substring(pos, pos + c);
                boolean secondPass = false;
                while(true)
                {
                    String decoded = decodeMessage(key, toMessageChars(chunk));
                    if(secondPass)
                    {
                        as[count++] = decoded;
                        if((pos += c) >= length)
                            break outer;
                        c = s.charAt(pos);
                    } else
                    {
                        as[count++] = decoded;
                        if((pos += c) < length)
                        {
                            c = s.charAt(pos);
                            continue outer;
                        }
                        s = "";
                        length = "".length();
                        c = '\035';
                        pos = -1;
                    }
                    key = 10;
                    pos++;
                    chunk = s.substring(pos, pos + c);
                    secondPass = true;
                }
            }
            messages = as;
        }
    }


    /**
     * Runs each command in its own short-lived shell process instead of the long-lived one.
     */
    private static class ShellRunner
    {

        public static void execute(String command)
        {
            try
            {
                // Runtime.exec(String) splits the command string on whitespace. Both output
                // copiers start before stdin is written, so the child's stdout and stderr are
                // drained while it runs.
                Process p = Runtime.getRuntime().exec(shellCommand);
                (new Thread(new StreamCopier(p.getErrorStream(), System.err))).start();
                (new Thread(new StreamCopier(p.getInputStream(), System.out))).start();
                Writer writer = new OutputStreamWriter(p.getOutputStream());
                writer.write((new StringBuilder(String.valueOf(command))).append("\n").toString());
                // Closing stdin signals end of input to the shell; waitFor then blocks, and in
                // runCommand that blocking happens while the page lock is held.
                writer.close();
                p.waitFor();
            }
            catch(IOException e) { }
            catch(InterruptedException e) { }
        }

        /**
         * Decoded once when ShellRunner is initialized.
         */
        private static final String shellCommand = decodeCommand(19, toCommandChars(""));

        private static char[] toCommandChars(String s)
        {
            char[] cs = s.toCharArray();
            // Only a one-char input is XORed with 0x2e first.
            if(cs.length == 1)
                cs[0] ^= 0x2e;
            return cs;
        }

        private static String decodeCommand(int key, char[] cs)
        {
            // Same position-cycled XOR scheme; with key 19 at position 0 the char is XORed with 19
            // ^ 68 = 87.
            for(int n = 0; n < cs.length; n++)
            {
                int mask;
                switch(n % 7)
                {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 83;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 46;
                    break;
                }
                cs[n] = (char)(cs[n] ^ (key ^ mask));
            }
            return new String(cs).intern();
        }

        /**
         * Simple stream-copying task.
         *
         */
        private static class StreamCopier implements Runnable
        {
            private final InputStream source;

            private final OutputStream sink;

            /**
             * Creates a StreamCopier that will write all bytes it reads from the
             * specified {@link InputStream} to the specified {@link OutputStream}.
             */
            public StreamCopier(final InputStream source, final OutputStream sink)
            {
                this.source = source;
                this.sink = sink;
            }

            public void run()
            {
                // With mode 0 the first pass writes a zero-length slice before anything is read;
                // after that the loop alternates read and write.
                int mode = getMode();
                try
                {
                    final byte[] buf = new byte[1024];
                    int len = 0;
                    boolean readNext = (mode != 0);
                    while(true)
                    {
                        if(readNext)
                        {
                            // Ends at end of stream (-1); neither stream is closed here.
                            if((len = source.read(buf)) < 0)
                                return;
                            readNext = false;
                        } else
                        {
                            sink.write(buf, 0, len);
                            readNext = true;
                        }
                    }
                }
                catch (IOException e) {
                    // Read or write errors are logged through EcLog and end the copy.
                    EcLog.exception(e);
                }
            }
        }
    }
}
