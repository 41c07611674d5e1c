/*
 * Design checker command fixed to RTL style by overwriting the inherited running style.
 */
package com.raltetor.svassist.ui.commands;

import com.raltetor.svassist.core.designChecker.DesignCheckerBaseRunSession;

public class RunRTLDesignCheckerCmd extends RunDesignCheckerCmd {

    public RunRTLDesignCheckerCmd() {
        runningStyle = DesignCheckerBaseRunSession.RunningStyle.RTL;
    }

}
