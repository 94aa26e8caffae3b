/*
 * Groups the seven calendar test classes into one JUnit 3 suite named after this class, so a
 * runner calling suite() executes them together in the order they are added.
 */
package com.talrero.portal.portlet.wm_dd.test.calendar;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CalendarSuite extends TestSuite
{
    public static Test suite() 
    {
        TestSuite suite = new TestSuite(CalendarSuite.class.getName());
        suite.addTest(new TestSuite(CalendarDayTest.class));
        suite.addTest(new TestSuite(CalendarEntryTest.class));
        suite.addTest(new TestSuite(CalendarToolsTest.class));
        suite.addTest(new TestSuite(CalendarSliceTest.class));
        suite.addTest(new TestSuite(CalendarRowTest.class));
        suite.addTest(new TestSuite(CalendarGridTest.class));
        suite.addTest(new TestSuite(CalendarPageTest.class));
        return suite;
    }
}
