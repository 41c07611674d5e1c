package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.console.match.MatchingConsole;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.lightweightmodel.LWArchitectureEObject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.cmdapi.tree.BrowserManager;
import com.raltetor.svassist.cmdapi.tree.NodeProperties;
import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.console.BdConsole;
import com.raltetor.svassist.vendor.VendorUtils;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The class to start block diagram visualization
 */
public class EcVisualizeBlockDiagramCmd extends EcProjectBaseCmd {

  private static Object[] consoleStreams;
  private static InputStream inputStream;
  private static String consoleViewName;
  private ICElement selectedElement;
  private static final String[] STRINGS;

  // Builds the string table from two encoded literals, each made of length-prefixed chunks
  static {
    String[] strings = new String[13];
    java.util.Arrays.fill(strings, "");
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0005';
    int index = -1;
    while (encodedLength > 0) {
      index++;
      strings[count++] = decode(120, toChars(encoded.substring(index, index + chunkLength)));
      if ((index += chunkLength) >= encodedLength) {
        break;
      }
      chunkLength = encoded.charAt(index);
    }
    encoded = "";
    encodedLength = "".length();
    chunkLength = '\u0005';
    index = -1;
    while (encodedLength > 0) {
      index++;
      strings[count++] = decode(111, toChars(encoded.substring(index, index + chunkLength)));
      if ((index += chunkLength) >= encodedLength) {
        break;
      }
      chunkLength = encoded.charAt(index);
    }
    STRINGS = strings;
    inputStream = null;
    consoleViewName = STRINGS[9];
  }

  public EcVisualizeBlockDiagramCmd() {
    super();
  }

  /**
   * Execute the handler
   */
  @Override
  public void cmdBaseExecute(ExecutionEvent event, IProject resource, 
	                         IProgressMonitor monitor) throws ExecutionException {
    
    EcProjectNative ecNative = null;

    //Find the browser node, then select and expand it
    NodeProperties node = BrowserManager.findNode(STRINGS[1]);
    if(node != null){
      node.setSelected(true);
      node.setExpanded(true);
    }

    //Display console view
    consoleStreams = BdConsole.displayConsoleView(consoleViewName, STRINGS[3]);

    //Write the log on the console
    printOnConsole(STRINGS[5], null, null, null);

    if(selectedElement != null){
      String projectName = ElementKeyBuilder.build(selectedElement);
      if (selectedElement instanceof CProject) {
        ecNative = EcProjectNative.getInstance();
        ecNative.visualizeBlockDiagramByProject(projectName);
      } else if (selectedElement instanceof ITranslationUnit) {
        String filePath = ((ITranslationUnit) selectedElement).getResource().
      		    getLocation().toOSString();
        if(EcProjectManager.isHdlFile(filePath, projectName)){
          ecNative = EcProjectNative.getInstance();
          ecNative.visualizeBlockDiagramByFilePath(filePath, projectName);
        } else {
          return;
        }
      } else if(selectedElement instanceof DesignElement) {
      	DesignElement designElement = (DesignElement)selectedElement;
      	long brTreeNodeRef = designElement.getBrTreeNodeRef();
      	if(brTreeNodeRef != 0) {
          ecNative = EcProjectNative.getInstance();
          ecNative.visualizeBlockDiagramByDesignUnit(brTreeNodeRef, projectName);
      	} else if(designElement.isVHDLElementType()) {
      	  if(designElement.getXTextRefTreeNode() instanceof LWArchitectureEObject) {
      		printOnConsole(new StringBuilder(STRINGS[6])
      				   .append(designElement.getElementName())
      				   .append(STRINGS[2]).toString(), null, null, null);
      		printOnConsole(STRINGS[7], null, null, null);
      	  } else {
      		return;
      	  }
      	} else {
      		printOnConsole(STRINGS[7], null, null, null);
        }
      } else {
        return;
      }
    }
  }

  /**
   * Function is called to activate the console
   */
  public static void showBlockDiagramConsole() {
    consoleStreams = BdConsole.displayConsoleView(consoleViewName, STRINGS[3]);
  }

  /**
   * Write statements in the consoles as per the log level
   * @param consoleMsg
   * @param pageName
   * @param mouseHoverText
   * @param propertyType
   */
  public static void printOnConsole(String consoleMsg, 
                                    String pageName, 
                                    String mouseHoverText, 
                                    String propertyType) {

    try {

      //If the console is not initialized, do not print to it
      if (consoleStreams == null || consoleStreams.length != 5) {
        return;
      }
    
      MessageConsoleStream infoStream    = (MessageConsoleStream)consoleStreams[0];
      MessageConsoleStream warningStream = (MessageConsoleStream)consoleStreams[1];
      MessageConsoleStream errorStream   = (MessageConsoleStream)consoleStreams[2];
      MessageConsoleStream noteStream    = (MessageConsoleStream)consoleStreams[3];
      MessageConsoleStream debugStream   = (MessageConsoleStream)consoleStreams[4];
    
      String noteConsoleText  = STRINGS[10];
      String debugConsoleText = STRINGS[11];
      String errorConsoleText = STRINGS[0];
    
      int logLevel = EcLog.getLogLevel();
    
      if (isWordPrefix(noteConsoleText, consoleMsg)) {
        if (EcLog.Level.NOTE.getLevel() >= logLevel) {
          noteStream.println(consoleMsg);
          noteStream.flush();
        }
      } else if (isWordPrefix(debugConsoleText, consoleMsg)) {
        if (EcLog.Level.DEBUG.getLevel() >= logLevel) {
          debugStream.println(consoleMsg);
          debugStream.flush();
        }
      } else if (isWordPrefix(errorConsoleText, consoleMsg)) {
        if (EcLog.Level.ERROR.getLevel() >= logLevel) {
          errorStream.println(consoleMsg);
          errorStream.flush();
        }
      } else {
        if (EcLog.Level.WARNING.getLevel() >= logLevel) {
          warningStream.println(consoleMsg);
          warningStream.flush();
        }
      }

      //Get the console where the match should be added(i.e. pairs console)
      MatchingConsole ec_pairs_console = BdConsole.isConsoleExist(STRINGS[8]);
      if (ec_pairs_console != null) {
        ec_pairs_console.addPair(pageName, mouseHoverText, propertyType);
      }
    } catch (IOException e) {
      VendorUtils.getInstance().logVendorError(STRINGS[4], e);
    }

    return;
  }

  /**
   * Check if the word starts with a word prefix
   * @param prefix
   * @param word
   * @return
   */
  private static boolean isWordPrefix(String prefix, String word) {
    boolean result = false;
	
    if(word.length() > prefix.length()) {
      String lowcase = word.substring(0, prefix.length()).toLowerCase();
      if (prefix.equals(lowcase)) {
        if (Character.isLetterOrDigit(word.charAt(prefix.length())) == false) {
          result = true;
        }
      }
    }

    return result;
  }
	
  /**
   * Prepares the eclipse ui to perform desired execution
   */
  @Override
  protected void prepareExecution(ExecutionEvent event) {
    selectedElement = getSelectedICElement(event);
    if (selectedElement == null) {
      Object object = EcEclipseUiUtils.getSelection().getFirstElement();
      if (object instanceof IProject) {
        selectedElement = EcProjectManager.getCProject(((IProject) object).getName());
      }
    }
  }
  
  /**
   * Gets the command label of this block diagram visualization command
   */
  @Override
  protected String getCommandLabel(){
    return STRINGS[12];
  }

  /**
   * Converts an encoded chunk to characters, adjusting single-character chunks
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x12;
    }
    return chars;
  }

  /**
   * Decodes a string of the encoded string table with the given key
   */
  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 103;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 17;
          break;
        case 3:
          mask = 70;
          break;
        case 4:
          mask = 83;
          break;
        case 5:
          mask = 98;
          break;
        default:
          mask = 18;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
