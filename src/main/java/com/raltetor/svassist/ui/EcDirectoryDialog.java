package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.utils.EcCoreUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Directory chooser that shows either the SWT DirectoryDialog
 * or a Swing JFileChooser hosted in a separate window.
 *
 */
public class EcDirectoryDialog
{
  /** Filter path for Directory dialog **/
  String filterPath="";
  
  /** Directory dialog text **/
  String dialogText ="";

  /** Directory dialog - SWT Directory Dialog **/
  DirectoryDialog directoryDialog = null;
  
  /** Directory chooser - JFileChooser **/
  JFileChooser fileChooser = null;
  
  /** Whether the SWT Directory Dialog is used **/
  boolean useNativeDialog;
  
  /** parent shell **/
  Shell parentShell;
  
  Shell modalShell;
  
  JDialog modalDialog;
  
  boolean approved = false;
  
  private static final String[] stringTable;

  /* Decodes the packed string table in two parts */
  static
  {
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int pos = -1;
    int offset = 20;
    boolean lastPart = false;
    while (packedLength > 0)
    {
      pos++;
      decoded[count++] = decodeString(offset, xorChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastPart)
      {
        break;
      }
      lastPart = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0006';
      pos = -1;
      offset = 127;
    }
    stringTable = decoded;
  }
  
  /**
   * Create an instance for the given parent shell
   * @param shell
   */
  public EcDirectoryDialog(Shell shell)
  {
    useNativeDialog = System.getenv(stringTable[3]) != null
                        || Platform.getOS().equals(stringTable[1]);
    parentShell = shell;
    init();
  }
  
  public void init()
  {
    final String[] tables = EcBrowserCmd.getStringTable();
    if(useNativeDialog)
    {
      directoryDialog = new DirectoryDialog(parentShell);
      if(tables == null){return;}
    }
    fileChooser = new JFileChooser();
    fileChooser.setAcceptAllFileFilterUsed(false);
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.addActionListener(new ActionListener()
    {
      private static final String[] lookupStrings;

      static
      {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        while (packedLength > 0)
        {
          pos++;
          decoded[count++] = decodeString(2, xorChars(packed.substring(pos, pos + chunkLength)));
          if ((pos += chunkLength) >= packedLength)
          {
            break;
          }
          chunkLength = packed.charAt(pos);
        }
        lookupStrings = decoded;
      }

      /**
       * 
       * Records whether a directory was approved and closes the window.
       *
       */
      public void actionPerformed(ActionEvent e)
      {
        final String actionCommand = e.getActionCommand();
        final String[] tablesAlias = EcBrowserCmd.getStringTable();

        boolean directoryChoose = true;

        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile != null && actionCommand.equals(lookupStrings[0]))
        {
          approved = true;
          if(tablesAlias == null){directoryChoose = false;}
        }
        if (directoryChoose && actionCommand.equals(lookupStrings[1]))
        {
          approved = false;
        }
        modalDialog.setVisible(false);

        /* Allow UI Update and Close the dialog window */  
        Display.getDefault().syncExec (new Runnable() 
        {
          public void run()
          {
            modalShell.close ();
          }
        });
      }

      private static char[] xorChars(String seq)
      {
        char[] chars = seq.toCharArray();
        if(chars.length == 1)
        {
          chars[0] = (char)(chars[0]^0x68);
        }  
        return chars;
      }

      private static String decodeString(int offset, char[] seq)
      {
        for(int i=0; i<seq.length; i++)
        {
          switch (i%7)
          {
            case 6:
              seq[i] = (char) (seq[i]^(offset^104));
              break;
            case 5:
              seq[i] = (char) (seq[i]^(offset^22));
              break;
            case 4:
              seq[i] = (char) (seq[i]^(offset^13));
              break;
            case 3:
              seq[i] = (char) (seq[i]^(offset^9));
              break;
            case 2:
              seq[i] = (char) (seq[i]^(offset^104));
              break;
            case 1:
              seq[i] = (char) (seq[i]^(offset^6));
              break;
            default:
              seq[i] = (char) (seq[i]^(offset^65));
              break;
          }   
        }
        return new String(seq).intern();
      }

    });
  }
  
  /**
   * Sets shell title dialog
   * @param text
   */
  public void setText(String text)
  {
    final String[] tables = EcBrowserCmd.getStringTable();
    dialogText = text;
    final String[] tablesAlias = tables;

    if(directoryDialog != null)
    {
      directoryDialog.setText(dialogText);
      if(tablesAlias == null){return;}
    }
    
    if(fileChooser != null)
    {
      fileChooser.setDialogTitle(dialogText);
    }
  }
  
  /**
   * 
   * Sets the message shown by the SWT directory dialog.
   *
   * @param message the message to be displayed
   */
  public void setMessage (String message)
  {
    dialogText = message;
    if(directoryDialog != null)
    {
      directoryDialog.setMessage(message);
    }
  }

  /**
   * Sets the filterpath for Directory Dialog
   * @param path
   */
  public void setFilterPath(String path)
  {
    filterPath = path;
    final String[] tables = EcBrowserCmd.getStringTable();
    final String[] tablesAlias = tables;

    if((filterPath == null) || (filterPath.length() == 0))
    {
      filterPath = EcCoreUtilities.getInstallationLocation();
    }
    if(directoryDialog != null)
    {
      directoryDialog.setFilterPath(filterPath);
      if(tablesAlias == null){return;}
    }
    
    if(fileChooser != null)
    {
      fileChooser.setCurrentDirectory(new File(filterPath));
    }
  }

  /*
   * Launches the SWT Directory Dialog or the JFileChooser, depending on which one is in use.
   * 
   * Returns the absolute path of selected folder.
   */
  public String open()
  {
    String selectedFilePath = null;
    if(directoryDialog!= null)
    {
      selectedFilePath =  directoryDialog.open();
    }
    else if(fileChooser != null)
    {
      /* Launches JFileChooser in its own window and keeps dispatching SWT events until it is closed */     
      openModalJFileChooser();
      if (approved && fileChooser.getSelectedFile() != null) 
      {
        selectedFilePath = fileChooser.getSelectedFile().getAbsolutePath();
        approved = false;
      }
    }
    return selectedFilePath;
  }
    
  /**
   * Launches the JFileChooser in a JDialog window.
   */
  public void openModalJFileChooser()
  {
    final String dialogTitle = fileChooser.getDialogTitle();
    
    final String[] tables = EcBrowserCmd.getStringTable();
    final String[] tablesAlias = tables;
    /* Get the default JFileChooser title */  
    String message = dialogTitle; 
    if(message == null)
    {
      message = fileChooser.getUI().getDialogTitle(fileChooser);
    }

    /* Create a dialog for the JFileChooser */  
    modalDialog = new JDialog (new Frame (), message, false);
    modalDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    Container contentPane = modalDialog.getContentPane ();
    contentPane.setLayout (new BorderLayout ());
    contentPane.add(fileChooser, stringTable[2]);
    modalDialog.setTitle (message);
    modalDialog.pack ();

    /* Position the dialog */
    modalDialog.setLocationRelativeTo(contentPane);
    modalDialog.setVisible (true);

    modalShell = new Shell ((Shell) null, SWT.APPLICATION_MODAL | SWT.NO_TRIM);
    modalShell.setSize (0, 0);
    modalShell.setText ("");
    modalShell.setEnabled (false);
    if(!Platform.getOS().equals(stringTable[0]))
    {
      modalShell.moveBelow(null);  
    }
    Display.getDefault().syncExec (new Runnable() 
    {
      public void run()
      {
        modalShell.open ();
      }
    });

    /* Make sure that the underlying code waits for the dialog to be dismissed */
    final Display display = Display.getDefault();
    boolean checkDisposed = true;
    if(tablesAlias != null){EcEclipseUiUtils.setCounter((EcEclipseUiUtils.getCounter()+1));checkDisposed = false;}
    while(true)
    {
      if (checkDisposed)
      {
        if (modalShell.isDisposed()) return;
        checkDisposed = false;
        continue;
      }
      if (!display.readAndDispatch())
      {
          display.sleep();
      }
      checkDisposed = true;
    }
  }
  private static char[] xorChars(String seq)
  {
    char[] chars = seq.toCharArray();
    if(chars.length == 1)
    {
      chars[0] = (char)(chars[0]^0x50);
    }  
    return chars;
  }
  private static String decodeString(int offset, char[] seq)
  {
    for(int i=0; i<seq.length; i++)
    {
      switch (i%7)
      {
        case 6:
          seq[i] = (char) (seq[i]^(offset^80));
          break;
        case 5:
          seq[i] = (char) (seq[i]^(offset^77));
          break;
        case 4:
          seq[i] = (char) (seq[i]^(offset^98));
          break;
        case 3:
          seq[i] = (char) (seq[i]^(offset^58));
          break;
        case 2:
          seq[i] = (char) (seq[i]^(offset^106));
          break;
        case 1:
          seq[i] = (char) (seq[i]^(offset^84));
          break;
        default:
          seq[i] = (char) (seq[i]^(offset^40));
          break;
      }   
    }
    return new String(seq).intern();
  }
}
