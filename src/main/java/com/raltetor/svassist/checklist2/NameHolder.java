/*
 * Wraps one mutable String in a public field set at construction.
 */
package com.raltetor.svassist.checklist2;

public class NameHolder {

	public String text;
		
	public NameHolder(String text) {
		this.text = text;
	} 
}
