/*
 * Holds the English strings the role member portlet shows at runtime: list and table titles,
 * column headers, the help paragraph and the message shown when role member information cannot be
 * retrieved.
 */
package com.talrero.portal.portlet.wm_pap_role_member.resources;

import java.util.ListResourceBundle;

/**
 * UI Resources for pap_role_member attribute portlet
 * NOTE: RESOURCES FOR wm_pap_role_member PORTLET BELONG IN THIS FILE!
 */
public class Pap_role_memberResources extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		// The role.info.failure value is a pattern whose {0} placeholder takes the error text. The
		// role.attrib.titles value is a single comma-separated string, not an array, so splitting
		// it on commas leaves a leading space on the second and third titles.
		return new Object[][] {
			{ "role.list.title", "Role Precedence" },
			{ "role.list.tooltip", "Role Precedence List" },

			{ "role.attrib.title", "Role Member Attributes" },
			{ "role.attrib.titles", "Attribute, Role Value, User Value" },
			{ "role.member.help.text",
				"Role Member Attributes are user attributes inherited from the roles of which the user is a member. "
				+ "The value of an attribute can be overridden for individual users. "
				+ "In cases where multiple roles provide an attribute with same name, the role with the highest precedence is used." },

			{ "role.info.failure", "Failed to retrieve role member information, error={0}" },

			{ "table.header.name", "Attribute" },
			{ "table.header.datatype", "Data Type" },
			{ "table.header.value.user", "User Value" },
			{ "table.header.value.role", "Role Value" }

	};
	}
}
