/*
 * Builds a fixed catalogue of element groups and answers lookups against it. Each group is an
 * ElementDescriptor that bundles one or more EcElementType values with two strings from a lookup
 * table. The first static block fills lookupStrings by XOR-decoding length-prefixed entries from
 * two data blocks through toChars and decode. The second static block then runs initGroups, which
 * reads that table, so the two blocks must keep their textual order. initGroups creates every
 * descriptor, lists them in supportedGroups and indexes them into groupByType and groupById. The
 * public getters hand out those shared collections, and nothing in this class rebuilds them after
 * loading.
 */
package com.raltetor.svassist.ui.grouping;

import com.raltetor.svassist.browserprefs.ElementDescriptor;
import com.raltetor.svassist.core.model.EcElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all state in static fields with no instance members, so callers use it only through its
 * static methods and public group fields.
 */
public class EcGroups {

	/**
	 * Decoded strings indexed by position; initGroups passes pairs of these slots into each
	 * ElementDescriptor, so every index it uses must stay below the table size of 102.
	 */
	private static final String[] lookupStrings;
	static {
		// The table has a fixed 102 slots; a data stream with more entries than that would make
		// table[stringID++] throw ArrayIndexOutOfBoundsException.
		final String[] table = new String[102];
		// Pre-filling means a slot that no entry reaches is never null, so initGroups can read any
		// index in range.
		java.util.Arrays.fill(table, "");
		// Next free slot; entries land in the table in reading order, first block then second
		// block.
		int stringID = 0;
		// Encoded entries follow each other, each one preceded by a char holding the length of the next.
		String data = "";
		// This length is also the loop guard: a block of length zero ends decoding at the while
		// check without reading anything.
		int dataLength = data.length();
		// Resets the shared extraData array to null while the class loads.
		setExtraData(null);
		// Each block has its own XOR key and its own fixed length for its first entry, because
		// that entry has no length char in front of it.
		int key = 19;
		int entryLength = 9;
		// Starts at -1 so the pre-increment in the substring call lands on 0 for the first entry;
		// for later entries the same pre-increment steps over the length char.
		int index = -1;
		boolean secondPart = false;
		while (dataLength > 0) {
			// The pre-increment is evaluated before the end argument, so this reads entryLength
			// chars starting right after the old index; for the first entry of the first block
			// that is substring(0, 9).
			final String temp = data.substring(++index, index + entryLength);
			table[stringID++] = decode(key, toChars(temp));
			// After the entry, index points at the next length char. Example: the first entry
			// fills positions 0 to 8, index becomes 9, and if 9 is below dataLength the char at 9
			// gives the next length L, so the next pass reads substring(10, 10 + L).
			if ((index += entryLength) < dataLength) {
				// The char's numeric code is taken as the length, so one entry can be at most
				// 65535 chars long.
				entryLength = data.charAt(index);
				continue;
			}
			// Only two blocks exist: reaching the end of the second stops decoding, while the end
			// of the first falls through to load the second.
			if (secondPart) {
				break;
			}
			// switch over to the second block, which uses another key
			secondPart = true;
			// Every counter is reset for the new block except stringID, so second-block strings
			// follow the first-block ones in the table, and index returns to -1 for the same
			// pre-increment step.
			data = "";
			dataLength = data.length();
			key = 25;
			entryLength = 11;
			index = -1;
		}
		// Assigned only once the table is complete; lookupStrings is final and the next static
		// block reads it through initGroups.
		lookupStrings = table;
	}

	/**
	 * Every descriptor in the order initGroups adds them, possibly with null entries that the
	 * indexing loop skips; getAllSupportedGroups hands this list out as is.
	 */
	private static List<ElementDescriptor> supportedGroups;
	/**
	 * Maps the toString of each EcElementType to its descriptor; when two groups share a type, the
	 * one later in supportedGroups wins.
	 */
	private static Map<String, ElementDescriptor> groupByType;
	/**
	 * Maps each descriptor's getDescription string to the descriptor; a repeated description keeps
	 * only the later group.
	 */
	private static Map<String, ElementDescriptor> groupById;
	/**
	 * Scratch list that initGroups reassigns to gather each group's types; after loading it still
	 * refers to the last group's list.
	 */
	static List<EcElementType> pendingTypes;

	/**
	 * Public, non-final handles to each group, assigned in initGroups; reassigning one elsewhere
	 * changes neither supportedGroups nor the two maps, which keep the descriptors they were built
	 * with.
	 */
	public static ElementDescriptor asserationsGroup;
	public static ElementDescriptor assumeGroup;
	public static ElementDescriptor bindsGroup;
	public static ElementDescriptor classInstancesGroup;
	public static ElementDescriptor classGroup;
	public static ElementDescriptor connectionsGroup;
	public static ElementDescriptor configGroup;
	public static ElementDescriptor coverCrossGroup;
	public static ElementDescriptor coverDirectivesGroup;
	public static ElementDescriptor coverGroupGroup;
	public static ElementDescriptor coverPointGroup;
	public static ElementDescriptor declarationsGroup;
	public static ElementDescriptor defineGroup;
	public static ElementDescriptor expectGroup;
	public static ElementDescriptor generatesGroup;
	public static ElementDescriptor branchesGroup;
	/**
	 * Not given a descriptor in this class: initGroups sets it to null and adds it to
	 * supportedGroups while still null.
	 */
	public static ElementDescriptor Group;
	public static ElementDescriptor moduleGroup;
	public static ElementDescriptor entityGroup;
	public static ElementDescriptor architectureGroup;
	public static ElementDescriptor configurationGroup;
	public static ElementDescriptor macroCallGroup;
	public static ElementDescriptor methodsGroup;
	public static ElementDescriptor instanceGroup;
	public static ElementDescriptor interfaceGroup;
	public static ElementDescriptor macroParametersGroup;
	public static ElementDescriptor portListGroup;
	public static ElementDescriptor vhdlGenericListGroup;
	public static ElementDescriptor processesGroup;
	public static ElementDescriptor blockGroup;
	public static ElementDescriptor modPortsGroup;
	public static ElementDescriptor parameterMappingGroup;
	public static ElementDescriptor parameterGroup;
	public static ElementDescriptor virtualInterfaceGroup;
	public static ElementDescriptor sequencesGroup;
	public static ElementDescriptor referencesGroup;
	public static ElementDescriptor propertiesGroup;
	public static ElementDescriptor OVMrunTestsGroup;
	public static ElementDescriptor packagesGroup;
	public static ElementDescriptor programsGroup;
	public static ElementDescriptor labelsGroup;
	public static ElementDescriptor AVMConnectionsGroup;
	public static ElementDescriptor filesGroup;
	public static ElementDescriptor libraryGroup;
	public static ElementDescriptor libraryLocationGroup;
	public static ElementDescriptor dcErrorGroup;
	public static ElementDescriptor dcWarningGroup;
	public static ElementDescriptor dcNoteGroup;
	public static ElementDescriptor protocolPortGroup;
	public static ElementDescriptor protocolBusGroup;
	public static ElementDescriptor protocolParamGroup;
	public static ElementDescriptor protocolGenericGroup;

	static {
		// Must stay below the lookupStrings block, because static initializers run in textual
		// order and initGroups would otherwise read a null table.
		initGroups();
	}

	/**
	 * Builds each descriptor from a fresh type list and two lookupStrings slots, then registers
	 * them in supportedGroups and both maps; the list order decides which group a shared type maps
	 * to.
	 */
	private static void initGroups() {
		supportedGroups = new ArrayList<ElementDescriptor>();
		groupByType = new HashMap<String, ElementDescriptor>();
		groupById = new HashMap<String, ElementDescriptor>();

		pendingTypes = new ArrayList<EcElementType>();

		// Group fields are set to null here before each one is built below.
		asserationsGroup = null;
		assumeGroup = null;
		bindsGroup = null;
		classInstancesGroup = null;
		classGroup = null;
		connectionsGroup = null;
		configGroup = null;
		coverCrossGroup = null;
		coverDirectivesGroup = null;
		coverGroupGroup = null;
		coverPointGroup = null;
		declarationsGroup = null;
		defineGroup = null;
		expectGroup = null;
		generatesGroup = null;
		branchesGroup = null;
		Group = null;
		moduleGroup = null;
		entityGroup = null;
		architectureGroup = null;
		configurationGroup = null;		
		macroCallGroup = null;
		methodsGroup = null;
		instanceGroup = null;
		interfaceGroup = null;
		macroParametersGroup = null;
		portListGroup = null;
		vhdlGenericListGroup = null;
		processesGroup = null;
		blockGroup = null;
		modPortsGroup = null;
		parameterMappingGroup = null;
		parameterGroup = null;
		virtualInterfaceGroup = null;
		sequencesGroup = null;
		referencesGroup = null;
		propertiesGroup = null;
		OVMrunTestsGroup = null;
		packagesGroup = null;
		programsGroup = null;
		dcErrorGroup = null;

		// A new list is created before each group so that no two descriptors are handed the same
		// list object.
		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.ASSERT);
		// Each descriptor takes the type list and two lookupStrings slots; the slot numbers follow
		// no pattern, and each must stay within the table's 102 entries.
		asserationsGroup = new ElementDescriptor(pendingTypes, lookupStrings[101], lookupStrings[29]); 

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.ASSUME);		
		assumeGroup = new ElementDescriptor(pendingTypes, lookupStrings[2], lookupStrings[77]);

		// CONNECT_PORT also belongs to connectionsGroup below; because AVMConnectionsGroup comes
		// later in supportedGroups, getGroup(CONNECT_PORT) returns AVMConnectionsGroup.
		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.CONNECT_PORT);		
		AVMConnectionsGroup  = new ElementDescriptor(pendingTypes, lookupStrings[35], lookupStrings[78]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.BIND);
		bindsGroup = new ElementDescriptor(pendingTypes, lookupStrings[31], lookupStrings[43]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.CLASS_INSTANCE);
		classInstancesGroup = new ElementDescriptor(pendingTypes, lookupStrings[80], lookupStrings[67]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.CLASS);
		classGroup = new ElementDescriptor(pendingTypes, lookupStrings[68], lookupStrings[47]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.CONNECT_PORT);
		connectionsGroup = new ElementDescriptor(pendingTypes, lookupStrings[17], lookupStrings[49]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.CONFIG);
		configGroup = new ElementDescriptor(pendingTypes, lookupStrings[63], lookupStrings[66]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.COVERCROSS);
		coverCrossGroup = new ElementDescriptor(pendingTypes, lookupStrings[64], lookupStrings[70]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.COVER);
		coverDirectivesGroup = new ElementDescriptor(pendingTypes, lookupStrings[72], lookupStrings[76]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.COVERGROUP);
		coverGroupGroup = new ElementDescriptor(pendingTypes, lookupStrings[69], lookupStrings[36]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.COVERPOINT);
		pendingTypes.add(EcElementType.COVERPOINT_ANONY);		
		coverPointGroup = new ElementDescriptor(pendingTypes, lookupStrings[81], lookupStrings[61]);

		// Data types with their constant and anonymous forms, nets, signals, typedefs and other
		// declarations all share the one declarations group.
		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.ENUM);
		pendingTypes.add(EcElementType.ENUM_TYPE);
		pendingTypes.add(EcElementType.ENUM_TYPE_ANONY);
		pendingTypes.add(EcElementType.STRUCT);
		pendingTypes.add(EcElementType.STRUCT_TYPE);
		pendingTypes.add(EcElementType.STRUCT_TYPE_ANONY);
		pendingTypes.add(EcElementType.UNION);
		pendingTypes.add(EcElementType.UNION_TYPE);
		pendingTypes.add(EcElementType.UNION_TYPE_ANONY);
		pendingTypes.add(EcElementType.TYPE_DEF);
		pendingTypes.add(EcElementType.SPECIFY);
		pendingTypes.add(EcElementType.UDP);
		pendingTypes.add(EcElementType.CHANDLE);
		pendingTypes.add(EcElementType.EVENT);
		pendingTypes.add(EcElementType.QUEUE);
		pendingTypes.add(EcElementType.CLOCKING_BLOCK);
		pendingTypes.add(EcElementType.CONSTRAINT_BLOCK);
		pendingTypes.add(EcElementType.INT);
		pendingTypes.add(EcElementType.INT_CONST);
		pendingTypes.add(EcElementType.REAL);
		pendingTypes.add(EcElementType.REAL_CONST);
		pendingTypes.add(EcElementType.STRING);
		pendingTypes.add(EcElementType.STRING_CONST);
		pendingTypes.add(EcElementType.LOGIC);
		pendingTypes.add(EcElementType.LOGIC_CONST);
		pendingTypes.add(EcElementType.VARIABLE);
		pendingTypes.add(EcElementType.NET);
		pendingTypes.add(EcElementType.REG);
		pendingTypes.add(EcElementType.REG_CONST);
		pendingTypes.add(EcElementType.BIT);
		pendingTypes.add(EcElementType.BIT_CONST);
		pendingTypes.add(EcElementType.ARRAY);
		pendingTypes.add(EcElementType.BYTE);
		pendingTypes.add(EcElementType.BYTE_CONST);
		pendingTypes.add(EcElementType.TIME);
		pendingTypes.add(EcElementType.TIME_CONST);
		pendingTypes.add(EcElementType.MEMORY);
		pendingTypes.add(EcElementType.MEMORY_CONST);
		pendingTypes.add(EcElementType.REALTIME);
		pendingTypes.add(EcElementType.REALTIME_CONST);
		pendingTypes.add(EcElementType.SIGNAL);
		pendingTypes.add(EcElementType.CONSTANT);		
		pendingTypes.add(EcElementType.TYPE);
		pendingTypes.add(EcElementType.SUBTYPE);	
		pendingTypes.add(EcElementType.COMPONENT);	
		pendingTypes.add(EcElementType.ALIAS);
		pendingTypes.add(EcElementType.FILE_DECLARATION);

		declarationsGroup = new ElementDescriptor(pendingTypes, lookupStrings[38], lookupStrings[30]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.DEFINE);
		defineGroup = new ElementDescriptor(pendingTypes, lookupStrings[24], lookupStrings[54]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.EXPECT);
		expectGroup = new ElementDescriptor(pendingTypes, lookupStrings[10], lookupStrings[82]);

		// The generate block forms and genvar map to one group, so getGroup returns the same
		// descriptor for any of them.
		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.GENERATE_BLOCK);
		pendingTypes.add(EcElementType.GENERATE_IF);
		pendingTypes.add(EcElementType.GENERATE_CASE);
		pendingTypes.add(EcElementType.GENERATE_FOR);
		pendingTypes.add(EcElementType.GENVAR);
		generatesGroup = new ElementDescriptor(pendingTypes, lookupStrings[89], lookupStrings[53]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.IF_BRANCH);
		pendingTypes.add(EcElementType.ELSIF_BRANCH);
		pendingTypes.add(EcElementType.ELSE_BRANCH);
		pendingTypes.add(EcElementType.WHEN_BRANCH);
		branchesGroup = new ElementDescriptor(pendingTypes, lookupStrings[62], lookupStrings[39]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.OBJECT_HANDLE);	
		pendingTypes.add(EcElementType.VERILOG_INSTANCE);
		pendingTypes.add(EcElementType.VHDL_INSTANCE);
		instanceGroup = new ElementDescriptor(pendingTypes, lookupStrings[96], lookupStrings[15]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.MODULE);
		moduleGroup = new ElementDescriptor(pendingTypes, lookupStrings[18], lookupStrings[88]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.ENTITY);
		entityGroup = new ElementDescriptor(pendingTypes, lookupStrings[19], lookupStrings[57]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.ARCHITECTURE);
		architectureGroup = new ElementDescriptor(pendingTypes, lookupStrings[87], lookupStrings[94]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.CONFIGURATION);
		configurationGroup = new ElementDescriptor(pendingTypes, lookupStrings[86], lookupStrings[83]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.MACRO_CALL);
		macroCallGroup = new ElementDescriptor(pendingTypes, lookupStrings[100], lookupStrings[40]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.FUNCTION);
		pendingTypes.add(EcElementType.TASK);
		pendingTypes.add(EcElementType.TFPROTOTYPE_FUNCTION);
		pendingTypes.add(EcElementType.TFPROTOTYPE_TASK);
		pendingTypes.add(EcElementType.TFPROTOTYPE_IMPORT_FUNCTION);
		pendingTypes.add(EcElementType.TFPROTOTYPE_IMPORT_TASK);
		pendingTypes.add(EcElementType.TFPROTOTYPE_EXPORT_FUNCTION);
		pendingTypes.add(EcElementType.TFPROTOTYPE_EXPORT_TASK);
		pendingTypes.add(EcElementType.PROCEDURE);
		methodsGroup = new ElementDescriptor(pendingTypes, lookupStrings[9], lookupStrings[74]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.INTERFACE);
		interfaceGroup = new ElementDescriptor(pendingTypes, lookupStrings[55], lookupStrings[41]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.MACRO_PARAM);
		macroParametersGroup = new ElementDescriptor(pendingTypes, lookupStrings[85], lookupStrings[95]);

		pendingTypes = new ArrayList<EcElementType>();
		// Plain, ref, input, output and inout ports all map to the port list group.
		pendingTypes.add(EcElementType.PORT);
		pendingTypes.add(EcElementType.REF_PORT);
		pendingTypes.add(EcElementType.INPUT_PORT);
		pendingTypes.add(EcElementType.OUTPUT_PORT);
		pendingTypes.add(EcElementType.INOUT_PORT);
		portListGroup = new ElementDescriptor(pendingTypes, lookupStrings[0], lookupStrings[3]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.TYPE_INTERFACE);
		pendingTypes.add(EcElementType.PROCEDURE_INTERFACE);
		pendingTypes.add(EcElementType.FUNCTION_INTERFACE);
		pendingTypes.add(EcElementType.CONSTANT_INTERFACE);
		pendingTypes.add(EcElementType.GENERIC);
		vhdlGenericListGroup = new ElementDescriptor(pendingTypes, lookupStrings[48], lookupStrings[58]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.INITIAL_TYPE);
		pendingTypes.add(EcElementType.FINAL_TYPE);
		pendingTypes.add(EcElementType.ALWAYS);
		pendingTypes.add(EcElementType.ALWAYS_COMB);
		pendingTypes.add(EcElementType.ALWAYS_LATCH);
		pendingTypes.add(EcElementType.ALWAYS_FF);
		pendingTypes.add(EcElementType.PROCESS);
		processesGroup = new ElementDescriptor(pendingTypes, lookupStrings[60], lookupStrings[34]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.BLOCK);	
		blockGroup = new ElementDescriptor(pendingTypes, lookupStrings[32], lookupStrings[6]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.MODPORT);	
		modPortsGroup = new ElementDescriptor(pendingTypes, lookupStrings[75], lookupStrings[23]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.RUN_TEST);	
		OVMrunTestsGroup = new ElementDescriptor(pendingTypes, lookupStrings[45], lookupStrings[99]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PACKAGE);
		pendingTypes.add(EcElementType.PACKAGE_BODY);
		pendingTypes.add(EcElementType.PACKAGE_HEADER);
		packagesGroup = new ElementDescriptor(pendingTypes, lookupStrings[93], lookupStrings[14]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PARAM_MAPPING);		
		parameterMappingGroup = new ElementDescriptor(pendingTypes, lookupStrings[33], lookupStrings[98]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PARAM);
		parameterGroup = new ElementDescriptor(pendingTypes, lookupStrings[5], lookupStrings[51]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PROPERTY);	
		propertiesGroup = new ElementDescriptor(pendingTypes, lookupStrings[37], lookupStrings[46]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PROGRAM);
		programsGroup = new ElementDescriptor(pendingTypes, lookupStrings[25], lookupStrings[16]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PACKAGE_IMPORT);
		pendingTypes.add(EcElementType.INCLUDE_REF);
		referencesGroup = new ElementDescriptor(pendingTypes, lookupStrings[71], lookupStrings[42]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.SEQUENCEDECL);
		sequencesGroup = new ElementDescriptor(pendingTypes, lookupStrings[50], lookupStrings[1]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.VIRTUAL_INTERFACE);
		virtualInterfaceGroup = new ElementDescriptor(pendingTypes, lookupStrings[21], lookupStrings[52]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.LABEL);
		labelsGroup = new ElementDescriptor(pendingTypes, lookupStrings[27], lookupStrings[12]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.FILE);
		filesGroup = new ElementDescriptor(pendingTypes, lookupStrings[97], lookupStrings[84]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.LIBRARY);
		libraryGroup = new ElementDescriptor(pendingTypes, lookupStrings[73], lookupStrings[13]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.LIBRARY_LOCATION);
		libraryLocationGroup = new ElementDescriptor(pendingTypes, lookupStrings[91], lookupStrings[7]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.DC_ERROR);
		dcErrorGroup = new ElementDescriptor(pendingTypes, lookupStrings[79], lookupStrings[20]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.DC_WARNING);
		dcWarningGroup = new ElementDescriptor(pendingTypes, lookupStrings[26], lookupStrings[65]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.DC_NOTE);
		dcNoteGroup = new ElementDescriptor(pendingTypes, lookupStrings[4], lookupStrings[8]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PROTOCOL_PORT);
		protocolPortGroup = new ElementDescriptor(pendingTypes, lookupStrings[44], lookupStrings[90]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PROTOCOL_BUS);
		protocolBusGroup = new ElementDescriptor(pendingTypes, lookupStrings[28], lookupStrings[92]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PROTOCOL_PARAMETER);
		protocolParamGroup = new ElementDescriptor(pendingTypes, lookupStrings[56], lookupStrings[22]);

		pendingTypes = new ArrayList<EcElementType>();
		pendingTypes.add(EcElementType.PROTOCOL_GENERIC);		
		protocolGenericGroup = new ElementDescriptor(pendingTypes, lookupStrings[11], lookupStrings[59]);

		// The order here, not the construction order above, sets what getAllSupportedGroups lists
		// and which group wins a shared type; for example dcNoteGroup is listed before
		// dcWarningGroup.
		supportedGroups.add(asserationsGroup);
		supportedGroups.add(assumeGroup);
		supportedGroups.add(bindsGroup);
		supportedGroups.add(classInstancesGroup);
		supportedGroups.add(classGroup);
		supportedGroups.add(connectionsGroup);
		supportedGroups.add(configGroup);
		supportedGroups.add(coverCrossGroup);
		supportedGroups.add(coverDirectivesGroup);
		supportedGroups.add(coverGroupGroup);
		supportedGroups.add(coverPointGroup);
		supportedGroups.add(declarationsGroup);
		supportedGroups.add(defineGroup);
		supportedGroups.add(expectGroup);
		supportedGroups.add(generatesGroup);
		supportedGroups.add(branchesGroup);
		// Group is still null at this point, so this adds a null slot that the indexing loop
		// skips.
		supportedGroups.add(Group);
		supportedGroups.add(moduleGroup);
		supportedGroups.add(entityGroup);
		supportedGroups.add(architectureGroup);
		supportedGroups.add(configurationGroup);
		supportedGroups.add(macroCallGroup);
		supportedGroups.add(methodsGroup);
		supportedGroups.add(instanceGroup);
		supportedGroups.add(interfaceGroup);
		supportedGroups.add(macroParametersGroup);
		supportedGroups.add(portListGroup);
		supportedGroups.add(processesGroup);
		supportedGroups.add(blockGroup);
		supportedGroups.add(vhdlGenericListGroup);
		supportedGroups.add(modPortsGroup);
		supportedGroups.add(parameterMappingGroup);
		supportedGroups.add(parameterGroup);
		supportedGroups.add(virtualInterfaceGroup);
		supportedGroups.add(sequencesGroup);
		supportedGroups.add(referencesGroup);
		supportedGroups.add(propertiesGroup);
		supportedGroups.add(OVMrunTestsGroup);
		supportedGroups.add(packagesGroup);
		supportedGroups.add(programsGroup);
		supportedGroups.add(labelsGroup);
		supportedGroups.add(AVMConnectionsGroup);
		supportedGroups.add(filesGroup);
		supportedGroups.add(libraryGroup);
		supportedGroups.add(libraryLocationGroup);
		supportedGroups.add(dcErrorGroup);
		supportedGroups.add(dcNoteGroup);
		supportedGroups.add(dcWarningGroup);
		supportedGroups.add(protocolPortGroup);
		supportedGroups.add(protocolBusGroup);
		supportedGroups.add(protocolParamGroup);
		supportedGroups.add(protocolGenericGroup);

		// Indexes every non-null group by description and by each of its type strings; put
		// overwrites, so a later group replaces an earlier one on a key clash.
		for (final ElementDescriptor group : supportedGroups) {
			// Skips null slots such as the one for Group; calling getDescription on them would
			// throw NullPointerException.
			if (group == null) {
				continue;
			}
			groupById.put(group.getDescription(), group);
			for (final EcElementType type : group.getTypes()) {
				groupByType.put(type.toString(), group);
			}
		}
	}

	/**
	 * Returns the internal list itself, null slot included; a caller that adds or removes entries
	 * changes it for every other caller, and the maps are not updated.
	 */
	public static List<ElementDescriptor> getAllSupportedGroups() {
		return supportedGroups;
	}

	/**
	 * Looks up by the same toString key used when indexing; returns null for a type that no group
	 * lists, and throws NullPointerException on a null type.
	 */
	public static ElementDescriptor getGroup(final EcElementType type) {
		return groupByType.get(type.toString());
	}

	/**
	 * grId must equal a group's getDescription value exactly; an unknown id gives null.
	 */
	public static ElementDescriptor getGroupFromGroupId(final String grId) {
		return groupById.get(grId);
	}

	/**
	 * Returns the map's live key view of type strings in no defined order; removing a key through
	 * it also removes that entry from groupByType.
	 */
	public static Set<String> getAllSupportedTypes() {
		return groupByType.keySet();
	}

	/**
	 * Shared array held by reference; it is set to null during class loading.
	 */
	private static int[] extraData;	

	/**
	 * Stores the given array itself, not a copy, so later changes the caller makes to it show
	 * through getExtraData.
	 */
	public static void setExtraData(final int[] p) {
		extraData = p;
	}

	public static int[] getExtraData() {
		return extraData;
	}

	/**
	 * Turns an entry into its char array; a one-char entry is XORed with 0x62 here, on top of the
	 * XOR that decode applies.
	 */
	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		// single-char entries get an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x62;
		}
		return chars;
	}

	/**
	 * XORs each char in place with key ^ mask, where mask follows a seven-step cycle by position;
	 * XOR is its own inverse, so running the same key over the result restores the input.
	 */
	private static String decode(final int key, final char[] chars) {
		for (int idx = 0; idx < chars.length; idx++) {
			final int mask;
			// Positions 2 and 6 of each cycle share the mask 98, and idx 7 starts the cycle again
			// with 81.
			switch (idx % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 98;
					break;
			}
			// Example: in the first block, key 19 at idx 0 gives 19 ^ 81 = 66, so the first char
			// is XORed with 66; at idx 1 the factor is 19 ^ 79 = 92.
			chars[idx] = (char) (chars[idx] ^ (key ^ mask));
		}
		// Interning returns the canonical String instance, so equal table entries are the same
		// object.
		return new String(chars).intern();
	}

}
