package com.talrero.portal.portlet.wm_dd.test.calendar;

import junit.framework.TestCase;

/**
 * Suite of test cases for the CalendarGrid class.
 */
public class CalendarGridTest extends TestCase
{
  public void testStub()
  {
    // TODO Write a comprehensive test suite for CalendarGrid.
  }
}
