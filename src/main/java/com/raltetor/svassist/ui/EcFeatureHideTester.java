package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.lfk.FeatureLookup;

import org.eclipse.core.expressions.PropertyTester;

/**
 * 
 * A Property Tester for Commands, Menu, Views, CommandBars, Coolbars, Handlers...  
 * which provides feature-based visibility support. 
 *
 */
public class EcFeatureHideTester extends PropertyTester
{
  /**
   * Test the property for feature checking.
   * 
   * @param receiver the receiver of the property test; must be non-<code>null</code>
   * @param property the property to test; must be non-<code>null</code>
   * @param args additional arguments to use while resolving the property;
   *      must be non-<code>null</code>
   * @param expectedValue the expected value of the property; can be <code>null</code>
   *    meaning that no particular value is expected.
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
  {  
    boolean checkFeature = FeatureLookup.getInstance().checkFeature(property);
    return checkFeature;
  }
}
