/*
 * Design checker command fixed to TB style by replacing the inherited running style, which starts
 * as NONE.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;

public class RunTBDesignCheckerCmd extends RunDesignCheckerCmd {

    public RunTBDesignCheckerCmd() {
        runningStyle = DesignCheckerBaseRunSession.RunningStyle.TB;
    }

}
