/*
 * Accepts text only when Integer.parseInt can parse it, returning null for valid input and a fixed
 * message otherwise; the message is XOR-decoded once when the class loads.
 */
package com.raltetor.svassist.ui;

import org.eclipse.jface.dialogs.IInputValidator;

class NumberValidator implements IInputValidator
{
  private static final String errorMessage = decodeString(109, prepareChars(""));

  public String isValid(String txt)
  {
    try
    {
      // Null, blank, decimal or out-of-int-range text throws here, so that text is rejected.
      Integer.parseInt(txt);
      return null;
    }
    catch (NumberFormatException nfe)
    {
      return errorMessage;
    }
  }

  private static char[] prepareChars(String src)
  {
    char[] rt = src.toCharArray();
    if (rt.length == 1) {
      rt[0] ^= 0x61;
    }
    return rt;
  }

  private static String decodeString(int mask, char[] key)
  {
    for (int i = 0, rmv = key.length; i < rmv; i++)
    {
      char c1 = key[i];
      int c = mask;
      switch (i % 7)
      {
        case 0: 
          c ^= 0x30;
          break;
        case 1: 
          c ^= 0x4C;
          break;
        case 2: 
          c ^= 0x67;
          break;
        case 3: 
          c ^= 0x43;
          break;
        case 4: 
          c ^= 0xD;
          break;
        case 5: 
          c ^= 0x74;
          break;
        default: 
          c ^= 0x61;
        }
      // Each char is XORed with the mask after the mask has been XORed with one of seven
      // constants, picked by the char's position modulo 7.
      key[i] = ((char)(c1 ^ c));
    }
    return new String(key).intern();
  }
}
