package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.console.ConsoleView;

public class RestoreDefaultLayoutCmd extends EcBrowserCmd {
    private static final String[] STRINGS;

    // Unpacks the encoded string table; every part is a sequence of length-prefixed chunks
    static {
        String[] strings = new String[13];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000f';
        int position = -1;
        int key = 21;
        boolean lastPart = false;
        while (packedLength > 0) {
            position++;
            strings[count++] = decode(key, unmask(packed.substring(position, position + chunkLength)));
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = ',';
            position = -1;
            key = 82;
            lastPart = true;
        }
        STRINGS = strings;
    }

    @SuppressWarnings("restriction")
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
        try {
            if (!EcAsk.askYesNo(STRINGS[9], STRINGS[8]))
                return null;

            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            if (window != null && window.getActivePage() != null) {
                IViewReference[] ivrs = window.getActivePage().getViewReferences();

                if (ivrs != null && ivrs.length > 0)
                    for (IViewReference ivr : ivrs) {
                        IWorkbenchPart iwp = ivr.getPart(false);
                        if (iwp instanceof ConsoleView) {
                            window.getActivePage().hideView(ivr);
                        }
                    }

                window.getActivePage().resetPerspective();

            }

            EcEclipseUiUtils.showBrowser(STRINGS[5]);
            EcEclipseUiUtils.showBrowser(EcBrowserFactory.getEclipseIdFromDisplayName(STRINGS[7]));
            EcEclipseUiUtils.showBrowser(EcBrowserFactory.getEclipseIdFromDisplayName(STRINGS[0]));
            EcEclipseUiUtils.showBrowser(STRINGS[10]);
            EcEclipseUiUtils.showBrowser(STRINGS[3]);
            EcEclipseUiUtils.showBrowser(STRINGS[11]);
            EcEclipseUiUtils.showBrowser(STRINGS[12]);
            EcEclipseUiUtils.showBrowser(STRINGS[4]);
            EcEclipseUiUtils.showBrowser(STRINGS[2]);
            EcEclipseUiUtils.showBrowser(STRINGS[1]);
            EcEclipseUiUtils.showBrowser(EcBrowserFactory.getEclipseIdFromDisplayName(STRINGS[6]));
        } catch (PartInitException e) {
        }

        return null;
    }

    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 115;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
