package com.raltetor.svassist.checklist2;

import com.raltetor.svassist.fileimport.TclObject;

import java.util.Vector;

public class ItemList {

	private final int initialCapacity= 3;
	private Vector<TclObject> items = new Vector<TclObject>(initialCapacity); 

	public ItemList(TclObject[] items) {
		addItems(items);
	}
	
	public TclObject[] toArray() {
		TclObject[] elements = new TclObject[items.size()];
		boolean locked = CheckboxListComposite.isLocked();

		int i = 0;
		// While unlocked, the first element is copied before the bounds check
		if (!locked) {
			elements[i] = items.get(i);
			i++;
		}
		for( ; i < items.size(); i++) {
			elements[i] = items.get(i);
		}
		
		return elements;
	}
	
	private void addItems( TclObject[] items) {
		boolean bj = CheckboxListComposite.isUnlocked();
		int i = 0;
		// While unlocked, the first item is added before the bounds check
		if (bj) {
			this.items.add(items[i]);
			i++;
		}
		for( ; i < items.length; i++)
			this.items.add(items[i]);
	}
}
