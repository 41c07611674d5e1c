/*
 * Executes the member toggle commands by id and reads each command's static intEnabled after every
 * run. Because those flags are static, the expected values depend on the order of runs within the
 * session.
 */
package com.raltetor.svassist.ui.commands.browserToolBar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.tests.HostSupport;

import org.junit.jupiter.api.Test;

/** The browser tool bar's member toggles: the first run sends the current setting, each later run toggles it. */
class MemberTogglesHostTest {

	@Test
	void externalMembersToggleOffAndOnAgain() throws Exception {
		HostSupport.project("toggles", "top.sv", "module top;\n  sub u1();\nendmodule\n", "sub.sv", "module sub;\nendmodule\n");
		// Three runs leave 1, then 0, then 1: the first sends the setting and each later run flips
		// it.
		HostSupport.execute("ShowExternalMembersCmd", null);
		assertEquals(1, ShowExternalMembersCmd.intEnabled);
		HostSupport.execute("ShowExternalMembersCmd", null);
		assertEquals(0, ShowExternalMembersCmd.intEnabled);
		HostSupport.execute("ShowExternalMembersCmd", null);
		assertEquals(1, ShowExternalMembersCmd.intEnabled);
		HostSupport.execute("ShowStaticMembersCmd", null);
		HostSupport.execute("ShowStaticMembersCmd", null);
		HostSupport.execute("ShowStaticMembersCmd", null);
		assertEquals(1, ShowStaticMembersCmd.intEnabled);
	}

	@Test
	void nonPublicAndVirtualMembersToggleFromTheSecondRun() throws Exception {
		int[] sent = new int[3];
		for (int run = 0; run < 3; run++) {
			HostSupport.execute("ShowNonPublicMembersCmd", null);
			HostSupport.execute("ShowVirtualMembersCmd", null);
			// Both flags are packed into one number, non-public plus twice virtual. So 3 means
			// both flags are 1 and 0 means both are 0, and "3 0 3" says both are on after runs one
			// and three and off after run two.
			sent[run] = ShowNonPublicMembersCmd.intEnabled + 2 * ShowVirtualMembersCmd.intEnabled;
		}
		assertEquals("3 0 3", sent[0] + " " + sent[1] + " " + sent[2]);
	}
}
