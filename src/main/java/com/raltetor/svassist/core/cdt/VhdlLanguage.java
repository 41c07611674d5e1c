package com.raltetor.svassist.core.cdt;

/**
 * The translation units of the VHDL files
 */
public class VhdlLanguage extends EcCommonLanguage {
}
