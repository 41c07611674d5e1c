package com.raltetor.svassist.console.links;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.prefs.core.PluginConstants;
import com.raltetor.svassist.history.CommandHistory;
import com.raltetor.svassist.completion.TranscriptPage;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.part.IPageBookViewPage;

public class SvAssistConsole extends IOConsole {
	
	private TranscriptPage page;
	private CommandHistory commandHistory;
	private static String userPref;

	private static final String prefKey;
    static {
      SvAssistConsole.setUserPref("");
      prefKey = decode(61, toXorChars(""));
    }

	public SvAssistConsole(String name, String consoleType, ImageDescriptor imageDescriptor, boolean autoLifecycle) {
		super(name, consoleType, imageDescriptor, autoLifecycle);
	}
	
	@Override
	@SuppressWarnings("unused")
    public IPageBookViewPage createPage(IConsoleView view) {
		IPreferenceStore store = EcPreferencesStoreMgr.getInstance().getPreferenceStore(PluginConstants.getUserPrefName());
		
        String userPref = getUserPref();
		int limit = store.getInt(prefKey);
		setCommandHistory(CommandHistory.getInstanceWithLimit(limit));
		store.addPropertyChangeListener(new IPropertyChangeListener() {
		    private static final String[] keys;

		    // Decodes the preference keys
		    static {
		        String[] decoded = new String[2];
		        java.util.Arrays.fill(decoded, "");
		        int index = 0;
		        String encoded = "";
		        int length = encoded.length();
		        char chunkLength = '\u000f';
		        int pos = -1;
		        while (length > 0) {
		            pos++;
		            decoded[index++] = decode(36, toXorChars(encoded.substring(pos, pos + chunkLength)));
		            if ((pos += chunkLength) >= length) {
		                break;
		            }
		            chunkLength = encoded.charAt(pos);
		        }
		        keys = decoded;
		    }

            @Override
			public void propertyChange(PropertyChangeEvent event) {
				String property = event.getProperty();				
				if(property.equalsIgnoreCase(keys[key_dex])) {				
					int limit = store.getInt(keys[limit_dex]);
					setCommandHistory(CommandHistory.getInstanceWithLimit(limit));
				}
			}			

		    private static char[] toXorChars(String str) {
		      char[] chars = str.toCharArray();
		      if (chars.length == 1) {
		        chars[0] ^= 0x4b;
		      }
		      return chars;
		    }

		    private static String decode(int key, char[] chars) {
		      for (int j = 0, n = chars.length; j < n; j++) {
		        chars[j] ^= key ^ (j % 7 == 0 ? 52 : j % 7 == 1 ? 75
		            : j % 7 == 2 ? 5 : j % 7 == 3 ? 2 : j % 7 == 4 ? 95 : j % 7 == 5 ? 80 : 75);
		      }
		      return new String(chars).intern();
		    }
		});
		page = new TranscriptPage(this, view);
                
        boolean flag = EcEclipseUiUtils.getCounter() == 0;
        if(flag)
         setUserPref("");
		return page;
	}
	
	public IConsoleDocumentPartitioner getDocumentPartitioner() {
		return super.getPartitioner();
	}
	 
    public void setCommandHistory(CommandHistory commandHistory) {
		this.commandHistory = commandHistory;
	}
	
	public CommandHistory getCommandHistory() {
		return commandHistory;
	}
	
	@Override
	public void clearConsole() {
		IDocument doc = getDocument();
		doc.set("");
		super.clearConsole();		
		getDocumentPartitioner().connect(doc);
		page.readInput();
	}

    /**
     * @param userPref the userPref to set
     */
    public static void setUserPref(String userPref) {
        SvAssistConsole.userPref = userPref;
    }

    /**
     * @return the userPref
     */
    public static String getUserPref() {
        return userPref;
    }
    private static final int key_dex = 1;
    private static final int limit_dex = 0;

    private static char[] toXorChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 0x10;
      }
      return chars;
    }

    private static String decode(int key, char[] chars) {
      for (int j = 0, n = chars.length; j < n; j++) {
        chars[j] ^= key ^ (j % 7 == 0 ? 74 : j % 7 == 1 ? 40
            : j % 7 == 2 ? 65 : j % 7 == 3 ? 117 : j % 7 == 4 ? 90 : j % 7 == 5 ? 77 : 16);
      }
      return new String(chars).intern();
    }
}
