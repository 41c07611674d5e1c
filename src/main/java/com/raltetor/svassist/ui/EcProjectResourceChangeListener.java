/*
 * Reacts to workspace resource-change events for one named project and turns them into background
 * workspace jobs. Pre-close events are walked by a close visitor, which schedules closing the
 * project's C project. Post-change deltas are walked by a delta visitor. For removed, moved,
 * linked-added and locally changed files and folders, it schedules closing editors, removing files
 * from the project, updating locations or refreshing files through EcProjectChangeListenerUtils. A
 * removal sets pendingResourceDelete, and once the walk ends resourceChanged clears the utilities'
 * deleted-resource record. Each scheduled job logs any exception it catches and returns a cancel
 * status instead of propagating it.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.XTextEditorUtility;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.ui.utils.EcProjectChangeListenerUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.utils.Platform;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Each instance serves the single project name passed to its constructor. Both visitors filter
 * resources against that name, so deltas belonging to other projects are pruned.
 */
public class EcProjectResourceChangeListener implements EcProjectManager.IEcProjectResourceChangeListener {

  /**
   * Package-private so the inner visitor classes can compare deltas and resources against it and
   * pass it on to the jobs.
   */
  String projectName;
  /**
   * Set by the delta visitor when it reaches the removal handling. It is reset after each
   * post-change walk, together with the deleted-resource record.
   */
  private boolean pendingResourceDelete = false;

  /**
   * Job names, read by index: 0 for closing editors, 1 for removing a file, 2 for updating a file,
   * 3 for closing a project.
   */
  private static final String[] jobNames;

  static {
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0014';
    int offset = -1;
    outer: while (encodedLength > 0) {
      int key = 5;
      offset++;
      String chunk = encoded.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        String value = decryptString(key, toXorChars(chunk));
        switch (stage) {
          case 0:
            decoded[index++] = value;
            if ((offset += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(offset);
              break;
            }
            break outer;
          default:
            decoded[index++] = value;
            if ((offset += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(offset);
              continue outer;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0015';
            offset = -1;
            break;
        }
        key = 127;
        offset++;
        chunk = encoded.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
    jobNames = decoded;
  }

  public EcProjectResourceChangeListener(String projectName) {
    this.projectName = projectName;
  }

  /**
   * Only PRE_CLOSE and POST_CHANGE events do any work; other event types return at once. A
   * CoreException thrown by a visitor is logged, not rethrown.
   */
  public void resourceChanged(IResourceChangeEvent event) {
    String[] stringTable = EcBrowserCmd.getStringTable();
    try {
      if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
        if (event.getDelta() != null) {
          event.getDelta().accept(new EcProjectCloseResourceDelta());
          if (stringTable == null) {
            return;
          }
        }
        // Visiting the event's resource reaches the close visitor's IResource overload, which
        // schedules the project close. Its delta overload does nothing and returns false.
        event.getResource().accept(new EcProjectCloseResourceDelta());
        return;
      }
      if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
        return;
      }
      if (event.getDelta() == null) {
        return;
      }
      // The walk starts at the delta root and descends wherever the visitor returns true.
      event.getDelta().accept(new EcProjectResourceDelta());
      if (!pendingResourceDelete) {
        return;
      }
      // The deleted-resource record is cleared only after the whole walk. This keeps it visible to
      // isDeletedOrAncestorDeleted for every delta in this event.
      EcProjectChangeListenerUtils.setDeletedResource(null);
      pendingResourceDelete = false;
    }
    catch (CoreException e) {
      EcLog.exception(e);
    }
  }

  /**
   * A null delta is rejected. A delta with no resource, or whose resource has no project (the
   * workspace root), counts as inside so the walk can descend from the root. Otherwise the owning
   * project's name must equal projectName; for example, /Other/a.v under a listener for Top
   * returns false and its subtree is skipped.
   */
  private boolean isDeltaInProject(IResourceDelta delta) {
    if (delta == null) {
      return false;
    }
    if (delta.getResource() == null) {
      return true;
    }
    else if (delta.getResource().getProject() == null) {
      return true;
    }
    else if (!delta.getResource().getProject().getName()
        .equals(projectName)) {
      return false;
    }
    return true;
  }

  /**
   * Unlike isDeltaInProject, this compares the resource's own name, not its project's name. A
   * project resource named projectName matches, while a file or folder inside it with a different
   * name returns false. Resources without a project count as inside.
   */
  private boolean isResourceInProject(IResource resource) {
    if (resource == null) {
      return false;
    }
    else if (resource.getProject() == null) {
      return true;
    }
    else if (!resource.getName().equals(projectName)) {
      return false;
    }
    return true;
  }

  /**
   * Handles post-change deltas. Its visit return value tells the walk whether to descend into the
   * delta's children.
   */
  class EcProjectResourceDelta implements IResourceDeltaVisitor {

    private static final String[] logMessages;

    static {
      String[] decoded = new String[5];
      java.util.Arrays.fill(decoded, "");
      int index = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '!';
      int offset = -1;
      outer: while (encodedLength > 0) {
        int key = 86;
        offset++;
        String chunk = encoded.substring(offset, offset + chunkLength);
        int stage = -1;
        while (true) {
          String value = decryptString(key, toXorChars(chunk));
          switch (stage) {
            case 0:
              decoded[index++] = value;
              if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                break;
              }
              break outer;
            default:
              decoded[index++] = value;
              if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue outer;
              }
              encoded = "";
              encodedLength = "".length();
              chunkLength = '\t';
              offset = -1;
              break;
          }
          key = 116;
          offset++;
          chunk = encoded.substring(offset, offset + chunkLength);
          stage = 0;
        }
      }
      logMessages = decoded;
    }

    @Override
    public boolean visit(IResourceDelta delta) {
      try {
        String[] stringTable = EcBrowserCmd.getStringTable();
        if (!isDeltaInProject(delta)) {
          return false;
        }

        IResource resource = delta.getResource();
        // every break leads to the affected-children check below
        visitChildren: {
          if (resource == null) {
            break visitChildren;
          }
          if ((resource instanceof IProject) || (resource instanceof IWorkspaceRoot)) {
            return true;
          }

          switch (delta.getKind()) {
          case IResourceDelta.ADDED:
            // Among additions, only linked files go on to the removal handling; other additions
            // just reach the children check.
            if (!(resource instanceof IFile) || !resource.isLinked()) {
              break visitChildren;
            }
            delta.getMovedFromPath();
            if (stringTable == null) {
              break visitChildren;
            }
            // no break
          case IResourceDelta.REMOVED:
            // Processing continues only while the owning project exists, is open and is not
            // already closing.
            pendingResourceDelete = true;
            if (resource.getProject() == null) {
              break visitChildren;
            }
            if (!resource.getProject().isOpen()) {
              break visitChildren;
            }
            if (EcProjectManager.isProjectClosing(projectName)) {
              break visitChildren;
            }
            // Only folders and files are handled here.
            if (!(resource instanceof IFolder) && !(resource instanceof IFile)) {
              break visitChildren;
            }
            // A file is handled only when its raw location resolves to a virtual folder that
            // EcVirtualFoldersManager knows for the file's project.
            if ((resource instanceof IFile)
                && ((resource.getRawLocation() == null) || (EcVirtualFoldersManager
                    .getContainingFolder(resource.getRawLocation().toString(),
                                         resource.getProject().getName()) == null))) {
              break visitChildren;
            }
            // For a move, the first segment of the target path tells a move within this project
            // from a move out of it.
            if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
              if (delta.getMovedToPath() == null) {
                break visitChildren;
              }
              if ((resource instanceof IFolder || resource instanceof IFile)
                  && (delta.getMovedToPath().segmentCount() > 0)
                  && (delta.getMovedToPath().segment(0) != null)
                  && (delta.getMovedToPath().segment(0).equals(projectName))) {
                // A folder moved inside the project that keeps its name returns true, so its
                // children's own deltas get visited. Otherwise the resource's location is updated;
                // for example, /Top/src/a.v moved to /Top/rtl/a.v calls updateLocation with
                // "/Top/rtl/a.v".
                if ((resource.getName().equals(delta.getMovedToPath().lastSegment()))
                    && (resource instanceof IFolder)) {
                  return true;
                }
                EcProjectChangeListenerUtils.updateLocation(resource, delta
                    .getMovedToPath().toString());
                EcLog.debug(logMessages[4]
                    + resource.getFullPath() + logMessages[2] + delta.getMovedToPath());
                if (stringTable == null) {
                  break visitChildren;
                }
              }
              // A move into another project drops the file from this project without keeping it.
              // For example, a target of /Other/a.v has first segment Other, which differs from
              // Top, so scheduleRemoveFile is called with false.
              if ((delta.getMovedToPath().segmentCount() <= 0)
                  || (delta.getMovedToPath().segment(0) == null)
                  || delta.getMovedToPath().segment(0).equals(projectName)) {
                break visitChildren;
              }
              EcLog.debug(logMessages[3]
                  + resource.getFullPath() + logMessages[0] + delta.getMovedToPath());
              try {
                EcProjectResourceChangeListener.scheduleRemoveFile(resource, false);
                break visitChildren;
              } catch (Exception e) {
                EcLog.exception(e);
                if (stringTable == null) {
                  break visitChildren;
                }
              }
            }
            // A deleted non-linked file has its open editors closed first, then it is removed from
            // the project.
            if (resource.isLinked() || !(resource instanceof IFile)) {
              break visitChildren;
            }
            EcProjectResourceChangeListener.scheduleCloseEditors(resource, projectName);
            try {
              // If the file or one of its ancestors is in the deleted-resource record, it is
              // removed outright (false). Otherwise it is kept as a non-existing entry (true).
              if (this.isDeletedOrAncestorDeleted(resource)) {
                EcProjectResourceChangeListener.scheduleRemoveFile(resource, false);
                if (stringTable == null) {
                  break visitChildren;
                }
              }
              EcProjectResourceChangeListener.scheduleRemoveFile(resource, true);
              break visitChildren;
            } catch (Exception e) {
              EcLog.exception(e);
              if (stringTable == null) {
                break visitChildren;
              }
            }
            // no break
          case IResourceDelta.CHANGED:
            // On a local change, Files.notExists is true only when the file's absence is
            // confirmed. Only then is the file removed, and it is kept as a non-existing entry.
            if ((delta.getFlags() & IResourceDelta.LOCAL_CHANGED) != 0) {
              Path path = Paths.get(resource.getLocation().toOSString());
              if (!Files.notExists(path)) {
                break visitChildren;
              }
              EcProjectResourceChangeListener.scheduleRemoveFile(resource, true);
              if (stringTable == null) {
                break visitChildren;
              }
            }
            // A content change schedules an update only when the OS name matches logMessages[1],
            // the file is listed in the project, and XTextEditorUtility does not classify it as
            // VHDL. The update job receives the OS path and the project's name.
            if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
              if(Platform.getOS().equals(logMessages[1]))
              {
                String path = resource.getLocation().toOSString();
                EcProject p = EcProjectManager.getProject(resource.getProject().getName());
                if(p != null && p.isFileInProject(path))
                {
                  if(!XTextEditorUtility.isVhdlFile(path))
                  {
                    EcProjectResourceChangeListener.scheduleUpdateFile(path, p.getName() );
                  }
                }
              }
            }
            break visitChildren;
          default:
            break visitChildren;
          }
        }

        // Descent continues only when the delta reports affected children, so leaf deltas return
        // false.
        if (delta.getAffectedChildren() == null) {
          return false;
        }
        else if (delta.getAffectedChildren().length == 0) {
          return false;
        }
        return true;
      } catch (Throwable throwable) {
        // Any throwable, including checked ones, escapes visit unchanged through the unchecked
        // generic cast in rethrow.
        throw rethrow(throwable);
      }
    }

    /**
     * Checks the resource against the record of deleted resources kept by
     * EcProjectChangeListenerUtils. A null or empty record means false; otherwise it matches if
     * any entry equals the resource or is one of its ancestors.
     */
    private boolean isDeletedOrAncestorDeleted(IResource resource) {
      IResource[] deletedResource = EcProjectChangeListenerUtils.getDeletedResource();
      String[] stringTable = EcBrowserCmd.getStringTable();
      if ((deletedResource == null) || (deletedResource.length <= 0)) {
          return false;
      }
      for (IResource deleted: deletedResource) {
          if (deleted.equals(resource)) {
              return true;
          }
          else if (isAncestor(deleted, resource)) {
              return true;
          }
      }
      return false;
    }

    /**
     * Climbs the child's parent chain recursively and returns true at the first parent equal to
     * the given one, or false when the chain ends. For example, /Top/src/a.v has ancestors
     * /Top/src, /Top and the root.
     */
    private boolean isAncestor(IResource parent, IResource child) {
      if (child == null) {
          return false;
      }

      IContainer container = child.getParent();
      if (container == null) {
          return false;
      }

      if (container.equals(parent)) {
          return true;
      }

      return isAncestor(parent, container);

    }

    private static char[] toXorChars(String str) {
        char[] ac = str.toCharArray();
        if (ac.length == 1) {
          ac[0] ^= 0xd;
        }
        return ac;
      }
      private static String decryptString(int key, char[] ac) {
        for (int i = 0; i < ac.length; i++) {
          char c = ac[i];
          switch(i % 7)
          {
              case 0:
              {
                c ^= key ^ 0x14;
                break;
              }
              case 1:
              {
                c ^= key ^ 0x54;
                break;
              }
              case 2:
              {
                c ^= key ^ 0x53;
                break;
              }
              case 3:
              {
                c ^= key ^ 0x1c;
                break;
              }
              case 4:
              {
                c ^= key ^ 0x21;
                break;
              }
              case 5:
              {
                c ^= key ^ 0x7e;
                break;
              }

              case 6:
              default:
              {
                c ^= key ^ 0xd;
                break;
              }
          }
          ac[i] = c;
        }

        return new String(ac).intern();
      }

      /**
       * The generic type parameter lets a checked throwable be thrown without a throws clause. The
       * declared RuntimeException return is only there so callers can write throw rethrow(...).
       */
      private <T extends Throwable>
      RuntimeException rethrow(Throwable throwable)
                  throws T
      {
          throw (T)throwable;
      }

  }

  /**
   * Serves both visitor interfaces for pre-close events, but only the IResource overload does any
   * work.
   */
  class EcProjectCloseResourceDelta implements IResourceVisitor, IResourceDeltaVisitor {

    @Override
    public boolean visit(IResource resource) throws CoreException {
      if (!isResourceInProject(resource)) {
          return false;
      }

      // Only a project resource schedules a close job for its C project, looked up by name. Every
      // path returns false, so the visit never descends.
      switch (resource.getType()) {
      case IResource.PROJECT:
          EcProjectResourceChangeListener.scheduleCloseProject(EcProjectManager.getCProject( resource.getName() ) );
          break;
      case IResource.FOLDER:
      case IResource.FILE:
      case IResource.ROOT:
          return false;
      }

      return false;
    }

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException {
      return false;
    }

  }

  /**
   * Defers closing the resource's editors to a workspace job. A failure is logged with its message
   * and ends the job with a cancel status.
   */
  static void scheduleCloseEditors(final IResource res, final String ProjectName) {
    WorkspaceJob wsJob = new WorkspaceJob(jobNames[0]) {
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          try {
            EcProjectChangeListenerUtils.closeEditors(res, ProjectName);
          } catch (Exception e) {
            EcLog.exception(e.getMessage(), e);
            return Status.CANCEL_STATUS;
          }
          return Status.OK_STATUS;
        }
      };

      wsJob.schedule();

  }

  /**
   * Closes the given C project in a workspace job, logging any failure.
   */
  static void scheduleCloseProject(final ICProject project) {
    WorkspaceJob wsJob = new WorkspaceJob(jobNames[3]) {
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          try {
            EcProjectChangeListenerUtils.closeProject(project);
          } catch (Exception e) {
            EcLog.exception(e);
            return Status.CANCEL_STATUS;
          }
          return Status.OK_STATUS;
        }
      };

      wsJob.schedule();
  }

  /**
   * Removes the resource from the project in a workspace job. With keepAsNonExistingFile true,
   * EcProjectChangeListenerUtils is asked to keep the entry as a non-existing file instead of
   * dropping it.
   */
  static void scheduleRemoveFile(final IResource res, final boolean keepAsNonExistingFile) {
    WorkspaceJob wsJob = new WorkspaceJob(jobNames[1]) {
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        try {
          EcProjectChangeListenerUtils.removeFileFromProject(res, keepAsNonExistingFile);
        } catch (Exception e) {
          EcLog.exception(e);
          return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
      }
    };

    wsJob.schedule();
  }

  /**
   * Refreshes one file, named by its OS path, within the named project in a workspace job.
   */
  static void scheduleUpdateFile( final String filePath, final String projectName) {
    WorkspaceJob wsJob = new WorkspaceJob(jobNames[2]) {
      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        try {
          EcProjectChangeListenerUtils.updateFile(filePath, projectName);
        } catch (Exception e) {
          EcLog.exception(e);
          return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
      }
    };

    wsJob.schedule();

  }

  private static char[] toXorChars(String str) {
      char[] ac = str.toCharArray();
      if (ac.length == 1) {
        ac[0] ^= 0x6e;
      }
      return ac;
    }
    private static String decryptString(int key, char[] ac) {
      for (int i = 0; i < ac.length; i++) {
        char c = ac[i];
        switch(i % 7)
        {
            case 0:
            {
              c ^= key ^ 0x51;
              break;
            }
            case 1:
            {
              c ^= key ^ 0x6a;
              break;
            }
            case 2:
            {
              c ^= key ^ 0x21;
              break;
            }
            case 3:
            {
              c ^= key ^ 0x24;
              break;
            }
            case 4:
            {
              c ^= key ^ 0x77;
              break;
            }
            case 5:
            {
              c ^= key ^ 0x56;
              break;
            }

            case 6:
            default:
            {
              c ^= key ^ 0x6e;
              break;
            }
        }
        ac[i] = c;
      }

      return new String(ac).intern();
    }
}
