package com.raltetor.svassist.ui.console;

import com.raltetor.svassist.console.links.SvAssistConsole;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.internal.console.ConsoleView;

public class InteractiveConsole extends ConsoleView {
	private static SvAssistConsole sharedConsole = null;
	private static final String[] encodedNames;

	
	static {
		int index = -1;
		int bytesPerPass = 20;
		String[] temp = new String[2];
		java.util.Arrays.fill(temp, "");
		int counter = 0;
		String code = "";
		int length = code.length();
		if (length > 0) do {
			String singleString = decodeString(104, 
					 toXorChars(code.substring(++index,index+bytesPerPass)));
			temp[counter++] = singleString;
			index += bytesPerPass;
			if (index < length){
				bytesPerPass = code.charAt(index);
			}
		} while(index < length);
		encodedNames = temp;
	}

	public InteractiveConsole() {
		super();
		initConsole();
	}

	public IConsole initConsole() {
		if (sharedConsole == null) {
			sharedConsole = new SvAssistConsole(encodedNames[1], null, null, true);
	        final IConsoleManager consoleManager = ConsolePlugin.getDefault()
	                .getConsoleManager();
	        consoleManager.addConsoles(new IConsole[] { sharedConsole });
	        pin(sharedConsole);
	        Job commands = new ShellCommandJob(this, encodedNames[0]);	          
	        commands.schedule();
		}
        return sharedConsole;
    }
	
	public void displayInView(final IConsole console) {
		display(console);	
	}

	
    private void redisplayKeepingPin(IConsole console) {
		boolean pinned = isPinned();
		if (pinned) {
			setPinned(false);
		}
		super.display(console);
		if (pinned) {
			setPinned(true);
		}
    }
    @Override
    public void display(IConsole console) {
        // keep the pin state for 2 cases:
        // 1) showing a process console while the shared console is shown
        // 2) showing the shared console itself
    	if (console instanceof org.eclipse.debug.internal.ui.views.console.ProcessConsole) {
    		IConsole view = this.getConsole();
    		if (view != null && view instanceof SvAssistConsole) {
    			redisplayKeepingPin(console);
    			return;
    		}
    		
    	}
    	if (sharedConsole == console) {
    		redisplayKeepingPin(console);
    		return;
    	}
    	super.display(console);
    }
    
	/*
	 The next two methods decode the string table.
	 */
	private static char[] toXorChars(String chars) {
		char[] res = chars.toCharArray();
		if (res.length == 1) res[0] ^= 0x31;
		return res;
	}
	private static String decodeString(int seed, char[] chars) {
		for(int index=0, len = chars.length; index < len; index++) {	
			switch(index % 7) {
				case 0: chars[index] ^= seed ^ '\u0011'; break;
				case 1: chars[index] ^= seed ^ '%'; break;
				case 2: chars[index] ^= seed ^ '\n'; break;
				case 3: chars[index] ^= seed ^ '\u0016'; break;
				case 4: chars[index] ^= seed ^ '\u0003'; break;
				case 5: chars[index] ^= seed ^ '\u0007'; break;
				default:chars[index] ^= seed ^ '1'; break;
			}
		}
		return new String(chars).intern();
	}
}
