package com.raltetor.svassist.checklist;

import com.raltetor.svassist.common.util.EcEclipseUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The {@link NameFilter} class is used to filter entries that match the regular expression string set.
 */
public class NameFilter extends ViewerFilter {

	/* The pattern to match */
	private String pattern;
	
	// Decode constants
	private final static String[] decodedStrings;

	static {
		String src = "";
		String[] copy = new String[2]; int acc = 0;
		java.util.Arrays.fill(copy, "");
		int cp1 = src.length(); int cp2 = 4; int cp3 = -1;
		if (cp1 > 0) do {
			String cyphertext = src.substring( ++cp3, ( cp3 += cp2 ));
			copy[acc++] = decode( 81, toXorChars( cyphertext ));
			cp2 = ( cp3 < cp1 ) ? (int)src.charAt( cp3 ) : 0;
		} while( cp3 < cp1 );
		decodedStrings = copy;
	}
	
	/**
	 * Sets the pattern string regular expression.
	 * @param pattern The new pattern string
	 */
	public void setPattern( String pattern ) {
		if( EcEclipseUtils.isValidNonWhiteString( pattern ) ) {
			this.pattern = decodedStrings[1]+pattern+decodedStrings[0];
			
		} else {
			this.pattern = null;
		}
	}
	
	/**
	 * Used to determine whether an element passes this filter, returning true if the object matches a regular expression
	 * specified by the pattern and false otherwise.
	 * @param viewer The viewer containing the element
	 * @param parentElement The parent element whose children are to be filtered.
	 * @param element The element to filter
	 * @return boolean - true if the element should be included in the filtered set, false otherwise. 
	 */
	public boolean select( Viewer viewer, Object parentElement, Object element ) {
		
		// Determine if the element matches the regular expression string
		if( pattern != null && pattern.length() != 0 ) {

			// Check if the pattern matches
			PathItem item = (PathItem)element;
			try {
				if( !item.getName().toLowerCase().matches( pattern.toLowerCase() ) ) { return false; }
			} catch( Exception e ) {
				// An invalid pattern or a missing name excludes the element
				return false;
			}
		}
		return true;
	}

	private static char[] toXorChars( String src ) {
		char[] mask = src.toCharArray();
		if( mask.length == 1 ) { mask[0] ^= 0x2c; }
		return mask;
	}

	private static String decode( int keyModulus, char[] mask ) {
		int modulus = (int)mask.length;
		for( int j = 0, k = (int) keyModulus; j < modulus; j++ ) {
			mask[j] ^= k ^ ( j % 7 == 2 ? 122 : j % 7 == 0 ? 66 : j % 7 == 3 ? 125 : j % 7 == 1 ? 47 : j % 7 == 5 ? 8 : j % 7 == 6 ? 44 : 7 );
		}
		return new String( mask ).intern();
	}
}
