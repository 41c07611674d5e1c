/*
 * Reports whether the justification-edit command is enabled, whatever element, property, arguments
 * or expected value are passed in. It also builds one string constant at class load by running a
 * character-wise XOR transform over a literal.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.ui.browsers.EcMenuManager;

import org.eclipse.core.expressions.PropertyTester;

public class CheckFileExcludedTester
	extends PropertyTester{

	/**
	 * Built once at class load: decodeChars runs first and hands its array to decodeString, which
	 * rewrites that array in place with seed 100.
	 */
	public static final String PROPERTY_EXCLUDE = 
			decodeString( 100, decodeChars( "" ) ); 	//$NON-NLS-1$
	
	/**
	 * Test whether the property 
	 * for selected resource set 
	 * is enabled.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// The four arguments are not consulted, so every receiver and property name gets the same
		// answer: the menu manager's current enablement.
		return EcMenuManager.commandEditJusitifcationIsEnabled();
	}

	private static char[] decodeChars( final String value ) {
		char[] character = value.toCharArray();
		// Only a one-character input has its character XORed with 0x40; longer input passes
		// through unchanged.
		if (character.length == 1){
			character[0] ^= 0x40;
		}
		return character;
	}

	private static String decodeString( final int seed, char[] digit ) {
		for (int index = 0, length = digit.length; index < length; ++index){
			char c = digit[index];
			int key;
			// The key repeats with period 7 over the position. For example, index 9 takes case 2
			// because 9 % 7 is 2, and each character is XORed with seed ^ key.
			switch(index % 7)
			{
				case 0:
					key = 94; break;
				case 1:
					key = 122; break;
				case 2:
					key = 33; break;
				case 3:
					key = 40; break;
				case 4:
					key = 62; break;
				case 5:
					key = 30; break;
				default:
					key = 64; break;
			}
			digit[index] = (char) (c ^ (seed ^ key));
		}
		// The array is modified in place before the String is made. intern() returns the canonical
		// instance, so equal results share one object.
		return new String(digit).intern();
	}
	
}
