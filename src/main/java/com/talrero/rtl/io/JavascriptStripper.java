/*
 * Exposes one shared stripper instance, created when the class loads, through a static accessor.
 */
package com.talrero.rtl.io;

public class JavascriptStripper extends com.talrero.caf.script.util.JavascriptStripper
{

  protected static JavascriptStripper m_stripper = new JavascriptStripper();

  /**
   * @return the shared stripper instance
   */
  public static JavascriptStripper stripper()
  {
    return m_stripper;
  }

}
