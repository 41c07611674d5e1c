/*
 * Opens two design projects, leaves no project chosen, and fills the Vivado and Libero compound
 * items into fresh pop-up menus on the workbench shell. Each menu must end up with no items and is
 * disposed before the next one. Both projects are closed at the end.
 */
package com.raltetor.svassist.ui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltetor.svassist.tests.HostSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.junit.jupiter.api.Test;

/**
 * The Vivado and Libero menus, created as the menu service creates them and filled into a menu. Their items' command
 * ids are hidden, so only the menus of no project can be filled.
 */
class VendorMenusHostTest {

	@Test
	void vendorMenusOfferNothingWhenNoProjectIsChosen() throws Exception {
		HostSupport.designProject("menu_a", "top.sv", "module top;\nendmodule\n", "alu.v", "module alu;\nendmodule\n");
		HostSupport.designProject("menu_b", "top.sv", "module top;\nendmodule\n", "alu.v", "module alu;\nendmodule\n");
		// Called with no argument, so that no project is chosen when the items fill their menus.
		HostSupport.select();
		for (CompoundContributionItem item : new CompoundContributionItem[] { new CreateVivadoMenuItems(), new CreateLiberoMenuItems() }) {
			Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
			item.fill(menu, 0);
			// The item's simple class name labels the assertion, so a failure shows which vendor
			// menu added items.
			assertEquals(0, menu.getItemCount(), item.getClass().getSimpleName());
			menu.dispose();
		}
		HostSupport.closeDesignProject("menu_a");
		HostSupport.closeDesignProject("menu_b");
	}
}
