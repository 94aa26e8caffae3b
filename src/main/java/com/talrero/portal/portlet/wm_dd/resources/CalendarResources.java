/*
 * Supplies the default English text for the calendar as a list resource bundle. CalendarTools
 * loads it by class for a locale and hands it to the portal message formatter, so every key here
 * is looked up through localizeMessage or formatDate. Placeholders {0} and {1} take the first and
 * second argument, and each .range key takes both ends of a span.
 */
package com.talrero.portal.portlet.wm_dd.resources;

import java.util.ListResourceBundle;

/**
 * Default calendar resources.
 */
public class CalendarResources
    extends ListResourceBundle
{
  public CalendarResources()
  {
  }

  @Override
  protected Object[][] getContents()
  {
    // Values without braces, such as EEE, are bare date patterns rather than message patterns.
    return new Object[][] {
        { "POP.012.0001.wm_dd", "Entry number {0} ({1}) has no start date." },
        { "calendar.day.date.mini", "d" },
        { "calendar.day.name.mini", "E" },
        { "calendar.day.name.short", "EEE" },
        { "calendar.day.name.full", "EEEE" },
        { "calendar.page.header.day", "{0,date,full}" },
        { "calendar.page.header.day.range", "{0,date,full} to {1,date,full}" },
        { "calendar.page.header.week", "{0,date,full}" },
        { "calendar.page.header.week.range", "{0,date,full} to {1,date,full}" },
        { "calendar.page.header.month", "{0,date,MMMM yyyy}" },
        { "calendar.page.header.month.range",
            "{0,date,MMMM yyyy} to {1,date,MMMM yyyy}" },
        { "calendar.page.header.year", "{0,date,yyyy}" },
        { "calendar.page.header.year.range", "{0,date,yyyy} to {1,date,yyyy}" },
        { "calendar.grid.header", "{0,date,MMMM yyyy}" },
        { "calendar.grid.header.range", "{0,date,full} to {1,date,full}" },
        { "calendar.entry.header", "{0,time,short}" },
        { "calendar.entry.header.range", "{0,time,short} - {1,time,short}" } };
  }
}
