/*
 * Static helpers that link the workbench UI to the native model layer. They find the active
 * window, page, part, editor or view, and read the current selection from views, browsers or the
 * word at the caret of a text editor. They then turn that selection into projects, resources or
 * native tree-node references, which go to EcModelNative and EcEditorNative. Other helpers open
 * files and preference pages, show or hide browser views by id, print or save composites as
 * images, and build file-type filter lists. Most lookups chain from getActiveWindow through
 * getActivePage, so they yield null when no workbench window is active. Many branches read the
 * shared EcBrowserCmd.flag: while it is false a method returns at its first match, and while it is
 * true it falls through to later checks.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.internal.engine.browsers.BrowserDescription;
import com.raltetor.svassist.internal.engine.logging.errors.BrowserErrorReporter;
import com.raltetor.svassist.common.AutoCompleteUtility;
import com.raltetor.svassist.common.PathUtility;
import com.raltetor.svassist.common.ui.utilities.UiUtils;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.EcCorePlugin;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.designChecker.DesignCheckerRunSession;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.model.IEcVirtualFolder;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.cdt.browsers.EcGenericBrowser;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;
import com.raltetor.svassist.ui.menu.RecentProjectsContributions;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.cview.EcView;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * This class contains utility functions to ease handling ui elements.
 * 
 */
@SuppressWarnings("restriction")
public class EcEclipseUiUtils {
	
    /**
     * Home page address; urlEncodeForSpaces processes it before it becomes a URL and opens in the
     * workbench browser. It is public, so other classes can read the same text.
     */
    public static final String HTTP_WWW_MENTOR_COM_PRODUCTS_FV_CERTE;
    /**
     * Shell title that setWindowTitle uses when no elaboration id is given. It is also used when
     * EcBrowserCmd.flag is set, right after the id-based title.
     */
    private static final String defaultWindowTitle;
    /**
     * Style sheet passed to HTMLPrinter.insertPageProlog when addHtmlPageFrame wraps a fragment in
     * a page.
     */
    private static final String htmlStyleSheet;
    
    /**
     * Fallback shell for getActiveShell when the display reports no active shell. It stays null
     * until setMainShell is called, so getActiveShell can still return null before then.
     */
    private static Shell mainShell;
    
    /**
     * Extensions compared with EcEclipseUtils.getFileExtension. A match makes openFileInEditor
     * hand the file to the operating system's program instead of an Eclipse editor. The static
     * block fills it with one entry.
     */
    private static final List<String> systemEditorExtensions;
    
    /**
     * When not zero, creating an images file dialog toggles {@link EcBrowserCmd#flag}.
     */
    public static int flagToggleCount;
    
    /**
     * Text constants shared by the methods below. Callers find a text only by its index, so moving
     * an assignment in the static block changes what every caller using that slot receives.
     */
    private static final String[] stringTable;
    
    static {
        // Sized for exactly 64 slots. The indexes used in this class run from 0 to 63, and any
        // index outside that range throws ArrayIndexOutOfBoundsException when the method runs.
        String[] table = new String[64];
        // toChars and decode read only their argument, so they can be called here before the
        // remaining static fields are assigned.
        defaultWindowTitle = decode(toChars(""));
        HTTP_WWW_MENTOR_COM_PRODUCTS_FV_CERTE = decode(toChars(""));
        htmlStyleSheet = decode(toChars(""));
        table[0] = decode(toChars(""));
        table[1] = decode(toChars(""));
        table[2] = decode(toChars(""));
        table[3] = decode(toChars(""));
        table[4] = decode(toChars(""));
        table[5] = decode(toChars(""));
        table[6] = decode(toChars(""));
        table[7] = decode(toChars(""));
        table[8] = decode(toChars(""));
        table[9] = decode(toChars(""));
        table[10] = decode(toChars(""));
        table[11] = decode(toChars(""));
        table[12] = decode(toChars(""));
        table[13] = decode(toChars(""));
        table[14] = decode(toChars(""));
        table[15] = decode(toChars(""));
        table[16] = decode(toChars(""));
        table[17] = decode(toChars(""));
        table[18] = decode(toChars(""));
        table[19] = decode(toChars(""));
        table[20] = decode(toChars(""));
        table[21] = decode(toChars(""));
        table[22] = decode(toChars(""));
        table[23] = decode(toChars(""));
        table[24] = decode(toChars(""));
        table[25] = decode(toChars(""));
        table[26] = decode(toChars(""));
        table[27] = decode(toChars(""));
        table[28] = decode(toChars(""));
        table[29] = decode(toChars(""));
        table[30] = decode(toChars(""));
        table[31] = decode(toChars(""));
        table[32] = decode(toChars(""));
        table[33] = decode(toChars(""));
        table[34] = decode(toChars(""));
        table[35] = decode(toChars(""));
        table[36] = decode(toChars(""));
        table[37] = decode(toChars(""));
        table[38] = decode(toChars(""));
        table[39] = decode(toChars(""));
        table[40] = decode(toChars(""));
        table[41] = decode(toChars(""));
        table[42] = decode(toChars(""));
        table[43] = decode(toChars(""));
        table[44] = decode(toChars(""));
        table[45] = decode(toChars(""));
        table[46] = decode(toChars(""));
        table[47] = decode(toChars(""));
        table[48] = decode(toChars(""));
        table[49] = decode(toChars(""));
        table[50] = decode(toChars(""));
        table[51] = decode(toChars(""));
        table[52] = decode(toChars(""));
        table[53] = decode(toChars(""));
        table[54] = decode(toChars(""));
        table[55] = decode(toChars(""));
        table[56] = decode(toChars(""));
        table[57] = decode(toChars(""));
        table[58] = decode(toChars(""));
        table[59] = decode(toChars(""));
        table[60] = decode(toChars(""));
        table[61] = decode(toChars(""));
        table[62] = decode(toChars(""));
        table[63] = decode(toChars(""));
        stringTable = table;
        // Explicit starting value. setMainShell replaces it later, and getMainShell returns it
        // until then.
        mainShell = null;
        systemEditorExtensions = new ArrayList<>();
        systemEditorExtensions.add(decode(toChars("")));
    }
    
    /**
     * Returns whatever setMainShell stored last, which may be null.
     */
    public static Shell getMainShell() {
        return mainShell;
    }
    
	/**
	 * Processes all SWT events waiting in the event queue.
	 */
	public static void processGuiEvents() {
        // Display.getDefault creates a display on the calling thread if none exists, so this must
        // run on the UI thread. readAndDispatch returns false once the queue is empty, which ends
        // the loop. Callers use it to let queued work, such as opening an editor tab, finish
        // before their next step.
        Display display = Display.getDefault();
        while (display.readAndDispatch()) {
            // do nothing here
        }
    }
	
    /**
     * Returns string that comprises of the string array items with space in between them.
     */
    public static String changeStringArraytoString(String[] strArr) {
        // Every element is followed by one space, the last one included: {"a","b"} gives "a b "
        // with a trailing blank. An empty array gives "", and a null array throws
        // NullPointerException.
        String str = "";
        for (String temp : strArr) {
            str = str + temp + " ";
        }
        return str;
    }
	
    /**
     * Sets the main svassist shell
     * @param shell
     */
    public static void setMainShell(Shell shell) {
        mainShell = shell;
    }

    /**
     * Returns the full path of a node in the given browser.
     * @param selectedViewName
     * @return String[] 
     */
    public static String[] getNodeFullPathinBrowser(String selectedViewName, long selectedRefNode, boolean useFilePath) {
        // Delegates to the native model singleton. The browser name and the node reference must
        // come from the same browser.
        return EcModelNative.getInstance().getNodeFullPathinBrowser(selectedViewName, selectedRefNode, useFilePath);
    }
	
    /**
     * Wraps the string into an HTML page frame unless it already contains one.
     */
    private static String addHtmlPageFrame(String aString) {
        // Marker text whose presence shows that the string already has a page frame.
        String beginIdent = stringTable[59];
        // Only the first 100 characters are searched. A 40-character string is searched whole, but
        // in a long string a marker after position 100 is not seen and the text is wrapped again.
        int    nPos      = aString.substring(0, Math.min(100, aString.length())).indexOf(beginIdent);
        
        if (nPos != -1) { // do not add frame twice
            return aString;
        }
        
        // Capacity reserves 512 characters beyond the input for prolog and epilog, so the buffer
        // rarely has to grow. The prolog goes in at offset 0 before the body is appended, and the
        // epilog closes the page.
        StringBuffer buffer = new StringBuffer(512 + aString.length());
        HTMLPrinter.insertPageProlog(buffer, 0, htmlStyleSheet);
        buffer.append(aString);
        HTMLPrinter.addPageEpilog(buffer);
        return buffer.toString();
    }
    
    /**
     * Returns the tooltip shown for a browser node.
     */
    public static String getNodeToolTip(Object element){
        // Starts as an empty string, and each matching instanceof branch below overwrites it from
        // the native model. With EcBrowserCmd.flag false the first matching branch returns. With
        // it true, later matching branches overwrite the value and the last match wins.
        String tooltip = "";
        // Virtual folders whose parent's name matches a table entry, ignoring case, get a display
        // name instead of a native tooltip.
        if(element instanceof EcVirtualFolder && ((EcVirtualFolder)element).getParent().getElementName().equalsIgnoreCase(stringTable[20])){
            tooltip = getVirtualFolderDisplayName(((EcVirtualFolder)element).getName());
            if(!EcBrowserCmd.flag){
                return tooltip;
            }
        }
        // Any other virtual folder and every grouping container get null. When the flag is set,
        // this also replaces the display name chosen above.
        if(element instanceof EcVirtualFolder || element instanceof EcGroupingContainer){
            tooltip = null;
        }
        else {
            if(element instanceof EcTemplateFile){
                // Template files are looked up by their template project name and the portable,
                // '/'-separated location of their resource. The resource must have a local
                // location for this to work.
                String projectName = ((EcTemplateFile)element).getTemplateProjectName();
                String templateFileName = ((EcTemplateFile)element).getResource().getLocation().toPortableString();
                tooltip = EcModelNative.getInstance().getNodeToolTipWithProjectName(projectName, templateFileName);
                if(!EcBrowserCmd.flag){
                    return tooltip;
                }
            }
            if(element instanceof IEcElement){
                // An IEcElement carries a native tree-node handle, so its tooltip is requested by
                // that reference instead of by path.
                long currentNode = ((IEcElement)element).getRefTreeNode();
                tooltip = EcModelNative.getInstance().getNodeToolTip(currentNode);
                if(!EcBrowserCmd.flag){
                    return tooltip;
                }
            }
            if(element instanceof ICProject){
                // Projects are queried by their name with an empty file name.
                tooltip = EcModelNative.getInstance().getNodeToolTipWithProjectName(((ICProject)element).getElementName(), "");
                if(!EcBrowserCmd.flag){
                    return tooltip;
                }
            }
            // Translation units are queried by their owning project's name and the portable
            // location of their resource.
            if(element instanceof ITranslationUnit){
                ITranslationUnit currentUnit = (ITranslationUnit)element;
                String projName = currentUnit.getCProject().getProject().getName();
                String fileName = currentUnit.getResource().getLocation().toPortableString();
                tooltip = EcModelNative.getInstance().getNodeToolTipWithProjectName(projName, fileName);
                if(!EcBrowserCmd.flag){
                    return tooltip;
                }
            }
            // Workspace files are queried in the same way, using their project's name and their
            // own portable location.
            if(element instanceof IFile){
                IFile currentFile = (IFile)element;
                String projName = ((IFile)element).getProject().getName();
                String fileName = currentFile.getLocation().toPortableString();
                tooltip = EcModelNative.getInstance().getNodeToolTipWithProjectName(projName, fileName);
                if(!EcBrowserCmd.flag){
                    return tooltip;
                }
            }
            // Unlike the branches above, editor inputs first check for a missing project or
            // location. If either is missing, the previous value is kept.
            if(element instanceof IFileEditorInput){
                IFile currentFile = ((IFileEditorInput)element).getFile();
                if((currentFile.getProject()!= null) && (currentFile.getLocation()!=null)){
                    String projName = currentFile.getProject().getName();
                    String fileName = currentFile.getLocation().toPortableString();
                    tooltip = EcModelNative.getInstance().getNodeToolTipWithProjectName(projName, fileName);
                }
            }
        }
        return tooltip;
    }
    
    /**
     * Returns the display name of a virtual folder.
     */
    private static String getVirtualFolderDisplayName(String vfName){
        // Starts from a default label that is returned when the name matches none of the five
        // names compared below, ignoring case. With EcBrowserCmd.flag false the first match
        // returns. Otherwise later matches overwrite earlier ones, and the last comparison has no
        // early return.
        String displayName = stringTable[50];
        if(vfName.equalsIgnoreCase(stringTable[54])){
            displayName = stringTable[53];
            if(!EcBrowserCmd.flag){
                return displayName;
            }
        }
        if(vfName.equalsIgnoreCase(stringTable[57])){
            displayName = stringTable[58];
            if(!EcBrowserCmd.flag){
                return displayName;
            }
        }
        if(vfName.equalsIgnoreCase(stringTable[52])){
            displayName = stringTable[48];
            if(!EcBrowserCmd.flag){
                return displayName;
            }
        }
        if(vfName.equalsIgnoreCase(stringTable[56])){
            displayName = stringTable[55];
            if(!EcBrowserCmd.flag){
                return displayName;
            }
        }
        if(vfName.equalsIgnoreCase(stringTable[49])){
            displayName = stringTable[51];
        }
        return displayName;
    }
		
	
	public static Shell getActiveShell() {
	    
        // Prefers the display's focused shell. When none of the application's shells has focus, it
        // falls back to the shell registered through setMainShell, which can itself be null.
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            
        if (shell == null) {
            shell = getMainShell();
        }
        
        return shell;
        
	}
		
	/**
	 * Returns the structured selection of the active window, or an empty selection.
	 * 
	 */
	public static IStructuredSelection getSelection() {
		
	    // Every path ends in either the window's structured selection or
	    // StructuredSelection.EMPTY, so callers always receive a usable selection.
	    IStructuredSelection emptySelection = StructuredSelection.EMPTY;
		
		IWorkbenchWindow window = EcEclipseUiUtils.getActiveWindow();
		
		if(window != null){
			
		    // The selection service reports the selection of the window's active part. A text
		    // selection in an editor is not an IStructuredSelection, so it yields the empty
		    // selection.
		    ISelection selection = window.getSelectionService().getSelection();
		    
		    if (selection instanceof IStructuredSelection) {
		        
				return (IStructuredSelection) selection;
				
			}
			
			return emptySelection;
		}
		
		return emptySelection;
		
	}
	
    /**
     * Returns name of the selected project. Selection could be taken from project
     * explorer or from one of the browsers.
     * 
     * @return
     *          project name of the selected project. null if no project selected.
     */ 
    public static String getSelectedProjectName() {
        
        // Delegates to getSelectedProject, which tries the selected resource, then the active
        // editor's file, then the selected ICElement.
        ICProject selectedProject = getSelectedProject();
        
        if (selectedProject != null) {
            
            return selectedProject.getElementName();
        
        }
        
        return null;
        
    }
	
    
    /**
     * Returns the names of the projects of the selected elements.
     */
    public static Set<String> getSelectedProjectNames() {
        // A set, so several selected elements from one project add one name. Elements that are
        // neither ICElement nor IResource are skipped.
        Set<String> names = new HashSet<String>();
        IStructuredSelection selection = getSelection();
        if (selection != null) {
            for (Object element : selection.toArray()) {
                // ICElement is tested first, so an object implementing both interfaces is named
                // through its C project.
                if (element instanceof ICElement)
                    names.add(((ICElement) element).getCProject().getElementName());
                else if (element instanceof IResource)
                    names.add(((IResource) element).getProject().getName());
            }
        }
        return names;
    }

    public static ICElement getSelectedIEcElement() {
        
        // Tries the active window's structured selection, then the element at the caret, then a
        // block-diagram editor's selection, in that order.
        return findSelectedElement(getActiveWindow());
    
    }
    
    /**
     * Return IEcElement from the selection of a visible browser.
     * 
     * @param browserId
     *          id of the browser
     * 
     * @return
     *          null if no selection or first selected item is not a IEcElement
     */
    public static ICElement getSelectedIEcElementFromBrowser(String browserId) {
        
        ICElement selectedElement = null;
        
        // When no browser is found for the id, the method returns null without touching any
        // selection.
        IColumnAwareBrowser browser = EcView.findView(browserId);
        
        if (browser != null) {
            
            ISelection selection = browser.getViewer().getSelection();
            
            if (selection instanceof IStructuredSelection) {        
                
                // Only the first selected item counts; in a multi-selection the rest are ignored.
                Object selected = ((IStructuredSelection) selection).getFirstElement();
                
                if (selected instanceof ICElement) {
                    
                    selectedElement = (ICElement) selected;
                
                }
            
            }
            
        }
        
        return selectedElement;
        
    }
    
    /**
     * Return selected project from the selection of a visible browser.
     * 
     * @param browserId
     *          id of the browser
     * 
     * @return
     *          null if there is no project associated with selected item
     */
    public static ICProject getSelectedProjectFromBrowser(String browserId) {
        
        ICProject selectedProject = null;
        
        ICElement selectedElement = getSelectedIEcElementFromBrowser(browserId);
        
        if (selectedElement != null) {
            
            selectedProject = selectedElement.getCProject();
            
        }
        
        return selectedProject;
        
    }
    
    /**
     * Return name of the selected project from the selection of a visible browser.
     * 
     * @param browserId
     *          id of the browser
     * 
     * @return
     *          empty string if no project associated with the selected element
     *          if no selection, returns ""
     */
    public static String getSelectedProjectNameFromBrowser(String browserId) {
        
        // Starts as an empty string rather than null, so callers can compare the result without a
        // null check. getSelectedProjectFromBrowser returns null in the same situation.
        String selectedProjectName = "";
        
        ICElement selectedElement = getSelectedIEcElementFromBrowser(browserId);
        
        if (selectedElement != null) {
            
            ICProject selectedProject = selectedElement.getCProject();
            
            if (selectedProject != null) {
               
                selectedProjectName = selectedProject.getElementName();
            
            }
            
        }
        
        return selectedProjectName;
    
    }
	
	/**
	 * Search order: the first element of the structured selection if it is an ICElement, then the
	 * element named by the word at the caret, then the first selected element of an
	 * EcNlViewInterface editor. Returns null when the window or its selection service is missing.
	 */
	private static ICElement findSelectedElement(IWorkbenchWindow window){
	    
		if(window != null){
			
		    ISelectionService service = window.getSelectionService();
			
			if(service != null){
				
                ISelection selection = service.getSelection();
                
                if(selection instanceof IStructuredSelection){
					
                    Object element = ((IStructuredSelection) selection).getFirstElement();
					
					if(element instanceof ICElement){						
						
                        return (ICElement) element;
						
					}
					
				}
                
                //Look up in the editors too
                ICElement inEditors = getSelectedICElemntFromEditor();
                
                // Reached when the selection is not structured, or when its first element is not
                // an ICElement, for example a plain resource or a text selection.
                if(inEditors != null){
                    
                    return inEditors;
                
                }
                
                //Otherwise take the selection of an EcNlViewInterface editor
                IEditorPart editor = getActiveEditor();
                
                if(editor instanceof EcNlViewInterface){
                    
                    // The editor may return null or an empty array; only the first element is
                    // used.
                    ICElement[] elements = ((EcNlViewInterface)editor).getSelectionICElement();
                    
                    if(elements!=null && elements.length > 0){
                        
                        return elements[0];
                    }      
                    
                }
                				
			}
			
		}
		
		return null;
		
	}
    
    /**
     * Returns the element for the word at the caret of the active text editor.
     * @return
     *          null if there is no such element
     */
    public static ICElement getSelectedICElemntFromEditor(){
        
        ICElement element = null;
        
        // The word and its line come only from a TextEditor. With any other active editor the word
        // is empty and null is returned.
        String keyword = EcEclipseUiUtils.getWordForEditorCommand();
        
        int line = EcEclipseUiUtils.getCurrentLineNumber();
        
        if(EcEclipseUtils.isValidNonWhiteString(keyword)){
            
            line = line + 1;
            
            Object wordElement = EcEditorNative.getInstance().getEcElementFromWord(keyword, line);
            
            // The native call returns a plain Object, and anything that is not an ICElement is
            // ignored.
            if(wordElement != null && wordElement instanceof ICElement){
                
                element = (ICElement)wordElement;
            
            }
            
        }
        
        return element;
    
    }
	
    /**
     * Return previously saved settings(if any) from UI plugin's dialog settings
     * otherwise return default value passed as third parameter.
     * 
     * @param section
     *          name of the section
     * @param key
     *          key
     * @param defaultValue
     *          default value to be returned in case of no settings
     * @return
     */
	public static String getDialogSettings(EcUiPlugin.SectionNames section, String key, String defaultValue) {
	    
	    // getDialogSettingsByName gives the store for one section. Any value that
	    // EcEclipseUtils.isValidNonWhiteString rejects is replaced with defaultValue.
	    String settings = EcUiPlugin.getDefault().getDialogSettingsByName(section).get(key);
	    
	    if (!EcEclipseUtils.isValidNonWhiteString(settings)) {
	        settings = defaultValue;
	    }
	    
	    return settings;
    }
	
    public static void setDialogSettings(EcUiPlugin.SectionNames section, String key, String value) {
        // Writes into the same section store that getDialogSettings reads.
        EcUiPlugin.getDefault().getDialogSettingsByName(section).put(key, value);
    }
    
    /**
     * This method returns the preference id of the current active browser
     * @return
     *          returns empty string if there is no active browser
     */
    public static String getActiveViewPrefrenceId() {
        // getActiveBrowser also returns the content page behind an active outline view, so that
        // page's preference id can be returned too.
        IColumnAwareBrowser browser=getActiveBrowser();
        String prefId = "";
        if (browser != null) {
            prefId = browser.getPrefrenceId();
        }
        
        return prefId;
    }
    
    /**
     * Returns id of the current active view.<br/>
     * In case of EcBrowserView returns eclipse id of the view. To find out strategy id 
     * use getActiveViewStrategyId()
     * 
     * @return
     *          id of the active view, null if active part is not a view.
     */
    public static String getActiveViewId() {
      
        // Generic browser instances all share the factory's primary id. For them, the secondary id
        // is translated through EcBrowserFactory into the browser's own Eclipse id, so different
        // instances give different ids.
        IViewReference viewRef = getActiveViewReference();
        
        String result = null;
        
        if (viewRef != null) {
            
            result = viewRef.getId();
            
            // The factory id is the receiver of equals, so a view with a null id simply fails the
            // test.
            if (EcBrowserFactory.getBrowserId().equals(result)) {
            
                result = EcBrowserFactory.getEclipseID(viewRef.getSecondaryId());
            
            }
        
        }
        
        return result;
    
    }
    
    public static IViewReference getActiveViewReference() {
        
        IWorkbenchPage page = getActivePage();
        
        if (page != null) {
        
            // Only the active part counts, so while an editor is active this returns null even if
            // views are open.
            IWorkbenchPartReference currentViewRef = page.getActivePartReference();
            
            if (currentViewRef != null && currentViewRef instanceof IViewReference) {
                
                return (IViewReference) currentViewRef;
            
            }
        
        }
        
        return null;
    
    }
    
    public static IViewPart getActiveView() {
        
        IWorkbenchPage page = getActivePage();
        
        if (page != null) {
        
            // As in getActiveViewReference, an active editor yields null here.
            IWorkbenchPart viewRef = page.getActivePart();
            
            if (viewRef != null && viewRef instanceof IViewPart) {
                
                return (IViewPart) viewRef;
            
            }
        
        }
        
        return null;
    
    }

    public static IWorkbenchPage getActivePage() {
        
        IWorkbenchWindow window = getActiveWindow();
        
        if (window != null) {
            
            return window.getActivePage();
        
        }
        
        return null;
    
    }
    
    /**
     * Returns active part.
     * 
     * @return
     *          null if there is no active page or no active part.
     */
    public static IWorkbenchPart getActivePart() {
        
        // Reads the active part from the page rather than a view lookup, so the result can be an
        // editor as well as a view.
        if (getActivePage() != null) {
            
            return getActivePage().getActivePart();
        
        }
        
        return null;
        
    }
    
    public static String getActiveEditorFilePath(){
        
        IEditorReference ref = getActiveEditorReference();
        
        if (ref != null) {
            
            try {
                
                // getInputFilePath yields an empty string for inputs it does not recognise. This
                // method returns null only when there is no active page or editor, or when the
                // editor's input fails to initialise.
                return getInputFilePath(ref.getEditorInput());
            
            } catch (PartInitException e) {
                // no file path for an editor that failed to initialize
            }
        
        }
        
        return null;
        
    }
    
    public static IEditorReference getActiveEditorReference(){
        
        if(getActivePage() != null){
            
            // getReference maps the active editor part back to its reference. The cast holds
            // because the part passed in is an editor.
            return (IEditorReference) getActivePage().getReference(getActivePage().getActiveEditor());
            
        }
        
        return null;
        
    }
	
	/**
	 * Returns the active workbench window.
	 *  
	 * @return
	 */
	public static IWorkbenchWindow getActiveWindow(){
		
	    // The workbench returns null here when called off the UI thread or while no window is
	    // active. For that reason the helpers in this class check the window, or the page derived
	    // from it, for null.
	    return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
	}
	
    /**
     * Updates the virtual folders of the given project, if any, and refreshes
     * the project explorer view.
     * 
     * @param projectName
     *            name of the project
     */
	public static void updateProjectExplorerView(String projectName) {
	    
        // Virtual folders are rebuilt only for a non-blank project name. The explorer is refreshed
        // whenever a page is active.
        if(EcEclipseUtils.isValidNonWhiteString(projectName)) {
        	EcVirtualFoldersManager.updateVirtualFolders(EcProjectManager.getProjectHandle(projectName), false);
        }
		IWorkbenchPage page = EcEclipseUiUtils.getActivePage();
       
        if (page != null) {
            
            // The explorer is looked up by a table id and refreshed only when it is open and
            // implements IColumnAwareBrowser.
            IViewPart explorer =  page.findView(stringTable[12]);
                
            if (explorer != null && explorer instanceof IColumnAwareBrowser) {
                
                ((IColumnAwareBrowser) explorer).refresh();
                
            }
        
        }
    
	}
	
    public static void openFileInEditor(String fileName) {

        // The file must exist as a regular file and be readable. Otherwise no editor is tried, and
        // only the error log entry at the end is written.
        IPath path = EcEclipseUtils.getPath(fileName);
        
        File file = new File(path.toOSString());
        
        Boolean fileExist = file.isFile();
        
        Boolean isReadable = file.canRead();
        
        if(fileExist && isReadable){
            
            String fileExt = EcEclipseUtils.getFileExtension(file);
            
            // Files with a listed extension are launched through the operating system. When
            // EcBrowserCmd.flag is set, they are also opened in an Eclipse editor afterwards.
            if(systemEditorExtensions.contains(fileExt)){
                
                openFileWithSytemEditor(fileName);
                
                if(!EcBrowserCmd.flag){
                    return ;
                }
                
            }
            
        
            // A file store, rather than a workspace IFile, lets files outside any project be
            // opened.
            IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.toURI());
            
            IWorkbenchPage page = getActivePage();
            
            try {

                // A successful open returns at once and skips the error log.
                // IDE.openEditorOnFileStore chooses the editor from the file's name.
                IDE.openEditorOnFileStore(page, fileStore);
                
                return;
            
            } catch (Exception e) {
                
                // failing to open the file is ignored
                if(!EcBrowserCmd.flag){
                    return;
                }
            
            } 
        
        }
        
        // Reached when the file is missing or unreadable. With the flag set it is also reached
        // after a failed open or a system-editor launch.
        EcLog.error(stringTable[39] + fileName + stringTable[38]);
        
    }
    
    /**
     * This function open file with default system application
     * @param fileName
     */
    public static void openFileWithSytemEditor(String fileName){
        
        // Program.launch passes the path to the operating system's associated program and does not
        // wait for it; its boolean result is not checked.
        Program.launch(fileName);
    
    }
    
    
	/**
	 * Returns the file path of the given editor input.
	 * @return
	 */
	public static String getInputFilePath(IEditorInput input){
        
        // Three input kinds are recognised: a file outside the workspace (FileStoreEditorInput,
        // through its URI), a workspace file (FileEditorInput, through its local location), and a
        // web browser input whose URL protocol equals a table entry. Any other input gives an
        // empty string, never null.
        String path = "";
        
        if(input instanceof FileStoreEditorInput){
        
			URI uri = ((FileStoreEditorInput)input).getURI();
			
			// new File(URI) accepts only file-scheme URIs and throws IllegalArgumentException for
			// any other scheme.
			File file = new File(uri);
            
            path = file.getAbsolutePath();
            
            if(!EcBrowserCmd.flag){
                return path;
            }
        
        }
        
        if(input instanceof FileEditorInput){
            
            IFile iFile = ((FileEditorInput)input).getFile();
            
            // A resource without a local location leaves the path empty, and the lookup failure is
            // logged below.
            if(iFile != null && iFile.getLocation() != null){
                
                path = iFile.getLocation().toOSString();
                
                if(!EcBrowserCmd.flag){
                    return path;
                }
            
            }
            
            // Logs the IFile, or null, whose location could not be turned into a path.
            EcLog.error(stringTable[40] + iFile);
            
            if(!EcBrowserCmd.flag){
                return path;
            }
        
        }
        
        if(input instanceof WebBrowserEditorInput && ((WebBrowserEditorInput) input).getURL() != null 
                && ((WebBrowserEditorInput) input).getURL().getProtocol().equals(stringTable[41])){
            
            try {
              
                // URIUtil.toPath converts the URL's URI into a file-system path. The portable form
                // uses '/' on every platform, whereas the two branches above return the
                // OS-specific form.
                path = URIUtil.toPath(((WebBrowserEditorInput) input).getURL().toURI()).toPortableString();
                                
            } catch (URISyntaxException e) {

                EcLog.exception(e);
            
            }
            
        }
        
        return path;
	
    }

	/**
	 * Returns the project name of active tab in the editor
	 * @param input
	 * @return
	 */
    public static String getInputProjectName(IEditorInput input){
        
        // An empty string, not null, is returned when no project can be found.
        String projName = "";
        
        // An editor input that is also a translation unit is named after its C project. A unit
        // without a C project returns the empty string at once.
        if(input instanceof ITranslationUnit){
            
            if(((ITranslationUnit) input).getCProject() == null){
                
                return projName;
            
            }
                        
            projName = ((ITranslationUnit) input).getCProject().getElementName();
            
            if(!EcBrowserCmd.flag){
                return projName;
            }
        
        }
        
        // FileStoreEditorInput is ruled out explicitly; only workspace file inputs are named after
        // their project.
        if(!(input instanceof FileStoreEditorInput) && input instanceof FileEditorInput){
            
            IFile iFile = ((FileEditorInput)input).getFile();
            
            if(iFile != null){
                
                projName = iFile.getProject().getName();
            
            }
            
        }
        
        return projName;
        
    }
	
	/**
     * Initializes the wizard with the current selection and opens it in a dialog.
     * 
     * @param wizard
     *            the wizard to show
     */
    public static int showWizard(BasicNewResourceWizard wizard) {
        
        // init must run before the dialog opens, because the wizard receives the workbench and the
        // current structured selection through it.
        wizard.init(PlatformUI.getWorkbench(), getSelection());
        
        WizardDialog dialog = new WizardDialog(getActiveShell(), wizard);
        
        // Blocks until the dialog closes and returns Window.OK or Window.CANCEL.
        return dialog.open();
        
    }

    /**
     * Removes the menu contributions that are not needed from the window's menu bar.
     */
    public static void removeUnNeededContributions(IWorkbenchWindowConfigurer configurer) {
        // The three top-level menu ids to drop from the menu bar.
        List<String> nonEditorMenu = Arrays.asList(new String[] { stringTable[19], stringTable[17], stringTable[18] });        
        IMenuManager menu = configurer.getActionBarConfigurer().getMenuManager();        
        IContributionItem[] contribItems= menu.getItems();

        for( IContributionItem item : contribItems){

            if(item.getId() != null ||  item.getId() != ""){
                
                if(nonEditorMenu.contains(item.getId())){
                    
                    // update(true) runs after each removal so that the visible menu bar matches
                    // the manager right away.
                    menu.remove(item.getId());
                    menu.update(true);
                }
            }
        }
    }
    
    /**
     * Sets the help context of the given composite.
     * @param control
     */
    public static void setContextHelp(Composite control, EcHelpContexts helpContext) {
        // The help context id is a table prefix followed by the enum constant's string form.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(control, stringTable[0] + helpContext);
    }
    
    /**
     * Encapsulates file types.
     */
    public static class FileTypes {

        /**
         * This nested class has its own constant table and decoder, separate from the outer ones.
         * Index 0 selects the extension kind for open dialogs and index 1 the one for
         * visualisation; both are passed to the native project.
         */
        private static final String[] stringTable = { decode(toChars("")), decode(toChars("")) };

        /**
         * Entry built from constants; only its display text is made public, through DISP_ALL.
         */
        private static final FileTypeEntry allFileTypes;
        
        public static final String DISP_ALL;

        static {
            allFileTypes = new FileTypeEntry(decode(toChars("")), new String[] { decode(toChars("")) });
            DISP_ALL = allFileTypes.displayText;
        }

        /**
         * Each call builds a fresh instance from the native project, so the result follows the
         * project's current settings.
         */
        public static FileTypes getOpen() {

            return new FileTypes(stringTable[0]);

        }

        public static FileTypes getVis() {

            return new FileTypes(stringTable[1]);

        }

        /**
         * Reads the file types of the given kind from the project.
         * 
         * @param extensionType
         */
        private FileTypes(String extensionType) {
            // Both arrays start empty, so getDisplay and getExtensions return empty arrays, not
            // null, when the native call gives nothing.
            displayNames = new String[0];
            extensionLists = new String[0];
            // Each element of the native result is a two-element String array: a display label and
            // a space-separated extension list. The second argument is passed as null.
            Object[] fileTypes = EcProjectNative.getInstance().getOpenDialogFileTypes(extensionType, null);
            if (fileTypes != null && fileTypes.length > 0) {
                FileTypeEntry[] entries = new FileTypeEntry[fileTypes.length];
                for (int i = 0; i < fileTypes.length; i++) {
                    String[] strEntry = (String[]) fileTypes[i];
                    // Extensions are split on single spaces, so "*.v *.sv" gives two entries; a
                    // double space would produce an empty entry between them.
                    entries[i] = new FileTypeEntry(strEntry[0], strEntry[1].split(" "));
                }
                setEntries(entries);
            }
        }

        private FileTypes(FileTypeEntry[] entryList) {
            displayNames = new String[0];
            extensionLists = new String[0];
            setEntries(entryList);
        }

        /**
         * Both arrays are replaced together with equal length, so index i in one matches index i
         * in the other, which FileDialog needs when it pairs filter names with extensions.
         */
        private void setEntries(FileTypeEntry[] entryList) {
            displayNames = new String[entryList.length];
            extensionLists = new String[entryList.length];
            for (int i = 0; i < entryList.length; i++) {
                displayNames[i] = entryList[i].displayText;
                extensionLists[i] = entryList[i].extensionText;
            }
        }

        private String[] displayNames;
        private String[] extensionLists;
        public String[] getDisplay() { return displayNames; }
        public String[] getExtensions() { return extensionLists; }

        /**
         * Builds one filter: a display label listing the patterns, and a pattern string joined
         * with ';'.
         */
        private static class FileTypeEntry {
            private static final String[] stringTable = { decode(toChars("")), decode(toChars("")) };
            private String displayText;
            private String extensionText;
            private FileTypeEntry(String message, String[] exts) {
                // The label begins with the message and a table separator. Patterns are then
                // appended in order, and the label is closed with ')'.
                displayText = message + stringTable[0];
                extensionText = "";
                String prefix="";
                for(int i=0; i<exts.length; i++){
                    
                    String ext;
                    
                    if(!prefix.equals(exts[i])){
                        
                        ext = prefix + exts[i];
                    
                    } else {
                        
                        ext = exts[i];
                    
                    }
                    
                    // Patterns are joined with ';' in the extension text, so {"*.v","*.sv"} gives
                    // "*.v;*.sv". The label uses a table separator between patterns, and nothing
                    // follows the last one.
                    displayText += ext; extensionText += ext;
                    if(i+1 < exts.length) {
                        displayText += stringTable[1]; extensionText += ';';
                    }
                }
                displayText += ')';
            }

            // Restores the string constants, which are stored XOR-encoded.
            private static char[] toChars(String text) {
                char[] chars = text.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x6c;
                }
                return chars;
            }

            /**
             * Each character is XORed with one of five keys chosen by its position modulo 5, so
             * positions 0 and 5 use the same key. intern makes equal constants share one String
             * instance.
             */
            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 37;
                            break;
                        case 1:
                            key = 118;
                            break;
                        case 2:
                            key = 89;
                            break;
                        case 3:
                            key = 45;
                            break;
                        default:
                            key = 108;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        }

        // Restores the string constants, which are stored XOR-encoded.
        private static char[] toChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x29;
            }
            return chars;
        }

        /**
         * Same positional scheme as the entry decoder above, with this class's own five keys.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 114;
                        break;
                    default:
                        key = 41;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
	/**
	 * Extracts file name from editor title. Editor title is just a file name or project name with file
	 * if that's project.
	 * 
	 * The problem is that the file could be a link and editor input object will return a wrong name.
	 * This method extracts a correct name.
	 *  
	 * @param editorInput
	 *          must be a file or link
	 * @return
	 *          file name as shown in editor's tab with correct extension if
	 *          it's a link, otherwise just name of the file as shown in editor's tab. 
	 */
	public static String getFileNameForDisplay(Object editorInput) {
	    
	    // File editor inputs are unwrapped to their IFile first, so both kinds go through the same
	    // checks.
	    IResource resource = null;
	    
	    if (editorInput instanceof IFileEditorInput) {
	        
	        editorInput = ((IFileEditorInput) editorInput).getFile();
	    
	    }
	    
	    if (editorInput instanceof IFile) {
	        
	        // An ordinary file is shown by its workspace name. A linked file falls through, so the
	        // name of the target on disk is used instead.
	        if (!((IFile) editorInput).isLinked()) {
	            
	            return ((IFile) editorInput).getName();
	        
	        } else {
	            
	            resource = (IResource) editorInput;
	        
	        }
	        
	    } else if ((editorInput instanceof ITranslationUnit) && (((ITranslationUnit) editorInput).getResource().isLinked())) {
	        
	        // Translation units are handled only when their resource is linked. Unlinked units,
	        // and objects of any other type, give null.
	        resource = ((ITranslationUnit) editorInput).getResource();
	    
	    }
	    
	    if (resource != null) {
	        
	        // Takes the last segment of the target location: a link named top.sv that points at
	        // /src/top_v2.sv gives top_v2.sv.
	        return resource.getLocation().lastSegment();
	    
	    }
	    
	    return null;
	
	}

    /**
     * Open the preference dialog.
     * 
     * @param preferencePageId
     *          id of the page to be shown
     * @param navigate
     *          true if only the page with the given id is to be displayed,
     *          false otherwise
     * @return
     *          return code of the dialog
     */
    public static int showPreferencePage(String preferencePageId, boolean navigate) {
        
        // Without navigate, pages stays null and the dialog offers every registered page with the
        // given one selected. With navigate, only that page is shown.
        String [] pages = null;
        
        if (navigate) {
            
            pages = new String[] {
                    
                    preferencePageId,
                    
            };
            
        
        }
        
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                
                getActiveShell(),
                
                preferencePageId,

                // pages
                pages,
                
                // data
                null);
        
        // Blocks until the dialog closes and returns Window.OK or Window.CANCEL.
        return dialog.open();
    
    }
    
    /**
     * Get a view by its primary (and optionally secondary) id.
     * 
     * @param the possibly qualified id of the view (e.g., primaryID:secondaryID)
     * @return
     *      the IViewPart or null if not found
     */
    public static IViewPart findView(String idroot) {
        
        IViewPart view = null;
        
        IViewReference ref = findViewReference(idroot);
        
        if(ref != null){
            
            // getView(true) restores the part if it has not been created yet, so this call can
            // instantiate the view.
            view = ref.getView(true);
        
        }
        
        return view;
    
    }
    
    /**
     * Get a view by its primary (and optionally secondary) id.
     * 
     * @param the possibly qualified id of the view (e.g., ID, ID:secondaryID)
     * @return
     *      the IViewPartReference or null if not found
     */
    public static IViewReference findViewReference(String idroot) {
   
        IViewReference view = null;
        
        // Null or empty ids return null before any page lookup.
        if (idroot == null || idroot.isEmpty()) {
            
            return view;
        
        }
        
        int colonPos = idroot.indexOf(':');
        
        IWorkbenchPage page = getActivePage();
        
        if (page == null) {
            
            return null;
        
        }
        
        // A colon counts as a separator only after the first character: ":x" is looked up as a
        // primary id. "a:b" splits into primary "a" and secondary "b", and only the first colon
        // splits, so "a:b:c" gives secondary "b:c".
        if (colonPos > 0) {
        
            String primaryId = idroot.substring(0, colonPos);
            
            String secondaryId = idroot.substring(colonPos + 1);
            
            view = page.findViewReference(primaryId, secondaryId);
        
        } else {
            
            view = page.findViewReference(idroot);
        
        }
        
        return view;
    
    }

    /**
     * Hide view ref.
     * 
     * @param idroot
     * @return
     */
    public static boolean hideView(String idroot) {
        
        // The method returns true whether or not the view was found and hidden; hideView receives
        // whatever findView returned.
        IViewPart view = findView(idroot);
        
        IWorkbenchPage page =  getActivePage();
        
        if (page != null) {
        
            page.hideView(view);
        
        }
        
        return true;
    
    }
    
    /**
     * Extracts primary id from the string, i.e. the part before the first ':'.
     * 
     * @param idroot
     *          complete id of a view/part in a form of string, i.e. com.raltetor.svassist.ui:Browser
     *          
     * @return
     *          String if it's in right to be given to a <pre>showView</pre> method.
     */
    public static String getPrimaryId(String idroot) {
        
        // Same split rule as findViewReference: "ui:Browser#1" gives "ui". An id without a colon,
        // or with one only at position 0, comes back unchanged, and a null id throws
        // NullPointerException.
        int colonPos = idroot.indexOf(':');
        
        if (colonPos > 0) {
            
            return idroot.substring(0, colonPos);
        
        }
        
        return idroot;
        
    }
    
    /**
     * Extracts secondary id from the string, i.e. the part after the first ':'.
     * 
     * @param idroot
     *          complete id of a view/part in a form of string, i.e. com.raltetor.svassist.ui:Browser#1
     *          
     * @return
     *          String if it's in right to be given to a <pre>showView</pre> method,
     *          null if there is no secondary id.
     */
    public static String getSecondaryId(String idroot) {
        // Returns everything after the first colon, which is "" for "ui:". Null means there is no
        // secondary id, and showView takes null as "none".
        int colonPos = idroot.indexOf(':');
        
        if (colonPos > 0) {
            
            String secondaryId = idroot.substring(colonPos + 1);
            
            return secondaryId;
        
        }
        
        return null;
    
    }
    
    /**
     * This function take name of the given browser window,
     * format it appropriately and return usable reference string
     * for it's prefrence page.
     * @param browserID
     * @return
     */
    public static String getBrowserPrefrenceID(String browserID){
        
        // Maps a browser id to a preference page id. Some ids are returned unchanged, one pair
        // maps to a fixed table id, and ids with a known prefix lose it. Every id that does not
        // return early gets a table prefix in front.
        String formattedwindowName = browserID;
        
        if(browserID.equals(stringTable[9]) || browserID.equals(stringTable[12])){
            
            formattedwindowName = stringTable[10];
        
        } else if(browserID.equals(stringTable[16]) || browserID.equals(stringTable[13])){
            
            // These two ids already serve as preference ids, so no prefix is added.
            return browserID;
        
        } else  if(browserID.equals(stringTable[15]) || browserID.equals(stringTable[8])){
            
            return stringTable[8];
        
        } else if(browserID.startsWith(stringTable[11])){
            
            // replace removes every occurrence of the prefix text, not only the leading one.
            formattedwindowName = browserID.replace(stringTable[11], "");
        
        }
        
        return stringTable[14] + formattedwindowName;
    
    }

    /**
     * 
     * @param browserID
     * @param nodeName
     */
    public static void addPrefrencePageToParentPrefrence(String browserID, IPreferenceNode nodeName) {
        
        // addTo attaches the node under the given path in the workbench preference tree.
        PlatformUI.getWorkbench().getPreferenceManager().addTo(browserID, nodeName);
    
    }

	/**
	 * @see {@link IWorkbenchPage#showView(String, String, int)} doc
	 */
	public static IViewPart showBrowser(String primaryAndSecondaryID) throws PartInitException {
        // Returns null when no page is active. Otherwise showView creates or activates the view,
        // and it throws PartInitException if the view cannot be created.
        IViewPart browserIWindow = null;
        IWorkbenchPage page = getActivePage() ;
        
        if(page == null){
            
            return null;
        
        }
        
        browserIWindow = page.showView(getPrimaryId(primaryAndSecondaryID), getSecondaryId(primaryAndSecondaryID), IWorkbenchPage.VIEW_ACTIVATE); 
        
        // Generic browsers share one view class, so once the view exists its title is set from the
        // factory's description for this id. The id must be known to the factory.
        if (browserIWindow instanceof EcGenericBrowser) {
            ((EcGenericBrowser)browserIWindow).setNameTitle(
                    EcBrowserFactory.getBrowsersDescription(
                            primaryAndSecondaryID).getDisplayName());
        }
        
        return browserIWindow;

	}
	
    /**
     * Show or hide a browser. It is defined by its display name.
     * 
     */
    public static boolean showHideBrowser(String browserDisplayName, boolean visibility) {
        // Returns true as soon as the display name resolves to an id, before the asynchronous show
        // or hide has run. A true result therefore does not mean the view has already changed
        // state.
        boolean result = false;
        
        String browserId = EcBrowserFactory.getEclipseIdFromDisplayName(browserDisplayName);
        
        final String value = browserId;
        
        if (value != null) {
            result = true;
            
            final boolean flag = visibility;
            
            // The work is posted with asyncExec, so the method can be called from any thread.
            // Exceptions inside are logged, not returned.
            Display.getDefault().asyncExec(new Runnable() {
                
                @Override
                public void run() {
        
                    try {
        
                        // Showing also refreshes the browser. With EcBrowserCmd.flag false it
                        // stops there; with the flag set it goes on to the hide call below.
                        if (flag) {
                            
                            IViewPart browserIWindow = showBrowser(value);
                            
                            if ((browserIWindow == null) || !(browserIWindow instanceof EcGenericBrowser)) {
                                
                                return;
                            
                            }
                            
                            ((EcGenericBrowser) browserIWindow).refresh(); 
                            
                            if (!EcBrowserCmd.flag) {
                                
                                return;
                            
                            }
                            
                        }
                        
                        // Reached when visibility is false, and also after showing when the flag
                        // is set.
                        hideView(value);
            
                    } catch (Exception e) {
                        
                        EcLog.exception(e);
                    
                    }
                
                }
            
            });
            
        } else {
            
            // Unknown display names are reported and leave the result false.
            BrowserErrorReporter.report(browserDisplayName);
        }
        
        return result;
        
    }

	/**
	 *  It is required to return secondary id as well in case active browser is 
	 *  selected
	 * @return
	 */
    public static String getActiveViewStrategyId() {
        
        // Like getActiveViewId, but a generic browser resolves to the strategy id in its
        // description. Two other known view ids are swapped for their paired ids, the same pairs
        // that getBrowserPrefrenceID treats together.
        IViewReference viewRef = getActiveViewReference();
        
        String result = null;
        
        if (viewRef != null) {
            
            result = viewRef.getId();
            
            if (EcBrowserFactory.getBrowserId().equals(result)) {
                
                BrowserDescription browserDescription = EcBrowserFactory.getBrowsersDescription( 
                    EcBrowserFactory.getEclipseID(viewRef.getSecondaryId()));            
                    
                result=browserDescription.getStrategyId();
                
            } else if(stringTable[12].equals(result)){
                result = stringTable[9];
            } else if(stringTable[8].equals(result)){
                result = stringTable[15];
            }
        
        }
        
        return result;
    
    }
	
    /**
     * @param filePath
     * @param projectName
     */
	public static void openFileFromProjectInEditor(String filePath, String projectName) {
	    
		// Returns silently when the project has no translation unit for the path.
		ITranslationUnit element = EcCoreUtilities.getTranslationUnit(projectName, filePath);
		
		if(element == null){
		    
		    return;
		
        }
		
		// Copied into final locals for the anonymous Runnable. The editor opens later on the UI
		// thread, so this method returns before the editor exists.
		final ITranslationUnit iElement = element;
		final Path path = new Path(filePath);
		
		Display.getDefault().asyncExec(new Runnable() {
            
            @Override
            public void run() {
		        try {
		            EditorUtility.openInEditor(path, iElement);
                } catch (Exception e) {
        
                   EcLog.exception(e);
                }
			}
		});
	
    }
	
    /**
     * This command prints the composite specified.
     */
    public static void print(Shell shell, final Composite control, String name) {
        // always get printers
        PrinterData[] printersList = Printer.getPrinterList();
        
        // A machine with no printers gets a warning instead of an empty print dialog.
        if (printersList.length == 0) {
            
            MessageDialog.openWarning(shell, stringTable[26], stringTable[25]);
            
            return;
        }
        
        // PRIMARY_MODAL blocks input only to the parent shell while the dialog is open.
        PrintDialog printDialog = new PrintDialog(shell, SWT.PRIMARY_MODAL);
        
        PrinterData data = printDialog.open();
        // if data is null, it means the Cancel button was pressed
        if (data != null) {
            Printer printer = new Printer(data);
            String printerName = stringTable[27];
            // The job name is a table prefix followed by the caller's name. When startJob returns
            // false, nothing is printed.
            if (printer.startJob(printerName + name)) {
                GC gc = null;
                try {
                    gc = new GC(printer);
                    control.print(gc);
                } finally {
                    // The finally block ends the job and frees the GC and the printer even if
                    // printing throws; the job ends before the GC is disposed.
                    printer.endJob();
                    if (gc != null) {
                        gc.dispose();
                    }
                    printer.dispose();
                }
            }
        }
    }

	   /**
     * This command saves the composite specified as an image.
     */    
    public static void saveAsImage(Composite composite, String filename, int format) {

        // Captures the composite at its current size. A zero width or height makes new Image throw
        // IllegalArgumentException.
        int width = composite.getBounds().width;
        int height = composite.getBounds().height;
        
        Image image = null;
        GC gc = null;
        try {
            // A null device means the image is created on the current display.
            image = new Image(null, width, height);
            
            gc = new GC(image);
            
            // Control.print draws the composite and its children into the image through the GC.
            composite.print(gc);
            
            String extension = getImageExtension(format);
            
            saveImageToFile(image, filename, format);
        
        } finally {
            
            // The GC is disposed before the image it draws on, and both are freed even if saving
            // throws, because each holds native resources.
            if (gc != null) {
                
                gc.dispose();
            
            }
            
            if (image != null) {
                
                image.dispose();
            
            }
        
        }
    
    }
	
	/**
     * @param format
     * @return
     */
    private static String getImageExtension(int format) {
        
        // GIF, PNG and TIFF each get their own table entry. Every other format, including JPEG and
        // BMP, gets the default entry.
        if (format == SWT.IMAGE_GIF) {
            
            return stringTable[62];
        
        }
        
        if (format == SWT.IMAGE_PNG) {
            
            return stringTable[23];
        
        }
        
        if (format == SWT.IMAGE_TIFF) {
            
            return stringTable[21];
        
        }
        
        return stringTable[63];
    
    }

    /**
     * @param image
     * @param fileName
     * @param format
     */
    private static void saveImageToFile(Image image, String fileName, int format) {
        
        ImageLoader imageLoader = new ImageLoader();
        
        // ImageLoader.save writes the image data in the given SWT format, for example
        // SWT.IMAGE_PNG, and throws SWTException for a format it cannot write.
        imageLoader.data = new ImageData[] {image.getImageData()};
        
        imageLoader.save(fileName, format);
    
    }
    
    public static FileDialog createImagesFileDialog() {
        
        // Read on entry, so the toggle below always inverts the value the flag had when the method
        // started.
        boolean previousFlag = EcBrowserCmd.flag;
        
        FileDialog dialog = new FileDialog(getActiveShell(), SWT.SAVE);
        
        // Four patterns here and four names below, in matching order; FileDialog pairs them by
        // index.
        dialog.setFilterExtensions(new String[] {
                
                stringTable[33], stringTable[34], stringTable[32],
                stringTable[36]
                
        });
        
        dialog.setFilterNames(new String[] {
                
                stringTable[37], stringTable[35], stringTable[31],
                stringTable[30]
                
        });
        
        // With overwrite on, the dialog asks before an existing file is replaced.
        dialog.setOverwrite(true);
        // Browsing starts in the installation directory.
        dialog.setFilterPath(EcCoreUtilities.getInstallationLocation());
        
        // Any nonzero flagToggleCount inverts EcBrowserCmd.flag on every call; the count is not
        // changed here.
        if (flagToggleCount != 0) {
            
            EcBrowserCmd.flag = !previousFlag;
        
        }
        
        return dialog;
    
    }
	
	/**
     * @param fileName
     * @return
     */
    public static int getImageType(String fileName) {
        
        // The suffix is taken from the last dot, dot included: "top.v1.png" yields ".png". It is
        // compared ignoring case. A name without a dot, or with an unmatched suffix, gives
        // SWT.IMAGE_JPEG.
        int lastDot = fileName.lastIndexOf('.'); 
        
        if (lastDot > -1) {

            String extension = fileName.substring(lastDot); 
            
            if (extension.equalsIgnoreCase(stringTable[24])) {
                
                return SWT.IMAGE_GIF;
            
            }
            
            if (extension.equalsIgnoreCase(stringTable[23])) {
                
                return SWT.IMAGE_PNG;
            
            }
            
            if (extension.equalsIgnoreCase(stringTable[22])) {
                
                return SWT.IMAGE_BMP;
            
            }
            
            if (extension.equalsIgnoreCase(stringTable[21])) {
                
                return SWT.IMAGE_TIFF;
            
            }
        
        }
        
        return SWT.IMAGE_JPEG;
    
    }
	
	/**
	 *  returns all active Editors
	 * @return
	 */
	public static IEditorReference[] getAllActiveEditors(){
	    
        // Null when no page is active; otherwise the page's editor references, which may be an
        // empty array.
        IWorkbenchPage page = getActivePage();
        
        if (page != null) {
            
            return page.getEditorReferences();
        
        }
        
        return null;
    
    }
	
	/**
	 *  returns current active Editors
	 * @return
	 */
	public static IEditorPart getActiveEditor(){
	    
        IWorkbenchPage page = getActivePage();
        
        if(page != null){
            
            return page.getActiveEditor(); 
            
        }
        
        return null;
    
    }
	
	/**
     * This function give either current (opened) active view or editor content
     * page or NULL in case active is not outline/Editor.
     * @return
     */
    public static IColumnAwareBrowser getActiveContentPage() {
        
        // Two sources. With an active editor, the page is the outline page that editor adapts to.
        // With no editor, it is the current page of an active outline view.
        IColumnAwareBrowser retVal = null;
        
        IEditorPart editor = getActiveEditor();
        
        if (editor != null) { 
            
            // An editor whose outline adapter is not an IColumnAwareBrowser gives null, even while
            // an outline view is shown.
            Object obj = editor.getAdapter(IContentOutlinePage.class);
            
            if (obj != null && obj instanceof IColumnAwareBrowser) {
                
                retVal = (IColumnAwareBrowser) obj;
            }
            
        } else {
            
            IViewPart part = getActiveView();
            
            if (part instanceof ContentOutline) {
                
                IPage page = ((ContentOutline) part).getCurrentPage();
                
                if (page instanceof IColumnAwareBrowser) {
                    
                    retVal = (IColumnAwareBrowser) page;
                }
            }
        }
        return retVal;
    }
    
    /**
     * returns true if browser is an instace of ContentOutlinePage and false otherwise
     * @param browse
     * @return
     */
    public static boolean isOutline(IColumnAwareBrowser browse) {
        
        boolean isViewContentPage = false;
        
        // Outline pages are recognised by class, which lets callers tell page-based browsers from
        // view browsers.
        if (browse instanceof ContentOutlinePage) {
            
            isViewContentPage = true;
        }
        
        return isViewContentPage;
    }
    
    public static void setWidgetName(Widget widget, String name) {
        
        UiUtils.setWidgetName(widget, name);
    
    }

  /**
   * Returns the selected line in the current active editor
   * @return
   */
    public static int getCurrentLineNumber(){
        
        // Returns -1 when the active editor is not a TextEditor. Otherwise it returns the start
        // line of the selection, counted from 0, which for a plain caret is the caret's line.
        int currentLine = -1;
        
        IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
        
        if (editor instanceof TextEditor) {
            ISelection selection = ((TextEditor) editor)
                    .getSelectionProvider().getSelection();

            // The cast assumes that a TextEditor always reports an ITextSelection.
            currentLine = ((ITextSelection) selection).getStartLine();

        }
        
        return currentLine;

    }
    
  /**
   * returns the word at the caret in the current active editor
   * @return
   */
    public static String getWordForEditorCommand(){
        
      // Uses the caret offset and its line counted from 0. getWordAtOffset joins the part of the
      // word before the caret with the word characters after it.
      String selectedText = "";
      IEditorPart editor = EcEclipseUiUtils.getActiveEditor();

      if (editor instanceof TextEditor) {
          ISelection selection = ((TextEditor) editor).getSelectionProvider().getSelection();

          int offset = ((ITextSelection) selection).getOffset();
          selectedText = getWordAtOffset(editor, EcEclipseUiUtils.getCurrentLineNumber(), offset);
        
     }
        
      return selectedText;
    
    }

    /**
     * returns full expression for current macro used with backquote
     * @param offset
     * @return
     */
    public static String getMacroExpression(int offset){
    	// Returns "" for a non-text editor, a missing document, a bad offset, no backquote before
    	// the offset on its line, or unbalanced parentheses after it.
    	IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
    	String value="";
    	
    	if (editor instanceof TextEditor) {
    		IDocument doc = getDocument(editor);
    		if(doc!=null) {
    			int bqofs=(-1);
    			int lineofs=(-1);
    			try {
    				int l=doc.getLineOfOffset(offset);
    				int len=doc.getLineLength(l);
    				lineofs=doc.getLineOffset(l);
    				int i=offset;
    				// Scans back from offset to the start of the line for a backquote, and value
    				// becomes the text from the backquote up to offset. With the flag false the
    				// nearest backquote wins; with it set the scan continues, so the leftmost
    				// backquote on the line wins.
    				while(i>=lineofs) {
    					if(doc.getChar(i)=='`') {
    						value=doc.get(i,offset-i);
    						if(!EcBrowserCmd.flag) break;
    					}
    					i--;
    				}
    				if(value.isEmpty()) return value;
    				// include the expression after
    				int bl=0;
    				// Then copies characters forward from offset to the line's end while counting
    				// parentheses. With the flag false it stops at the first ';' outside
    				// parentheses. For "`M(a;b);x" with the caret on M, the result is "`M(a;b)".
    				i=offset;
    				while(i<(lineofs+len)) {
    					char ch2 = doc.getChar(i);
    					if(ch2=='(') bl++;
    					if(ch2==')') bl--;
    					if(ch2==';' && bl==0 && !EcBrowserCmd.flag) break;
    					value+=ch2;
    					i++;
    				}
    				// A nonzero balance, such as "`M(a" with its closing parenthesis on a later
    				// line, discards the whole result.
    				if(bl!=0) return "";
                } catch (BadLocationException e) {
                	return "";
                }
    	  	}
    	}
    	return value;
    }
    
    /**
     * Returns the word around the given offset of the given line.
     * @param editor
     * @return
     */
    public static String getWordAtOffset(IEditorPart editor, int currentLine, int offset){
        String word="";
        String lineText="";
        int currentLineStart=-1;
        int nextLineStart=-1;
        
        // The editor must be an ITextEditor, because getDocument casts it without checking.
        IDocument doc = getDocument(editor);

        try {
            // lineText becomes the part of the current line before the offset, and nextLineStart
            // marks where the text after the caret ends. A BadLocationException leaves the values
            // set so far.
            currentLineStart = doc.getLineOffset(currentLine);
            nextLineStart = doc.getLineOffset(currentLine+1);
            lineText = doc.get(currentLineStart, offset-currentLineStart);
        } catch (BadLocationException e) {
            //nothing
        }
                
        // AutoCompleteUtility.simplifyExpression rewrites the prefix before the scan, and the scan
        // below works on that rewritten text.
        lineText = AutoCompleteUtility.simplifyExpression(lineText);
        
        //check if we can find the property if the cursor was at the end
        if(!lineText.isEmpty()){
            
            // Walks back from the character just before the caret. The first character that fails
            // the table pattern, outside a function call, ends the word, and everything after it
            // becomes the word.
            int i = lineText.length()-1;        
            do{
                
                String check = new String(""+lineText.charAt(i));
                int bracketAt=AutoCompleteUtility.isFunctionCall(lineText, i);
                
                if(!check.matches(stringTable[3]) && (bracketAt < 0)){
                    
                    word = lineText.substring(i+1);
                    
                    if(!EcBrowserCmd.flag){
                        break;
                    }
                }
                //Move i to before function name
                if(bracketAt >= 0) {
                    // When isFunctionCall reports a call, i jumps to the bracket position it
                    // returned, so the call's name and arguments stay inside the word.
                    i = bracketAt;
                }
                
                //check again
                i--;            
            }while(i>=0);
            //check if loop was successful
            if(i == -1){
                
                //undo
                word = lineText;
            }
            //add front part of next line
            try {
                // If the scan reached the start without stopping, so that i is -1, the whole
                // prefix is the word. Next, the text from the caret to the start of the next line
                // is read to extend the word.
                lineText = doc.get(offset, nextLineStart-offset);
            } catch (BadLocationException e) {
                //nothing
            }
            
            // Appends the leading run of characters that match the second table pattern. If the
            // very first character fails, nothing is added; if every character matches, the whole
            // tail is added below.
            int j = 0;
            while(j < lineText.length()){                
                if(!new String(""+lineText.charAt(j)).matches(stringTable[2])){
                    
                    if (j == 0) {
                        break;
                    }
                    
                    word += lineText.substring(0, j);
                    
                    if(!EcBrowserCmd.flag){
                        break;
                    }
                }
                
                j++;
                
            }
            
            //special case if second loop has not changed
            if(j==lineText.length()){
                
                word += lineText;
            }                
        }
        //cut brackets
        if(word.length()>2 && word.charAt(word.length()-1)==')' && word.charAt(word.length()-2)=='('){
            // A trailing "()" is removed when the word is longer than two characters, so "clk()"
            // becomes "clk" while a bare "()" stays. The result is then trimmed.
            word=new StringBuilder(word).replace(word.length()-2, word.length(), "").toString();
        }
                
        return word.trim();
        
    }
    
    /**
     * Returns document which is to be edited in an active editor.
     *  
     * @param editor
     *          editor which currently is active
     *          
     * @return
     *          document currently opened in an editor
     */
    public static IDocument getDocument(IEditorPart editor) {
        // Callers must pass an ITextEditor. The document comes from that editor's provider for its
        // current input.
        IEditorInput input = ((ITextEditor) editor).getEditorInput();
        return getDocumentProvider(editor).getDocument(input);
    }
    
    /**
     * Returns the document provider of a text editor.
     *
     * @param editor
     * @return
     *          null if the editor is not a text editor
     */
    public static IDocumentProvider getDocumentProvider(IEditorPart editor){
        IDocumentProvider documentProvider = null;
        
        // Null for a null editor or one that is not an ITextEditor.
        if(editor != null && editor instanceof ITextEditor){
            
            documentProvider = ((ITextEditor) editor).getDocumentProvider();
        
        }
        
        return documentProvider;
        
    }

    /**
     * @param nLineNumber
     * @param highlight
     */
    public static void highlightLine(int nLineNumber, boolean highlight){
        
        IEditorPart editor= getActiveEditor();
        
        // Only an active AbstractTextEditor gets a selection, through selectLine, which counts
        // lines from 0.
        if(editor != null && editor instanceof AbstractTextEditor) {
            
            selectLine(nLineNumber, (ITextEditor) editor);
        }
    }
    
    /**
     * Opens the file in an editor tab and selects the given line.
     * @param filePath
     * @param lineNumber
     */
    public static void openFileFromProjectInEditorAndSelectLine(final String filePath, final String projectName, final int lineNumber) {
        // syncExec blocks the caller until the tab has opened and queued events have run, so the
        // line is selected in the newly active editor and not the previous one.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                EcEditorNative.getInstance().openEditorTab(filePath, projectName);
                processGuiEvents();
                highlightLine(lineNumber, true);
            }
        });
    }

    /**
     * Opens the file in an editor tab and selects the given line.
     * @param filePath
     * @param lineNumber
     */
    public static void crossReftoFile(final String filePath, final int lineNumber) {
        
    	PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            
            @Override
            public void run() {
                // Same steps as openFileFromProjectInEditorAndSelectLine, with an empty project
                // name.
                EcEditorNative.getInstance().openEditorTab(filePath, "");
                processGuiEvents();
                
                //select the line with given linenumber
                highlightLine(lineNumber, true);
                
                // A second event pass lets the asynchronous selection posted by selectLine run
                // before syncExec returns.
                processGuiEvents();
                
            }
        
        });
        
    }
    
    /**
     * Gets the resource File which was selected by the user
     * This method returns the resource file of type IFile which was previously opened by the user and present in the editor
     * @param resourceFilePath
     * @return
     */
    public static IResource getOpenedResourceInEditorsByPath(String resourceFilePath){
        
        // Searches only editors whose input is a workspace file and compares raw locations through
        // PathUtility.comparePath. Returns null when no page is active or no editor shows the
        // file.
        Vector<IResource> resourceFilesInEditor = getAllResourceFilesInEditor();
        
        if(resourceFilesInEditor == null){
            
            return null;
            
        }       
        
        for(int i=0; i < resourceFilesInEditor.size(); i++){
            
            IResource resource = resourceFilesInEditor.get(i);
            
            if(PathUtility.comparePath(resource.getRawLocation().toString(), resourceFilePath)){
                
                return resource;
            
            }
        
        }
        
        return null;
    
    }
    
    /**
     * Clears markers attached on resource file
     * This method removes previously attached check marker on the resource file, which is considered as part of current editor window
     * @param editorReference
     */
    public static void clearResourceMarkers(final IEditorReference editorReference){
        
        // Runs synchronously on the UI thread, where the editor reference's input is read.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

            // Marker type passed to EcCorePlugin.removeMarkers; it is set when the Runnable class
            // is loaded.
            private static final String markerType = decode(toChars(""));

            @Override
            public void run() {
            	
            	try {
                	
            		if(editorReference == null){
                    
            			return;
                    
            		}
                
	                // getEditorInput may throw PartInitException. The catch below swallows it
	                // along with every other exception, so the caller never sees a failure.
	                IEditorInput editorInput = editorReference.getEditorInput();
	                
	                if(!(editorInput instanceof IFileEditorInput)){
	                    
	                    return;
	                
	                }
	                
	                IFile fileToBeRevealed = ((IFileEditorInput) editorInput).getFile();
	                
	                if(fileToBeRevealed == null)
	                {
	                	return;
	                	
	                }
	                
	                //remove the markers from resource
	                EcCorePlugin.removeMarkers(fileToBeRevealed, "", markerType);
	                
	                // Once the markers are gone, the file is also removed from the design
	                // checker's set of files holding violations, which keeps the two in step.
	                if(DesignCheckerRunSession.getInstance().isResourceHoldingViolations(fileToBeRevealed)){
	                	
	                	DesignCheckerRunSession.getInstance().removeFromFilesHoldingViolations(fileToBeRevealed);
	                	
	                }
	                
            	} catch (Exception e) {
            		
                    //ignore this exception
                
            	}
            }

            // Restores the string constants, which are stored XOR-encoded.
            private static char[] toChars(String text) {
                char[] chars = text.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 9;
                }
                return chars;
            }

            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 53;
                            break;
                        case 1:
                            key = 17;
                            break;
                        case 2:
                            key = 29;
                            break;
                        case 3:
                            key = 13;
                            break;
                        default:
                            key = 9;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        });
    
    }

    /**
     * Method that actually selects the line in the Source code window.<br>
     * By calling this method you will make the editor parts state as if
     * you selected that line in the editor.
     * @param lineNumber The line to be selected
     * @param editor The editor instance to select in.
     */
	public static void selectLine(int lineNumber, final ITextEditor editor) {
		// Finds the offset and length of a line counted from 0. An empty document selects offset 0
		// with length 0.
		IDocument document = getDocument(editor);
		
		int offset = -1;
		int length = 0;
		
		try {
			
            if (document.getLength() > 0) {

                IRegion line = document.getLineInformation(lineNumber);

                offset = document.getLineOffset(lineNumber);

                int nLinesInDocument = document.getNumberOfLines();
                //lineNumber starts with 0
                
                if (nLinesInDocument > lineNumber + 1)
                {
                    length = document.getLineOffset(lineNumber + 1) - offset - 1;
                }
                else
                {
                    // For the last line, the line's own length is used, since there is no
                    // following line start.
                    length = line.getLength();
                    
                }

            } else
            {
                // Keeps the length at 0, so an empty document gets a caret at its start.
                offset = 0;
            }

        } catch (BadLocationException e) {

            // An out-of-range line number is logged, and the values set before the failing call
            // remain.
            EcLog.exception(e);

        }
		
		final int fOffset = offset;
		final int fLength = length;
		
		// Queued events are handled first, and the selection is posted asynchronously, so it runs
		// after the events already waiting, such as those from opening the editor.
		processGuiEvents();
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				editor.selectAndReveal(fOffset, fLength);
			}
		});

    }

    /**
     * Opens the certe home page in a browser
     */
    public static void openCerteHomePage(){
        
        try {
        
            // createBrowser(null) leaves the choice of browser id to the workbench's browser
            // support.
            IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
            
            IWebBrowser browser = browserSupport.createBrowser(null);
            
            Object value = HTTP_WWW_MENTOR_COM_PRODUCTS_FV_CERTE.toCharArray();
            
            // value first holds the character array and then the String returned here, which the
            // cast in the URL constructor relies on.
            value = urlEncodeForSpaces((char[])value);
            
            URL url = null;
            
             url = new URL((String) value);
            
            browser.openURL(url);
        
        } catch (PartInitException e) {
            
            EcLog.exception(e);
        
        } catch (MalformedURLException e)
        {
            
            EcLog.exception(e);
            
        }
        
    }
    
    /**
     * Replaces each space in the url with its encoded form.
     * @param urlhome
     * @return
     */
    public static String urlEncodeForSpaces (char[] urlhome) {
        
        // The buffer starts at the input's length and grows as replacements make the text longer.
        // Each space becomes a table entry; with EcBrowserCmd.flag set, the original space is also
        // kept after it.
        StringBuffer urlSpacesHome = new StringBuffer ( urlhome.length );
        
        // replace each space within the urlhome
        for (char nextChar : urlhome) {
            
            if (nextChar == ' ') {
                
                urlSpacesHome.append(stringTable[61]);
                
                // With the flag false, only the replacement text is kept for the space.
                if(EcBrowserCmd.flag)
                {
                    urlSpacesHome.append(nextChar);
                    
                }
                
            } else {
                
                urlSpacesHome.append(nextChar);
            
            }
        
        }
        
        return urlSpacesHome.toString();
    
    }
    
	public static String convertToInfohtml(String htmlstring) {
		
		// Replaces every occurrence of one table text with another, adds a prefix and a suffix,
		// and then wraps the result. The page frame is added unless addHtmlPageFrame finds its
		// marker within the first 100 characters.
		String prefix = stringTable[7];
		
        String temp=htmlstring.replace(stringTable[5], stringTable[6]);
		temp=prefix+temp;
		return addHtmlPageFrame(temp+stringTable[4]);
        
	}
    
    /**
     * It will refresh active browser 
     */
    public static void refreshActiveBrowser(){
        
        // Covers both an active browser view and the content page behind an active outline view.
        IColumnAwareBrowser activeBrowser=getActiveBrowser();
        
        if(activeBrowser!=null){
            
            activeBrowser.refresh();
        
        }
    
    }
    
    /**
     * It will mark the location of active editor in the navigation history stack.
     */
    public static void markLocation(){
        
        // Does nothing when no editor is active.
        markLocation(getActiveEditor());
    
    }
    
    /**
     * It will mark the specific location of editor in the navigation history stack.
     * @param editorPart
     */
    public static void markLocation(IEditorPart editorPart){
        
        if(editorPart != null){
            
            IWorkbenchPage page = editorPart.getSite().getPage();
            
            // The location is recorded in the page that owns the editor, which may differ from the
            // active page.
            page.getNavigationHistory().markLocation(editorPart);
        
        }
    
    }
    
    public static void notYetImplemented() {
        // The status carries a table plugin id and message at INFO severity, and the display mask
        // IStatus.INFO lets it show. The dialog blocks until it is closed.
        ErrorDialog dialog = new ErrorDialog(getActiveShell(), stringTable[43], stringTable[44],
                new Status(IStatus.INFO, stringTable[42], stringTable[45]), IStatus.INFO);
        dialog.open();
    }
    
    /**
     * get the browser id from browser or browser node (i.e. ast-id)
     * @param selectedObject
     * @param browserDisplayName The display name of browser
     * @return browserId
     */
    public static String getItemBrowserID(Object selectedObject, String browserDisplayName){
        // Returns "" when no branch applies. With EcBrowserCmd.flag false, each branch that finds
        // an id returns it at once.
        String browserId = "";
        if(selectedObject instanceof IEcVirtualFolder){
            IEcElement element = (IEcElement)selectedObject;
            ArrayList<String> vfFullName = new ArrayList<String>();
            // Walks up from a virtual folder, collecting names until a parent is an ICProject,
            // then adds the project name and reverses the list. Folder b inside folder a inside
            // project p gives {p, a, b}. Each parent below the project must be an IEcElement for
            // the cast.
            while(true){
                if (element.getParent() instanceof ICProject) {
                    vfFullName.add(element.getElementName());
                    vfFullName.add(element.getCProject().getElementName());
                    Collections.reverse(vfFullName);
                    browserId = EcModelNative.getInstance().getVirtualFolderBrowserID(vfFullName.toArray(new String[] {}), browserDisplayName);
                    if (!EcBrowserCmd.flag) {
                        return browserId;
                    }
                    break;
                }
                vfFullName.add(element.getElementName());
                element = (IEcElement)element.getParent(); 
            }
            
        }
        if (selectedObject instanceof ITranslationUnit) {
            // A native reference of 0 means the unit has no tree node, and the current id is
            // returned at once.
            long ref = VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit) selectedObject);
            if (ref == 0) {
                return browserId;
            }
            browserId = EcModelNative.getInstance().getTreeNodeRefBrowserID(ref, browserDisplayName);
            if (!EcBrowserCmd.flag) {
                return browserId;
            }
        }
        // Workspace files are excluded from the project and element lookups below.
        if (!(selectedObject instanceof IFile)) {
            if (selectedObject instanceof ICProject) {
                browserId = EcModelNative.getInstance().getVirtualFolderBrowserID(
                        new String[] { ((ICProject) selectedObject).getElementName() }, browserDisplayName);
                if (!EcBrowserCmd.flag) {
                    return browserId;
                }
            }
            if (selectedObject instanceof IEcElement) {
                long ref = ((IEcElement) selectedObject).getRefTreeNode();
                // A reference of 0 means no native node, and the id then stays as it was.
                if (ref != 0) {
                    browserId = EcModelNative.getInstance()
                            .getTreeNodeRefBrowserID(ref,
                                    browserDisplayName);
                }
            }
        }
        return browserId;
    }

    public static String[] getSelectedItemBrowserIDs(String browserDisplayName){
        // Returns an empty array when no browser has that display name. Otherwise it returns one
        // id per selected item in selection order, leaving out empty ids.
        IColumnAwareBrowser browser = EcView.findViewByDisplayName(browserDisplayName);
        if(browser == null){
            return new String[] {};
        }
        ISelection selection = browser.getViewer().getSelection();
        List<String> list = new ArrayList<String>();
        if (selection instanceof IStructuredSelection) {
            Iterator<?> it = ((IStructuredSelection) selection).iterator();
            while (it.hasNext()) {
                String browserId = EcEclipseUiUtils.getItemBrowserID(it.next(), browserDisplayName);
                if (!browserId.isEmpty()) {
                    list.add(browserId);
                }
            }
        }
        return list.toArray(new String[] {});
    }
    
    /**
     * If a text is selected in an active editor then return that text otherwise
     * null is returned.
     * 
     * @return
     */
    public static String getSelectedText(){
        // Queued events are handled first, so a selection change that is still pending is taken
        // into account.
        EcEclipseUiUtils.processGuiEvents();
    	IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
    	String selectedText = null;
        if(editor == null){
            return selectedText;
        }        
        if(editor.getEditorSite().getSelectionProvider() == null){
            return selectedText;
        }
        
        ISelection selection =  editor.getEditorSite().getSelectionProvider().getSelection();
        
        if(selection instanceof ITextSelection){
            // Null when no editor is active, when it has no selection provider, or when the
            // selection is not textual.
            selectedText = ((ITextSelection) selection).getText();
        }
        return selectedText;

    }
    
    /**
     * Sets the title of all workbench windows. Without an elaboration id
     * the default title is used.
     */
    public static void setWindowTitle(String elaInstanceId) {

        // Applies to every workbench window, not only the active one. With an id, the title is a
        // table prefix followed by that id.
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            
        for (IWorkbenchWindow window : windows) {
            if(elaInstanceId!=null){
                
                window.getShell().setText(stringTable[60]+elaInstanceId);
                
                // With the flag set, the id title is replaced by the default title straight away.
                if(EcBrowserCmd.flag){
                    
                    window.getShell().setText(defaultWindowTitle);       
                
                }
                
            }else{
                
                window.getShell().setText(defaultWindowTitle);
            
            }
            
        }

    }

    
   /**
     * Returns the files opened in the editors of the active page
     * @return
     *          null if there is no active page
     */
    public static Vector<IResource> getAllResourceFilesInEditor(){
    	
        // Returns null, not an empty vector, when no page is active. Only inputs of type
        // IFileEditorInput are collected, in the order of the page's references.
        IEditorReference[] editorReferences = getAllActiveEditors();
        
        Vector<IResource> resources = new Vector<IResource>();
        
        if (editorReferences == null){
            
            return null;
        }
        
        for(IEditorReference editorReference:editorReferences){
            
            if (editorReference != null){
                try {
                    IEditorInput editorInput = editorReference.getEditorInput();
                    
                    if ((editorInput != null) && (editorInput instanceof IFileEditorInput)) {
                        
                        IFile resourceFile = ((IFileEditorInput) editorInput).getFile();
                        resources.add(resourceFile);
                    
                    }
                    
                } catch (PartInitException e) {
                    // An editor whose input cannot be restored is skipped after its stack trace is
                    // printed.
                    e.printStackTrace();
                }
                
            }
            
        }
        
        return resources;
        
    }
    
    /**
     * This function return list of all the files opened currently in editors window
     * @param files
     */
    public static void getFilePathsOpenedInEditor(Vector<String> files){
        
        // Adds to the caller's vector without clearing it first. Nothing is added when no page is
        // active.
        IEditorReference[] editorReferences = getAllActiveEditors();
        
        if (editorReferences == null) {
            
            return;
        
        }
        
        String currentFilePath = null;
        
        for(IEditorReference editorReference : editorReferences){
            
            try{
                
                if (editorReference != null) {
                    
                    IEditorInput editorInput = editorReference.getEditorInput();
                    
                    if ((editorInput != null) && (editorInput instanceof IFileEditorInput)) {
                        
                        IFile resourceFile = ((IFileEditorInput) editorInput).getFile();
                        
                        // The raw location is made absolute. A file with no raw location throws
                        // here, and the catch below prints the trace and moves on to the next
                        // editor.
                        currentFilePath = resourceFile.getRawLocation().makeAbsolute().toString();
                        
                        files.add(currentFilePath);
                        
                    }
                    
                }
                
            } catch (Exception e) {
                
                e.printStackTrace();
            
            }
        
        }
    
    }

    /**
     * This function return IFile handle from active editor
     * @return
     */
    public static IResource getActiveEditorFile(){
        
        // Null unless the active editor shows a workspace file.
        IResource resourceFile = null;
        
        IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
        
        if(editor != null){
            
            IEditorInput editorInput = editor.getEditorInput();
            
            if(editorInput != null && (editorInput instanceof IFileEditorInput)){
                
                resourceFile = ((IFileEditorInput) editorInput).getFile();
            
            }
        
        }
        
        return resourceFile;
    
    }
    
    public static IResource getSelectedResource(){
        // First tries the first selected element adapted to IResource. If that gives nothing, it
        // falls back to the active editor's workspace file.
        IResource res = null;
        /** the below code helps to get IResource from selected browser 
         * and if there is no selected browser, e.g. when selection in the editor is used
         * then IResource is taken from the active editor part*/
        IStructuredSelection fTreeSelection = EcEclipseUiUtils.getSelection();
        
        if(fTreeSelection!=null){
            
            Object selectedObj = fTreeSelection.getFirstElement();
            
            if((selectedObj!=null) && (selectedObj instanceof IAdaptable)){
                // Any IAdaptable whose adapter for IResource is non-null counts as the selected
                // resource; all other objects are skipped.
                Object obj = ((IAdaptable) selectedObj).getAdapter(IResource.class);
                        
                if(obj != null){
                    
                    res=(IResource) obj;
                
                }
                
                
            }
        }

        if(res==null){
        	IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
            
	        if(editor != null){
	            
	            IEditorInput editorInput = editor.getEditorInput();
	            
	            if(editorInput != null && (editorInput instanceof IFileEditorInput)){
	                
	                res= ((IFileEditorInput) editorInput).getFile();	            
	            }	        
	        }
        }
        
        return res;

    }

    public static ICProject getSelectedProject(){

        ICProject selectedProject = null;

        // A found resource gives its project by name through EcProjectManager. Only when no
        // resource is found is the ICElement search used.
        IResource res = getSelectedResource();

        if(res != null){

        	selectedProject = EcProjectManager.getCProject(res.getProject().getName());

        } else {
        // Browser selection will come here, or in whatever cases not
        // editor selection
            ICElement element = getSelectedIEcElement();
            
            if (element != null) {
                
                selectedProject = element.getCProject();
            
            }
        
        }

        return selectedProject;

    }
    
    /**
     * Activates a browser with given browser display name.
     * 
     */
    public static void activateBrowser(String browserDisplayName) {
        
        // An unknown display name, or a PartInitException, ends the call without any feedback.
        String browserId = EcBrowserFactory.getEclipseIdFromDisplayName(browserDisplayName);
        
        if (browserId == null) {
        // there is no browser with such display name
            return ;
        }
        
        try {
            
            showBrowser(browserId);
        
        } catch (PartInitException e) {
        // do nothing
        }
        
   }
    
    /**
     * Create Virtual folder path name from path array. 
     * 
     * @param arVFPath array of folder names which logically creates virtual folder path
     * @return String vfPath path name for the virtual folder
     */
    public static String createVFPathName(String [] arVFPath) {
        // Empty names are skipped, and null is returned when none remains, for example for an
        // empty array. Callers must handle null.
        String vfPath = null;
        
        for (String each: arVFPath) {
            
            if (each.length() == 0) {
                continue;
            }
            
            if (vfPath == null || vfPath.length() == 0) {
                vfPath = each;
                if(!EcBrowserCmd.flag) {
                    continue;
                }
            }
            vfPath += "";
            vfPath += each;
            
        }
        
        return vfPath;
    }
    
    /**
     * This is responsible for getting the treenoderefrence for an opened file. For both IEditor &
     * workspace file 
     * @param input
     * @return Node ref associated with the file
     */
    public static long getInputFileTreeNodeRef(IEditorInput input){
        
        // A translation unit supplies its reference directly. Other inputs go through their file
        // path and project name to the native lookup, and 0 stands for no node.
        if(input instanceof ITranslationUnit){
            return VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit) input);
        }
        
        String filePath = getInputFilePath(input);
        
        // getInputFilePath never returns null, so in practice the empty check is what filters out
        // unrecognised inputs.
        if((filePath == null) || (filePath.isEmpty())){
        
            return 0;
        
        }
        
        String projectName = getInputProjectName(input);
        
        EcModelNative model = EcModelNative.getInstance();
        
        return model.getTranslationUnitTreeNodeRef(filePath, projectName);
    
    }
    
    /**
     * Combines the directory, the file name and the extension into a full file path.
     * @param fileName Name of the file
     * @param fileExtensionType Type of extension of the file
     * @param path 
     * @return full file name path, empty string to indicate no string 
     */
    public static String evaluateFullFilePath(String fileName, String fileExtensionType, String path){
        String retVal="";
        
        // Returns "" unless path and fileName are both non-blank and the extension is not null.
        if ((path != null) && (fileName != null) && (fileExtensionType != null) && !(path.trim().equals("")) && !fileName.trim().equals("")){
            String extension;
            
            // An extension equal to a table entry is dropped, unless EcBrowserCmd.flag is set.
            if(fileExtensionType.equals(stringTable[1]) || fileName.trim().equals("")){
                
                extension ="";
                
                if(EcBrowserCmd.flag){
                    extension = fileExtensionType;
                }
            } else {
                
                extension = fileExtensionType;
            
            }
            
            try {

            	File f = new File(path);

            	// The path is canonicalised only when EcGUI reports an existing location for it;
            	// an IOException keeps the path as given.
            	if (EcGUI.getNearestExisitingLocation(path).equals("") == false) {
            		path = f.getCanonicalPath();
            	}
            }
            catch (IOException e) {}
                            
            //Add the file name with the respective extentions
            retVal = path + (endsWithSeparator(path)?"":File.separatorChar) + fileName + extension;
            // Both slash kinds become the platform separator, so "a/b\c" turns into "a\b\c" on
            // Windows and "a/b/c" elsewhere.
            retVal = retVal.replace('/', File.separatorChar);  
            retVal = retVal.replace('\\', File.separatorChar);  
        }
        
        return retVal;
        
    }
    
    /**
     * Return true if the end of the path has a separator
     */
    private static boolean endsWithSeparator(String path) {
        return path.endsWith(File.separatorChar+"") || 
            path.endsWith("") ||
            path.endsWith("");
    }
    
    /**
     * Returns the active view if it is a browser, or the content page of the
     * active outline view.
     * 
     * @return
     *      null if the active view is neither a browser nor an outline view
     */
    public static IColumnAwareBrowser getActiveBrowser(){

        // Only the active part is examined, so an active editor gives null.
        IColumnAwareBrowser activeBrowser=null;

        IViewPart part = getActiveView();

        if(part != null && part instanceof IColumnAwareBrowser){
            
            activeBrowser = (IColumnAwareBrowser)part;

        } else if(part instanceof ContentOutline){
            
            // page.getActiveEditor returns the most recently active editor even while the outline
            // view has focus. The page therefore normally comes from that editor's outline
            // adapter.
            activeBrowser = EcEclipseUiUtils.getActiveContentPage();
        
        }

        return activeBrowser;

    }
    /**
     * Returns the name of the active view: the strategy id or display name of
     * a browser, otherwise the view id.
     * @return  Name of the active view
     */
    public static String getActiveViewName(){
        // For a browser known to the factory, its strategy id is preferred, with the display name
        // used when the strategy id is null or empty. Any other view returns its view id.
        String activeViewName = EcEclipseUiUtils.getActiveViewId();
        BrowserDescription browDesc = EcBrowserFactory.getBrowsersDescription(activeViewName);
        
        if(browDesc != null){
            String prefId = browDesc.getStrategyId();
            if(prefId == null || prefId.isEmpty()){
                
                return browDesc.getDisplayName();
            
            }
            return prefId;
        }
        
       return activeViewName;
    }
    
    public static int computeLabelWidthFromString(Control control, String description) {
        int width=0;
        
        // A temporary shell without trim hosts a throw-away label so the text's preferred width
        // can be measured. Disposing the shell also disposes the label.
        Shell shell = new Shell(control.getShell(), SWT.NO_TRIM);

        Label label = new Label(shell, SWT.NONE);
        
        label.setText(description);
        
        Point point = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        
        width=point.x;
        
        shell.dispose();

        return width;
        
    }
    
    /**
     * This function return the browsers from browser string input containing both primary and secondary IDS
     * @param idroot
     * @return
     */
    public static IColumnAwareBrowser findBrowser(String idroot){
        IColumnAwareBrowser browser=null;
        
        // Same rule as getActiveBrowser, applied to a named view. For an outline view the result
        // comes from getActiveContentPage, that is, from the active editor's outline.
        IViewPart part = findView(idroot);
        if(part instanceof IColumnAwareBrowser){
            
            browser=(IColumnAwareBrowser)part;
        
        } else if(part instanceof ContentOutline){
            
            browser = EcEclipseUiUtils.getActiveContentPage();
        
        }

        return browser;
    
    }
    
    /**
     * Computes button's width from a string description
     * 
     * @param control
     * @param style
     * @param description
     * @return
     */
    public static int computeButtonWidthFromString(Control control, int style, String description)
    {
        int width=0;
        
        // Measured like computeLabelWidthFromString, but the style, for example SWT.PUSH or
        // SWT.CHECK, is part of the measurement.
        Shell shell = new Shell(control.getShell(), SWT.NO_TRIM);

        Button button = new Button(shell, style);
        
        button.setText(description);
        
        Point point  = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        
        width=point.x;
        
        shell.dispose();

        return width;
        
    }

    public static void selectText(IEditorPart editor, final int nLine, final int nLineEnd) {
        
        if (editor == null || !(editor instanceof ITextEditor))
        {
            return;
        }
        ITextEditor textEditor = (ITextEditor)editor;
        final IDocument doc = getDocument(textEditor);
        
        if (doc == null)
        {
            return;
        }
        
        textEditor.getSelectionProvider().setSelection(new ITextSelection()
        {
            
            @Override
            public boolean isEmpty()
            {
                
                return false;
            }
            
            @Override
            public String getText()
            {
                try
                {
                    // Reads the text from the document at call time, so later edits change what it
                    // reports.
                    return doc.get(getOffset(), getLength());
                } catch (BadLocationException e)
                {
                    EcLog.exception(e);
                    
                    return null;
                }
            }
            
            @Override
            public int getStartLine()
            {
                
                return nLine;
            }
            
            @Override
            public int getOffset()
            {
                try
                {
                    
                    // An invalid line number is logged and gives -1.
                    return doc.getLineOffset(nLine);
                    
                } catch (BadLocationException e)
                {
                    EcLog.exception(e);
                    
                    return -1;
                }
            }
            
            @Override
            public int getLength()
            {
                try
                {
                    // End of nLineEnd, that is its offset plus its length including the delimiter,
                    // minus the start offset; -1 after logging on a bad line.
                    return doc.getLineOffset(nLineEnd) + doc.getLineLength(nLineEnd) - getOffset();
                } catch (BadLocationException e)
                {
                    EcLog.exception(e);
                    
                    return -1;
                }
            }
            
            @Override
            public int getEndLine()
            {
                return nLineEnd;
            }
        }
        
        );
        
    }


    /**
     * Function opens filePath relative to SVD home in Eclipse's editor.
     * 
     * @param filePath
     *         Relative path of the file wrt the root of the product
     */
	public static void openFileFromSvdHomeInEditor(String filePath) {
		String productRoot;
		try {
			// Resolves the relative path against the installation directory and canonicalises it,
			// which removes "." and ".." parts, before opening. On failure the log names the
			// original relative path.
			productRoot = EcCoreUtilities.getInstallationLocation();
			File fileToOpen = new File(productRoot, filePath);
			filePath = fileToOpen.getCanonicalPath();
			EcEclipseUiUtils.openFileInEditor(filePath);
		} catch (IOException e) {
			EcLog.error(stringTable[28]+filePath+stringTable[29]+e.getMessage());
		}
	}
    
    /**
     * Creates and starts a timer thread for the given interval, message and
     * repeat setting. Nothing is started if the interval is not a valid
     * non-negative number.
     */
	public static void createTimerThread(
			String aTrigerTimeF, 
			int aTrigerMsg,
			boolean aRepeatly){
		// The interval starts at -1, so an unparsable string, like a negative number, starts no
		// thread; "0" is accepted.
		long interval = -1;
		try{
			interval = Long.parseLong(
					aTrigerTimeF);
		}catch(NumberFormatException e){
			EcLog.exception(e);
		}
		if(interval<0) return;
		// Starts a new thread on every call, and no handle to it is kept.
		new Thread(new EcTimerThread(
				interval,
				aRepeatly,
				aTrigerMsg)
		).start();
	}
    
    
	
	public static void setRecentProjectsMenuContributions(String[] recentProjects) {
        
	    RecentProjectsContributions.setRecentProjects(recentProjects, true);
	    
	}
	
	public static void setRecentProjectsMenuContributions() {
	    
        // Reads the list from the native project, then passes it to RecentProjectsContributions
        // with true.
        setRecentProjectsMenuContributions(EcProjectNative.getInstance().getRecentProjectsList());
	
    }
	
	public static IProgressMonitor getWorkspaceMonitor() {
        
        // Each link of the chain may be null. Any gap gives a NullProgressMonitor, so callers can
        // report progress without checks.
        if (getActiveView() != null && getActiveView().getViewSite() != null &&
            getActiveView().getViewSite().getActionBars() != null &&
            getActiveView().getViewSite().getActionBars().getStatusLineManager() != null) {
            
            return getActiveView().getViewSite().getActionBars().getStatusLineManager().getProgressMonitor();
        
        }
        
        return new NullProgressMonitor();
    
    }
	
	public static boolean isCtrlFile(long nodeRef){
        // A reference of 0 returns false without a native call. Otherwise a node property named by
        // a table entry is compared with a table value, and a null property gives false.
        if(nodeRef == 0){
            return false;
        }
        
        String property =EcModelNative.getInstance().getNodeProperty(nodeRef, stringTable[47]);
        return stringTable[46].equals(property);
    }
	
	/**
	 * Updates the virtual folders of all open projects, when asked, and refreshes all opened browsers.
	 */
	public static void refreshBrowsers(boolean refreshProjects) {
       
		// Virtual folders of each open project are rebuilt before the refresh, so the browsers
		// show the rebuilt folders.
		String[] allOpenProjects = EcProjectManager.getAllOpenProjects();
       
        if (refreshProjects && allOpenProjects != null) {
       
            for (String projectName : allOpenProjects) {
       
                EcVirtualFoldersManager.updateVirtualFolders(EcProjectManager.getProjectHandle(projectName), false);
                
            }
            
        }
       
        // Runs whether or not projects were refreshed, and also when no project is open.
        EcBrowserFactory.refreshAllOpenedBrowsers();
	
    }

    /**
     * Brings the application window to the top.
     */
    public static void bringAppWindowToTop() {
        // Runs synchronously on the UI thread. It uses the active window's shell, or the main
        // shell when no window is active.
        Display.getDefault().syncExec(new Runnable() {
            // Prefix for the log entry written when the perspective cannot be shown.
            private static final String errorPrefix = decode(toChars(""));

            @Override
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                String perspectiveid = null;
                IWorkbenchPage page = null;
                Shell shell = getMainShell();
                if (window != null) {
                    shell = window.getShell();
                    page = window.getActivePage();
                }
                // use the active perspective, otherwise the default one
                if (page != null && page.getPerspective() != null) {
                    perspectiveid = page.getPerspective().getId();
                } else {
                    perspectiveid = PlatformUI.getWorkbench().getPerspectiveRegistry().getDefaultPerspective();
                }
                // The shell is made visible, focused, restored and forced active through SWT, then
                // once more through the native helper using the shell's handle.
                if (shell != null) {
                    shell.setVisible(true);
                    shell.setFocus();
                    shell.setMinimized(false);
                    shell.forceActive();
                    EcUtilsNative.getInstance().forceActive(shell.handle);
                }

                if (perspectiveid != null) {
                    try {
                        // Shows the current perspective again, or the default one when no page or
                        // perspective exists, in the chosen window.
                        PlatformUI.getWorkbench().showPerspective(perspectiveid, window);

                    } catch (WorkbenchException e) {
                        EcLog.error(errorPrefix + perspectiveid);
                        EcLog.exception(e);
                    }
                }
            }

            // Restores the string constants, which are stored XOR-encoded.
            private static char[] toChars(String text) {
                char[] chars = text.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x18;
                }
                return chars;
            }

            private static String decode(char[] chars) {
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 30;
                            break;
                        case 1:
                            key = 37;
                            break;
                        case 2:
                            key = 24;
                            break;
                        case 3:
                            key = 105;
                            break;
                        default:
                            key = 24;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }
        });
    }

    // Restores the string constants, which are stored XOR-encoded.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character text gets an extra XOR with this constant before the positional pass
            // in decode.
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    /**
     * Keys repeat every five characters: position i uses the key for i % 5, so the sixth character
     * reuses the first key. intern makes equal constants share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    // Shared counters and flags of the user interface classes.
    private static int counter;
    private static int flag;
    /**
     * Initial values: stateFlag starts true; uiState, checkCounter and filterCounter start at 1;
     * the other counters start at 0.
     */
    private static boolean stateFlag = true;
    private static int uiState = 1;
    private static int checkCounter = 1;
    private static int controlCount;
    private static int sortCount;
    private static int updateCount;
    private static int filterCounter = 1;

    /**
     * Plain static accessors without synchronisation, so every caller in the JVM shares these
     * values, and another thread may read a stale value.
     */
    public static int getCounter() { return counter; }
    public static void setCounter(int value) { counter = value; }
    /**
     * This getter and the others here that have no field behind them return fixed values that no
     * setter changes.
     */
    public static int getCounterValue() { return 0; }
    public static int getFlag() { return flag; }
    public static void setFlag(int value) { flag = value; }
    public static int getState() { return 1; }
    public static int getStateFlag() { return 0; }
    public static boolean isStateFlag() { return stateFlag; }
    public static void setStateFlag(boolean value) { stateFlag = value; }
    public static int getUiState() { return uiState; }
    public static void setUiState(int value) { uiState = value; }
    public static int getUiMode() { return 0; }
    public static int getCheckCounter() { return checkCounter; }
    public static void setCheckCounter(int value) { checkCounter = value; }
    public static int getCheckFlag() { return 0; }
    public static int getCheckValue() { return 0; }
    public static int getControlFlag() { return 1; }
    public static int getControlCount() { return controlCount; }
    public static void setControlCount(int value) { controlCount = value; }
    public static int getSortCount() { return sortCount; }
    public static void setSortCount(int value) { sortCount = value; }
    public static int getUpdateCount() { return updateCount; }
    public static void setUpdateCount(int value) { updateCount = value; }
    public static int getFilterCounter() { return filterCounter; }
    public static void setFilterCounter(int value) { filterCounter = value; }
    public static int getToggleState() { return 0; }
    public static int getFlagState() { return 0; }
    public static int getFlagOffset() { return 0; }
    public static int getKeyOffset() { return 0; }
    public static int getLockState() { return 1; }
    public static int getStatus() { return 0; }
    public static int getSharedStateCount() { return 1; }

    /**
     * @return the resources of the selected elements.
     */
    public static IResource[] getSelectedResources() {
        // Unlike getSelectedResource, every selected element is adapted and there is no editor
        // fallback; an empty selection gives an empty array.
        List<IResource> resources = new ArrayList<IResource>();
        IStructuredSelection selection = getSelection();
        if (selection != null) {
            for (Object selected : selection.toArray()) {
                // Elements that are not adaptable, or have no IResource adapter, are skipped.
                IResource resource = selected instanceof IAdaptable ? ((IAdaptable) selected).getAdapter(IResource.class) : null;
                if (resource != null)
                    resources.add(resource);
            }
        }
        return resources.toArray(new IResource[resources.size()]);
    }

    /**
     * @return the problem markers of the workspace.
     */
    public static IMarker[] getProblemsMarkers() {
        try {
            // Searches the whole workspace at infinite depth, including subtypes of the problem
            // marker type (second argument true). A CoreException is logged and gives an empty
            // array.
            return ResourcesPlugin.getWorkspace().getRoot().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
            EcLog.exception(e);
            return new IMarker[0];
        }
    }

    /**
     * Opens, in an editor, the tree node of the engine that the light-weight model's node stands for.
     */
    public static void openSelectedNodeInEditor(LWEObject node, IEcElement element) throws ExecutionException {
        // The node's URI and the element's type, converted to its native integer code, locate the
        // engine node. A null node yields 0 without a native call.
        long ref = node == null ? 0 : EcModelNative.getInstance().getTreeNodeRefByURIAndType("", node.getURI(), EcElementType.getTypeInt(element.getType()));
        // No matching node raises ExecutionException with the element name as message, so element
        // must not be null.
        if (ref == 0)
            throw new ExecutionException(element.getElementName());
        EcModelNative.getInstance().openTreeNodeRef(ref, true);
    }

    /**
     * @return the column name as a key a memento can hold: word characters only.
     */
    public static String modifyColumnNameForSaving(String columnName) {
        // Every non-word character becomes '_', so "Clock (ns)" becomes "Clock__ns_".
        return columnName.replaceAll("\\W", "_");
    }

    public static boolean isVHDLTranslationUnit(ITranslationUnit unit) {
        // A unit without a location is not VHDL. Otherwise EcProjectManager judges the OS-specific
        // path.
        return unit.getLocation() != null && EcProjectManager.isVHDLFile(unit.getLocation().toOSString());
    }

    /**
     * Updates the menus of the active window, whose items depend on the highlighted element.
     */
    public static void updateActiveWorkbenchWindowMenuManager() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Only the internal WorkbenchWindow exposes getMenuBarManager. update(true) makes the
        // manager re-evaluate its items.
        if (window instanceof WorkbenchWindow)
            ((WorkbenchWindow) window).getMenuBarManager().update(true);
    }

    /**
     * Selects the element in the active block diagram editor.
     */
    public static void updateBdEditorSelectedElement(ICElement element) {
        IEditorPart editor = getActiveEditor();
        // Only an active EcNlViewInterface editor that reports isBdVis receives the element;
        // otherwise nothing happens.
        if (editor instanceof EcNlViewInterface && ((EcNlViewInterface) editor).isBdVis())
            ((EcNlViewInterface) editor).selectBdElement(element);
    }

    /**
     * @return the name the visualization knows the element by: its qualified name; null for other objects.
     */
    public static String getVisInstanceName(Object object, String qualifiedName) {
        return object instanceof IEcElement ? qualifiedName : null;
    }

    /**
     * Shows the outline view, which follows the active editor.
     */
    public static void switchContentOutlineView() {
        try {
            // showView opens or activates the standard outline view, and a failure to create it is
            // logged.
            if (getActivePage() != null)
                getActivePage().showView(IPageLayout.ID_OUTLINE);
        } catch (PartInitException e) {
            EcLog.exception(e);
        }
    }

    /**
     * @return the column of the caret in the active editor, counted from 0; -1 without a text editor.
     */
    public static int getCurrentOffsetNumber() {
        IEditorPart editor = getActiveEditor();
        if (!(editor instanceof TextEditor))
            return -1;
        ITextSelection selection = (ITextSelection) ((TextEditor) editor).getSelectionProvider().getSelection();
        IDocument document = ((TextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput());
        try {
            // Subtracts the start offset of the selection's line from the selection's offset: a
            // caret after "ab" on a line starting at offset 10 has offset 12, which gives column
            // 2. A tab counts as one character.
            return selection.getOffset() - document.getLineOffset(selection.getStartLine());
        } catch (BadLocationException e) {
            return -1;
        }
    }

}
