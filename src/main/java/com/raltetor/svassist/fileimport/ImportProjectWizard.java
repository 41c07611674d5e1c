/*
 * Runs a three-page Eclipse wizard that imports a design into a target folder of the C project,
 * either from a simulator info file or from an ini file plus chosen source files and folders. The
 * constructor evaluates a Tcl command built from a per-project preference path and records, in two
 * static flags, whether the version check passes and whether an environment variable turns the
 * alternate import off. Pages and callers push their choices in through the setters. Whichever of
 * getSourcePage or getOptionsPage was called last sets sourcePageActive, which decides both what
 * canFinish requires and which import performFinish runs. Each import runs in the wizard container
 * under a progress monitor, and its failures are logged rather than shown to the user.
 */
package com.raltetor.svassist.fileimport;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcUtilsNative;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.core.utils.TclCommand;
import com.raltetor.svassist.ui.EcProgressManager;
import com.raltetor.svassist.ui.EcUiPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class ImportProjectWizard extends Wizard {

	/**
	 * Static, so every wizard instance shares it; the static block sets it to false and each
	 * constructor recomputes it.
	 */
	static Boolean questaValid;
	static Boolean questaImportDisabled;

  private MainImportPage mainPage;
  private LibrarySelectionPage sourcePage;
  private LibraryMappingPage optionsPage;
  private ICProject cProject;
  private EcVirtualFolder folder;
  private Object target;
  private String simPath;
  /**
   * Defaults to true and is passed as the auto-detect flag to both import calls.
   */
  private boolean autoDetect = true;
  private boolean replaceExisting = false;
  private String designPath;
  private String outputPath;
  /**
   * Both arrays must be non-null before the alternate import runs, because buildImportArgs reads
   * their lengths.
   */
  private String[] sourceFiles;
  private String[] sourceDirs;
  private boolean verbose;
  /**
   * True after getSourcePage and false after getOptionsPage; it picks both the finish check and
   * the import that runs.
   */
  private boolean sourcePageActive;

  /**
   * Six strings from the static block: index 0 is the window title, 1 the Tcl command prefix, 2
   * and 4 the import options, 3 the preference key and 5 the environment variable name.
   */
  private static final String[] labels;

	static {
		String[] values = new String[6];
		java.util.Arrays.fill(values, "");
		// The first call returns the next free slot, so the second call appends its entries after
		// it.
		int index = unpack("", 18, 24, values, 0);
		unpack("", 4, 106, values, index);
		labels = values;
		questaValid = false;
		questaImportDisabled = false;
	}

	public void checkQuestaVersion() {
		questaValid = EcCoreUtilities.isValidQuestaVersion();
	}
	
	public void setSourcePage(LibrarySelectionPage sourcePage) {
		this.sourcePage = sourcePage;
	}
	
	public void setOptionsPage(LibraryMappingPage optionsPage) {
		this.optionsPage = optionsPage;
	}

	public void setCProject(ICProject cProject) {
		this.cProject = cProject;
	}

	public void setFolder(EcVirtualFolder folder) {
		this.folder = folder;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return this.target;
	}

	public void setSimPath(String simPath) {
		this.simPath = simPath;
	}

	public void setReplaceExisting(boolean replaceExisting) {
		this.replaceExisting = replaceExisting;
	}

	public void setAutoDetect(boolean autoDetect) {
		this.autoDetect = autoDetect;
	}

	public void setDesignPath(String designPath) {
		this.designPath = designPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public boolean isAutoDetect() {
		return autoDetect;
	}

	public boolean isReplaceExisting() {
		return replaceExisting;
	}
	
  public String getOutputPath() {
    return outputPath;
  }
  
  public String getSimPath() {
    return simPath;
  }

	public void setSourceFiles(String[] sourceFiles) {
		this.sourceFiles = sourceFiles;
	}
	
	public void setSourceDirs(String[] sourceDirs) {
		this.sourceDirs = sourceDirs;
	}
	
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	public ImportProjectWizard(ICProject cProject, EcVirtualFolder folder) {
		// Reads a preference keyed by the project name, resolves it to an absolute path, and
		// evaluates a Tcl command on that path before checkQuestaVersion runs.
		String libPath = EcPreferencesStoreMgr.getInstance().getPreferenceValue(labels[3], cProject.getElementName());
		String libPathResolved = EcUtilsNative.getInstance().hardenAndMakeAbsolutePath(libPath, "", cProject.getElementName());
		TclCommand tcl = new TclCommand(labels[1] + libPathResolved);
		tcl.evaluate();
		checkQuestaVersion();
		// Both static flags are recomputed here, so each new wizard sees the current version and
		// environment.
		questaImportDisabled = isQuestaImportDisabled();
  	setWindowTitle(labels[0]);
		this.cProject = cProject;
		this.folder = folder;
		setDialogSettings(EcUiPlugin.getDefault().getDialogSettings());
		TrayDialog.setDialogHelpAvailable(true);
		// Needed because both imports run through getContainer().run with a progress monitor.
		setNeedsProgressMonitor(true);
	}
  
	@Override
	public void addPages() {
		super.addPages();
		// The main page gets the project and folder given to the constructor; the other two pages
		// replace any set earlier through the setters.
		mainPage = new MainImportPage(cProject, folder);
		addPage(mainPage);
		
		sourcePage = new LibrarySelectionPage();
		optionsPage= new LibraryMappingPage();
		addPage(sourcePage);
		addPage(optionsPage);
	}

	public LibrarySelectionPage getSourcePage() {
		
		// Creates the page when addPages has not run or a setter left it null, and refreshes it on
		// every fetch.
		if(sourcePage == null)
			sourcePage = new LibrarySelectionPage();
				
		sourcePage.refresh();
		
		// Side effect: fetching this page makes finish run the info-file import.
		sourcePageActive = true;
		
		return sourcePage;
	}
	
	public LibraryMappingPage getOptionsPage() {
		
		if(optionsPage == null)
			optionsPage = new LibraryMappingPage();
		
		// Fetching this page makes finish run the ini-file import.
		sourcePageActive = false;
		optionsPage.refresh();
		return optionsPage;
	}
	
	@Override
	public boolean performFinish() {
		// mainPage is set only by addPages, so that must have run first; finish then reports
		// success whatever the import does.
		mainPage.finish();
    if (sourcePageActive) {
      runInfoImport();
      return true;
    }
		
    runIniImport();
    return true;
	}
	
	@Override
	public boolean canFinish() {

		if (canFinishNow())
			return true;
		return false;
	}
	
	/**
	 * Both modes need a target and a main page that can advance; the source mode also needs
	 * simPath and the options mode needs outputPath. Example: after getOptionsPage, with target
	 * set and outputPath null, this returns false.
	 */
	private boolean canFinishNow() {
		if(sourcePageActive) {
			if (target == null || simPath == null || !mainPage.canFlipToNextPage())
				return false;
		}
		else if (target == null || outputPath == null || !mainPage.canFlipToNextPage()) {
			return false;
		}
		return true;
	}

	private void runIniImport() {
		// target must be an ICElement, or this cast throws ClassCastException before any work
		// starts.
		final EcProject project = EcProjectManager.getProject(((ICElement)target).getCProject().getProject());
		final boolean newQuesta = questaValid;
	
		try {
      // fork false and cancelable false: the runnable runs on the calling thread and cannot be
      // canceled.
      getContainer().run(false, false, new IRunnableWithProgress() {
		  public void run(IProgressMonitor monitor) throws InvocationTargetException,
		      InterruptedException {
		    EcProgressManager.runWithProgress(new Runnable() {
					public void run() {
						// The alternate import runs only when the version check passed and the
						// environment switch is off. Otherwise the ini import uses outputPath and
						// the chosen files and folders.
						if(!questaImportDisabled && newQuesta) {
							EcCoreUtilities.importDesignFromQuesta(buildImportArgs());
						} else {
							project.importFromMSimIni(outputPath, sourceFiles, sourceDirs, verbose, 
								EcVirtualFoldersManager.getFullPathtoFolder(target), autoDetect);
						}
					}
		    }, monitor);
		  }
      });
    } catch (InvocationTargetException e) {
      EcLog.exception(e);
    } catch (InterruptedException e) {
      EcLog.exception(e);
    }
	}

	private static boolean isQuestaImportDisabled() {
		// Reads the variable named by labels[5]; when the variable is unset, the import stays
		// enabled.
		String questaImportDisabled = System.getenv(labels[5]);
		
		if(questaImportDisabled != null && questaImportDisabled.equals("")) {
			return true;
		}
		return false;
	}

	// Builds the argument list for the Questa design import: each source file or folder followed by its option
	private String[] buildImportArgs() {
		// Two slots per entry, a path followed by its option, with files before folders. Example:
		// two files and one folder give 6 slots: file1, opt, file2, opt, dir, dirOpt.
		String[] altArgs = new String[(sourceFiles.length + sourceDirs.length) * 2];
		int num=0;
		for(String file : sourceFiles) {
			altArgs[num++] = file;
			altArgs[num++] = labels[4];
		}
	
		for(String dir : sourceDirs) {
			altArgs[num++] = dir;
			altArgs[num++] = labels[2];
		}
	
		return altArgs;
	}

  private void runInfoImport() {
    // Same ICElement cast rule as runIniImport; this path passes simPath, designPath and
    // outputPath instead of file lists.
    final EcProject project = EcProjectManager.getProject(((ICElement)target).getCProject().getProject());
    try {
      getContainer().run(false, false, new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException,
          InterruptedException {
        EcProgressManager.runWithProgress(new Runnable() {
          public void run() {
            project.importFromMSimInfo(simPath, EcVirtualFoldersManager.getFullPathtoFolder(target), autoDetect, 
            		designPath, outputPath);
          }
        }, monitor);
      }
      });
    } catch (InvocationTargetException e) {
      EcLog.exception(e);
    } catch (InterruptedException e) {
      EcLog.exception(e);
    }
  }

  public ICProject getCProject() {
    return cProject;
  }

	// Splits a packed table of length-prefixed entries and decodes each one into out; returns the next free index.
	private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (length > 0) {
			// Starting at -1 makes the first entry begin at 0; later entries skip the length char
			// that precedes them. Example: firstLength 3 on a 6-char table whose char 3 has code 2
			// reads chars 0 to 3, then 4 to 6, and returns once pos reaches 6.
			pos++;
			out[index++] = decode(key, toChars(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) >= length) {
				return index;
			}
			chunkLength = packed.charAt(pos);
		}
		return index;
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		// Only single-char entries get this extra XOR before decoding.
		if (chars.length == 1) {
			chars[0] ^= 0xe;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			// The mask repeats every 7 chars and is combined with the key, so equal chars at
			// different positions map differently.
			switch (pos % 7) {
			case 0:
				mask = 66;
				break;
			case 1:
				mask = 105;
				break;
			case 2:
				mask = 93;
				break;
			case 3:
				mask = 103;
				break;
			case 4:
				mask = 93;
				break;
			case 5:
				mask = 30;
				break;
			default:
				mask = 14;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
		}
		// Interned, so equal results share one instance.
		return new String(chars).intern();
	}
}
