/*
 * Keeps one row's values in column order, the offered strings of its combo cells by column index,
 * and the set of columns that may not be edited; the table reads and writes cells only through
 * these indices.
 */
package com.raltetor.svassist.common.ui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row of a table: a value per column. A combo cell keeps the values it offers and shows the
 * chosen one.
 */
public class TableEntry {

	private final List<Object> values = new ArrayList<Object>();
	private final Map<Integer, List<String>> choices = new HashMap<Integer, List<String>>();
	private final Set<Integer> disabledCells = new HashSet<Integer>();

	/**
	 * @param rowValues a value per column; a list in a combo column holds the values the cell
	 *            offers, the first of which is chosen
	 */
	TableEntry(List<?> rowValues, List<CustomTableComposite.EditorTypes> types) {
		for (int column = 0; column < rowValues.size(); column++) {
			Object value = rowValues.get(column);
			// A list becomes offered choices only in a COMBO column: the list ["a", 1] stores the
			// choices "a" and "1" and the value "a", and an empty list stores "". In other columns
			// a list is kept as the value itself.
			if (value instanceof List && types.get(column) == CustomTableComposite.EditorTypes.COMBO) {
				List<String> offered = new ArrayList<String>();
				for (Object choice : (List<?>) value) {
					offered.add(String.valueOf(choice));
				}
				choices.put(column, offered);
				value = offered.isEmpty() ? "" : offered.get(0);
			}
			values.add(value);
		}
	}

	public Object getCellValue(int column) {
		return values.get(column);
	}

	/**
	 * Sets the value of a cell; in a combo cell an Integer chooses the offered value at that index.
	 */
	public void setCellValue(Object value, int column) {
		if (value instanceof Integer && choices.containsKey(column)) {
			// The Integer is an index into the offered strings, as a combo editor gives it, and an
			// index outside them throws; in a cell with no choices an Integer is stored as it is.
			value = choices.get(column).get((Integer) value);
		}
		values.set(column, value);
	}

	/**
	 * @return the values that a combo cell offers, null for another cell
	 */
	List<String> getChoices(int column) {
		return choices.get(column);
	}

	boolean isCellEnabled(int column) {
		return !disabledCells.contains(column);
	}

	void setCellEnabled(int column, boolean enabled) {
		if (enabled) {
			disabledCells.remove(column);
		} else {
			disabledCells.add(column);
		}
	}

	/**
	 * @return whether both entries hold the same values
	 */
	boolean hasSameValues(TableEntry other) {
		// Only the values count; the choices and the disabled cells are ignored.
		return values.equals(other.values);
	}
}
