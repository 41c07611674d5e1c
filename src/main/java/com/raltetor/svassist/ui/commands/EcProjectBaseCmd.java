package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.internal.hdl.model.ElementKeyBuilder;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.JobMutexRule;
import com.raltetor.svassist.core.project.ProjectBaseJob;
import com.raltetor.svassist.strings.Messages;
import com.raltetor.svassist.ui.DesignCheckerUiUtils;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class EcProjectBaseCmd extends EcBrowserCmd
{
    private final static String resourceTag;
    static private int[] lockKeys = null;

    private final static String logMessages[];

    public static void setLockKeys(int[] aLockKeys)
    {
        lockKeys = aLockKeys;
    }

    public static int[] getLockKeys()
    {
        return lockKeys;
    }

    @Override
    public Object baseExecute(final ExecutionEvent event, final IProgressMonitor monitor) throws ExecutionException
    {
        final IProject selectedProject = resolveProject(event);
        final int[] lock = getLockKeys();
        if (selectedProject != null)
        { // project selected?
            prepareExecution(event);

            logStart(selectedProject);
            final ProjectBaseJob job = new ProjectBaseJob(getCommandLabel(), selectedProject, isJobVisible())
            {
                @Override
                protected IStatus runJob(IProgressMonitor monitor)
                {
                    if (monitor.isCanceled())
                    {
                        return Status.CANCEL_STATUS;
                    }

                    logBeforeRun(selectedProject);
                    try
                    {
                        cmdBaseExecute(event, selectedProject, monitor);
                    }
                    catch (ExecutionException e)
                    {
                        EcLog.exception(e);
                    }
                    logAfterRun(selectedProject);
                    return Status.OK_STATUS;
                }
            };
            final IJobChangeListener listener = getJobChangeListener();
            if (listener != null)
            {
                job.addJobChangeListener(listener);
            }
            job.setPriority(getJobPriority());
            final ISchedulingRule cmdRule = getSchedulingRule();
            if (cmdRule != null)
            {
                final ISchedulingRule inheritedRule = job.getRule();
                final MultiRule jobRule;
                if (inheritedRule == null)
                {
                    jobRule = new MultiRule(new ISchedulingRule[] { cmdRule });
                }
                else
                {
                    jobRule = new MultiRule(new ISchedulingRule[] { inheritedRule, cmdRule });
                }
                job.setRule(jobRule);
            }
            job.setUser(isUserJob());
            job.schedule();
            return null;
        }
        return null;
    }

    protected ISchedulingRule getSchedulingRule()
    {
        return JobMutexRule.getJobMutexRule();
    }

    protected IJobChangeListener getJobChangeListener()
    {
        return null;
    }

    protected int getJobPriority()
    {
        return Job.INTERACTIVE;
    }

    /**
     * By default this is considered a user job.
     * 
     * @return user job or not
     */
    protected boolean isUserJob()
    {
        return true;
    }

    /**
     * By default this is considered a visible job.
     * 
     * @return whether the job is visible
     */
    protected boolean isJobVisible()
    {
        return true;
    }

    /**
     * Returns the label of the job that runs this command.
     */
    abstract protected String getCommandLabel();

    /**
     * Called before the job is scheduled, to prepare the execution.
     */
    abstract protected void prepareExecution(ExecutionEvent event);

    /**
     * Called to run the bulk of the command, within a job.
     */
    abstract protected void cmdBaseExecute(ExecutionEvent event, IProject project, IProgressMonitor monitor) throws ExecutionException;

    protected void logStart(IProject selectedProject)
    {
        EcLog.note(logMessages[1] + getCommandLabel() + logMessages[3] + selectedProject.getName());
    }

    protected void logBeforeRun(IProject selectedProject)
    {
        EcLog.debug(Messages.JobDebugMsgTag + logMessages[2] + getCommandLabel() + logMessages[3] + selectedProject.getName());
    }

    protected void logAfterRun(IProject selectedProject)
    {
        EcLog.debug(Messages.JobDebugMsgTag + "" + getCommandLabel() + logMessages[0] + selectedProject.getName() + logMessages[4]);
    }

    protected IProject resolveProject(ExecutionEvent event)
    {
        final String paramSelectedProject = event.getParameter(logMessages[5]);

        if ((paramSelectedProject != null) && (!paramSelectedProject.isEmpty()))
        {
            return EcProjectManager.getProjectHandle(paramSelectedProject);
        }
        final ICProject curCProject = DesignCheckerUiUtils.getProjectToCheck();
        if (curCProject != null)
        {
            return curCProject.getProject();
        }
        else
        {
            return findSelectedProject(event);
        }
    }

    /**
     * Finds the project of the current selection.
     */
    protected IProject findSelectedProject(ExecutionEvent event)
    {
        IProject selectedProject = null;
        ICElement selectedICElement = getSelectedICElement(event);
        if (null == selectedICElement)
        {
            final IStructuredSelection selection = EcEclipseUiUtils.getSelection();
            final Object selectedElement = selection.getFirstElement();
            if (selectedElement instanceof IProject)
            {
                selectedProject = (IProject) selectedElement;
            }
            else if (selectedElement instanceof ICElement)
            {
                selectedICElement = ((ICElement) selectedElement);
            }
        }
        if (selectedProject == null)
        {
            if (selectedICElement instanceof IProject)
            {
                selectedProject = (IProject) selectedICElement;
            }
            else if (null != selectedICElement)
            {
                final ICProject selectedCProject = selectedICElement.getCProject();
                if (selectedCProject != null)
                {
                    selectedProject = selectedCProject.getProject();
                }
            }
        }
        if (selectedProject == null)
        {
            final String projHandleStr = ElementKeyBuilder.getProjectName(selectedICElement);
            if ((projHandleStr != null) && !projHandleStr.isEmpty())
            {
                selectedProject = EcProjectManager.getProjectHandle(projHandleStr);
            }
        }
        return selectedProject;
    }

    private static char[] toChars(String chunk)
    {
        final char[] chars = chunk.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    private static String decode(int key, char[] chars)
    {
        for (int index = 0; index < chars.length; index++)
        {
            final int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    static
    {
        final String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        setLockKeys(null);
        outer: while (encodedLength > 0)
        {
            int key = 116;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                final String plain = decode(key, toChars(chunk));
                switch (stage)
                {
                    case 0:
                        decoded[count++] = plain;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = plain;
                        if ((position += chunkLength) < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                key = 106;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        logMessages = decoded;
        resourceTag = logMessages[6];
    }
}
