/*
 * Supplies the Task Service portlet's descriptor strings through the standard ListResourceBundle
 * lookup: its title, category and description, plus the labels, defaults and editor options for
 * the cacheAge and helpPage preferences.
 */
package com.talrero.portal.portlet.wm_task_service.resources;

import java.util.ListResourceBundle;

/**
 * PortletDescriptorResources for the Task Service.
 * 
 */

public class Task_serviceDescriptorResources extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		// Returns the static table itself rather than a copy.
		return contents;
	}

	/**
	 * Each row pairs a key with its value. Most values are strings, but the cacheAge titles and
	 * values rows hold String arrays of eight entries in matching order, so "1 hour" sits beside
	 * "60" and "Forever" beside "-1", and the default "0" matches "Do not cache data".
	 */
	static final Object[][] contents = {

	{ "javax.portlet.title", "Task Service Implementation" },
			{ "javax.portlet.short-title",
					"Task Service Implementation" },
			{ "javax.portlet.category", "Task" },
			{ "javax.portlet.description",
					"Task Service Implementation: Task Service Implementation" },

			{
					"javax.portlet.preference.name.cacheAge",
					"Cache Age" },
			{
					"javax.portlet.preference.description.cacheAge",
					"" },
			{
					"javax.portlet.preference.value.cacheAge",
					"0" },
			{
					"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp",
					"" },
			{
					"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg",
					"" },
			{
					"javax.portlet.preference.propertyeditor.param.cacheAge.titles",
					new String[] { "Do not cache data", "1 minute",
							"10 minutes", "15 minutes", "20 minutes",
							"30 minutes", "1 hour", "Forever" } },
			{
					"javax.portlet.preference.propertyeditor.param.cacheAge.values",
					new String[] { "0", "1", "10", "15", "20", "30", "60",
							"-1" } },
			{
					"javax.portlet.preference.name.helpPage",
					"Help Page" },
			{
					"javax.portlet.preference.description.helpPage",
					"" },
			{
					"javax.portlet.preference.value.helpPage",
					"" },

			{ "javax.portlet.group.name.properties",
					"Properties" },

			{ "javax.portlet.layout.name.default",
					"default" }

	};

}
