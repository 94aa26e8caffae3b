/*
 * Descriptor strings for the Group Members portlet as a ListResourceBundle. The principalURI
 * preference labelled "Group" matches the property read by Groupmembers. The "SetMembers" method
 * label matches that bean's method name, and an "Edit" layout is named.
 */
package com.talrero.portal.portlet.wm_groupmembers.resources;

import java.util.ListResourceBundle;

public class GroupmembersDescriptorResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		// The cacheAge titles and values arrays pair by index, eight each. "Do not cache data"
		// goes with the default "0" and "Forever" with "-1", so both arrays must change together.
		// The principalURI default and validation entries are empty strings.
		return new Object[][] {

			// LOCALIZE THIS

			{ "javax.portlet.title", "Lists users and groups that are members of a specified group." },

			{ "javax.portlet.short-title", "Group Members" },

			{ "javax.portlet.category", "Users & Groups" },

			{ "javax.portlet.description", "Group Members: Lists users and groups that are members of a specified group." },

			{ "javax.portlet.preference.name.cacheAge", "Cache Age" },

			{ "javax.portlet.preference.description.cacheAge", "" },

			{ "javax.portlet.preference.value.cacheAge", "0" },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", "" },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", "" },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.titles",
					new String[] {
							"Do not cache data",
							"1 minute",
							"10 minutes",
							"15 minutes",
							"20 minutes",
							"30 minutes",
							"1 hour",
							"Forever"
					} },

			{ "javax.portlet.preference.propertyeditor.param.cacheAge.values",
					new String[] {
							"0",
							"1",
							"10",
							"15",
							"20",
							"30",
							"60",
							"-1"
					} },

			{ "javax.portlet.preference.name.principalURI", "Group" },

			{ "javax.portlet.preference.description.principalURI", "" },

			{ "javax.portlet.preference.value.principalURI", "" },

			{ "javax.portlet.preference.propertyeditor.param.principalURI.validationRegexp", "" },

			{ "javax.portlet.preference.propertyeditor.param.principalURI.validationRegexpMsg", "" },

			{ "javax.portlet.group.name.properties", "Properties" },

			{ "javax.portlet.layout.name.edit", "Edit" },

			{ "javax.portlet.method.name.SetMembers", "Set Members" },

		};
	}
}
