/*
 * Refreshes workspace resources in a background workspace job rather than in the foreground like
 * the inherited refresh action. The run method takes the operation built by the inherited
 * createOperation, wraps it in a WorkspaceJob under the operation's scheduling rule, and maps its
 * outcome to a job status. A static string array is shared through its accessors, and its presence
 * decides whether EcEclipseUiUtils' counter is bumped after each scheduling. The job name is built
 * at class load by the local toChars and decode helpers.
 */
package com.raltetor.svassist.ui.actions;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.StatusUtil;

@SuppressWarnings("restriction")
public class EcRefreshAction extends RefreshAction
{
    /**
     * Static and shared by every instance; null until setSharedStrings is called or a job is built
     * while EcEclipseUiUtils.getFlag() is nonzero.
     */
    private static String[] sharedStrings = null;

    /**
     * Decoded once when the class loads and used as the name of every scheduled refresh job.
     */
    private static final String jobName = decode(72, toChars(""));
    
    public EcRefreshAction(IShellProvider provider)
    {
        super(provider);
    }

    public static void setSharedStrings(String[] strings) {
        sharedStrings = strings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }

    @Override
    public void run()
    {
        // Read before the job is built, so a replacement array set by the job's initializer only
        // affects the counter check of later runs.
        String[] strings = getSharedStrings();
        // Handed to createOperation so the operation can put a status in slot 0; the job returns
        // that slot when the operation finishes without an exception.
        final IStatus[] statuses = new IStatus[] { Status.OK_STATUS };
        final WorkspaceModifyOperation operation = (WorkspaceModifyOperation)createOperation(statuses);
        WorkspaceJob job = new WorkspaceJob(jobName) {
            {
                // Runs when the anonymous job is constructed, once per run call, and replaces the
                // shared array with a fresh two-slot array of nulls.
                if(EcEclipseUiUtils.getFlag() != 0) {
                    setSharedStrings(new String[2]);
                }
            }

            // Converts an InvocationTargetException into a CoreException that carries an ERROR
            // status holding the underlying cause; an interruption is reported as a cancelled job
            // rather than an error.
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
            {
                try {
                    operation.run(monitor);
                } catch (final InvocationTargetException e) {
                    String msg = NLS.bind(IDEWorkbenchMessages.WorkspaceAction_logTitle, getClass().getName(),
                            e.getTargetException());
                    throw new CoreException(StatusUtil.newStatus(IStatus.ERROR, msg, e.getTargetException()));
                } catch (final InterruptedException e) {
                    return Status.CANCEL_STATUS;
                }
                return statuses[0];
            }
        };
        // The rule is applied only when the operation supplies one; with a null rule the job runs
        // without one.
        ISchedulingRule rule = operation.getRule();
        if (rule != null) {
            job.setRule(rule);
        }
        // Marked as a non-user job, so it is scheduled without being presented as a user-initiated
        // job.
        job.setUser(false);
        job.schedule();
        // The counter goes up by one per scheduled job, and only while a shared array was present
        // when run began.
        if(strings != null) {
            int c = EcEclipseUiUtils.getCounter();
            EcEclipseUiUtils.setCounter(++c);
        }
    }

    /**
     * A one-character string gets an extra XOR with a fixed value before decode; longer strings
     * pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Decodes an encoded string constant with the given key
    private static String decode(int key, char[] chars) {
        // Character i is XORed with key ^ masks[i % 7], so the masks repeat every seven
        // characters; the result is interned.
        int[] masks = { 111, 33, 54, 12, 43, 127, 58 };
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key ^ masks[i % 7];
        }
        return new String(chars).intern();
    }
}
