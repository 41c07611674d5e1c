package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.dialogs.NewBrowserDialog;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.ToolbarMgr;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.internal.menus.DynamicMenuContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;

public class CreateNewBrowserCmd extends EcBrowserCmd{

	private static final String strings[];
	// Decodes the packed string table, first block with key 68, second with key 4
	static {
		{
			String[] arr=new String[4];
			java.util.Arrays.fill(arr, "");
			String st="";
			int sz=st.length();
			char c=','; int x=-1,i=0;
			int key = 68;
			boolean lastBlock = false;

			if (sz > 0) do {
				x++;
				String res = decode(key, toChars(st.substring(x, x + c)));
				arr[i++] = res; x+=c;
				if (x < sz) {
					c = st.charAt(x);
					continue;
				}
				if (lastBlock) break;
				st=""; sz=st.length(); c='\u000e'; x=-1;
				key = 4;
				lastBlock = true;
			} while (true);

			strings = arr;
		}
	}
	@Override
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		int[] locks = EcProjectBaseCmd.getLockKeys();
		
		String browserType = event.getParameter(strings[1]);
		String displayAppend = event.getParameter(strings[0]);
		setToolbarBrowser(event, browserType, displayAppend);
		
		final NewBrowserDialog nbd = new NewBrowserDialog(EcEclipseUiUtils.getActiveShell(),displayAppend);
		
		if(nbd.open() == Window.OK){
			String newName = nbd.getName();
			if(browserType.equals(strings[2])){
				EcBrowserFactory.createCustomeBrowser(newName);
				return null;
			}
			if (!EcBrowserFactory.nameAllowed(newName))
				return null;
			EcBrowserFactory.createBrowser(newName, browserType);
		}
		return null;
	}
	
	/**
	 * Method sets the browser that is associated to toolbar
	 * @param event
	 *     The event that is passed for the execution
	 * @param browserType
	 * 	   Type of the browser to be created.
	 * @param displayAppend
	 * 	   Name to be appended to display string of browser.
	 */
	private void setToolbarBrowser(ExecutionEvent event, String browserType, String displayAppend) {
		Event triggerEvent = (Event) event.getTrigger();
		Widget eventSelectedMenu = triggerEvent.widget;
		Object eventObject = eventSelectedMenu.getData();

		CommandContributionItem ccItem = null;
		DynamicMenuContributionItem dynamicItem = null;

		if (eventObject instanceof CommandContributionItem)
			ccItem = (CommandContributionItem) eventObject;
		else if (eventObject instanceof DynamicMenuContributionItem)
			dynamicItem = (DynamicMenuContributionItem) eventObject;

		ContributionItem selectedItem = (ccItem != null) ? ccItem : dynamicItem;

		if (selectedItem != null && selectedItem.getId().contains(strings[3])) {
			ToolbarMgr.getInstance().setBrowserID(browserType);
			ToolbarMgr.getInstance().setBrowserDisplayName(displayAppend);
		}
	}

	private static char[] toChars(String val) {
		char[] chars = val.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= ('m');
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i2 = 0; i2 < chars.length; i2++) {
			int delta;
			switch (i2 % 7) {
				case 0: delta = ('\020'); break;
				case 1: delta = ('J'); break;
				case 2: delta = ('\036'); break;
				case 3: delta = ('l'); break;
				case 4: delta = ('\"'); break;
				case 5: delta = ('\016'); break;
				default: delta = ('m'); break;
			}
			chars[i2] = (char) (chars[i2] ^ (key ^ delta));
		}
		return new String(chars).intern();
	}
}
