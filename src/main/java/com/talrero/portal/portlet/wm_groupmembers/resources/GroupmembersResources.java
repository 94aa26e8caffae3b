/*
 * UI messages for the group-members views; view.header has one {0} placeholder filled at format
 * time.
 */
package com.talrero.portal.portlet.wm_groupmembers.resources;

import java.util.ListResourceBundle;

public class GroupmembersResources extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][] {

			{ "view.no-principal",	"No group specified." },

			{ "view.header",	"Members of {0}" },

			{ "view.edit",	"Edit" },

			{ "edit.group.title",	"Edit Group Members" },

			{ "edit.members.title",	"Group Members" },

			{ "edit.submit",	" Apply " },

		};
	}
}
