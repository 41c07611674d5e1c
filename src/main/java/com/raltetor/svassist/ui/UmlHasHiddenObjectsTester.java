/*
 * Answers true only when the active editor implements EcNlViewInterface and reports hidden
 * objects, and false otherwise. The receiver, property name, arguments and expected value passed
 * to test are not consulted.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.part.EditorPart;

/**
 * Property tester reporting whether the active editor has hidden objects.
 */
public class UmlHasHiddenObjectsTester extends PropertyTester
{
  private static final String property = decodeString(35, prepareChars(""));

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
  {
    // A null editor passes this cast and then fails the instanceof test, so false is returned.
    EditorPart editor = (EditorPart) EcEclipseUiUtils.getActiveEditor();

    if (editor instanceof EcNlViewInterface)
      return ((EcNlViewInterface) editor).hasHiddenObjects();

    return false;
  }

  private static char[] prepareChars(String src)
  {
    char[] rt = src.toCharArray();
    if (rt.length == 1) {
      rt[0] ^= 0x2C;
    }
    return rt;
  }

  private static String decodeString(int mask, char[] key)
  {
    // Decoding rewrites key in place and returns the interned String built from it, so callers get
    // the shared instance.
    for (int i = 0, rmv = key.length; i < rmv; i++)
    {
      char c1 = key[i];
      int c = mask;
      switch (i % 7)
      {
        case 0: 
          c ^= 0x61;
          break;
        case 1: 
          c ^= 0x12;
          break;
        case 2: 
          c ^= 0xF;
          break;
        case 3: 
          c ^= 0xF;
          break;
        case 4: 
          c ^= 0x71;
          break;
        case 5: 
          c ^= 0x4D;
          break;
        default: 
          c ^= 0x2C;
        }
      key[i] = ((char)(c1 ^ c));
    }
    return new String(key).intern();
  }
}
