package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.common.XtextUtils;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

class EcBrowserFactory$1 implements Runnable {
	private final String browserId;
	private final IViewReference browser;
    private static final String[] strings;
    
    static {
        // Decodes the packed string tables: each chunk's length is given by the char
        // that follows the previous chunk; the first table uses key 96, the second 89.
        String[] s = new String[7];
        int count = 0;
        String s2 = "";
        int length = "".length();
        char n3 = '\u001f';
        int n = 96;
        int n4 = -1;
        boolean secondTable = false;
        while (true) {
            n4++;
            s[count++] = decodeString(n, decodeChars(s2.substring(n4, n4 + n3)));
            if ((n4 += n3) < length) {
                n3 = s2.charAt(n4);
                continue;
            }
            if (secondTable) {
                break;
            }
            secondTable = true;
            s2 = "";
            length = "".length();
            n3 = ',';
            n = 89;
            n4 = -1;
        }
        strings = s;
    }
    
    EcBrowserFactory$1(final String browserId, final IViewReference browser) {
        this.browserId = browserId;
        this.browser = browser;
    }
    
    @Override
    public void run() {
    	final EcEclipseUiUtils[] utilities = EcBrowserFactory.getUtilities();
        if (!EcProjectManager.allowRefresh()) {
            new EcBrowserFactory$1$1(this, EcBrowserFactory$1.strings[2], this.browserId).schedule();
        }
        else if (this.browserId.equals(EcBrowserFactory$1.strings[1]) || this.browserId.equals(EcBrowserFactory$1.strings[3]) || this.browserId.equals(EcBrowserFactory$1.strings[0]) || this.browserId.equals(EcBrowserFactory$1.strings[6]) || this.browserId.equals(EcBrowserFactory$1.strings[4])) {
            final IColumnAwareBrowser activeContentPage = EcEclipseUiUtils.getActiveContentPage();
            if (activeContentPage != null) {
                activeContentPage.refresh();
                if (utilities != null) {
                    return;
                }
            }
            if (XtextUtils.getInstance() != null) {
                XtextUtils.getInstance().refreshXtextOutline();
            }
        }
        else if (this.browserId.equals(EcBrowserFactory$1.strings[5])) {
            EcBrowserFactory.refreshFileBrowser();
        }
        else {
        	IViewPart viewPart = null;
            if (this.browser != null) {
                viewPart = this.browser.getView(true);
            }
            if (viewPart != null && viewPart instanceof IColumnAwareBrowser) {
                ((IColumnAwareBrowser)viewPart).refresh();
            }
        }
    }
    
    private static char[] decodeChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '\t';
        }
        return charArray;
    }
    
    private static String decodeString(int key, final char[] array) {
        for (int i = 0, length = array.length; length > i; ++i) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 25;
                    break;
                }
                case 1: {
                    mask = 37;
                    break;
                }
                case 2: {
                    mask = 22;
                    break;
                }
                case 3: {
                    mask = 75;
                    break;
                }
                case 4: {
                    mask = 112;
                    break;
                }
                case 5: {
                    mask = 46;
                    break;
                }
                default: {
                    mask = 9;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ (key ^ mask));
        }
        return new String(array).intern();
    }
}
