/*
 * Carries out the wizard's import work. It first shows the progress page or the library page, then
 * evaluates the first decoded TCL command. It then parses the interpreter's result into the
 * wizard's result field, the value performFinish tests. When that value is exactly 1, two more
 * commands are evaluated. The wizard is reached through the WizardRunnable given to the
 * constructor.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.core.utils.TclCommand;

/**
 *  Performs the import wizard actions and evaluates the resulting TCL commands
 *
 */
class TclRunnable implements Runnable {

    private static final String[] messages;

    // Decodes the packed strings; each chunk after the first is prefixed by its length
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int length = packed.length();
        // The first chunk length is the char value of '(', which is 40. Later lengths are read
        // from the data.
        char chunk = '(';
        int pos = -1;
        while (length > 0) {
            pos++;
            decoded[count++] = decrypt(0x16, toXorChars(packed.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = packed.charAt(pos);
        }
        messages = decoded;
    }

    final WizardRunnable runnable;

    /**
     *  Initialize with associated wizard runnable
     *
     */
    TclRunnable(WizardRunnable runnable) {
        this.runnable = runnable;
    }

    public void run() {

        try {
            // libraryPage exists only when entries is non-empty, so this branch matches how
            // addPages built the pages.
            if (runnable.wizard.entries.length == 0)
                runnable.wizard.page.start();
            else
                runnable.wizard.libraryPage.show();
        } catch (Exception e1) {
            // Runnable.run cannot declare checked exceptions, so the original exception is
            // rethrown unwrapped. The throw keyword tells the compiler this path ends here.
            throw sneakyThrow(e1);
        }

        new TclCommand(messages[0], true).evaluate();

        /*
         * Check the result from the TCL command
         */
        try {
            // If the result is not an integer, the error is logged and result keeps its previous
            // value, which performFinish set to 0.
            runnable.wizard.result = Integer.parseInt(EcCoreUtilities.getTCLResultAsString());
        } catch (Exception e) {
            EcLog.exception(e);
        }

        // Other nonzero values still let performFinish return true, but they skip these follow-up
        // commands.
        if (runnable.wizard.result == 1) {
            new TclCommand(messages[1], true).evaluate();
            new TclCommand(messages[2], true).evaluate();
        }
    }

    /**
     *  Rethrows the given exception unchanged, without wrapping it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T hides the checked type from the compiler. The RuntimeException
        // return type exists only so callers can write throw.
        throw (T) thrown;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // Only one-character strings get this extra XOR.
        if (c.length == 1) c[0] ^= 0xa;
        return c;
    }

    private static String decrypt( int key, char[] bs) {
        for (int i = 0, ix= bs.length; i < ix ;) {
            // Same cyclic XOR as the other decoders, with seven masks chosen by i % 7 and combined
            // with the key.
            bs[i] ^= key ^ (
                (i % 7 == 0) ? 0x7f :
                (i % 7 == 1) ? 0x37 :
                (i % 7 == 2) ? 0x28 :
                (i % 7 == 3) ? 0x28 :
                (i % 7 == 4) ? 0x71 :
                (i % 7 == 5) ? 0x73 : 0xa);
            i++;
        }
        return (new String(bs)).intern();
    }
}
