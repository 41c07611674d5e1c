/*
 * Abstract base for browser command handlers. A static initializer fills a 12-slot string table
 * and exposes some slots as public constants; the methods read parameter names, extension point
 * ids and attribute names from it. Instance methods resolve the node reference or C element a
 * command acts on, from event parameters and then the workbench selection. They also bracket bulk
 * operations and refuse enablement for non-editable projects. Both triggerExtensions variants
 * instantiate each contributor of an extension point and notify the IUICmdNotifier ones through
 * SafeRunner. beginBulkOperation must run before finishBulkOperation because it captures the
 * project name the latter uses.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcCoreNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.commands.IUICmdNotifier;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public abstract class EcBrowserCmd extends EcBaseCmdHandler {
	
	/**
	 * Assigned only in the static block, from fixed slots of cmdStrings.
	 */
	public static final String nodeRefId;
	public static final String XtextURIString;
	public static final String CROSS_HIGHLIGHT_CMD;
	public static final String REMOVE_CROSS_HIGHLIGHT_CMD;
	private static final String extensionPointId;
	private static final String classAttribute;
	
	/**
	 * Subclasses set this to true to make isEnabled also require that the selected element's
	 * project be editable.
	 */
	protected boolean editableCheckEnabled = false;
	
	/**
	 * Captured by beginBulkOperation and reused by finishBulkOperation, so both calls name the
	 * same project even if the selection changes between them.
	 */
	private String selectedProjectName = null;

	private static final String[] cmdStrings;

	static {
		// Every slot is pre-filled so any slot the loop does not reach still holds a non-null
		// string.
		String[] strings =
			new String[12];
		java.util.Arrays.fill(strings, "");
		int stringIndex = 0;
		String groupString = ""; //$NON-NLS-1$
		int groupEnd = "".length(); //$NON-NLS-1$
		// Blocks are length-prefixed: this char's numeric value is the length of the first block,
		// and after each block the next char gives the next block's length.
		char encryptBlockSize = '$';
		// Resets the shared table read by getStringTable before decoding starts.
		EcBrowserCmd.setStringTable(null);
		int groupStart = -1;
		int seed = 110;
		boolean lastGroup = false;
		// the strings are stored in two groups, each decoded with its own seed
		while (groupEnd > 0) {
			// Moves past the length char, or from -1 to 0 for the first block.
			groupStart++;
			strings[stringIndex++] = EcBrowserCmd.decodeString(
					seed, EcBrowserCmd.decodeChars( groupString.substring(
							groupStart, groupStart + encryptBlockSize ) ));
			// groupStart now points at the next length char; if it is still inside the group, that
			// char's value becomes the next block size.
			if ((groupStart += encryptBlockSize) < groupEnd) {
				encryptBlockSize = groupString.charAt(groupStart);
				continue;
			}
			// The second group has been consumed, so decoding ends; otherwise the loop switches to
			// the second group below.
			if (lastGroup) {
				break;
			}
			groupString = ""; //$NON-NLS-1$
			groupEnd = "".length(); //$NON-NLS-1$
			encryptBlockSize = '$';
			groupStart = -1;
			// The second group is decoded with its own seed.
			seed = 86;
			lastGroup = true;
		}
		cmdStrings = strings;
		// Slot assignments: 2, 8, 3 and 11 become the public constants, and 10 and 7 the private
		// extension point id and attribute name.
		nodeRefId = cmdStrings[2];
		XtextURIString = cmdStrings[8];
		CROSS_HIGHLIGHT_CMD = cmdStrings[3];
		REMOVE_CROSS_HIGHLIGHT_CMD = cmdStrings[11];
		extensionPointId = cmdStrings[10];
		classAttribute = cmdStrings[7];
	}

	/**
	 * The node reference comes from the event parameter named by cmdStrings[4]. When that
	 * parameter is blank, the tree node of the selected IEcElement is used instead. The method
	 * returns 0 when the selection is null or not an IEcElement.
	 */
	public long getSelectedNodeRef(ExecutionEvent event){
		final String[] cmds = getStringTable();
		String selectedNodeStrig = event.getParameter(cmdStrings[4]);
		long nodeRef = 0;
		
		if(!EcEclipseUtils.isValidNonWhiteString(selectedNodeStrig)){	
			ICElement selectedElement = EcEclipseUiUtils.getSelectedIEcElement();
			if(selectedElement == null || !(selectedElement instanceof IEcElement)){
				return nodeRef;
			}
			nodeRef = ((IEcElement)selectedElement).getRefTreeNode();
			if(cmds == null)
				return nodeRef;
		}
		// Long.valueOf throws NumberFormatException if the parameter text is not a decimal long.
		nodeRef = Long.valueOf(selectedNodeStrig);
		return nodeRef;
	}
	
	/**
	 * Precedence: a DesignElement passed as the cmdStrings[9] parameter, then the workbench
	 * selection, then a lookup by node reference in the native model. If none of these yields an
	 * ICElement, the translation unit of a selected IFile is used; otherwise the result is null.
	 */
	public ICElement getSelectedICElement(ExecutionEvent event){
		Object selectedElement = null;
		DesignElement des =null;
		Object obj = event.getParameters().get(cmdStrings[9]);
		// The parameter must hold a DesignElement, or this cast throws ClassCastException.
		if(obj!=null)
			des = (DesignElement)obj;
		
		 selectedElement = EcEclipseUiUtils.getSelectedIEcElement(); 
		 if(selectedElement == null){
			// The node reference is consulted only when nothing is selected, and 0 means there is
			// no node to look up.
			long nodeRef = getSelectedNodeRef(event);
			if(nodeRef!=0 )
				selectedElement = EcModelNative.getInstance().getEcEelementFromTreeNodeRef(nodeRef);
		}
		// Applied after the selection lookups, so an explicit DesignElement parameter overrides
		// whatever is selected.
		if(des!=null)
			selectedElement = des;
		if(selectedElement instanceof ICElement){
			return (ICElement)selectedElement;
		}
		IResource res = EcEclipseUiUtils.getSelectedResource();
		// The instanceof test already excludes null, and non-file resources yield null.
		if( res!=null && res instanceof IFile){
			return EcCoreUtilities.getTranslationUnit((IFile)res);						
		}
		return null;
	}

	private static char[] decodeChars ( final String value ) {
		// Same rule as the other helpers: only a one-character input is altered, here with 0x71.
		int transform = (value.length() == 1) ? 1 : 0;
		char[] character = value.toCharArray();
		if (transform == 1){
			character[0] ^= 0x71;
		}
		return character;
	}

	private static final String decodeString (  final int offset , char[] digit ) {
		for (int index = 0, lenth = digit.length; index < lenth; ++index){

		char c = digit[index];

		// The order of the cases has no effect. Each position picks exactly one constant by index
		// % 7, and index 6 falls to default.
		switch(index % 7 )	 	
			{
				case 5:
				{
					c ^= offset ^ 56; break;
				}
				case 4:
				{
					c ^= offset ^ 88; break;
				}
				case 3:
				{
					c ^= offset ^ 98; break;
				}
				case 0:
				{
					c ^= offset ^ 101; break;
				}
				case 1:
				{
					c ^= offset ^ 39; break;
				}
				case 2:
				{
					c ^= offset ^ 10; break;
				}
				default:
				{
					c ^= offset ^ 113; break;
				}
			}
			digit[index] = c;
		}
	return new String(digit).intern();
	}


	/**
	 * Passing true asks the user before saving. The result is false if the user cancels, so
	 * callers can abort.
	 */
	protected boolean saveEditors() {
		IWorkbench wb;
		wb = IDEWorkbenchPlugin.getDefault().getWorkbench();
		return wb.saveAllEditors(true);
	}

	/**
	 * The operation is keyed by project name and by this object's toString(), so
	 * finishBulkOperation must be called on the same handler.
	 */
	protected void beginBulkOperation(final boolean showProgDialog) {
		selectedProjectName = EcEclipseUiUtils.getSelectedProjectName();
		EcProjectManager.startBulkOperation(selectedProjectName, this.toString(), showProgDialog);
	}

	protected void finishBulkOperation() {
		EcProjectManager.endBulkOperation(selectedProjectName, this.toString());
	}

	@Override
	public boolean isEnabled() {
		// The check applies only when enabled by the subclass and the native core is initialized.
		// With no selected element it falls through to the base rule.
		if (editableCheckEnabled && EcCoreNative.getInstance().isInitialized()){
			ICElement ele = EcEclipseUiUtils.getSelectedIEcElement();
			if (ele != null){
				boolean editable = EcProjectManager.isProjectEditable( ele.getCProject().getElementName());
				if (!editable){
					return false;
				}
			}
		}
		return super.isEnabled();
	}
	
	/**
	 * Instantiates the cmdStrings[7] class of every contributor to the cmdStrings[10] extension
	 * point and notifies those implementing IUICmdNotifier; other objects are ignored.
	 */
	public void triggerExtensions(final ExecutionEvent event,final String cmdName) {
		
		String[] cmds = getStringTable();
		
		
		List<IConfigurationElement> configurationElements = EcEclipseUtils.getConfigurationElementsForExtentionPoint( cmdStrings[10] );
		try {
			final Iterator<IConfigurationElement> configurationIterator = configurationElements.iterator();
			boolean skipHasNext = cmds != null;
			while ( skipHasNext || configurationIterator.hasNext() ) {
					skipHasNext = false;
					final Object extension = configurationIterator.next().createExecutableExtension( cmdStrings[7] );
					if( extension instanceof IUICmdNotifier ) {
						//call the extension
						notifyUICmd( extension, event, cmdName );
				}
			}
			// Runs after all notifiers, so the menus are refreshed only once the cross-highlight
			// state has changed.
			if(cmdName.equals(cmdStrings[11]) ||  
				cmdName.equals(cmdStrings[3]) ){
			// CROSS_HIGHLIGHT_CMD and REMOVE_CROSS_HIGHLIGHT_CMD
			EcEclipseUiUtils.updateActiveWorkbenchWindowMenuManager();
		}
		} catch ( final CoreException ex ) {
			// The exception is logged, not rethrown. Because the try encloses the loop,
			// contributors after the failing one are not notified.
			EcLog.debug( ex.getMessage() );
		}
	}

	/**
	 * SafeRunner catches anything the notifier throws and passes it to handleException, so one
	 * failing notifier only gets logged.
	 */
	private void notifyUICmd(final Object notifyee, final ExecutionEvent event, final String cmdName ) {
		SafeRunner.run(new ISafeRunnable() {
			public void run() throws Exception {
				( (IUICmdNotifier)notifyee).executeUICmd( event, cmdName );
			}

			public void handleException(final Throwable t) {
				EcLog.debug( t.getMessage() );
			}
		});
	}
	
	/**
	 * Static counterpart that passes an arbitrary element instead of an event. It uses extension
	 * point cmdStrings[0] and attribute cmdStrings[1], and refreshes menus for cmdStrings[6] and
	 * cmdStrings[5].
	 */
	public static void triggerExtensions(final Object element,final String cmdName) {
		
		String[] cmds = getStringTable();
		
		List<IConfigurationElement> configurationElements = EcEclipseUtils.getConfigurationElementsForExtentionPoint( cmdStrings[0] );
		try {
			final Iterator<IConfigurationElement> configurationIterator = configurationElements.iterator();
			boolean skipHasNext = cmds != null;
			while ( skipHasNext || configurationIterator.hasNext() ) {
					skipHasNext = false;
					final Object extension = configurationIterator.next().createExecutableExtension( cmdStrings[1] );
					if( extension instanceof IUICmdNotifier ) {
						//call the extension
						notifyUICmdWithElement( extension, element, cmdName );
				}
			}
		if(cmdName.equals(cmdStrings[6]) ||  
			cmdName.equals(cmdStrings[5]) ){
			EcEclipseUiUtils.updateActiveWorkbenchWindowMenuManager();
		}
		} catch ( final CoreException ex ) {
			EcLog.debug( ex.getMessage() );
		}
	}

	/**
	 * Same isolation as notifyUICmd: exceptions from executeUICmd are logged at debug level.
	 */
	private static void notifyUICmdWithElement(final Object notifyee, final Object element, final String cmdName ) {
		SafeRunner.run(new ISafeRunnable() {
			public void run() throws Exception {
				( (IUICmdNotifier)notifyee).executeUICmd( element, cmdName );
			}

			public void handleException(final Throwable t) {
				EcLog.debug( t.getMessage() );
			}
		});
	}
	
	/**
	 * Shared static table, set to null by the static initializer. It is read by
	 * getSelectedNodeRef, both triggerExtensions and EcBrowserFilter.setPattern.
	 */
	public static void setStringTable(String[] table){
	   stringTable = table;
	}

		public static String[] getStringTable(){
	   return stringTable;
	}
		
		private static String[] stringTable;

	private static String[] tacticId;

	public static String[] getTacticId() {
		return tacticId;
	}
}
