package com.raltetor.svassist.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Notifier through which commands signal that they were executed.
 *
 */
public interface IUICmdNotifier {
	
	/**
	 * Notification method
	 *    
	 * @param source the object that triggered the command  
	 * @param cmdString the command identifier
	 */
	public void executeUICmd(Object source, String cmdString);
	
	/**
	 * Notification method
	 * 
	 * @param event the event 
	 * @param cmdString the command identifier
	 */
	public void executeUICmd(ExecutionEvent event, String cmdString);

}
