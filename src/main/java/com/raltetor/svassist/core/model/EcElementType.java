/*
 * Lists the node kinds and maps each one to and from the integer code the engine uses. A code is
 * the constant's ordinal plus one, so that 0 can mean no kind. Because the codes depend on the
 * order of the constants, inserting, removing or reordering a constant shifts the code of every
 * constant after it. getType and getTypeInt undo each other over 1 to values().length, and
 * getEcElementTypeFromString matches names whatever their case.
 */
package com.raltetor.svassist.core.model;

/**
 * Kinds of the nodes that the HDL engine shows in the browsers. The engine
 * refers to a kind by its code, the kind's position in this list counted from 1;
 * 0 stands for no kind.
 */
public enum EcElementType {
	ALIAS, ALWAYS, ALWAYS_COMB, ALWAYS_FF, ALWAYS_LATCH, ARCHITECTURE, ARRAY, ASSERT, ASSUME, BIND,
	BIT, BIT_CONST, BLOCK, BYTE, BYTE_CONST, CHANDLE, CLASS, CLASS_INSTANCE, CLOCKING_BLOCK,
	COMPONENT, CONFIG, CONFIGURATION, CONNECT_PORT, CONSTANT, CONSTANT_INTERFACE, CONSTRAINT_BLOCK,
	COVER, COVERCROSS, COVERGROUP, COVERPOINT, COVERPOINT_ANONY, DC_ERROR, DC_NOTE, DC_WARNING,
	DEFINE, ELSE_BRANCH, ELSIF_BRANCH, ENTITY, ENUM, ENUM_TYPE, ENUM_TYPE_ANONY, EVENT, EXPECT, FILE,
	FILE_DECLARATION, FINAL_TYPE, FUNCTION, FUNCTION_INTERFACE, GENERATE_BLOCK, GENERATE_CASE,
	GENERATE_FOR, GENERATE_IF, GENERIC, GENVAR, IF_BRANCH, INCLUDE_REF, INITIAL_TYPE, INOUT_PORT,
	INPUT_PORT, INT, INTERFACE, INT_CONST, LABEL, LIBRARY, LIBRARY_LOCATION, LOGIC, LOGIC_CONST,
	MACRO_CALL, MACRO_PARAM, MEMORY, MEMORY_CONST, MODPORT, MODULE, NET, OBJECT_HANDLE, OUTPUT_PORT,
	PACKAGE, PACKAGE_BODY, PACKAGE_HEADER, PACKAGE_IMPORT, PARAM, PARAM_MAPPING, PORT, PROCEDURE,
	PROCEDURE_INTERFACE, PROCESS, PROGRAM, PROPERTY, PROTOCOL_BUS, PROTOCOL_GENERIC,
	PROTOCOL_PARAMETER, PROTOCOL_PORT, QUEUE, REAL, REALTIME, REALTIME_CONST, REAL_CONST, REF_PORT,
	REG, REG_CONST, RUN_TEST, SEQUENCEDECL, SIGNAL, SPECIFY, STRING, STRING_CONST, STRUCT,
	STRUCT_TYPE, STRUCT_TYPE_ANONY, SUBTYPE, TASK, TFPROTOTYPE_EXPORT_FUNCTION,
	TFPROTOTYPE_EXPORT_TASK, TFPROTOTYPE_FUNCTION, TFPROTOTYPE_IMPORT_FUNCTION,
	TFPROTOTYPE_IMPORT_TASK, TFPROTOTYPE_TASK, TIME, TIME_CONST, TYPE, TYPE_DEF, TYPE_INTERFACE, UDP,
	UNION, UNION_TYPE, UNION_TYPE_ANONY, VARIABLE, VERILOG_INSTANCE, VHDL_INSTANCE, VIRTUAL_INTERFACE,
	WHEN_BRANCH;

	/**
	 * @return the engine's code of the given kind, 0 for none.
	 */
	public static int getTypeInt(EcElementType type) {
		// Shifting by one keeps 0 free for null: ALIAS, with ordinal 0, gets code 1, and ALWAYS
		// gets 2.
		return type == null ? 0 : type.ordinal() + 1;
	}

	/**
	 * @return the kind of the given engine code, null when no kind has it.
	 */
	public static EcElementType getType(int code) {
		EcElementType[] types = values();
		// Codes outside 1 to length, including 0 and negative ones, give null rather than an index
		// error; code 1 gives types[0], which is ALIAS.
		return code > 0 && code <= types.length ? types[code - 1] : null;
	}

	/**
	 * @param name the kind's name as stored in the browser settings
	 * @return the kind of that name, whatever its case, or null when none has it.
	 */
	public static EcElementType getEcElementTypeFromString(String name) {
		// Scans every constant in turn; a null name matches none, because equalsIgnoreCase returns
		// false for null, so the method then returns null.
		for (EcElementType type : values()) {
			if (type.name().equalsIgnoreCase(name))
				return type;
		}
		return null;
	}

	/**
	 * @return the code under which the engine's tree knows this kind.
	 */
	public int getCDTType() {
		// Gives the same code as getTypeInt, so for a constant it is never 0.
		return getTypeInt(this);
	}
}
