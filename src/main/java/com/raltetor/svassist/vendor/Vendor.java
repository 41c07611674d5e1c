/*
 * Lists the vendors; each name prefixes its preference keys.
 */
package com.raltetor.svassist.vendor;

/**
 * The FPGA vendors whose tools the plug-in drives.
 */
public enum Vendor {
	Vivado,
	Libero
}
