/*
 * Holds the plugin identifier, built once at class load by passing an encoded string through
 * decodeChars and then decodeString with key 82.
 */
package com.raltetor.svassist.ui;

public class EcUiPluginConstants {
   public static final String PLUGIN_ID = decodeString(82, decodeChars(""));

   static {
      String dummy = PLUGIN_ID;
   }

   /**
    * A one-char input gets an extra XOR with 0x3d; longer input comes back as its char array
    * unchanged.
    */
   private static char[] decodeChars(String encoded) {
      char[] chars = encoded.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x3d;
      }
      return chars;
   }

   /**
    * Each char is XORed in place with key ^ mask, the mask cycling by index mod 7; with key 82 the
    * char at index 0 is XORed with 82 ^ 88 = 10.
    */
   private static String decodeString(int key, char[] chars) {
      for (int i = 0, l = chars.length; i < l; i++) {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 88;
               break;
            case 1:
               mask = 25;
               break;
            case 2:
               mask = 104;
               break;
            case 3:
               mask = 115;
               break;
            case 4:
               mask = 66;
               break;
            case 5:
               mask = 32;
               break;
            default:
               mask = 61;
               break;
         }
         chars[i] ^= key ^ mask;
      }
      return new String(chars).intern();
   }
}
