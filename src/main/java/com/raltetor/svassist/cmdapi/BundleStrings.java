/*
 * Resolves message keys through a resource bundle that is chosen once at class load. The static
 * initializer splits a packed string into length-prefixed chunks and converts each one with
 * toXorChars and then xorDecode. The first chunk becomes the bundle base name and the second
 * becomes keyPrefix. An empty base name installs an empty ListResourceBundle, so every lookup then
 * takes getMessage's missing-key branch.
 */
package com.raltetor.svassist.cmdapi;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleStrings {
	private static final ResourceBundle bundle;
	private BundleStrings() {};
	private static final String keyPrefix;
	static{
		// Both slots start as "" so that an unfilled slot is never null when isEmpty is called on
		// it below.
		String[] parts=new String[2];
		java.util.Arrays.fill(parts, "");
        int j=0;
        String s="";
        int l=s.length();
        char n=' ';
        int i=-1;
        // each chunk is prefixed by its length
        while(l > 0){
            i++;
            // The i++ above steps past the length character, so this chunk covers the n characters
            // that follow it.
            parts[j++]=xorDecode(0x4f, toXorChars(s.substring(i,i+n)));
            if((i+=n)>=l) break;
            n=s.charAt(i);
        }
        keyPrefix=parts[1];
        bundle = parts[0].isEmpty() ? new java.util.ListResourceBundle() { protected Object[][] getContents() { return new Object[0][]; } }
                : ResourceBundle.getBundle(parts[0]);
	}
	
	public static String getMessage(String key)
    {
		try 
		{
			return bundle.getString(key);
		} 
		catch (MissingResourceException e)
		{
			// A missing key is returned wrapped in constant text instead of being thrown to the
			// caller.
			return ""+key+"";
		}
    }
	
	private static char[] toXorChars(String s) {
        char[] c=s.toCharArray();
        if(c.length==1) c[0]^=(char)0xc;
        return c;
    }
    
    // Decodes an obfuscated string literal with the key and a rotating mask.
    private static String xorDecode(int k, char[] c) {
        char KC[]={0x23,0x25,0x44,0x39,0x5a,0x52,0x0c};
        for(int i=0,l=c.length;i<l;++i)c[i]^=(char)k^KC[i%7];
        return (new String(c)).intern();
    }
}
