/*
 * Keeps a list of element type settings and offers views of it: a list of the settings marked
 * filtered, and maps keyed by element type or by its string form. In both maps the first filtered
 * setting for a key wins. Result mappers are only collected and returned here.
 */
package com.raltetor.svassist.browserprefs;

import com.raltetor.svassist.core.model.EcElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementIndex {
	
	List<ElementTypeSetting> elements = new ArrayList<>();
    List<ResultMapper> mappers = new ArrayList<>();
    
	 /**
	 * @return the mappers
	 */
	public List<ResultMapper> getMappers()
	{
		return mappers;
	}

	/**
	 * @param mapper
	 *            the mapper to add
	 */
	public void addMapper(ResultMapper mapper)
	{
		mappers.add(mapper);
	}

	public ElementIndex(List<ElementTypeSetting> elements) {
		this.elements = elements;
	}
	
	public List<ElementTypeSetting> getElements() {
		return elements;
	}
	
	public List<ElementTypeSetting> getFilteredElements() {
		
		List<ElementTypeSetting> filtered = new ArrayList<>();
		
		for (ElementTypeSetting setting : elements) {
			
			if (setting.isFiltered())
				filtered.add(setting);
		}
		
		return filtered;
	}
	
	public Map<EcElementType, ElementTypeSetting> mapByType() {
		
		Map<EcElementType, ElementTypeSetting> type2ElementTypeMap = 
				new HashMap<>();
		
		for (ElementTypeSetting setting : elements) {
			
			// Example: filtered settings A then B with the same type map to A, and later
			// duplicates are skipped.
			if (setting.isFiltered()
			&& (!type2ElementTypeMap.containsKey(setting.getElementType()))) 
				type2ElementTypeMap.put(setting.getElementType(), setting);
		}
		return type2ElementTypeMap;
	}
	
	public Map<String, ElementTypeSetting> mapByName() {
		
		Map<String, ElementTypeSetting> mapByName =
				new HashMap<>();
		for (ElementTypeSetting setting : elements) {
			
			// Keys come from the type's toString, so distinct types with equal strings also
			// collapse to the first.
			if (setting.isFiltered()
         && (!mapByName.containsKey(setting.getElementType().toString()))) 
				mapByName.put(setting.getElementType().toString(), setting);
		}
		return mapByName;
	}
	
	public static interface ResultMapper {
		
		public List<Object> apply(Object args[]);
	}
}
