package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;
import com.raltetor.svassist.core.designChecker.DesignCheckerRunSession;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.ui.DesignCheckerUiUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RunDesignCheckerCmd extends EcExternalToolsBaseCmd {

    protected boolean batchMode = false;
    protected boolean skipReport = false;
    protected DesignCheckerBaseRunSession.RunningStyle runningStyle = DesignCheckerBaseRunSession.RunningStyle.NONE;
    private static final String[] STRINGS;

    // Unpacks the encoded string table; every part is a sequence of length-prefixed chunks
    static {
        String[] strings = new String[5];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 50;
        boolean lastPart = false;
        while (packedLength > 0) {
            position++;
            strings[count++] = decode(key, unmask(packed.substring(position, position + chunkLength)));
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 18;
            lastPart = true;
        }
        STRINGS = strings;
    }

    public RunDesignCheckerCmd() {
        nonBlocking = true;
        DesignCheckerUiUtils.createInstance();
    }

    public static void doExecute(String styleName) {
        ICProject cProject = null;
        IStructuredSelection ss = EcEclipseUiUtils.getSelection();
        if (ss == null || ss.isEmpty())
            return; // in case no selection is in place -> no active project

        Object selectedItem = ss.getFirstElement();
        if (selectedItem instanceof IEcElement) {
            cProject = EcProjectManager.getCProject(((IEcElement) selectedItem).getCProject().getElementName());
        }

        if (cProject != null) {
            RunDesignCheckerCmd command = new RunDesignCheckerCmd();
            if (styleName.equals(STRINGS[2]) || styleName.equals(""))
                command.runWithStyle(cProject, DesignCheckerBaseRunSession.RunningStyle.TB);
            if (styleName.equals(STRINGS[1]))
                command.runWithStyle(cProject, DesignCheckerBaseRunSession.RunningStyle.RTL);
        }

    }

    public static void doExecute(String projectName, String styleName) {
        ICProject cProject = null;
        cProject = EcProjectManager.getCProject(projectName);

        if (cProject != null) {
            RunDesignCheckerCmd command = new RunDesignCheckerCmd();
            if (styleName.equals(STRINGS[0]) || styleName.equals(""))
                command.runWithStyle(cProject, DesignCheckerBaseRunSession.RunningStyle.TB);
            if (styleName.equals(STRINGS[4]))
                command.runWithStyle(cProject, DesignCheckerBaseRunSession.RunningStyle.RTL);
        }
    }

    @Override
    protected void executeForProject(ICProject cProject) {

        if (cProject == null)
            return;

        DesignCheckerRunSession session = DesignCheckerRunSession.getInstance();

        if (session != null) {
            session.setProject(cProject);
            session.runAnalysis(skipReport, runningStyle);
            clearSessionRefs(session);
        }

    }

    protected void runWithStyle(ICProject cProject, DesignCheckerBaseRunSession.RunningStyle style) {

        if (cProject == null)
            return;

        DesignCheckerRunSession session = DesignCheckerRunSession.getInstance();

        if (session != null) {
            session.setProject(cProject);
            session.runAnalysis(skipReport, style);
            clearSessionRefs(session);
        }

    }

    @Override
    protected void executeForElement(ICProject cProject, IEcElement element) {
        if (cProject == null)
            return;

        DesignCheckerRunSession session = DesignCheckerRunSession.getInstance();
        if (session == null)
            return;
        
        setSessionElement(session, cProject, element);       
        session.runAnalysis(skipReport, runningStyle);
        clearSessionRefs(session);
    }

    @Override
    protected void executeForFiles(ICProject cProject, ArrayList<ITranslationUnit> fileArray) {
        if (cProject == null)
            return;
        DesignCheckerRunSession session = DesignCheckerRunSession.getInstance();

        if (session != null) {
            setSessionFiles(session, cProject, fileArray);        
            session.runAnalysis(skipReport, runningStyle);
            clearSessionRefs(session);
        }
    }

    @Override
    protected String getCommandLabel() {
        return STRINGS[3];
    }

    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 123;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
