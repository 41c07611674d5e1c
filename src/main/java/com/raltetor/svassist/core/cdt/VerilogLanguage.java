package com.raltetor.svassist.core.cdt;

/**
 * The translation units of the Verilog and SystemVerilog files
 */
public class VerilogLanguage extends EcCommonLanguage {
}
