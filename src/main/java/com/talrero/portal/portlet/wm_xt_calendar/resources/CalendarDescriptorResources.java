/*
 * Supplies the English display strings and editor settings for a calendar portlet's descriptor as
 * a fixed key-to-value table. Keys are grouped by preference name: a label under name, help text
 * under description, a default under value, and editor options under propertyeditor.param. Groups
 * and layouts get their own labels under group.name and layout.name.
 */
package com.talrero.portal.portlet.wm_xt_calendar.resources;

import java.util.ListResourceBundle;

/**
 * Every value must be non-null, because ListResourceBundle rejects a null key or value when it
 * first builds its lookup map, so unset texts use empty strings instead.
 */
public class CalendarDescriptorResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		// The visualStyle titles and values arrays pair by index, so Default Container View
		// selects dbo_view.jsp, which is also the default. Those two entries are String arrays, so
		// they must be read with getStringArray or getObject; getString would throw
		// ClassCastException. The name pattern needs a first character that is not whitespace,
		// followed by at most 99 characters that are not vertical whitespace, giving one to 100
		// characters. An empty name, or one that starts with a space, fails. The parentID pattern
		// needs at least one character, so its empty default fails until a folder is chosen.
		return new Object[][]
		{

			{ "javax.portlet.title", "Calendar" },
			{ "javax.portlet.short-title", "Calendar" },
			{ "javax.portlet.category", "Dynamic Business Objects" },
			{ "javax.portlet.description", "Calendar: Calendar" },

			{ "javax.portlet.preference.name.visualStyle", "Visual Style" },
			{ "javax.portlet.preference.description.visualStyle", "" },
			{ "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] { "Default Container View", "Custom Container View" } },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } },
   
			{ "javax.portlet.preference.name.name", "Name" },
			{ "javax.portlet.preference.description.name", "" },
			{ "javax.portlet.preference.value.name", "" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },

			{ "javax.portlet.preference.name.description", "Description" },
			{ "javax.portlet.preference.description.description", "" },
			{ "javax.portlet.preference.value.description", "" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },
			{ "javax.portlet.preference.propertyeditor.param.description.rows", "8" },

			{ "javax.portlet.preference.name.parentID", "Parent Folder" },
			{ "javax.portlet.preference.description.parentID", "" },
			{ "javax.portlet.preference.value.parentID", "" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },

			{ "javax.portlet.preference.name.lookupName", "Lookup Name" },
			{ "javax.portlet.preference.description.lookupName", "" },
			{ "javax.portlet.preference.value.lookupName", "" },

			{ "javax.portlet.preference.name.timeZone", "Time Zone" },
			{ "javax.portlet.preference.description.timeZone", "" },
			{ "javax.portlet.preference.value.timeZone", "" },
   
			{ "javax.portlet.preference.name.calendarType", "Calendar Type" },
			{ "javax.portlet.preference.description.calendarType", "" },
			{ "javax.portlet.preference.value.calendarType", "" },
   
			{ "javax.portlet.preference.name.holidayCal", "Holidays" },
			{ "javax.portlet.preference.description.holidayCal", "" },
			{ "javax.portlet.preference.value.holidayCal", "" },
   
			{ "javax.portlet.preference.name.workdayCal", "Workdays" },
			{ "javax.portlet.preference.description.workdayCal", "" },
			{ "javax.portlet.preference.value.workdayCal", "" },

			{ "javax.portlet.group.name.general", "General" },
			{ "javax.portlet.group.name.location", "Location" },
			{ "javax.portlet.group.name.calendar", "Calendar Properties" },

			{ "javax.portlet.layout.name.dbo_view", "dbo_view" },
			{ "javax.portlet.layout.name.dbo_custom_view", "dbo_custom_view" }
		};
	}
}
