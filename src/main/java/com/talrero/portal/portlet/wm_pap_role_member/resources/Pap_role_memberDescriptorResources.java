/*
 * Supplies the English text and property-editor settings that describe the role member portlet to
 * the portal. These cover its title, category and description, the label, default value and
 * validation pattern for each preference, the names of the preference groups, the edit layout and
 * the EditUser method. The portal reads them as key/value pairs through the standard
 * ResourceBundle lookup. Because the class name has no locale suffix, it is the base bundle that
 * localized variants fall back to. In each key, the segment after name, description, value or
 * propertyeditor.param ties the entry to one preference, so renaming a preference means renaming
 * every key that carries it.
 */
package com.talrero.portal.portlet.wm_pap_role_member.resources;

import java.util.ListResourceBundle;

/**
 * UI Resources (english) for the role member attribute portlet.
 * NOTE: RESOURCES FOR wm_pap_role_member PORTLET BELONG IN THIS FILE!
 */
public class Pap_role_memberDescriptorResources extends ListResourceBundle {
	/**
	 * Returns the resource contents
	 */
	@Override
	protected Object[][] getContents() {
		// ListResourceBundle turns each row into one key and value, so every row must hold exactly
		// two elements, a String key and a non-null value, or loading the bundle fails. The titles
		// and values entries are String arrays, not strings, so read them with getObject or
		// getStringArray, because getString on them throws ClassCastException. The visualStyle
		// titles and values arrays pair up by position, so "Custom Container View" selects
		// dbo_custom_view.jsp. Matched against a whole value, the name pattern needs a
		// non-whitespace first character and then at most 99 characters with no vertical
		// whitespace: "Roles" passes, while "" and " Roles" fail. That gives the 1 to 100 limit in
		// its message. Description allows 0 to 255 characters with no line breaks, and parentID's
		// .+ needs at least one character.
		return new Object[][] {
			{ "javax.portlet.title",
				"User Attributes inherited by being a member of a role." },
			{ "javax.portlet.short-title",  "Role Member Attributes" },
			{ "javax.portlet.category", "SDK" },
			{ "javax.portlet.description",
				"Role Member Attributes: User Attributes inherited by being a member of a role.", },

			{ "javax.portlet.preference.name.visualStyle",
				"Visual Style" },
			{ "javax.portlet.preference.description.visualStyle", "" },
			{ "javax.portlet.preference.value.visualStyle", "dbo_view.jsp" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.titles",
				new String[] { "Default Container View", "Custom Container View", } },
			{ "javax.portlet.preference.propertyeditor.param.visualStyle.values",
				new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" } },

			{ "javax.portlet.preference.name.name",
				"Name" },
			{ "javax.portlet.preference.description.name", "" },
			{ "javax.portlet.preference.value.name", "" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}" },
			{ "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },

			{ "javax.portlet.preference.name.description",
				"Description" },
			{ "javax.portlet.preference.description.description", "" },
			{ "javax.portlet.preference.value.description", "" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
			{ "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },

			{ "javax.portlet.preference.name.parentID",
				"Parent Folder" },
			{ "javax.portlet.preference.description.parentID", "" },
			{ "javax.portlet.preference.value.parentID", "" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
			{ "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg",
				"Please select a folder in which to publish." },

			{ "javax.portlet.preference.name.roleList",
				"Role Precedence Order" },
			{ "javax.portlet.preference.description.roleList", "" },
			{ "javax.portlet.preference.value.roleList", "" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.showOrder", "true" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.dhtml", "true" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.showEdit", "false" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.style", "medium" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.size", "4" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.onchange", "" },
			{ "javax.portlet.preference.propertyeditor.param.roleList.titles", new String[0] },

			{ "javax.portlet.preference.name.attribList",
				"Role Attribute Overrides" },
			{ "javax.portlet.preference.description.attribList", "" },
			{ "javax.portlet.preference.value.attribList", "" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.validationRegexpMsg", "" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.validationRegexp", "" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.dhtml", "true" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.showEdit", "true" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.style", "medium" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.size", "4" },
			{ "javax.portlet.preference.propertyeditor.param.attribList.onchange", "" },

			{ "javax.portlet.group.name.general",
				"General" },
			{ "javax.portlet.group.name.location",
				"Location" },
			{ "javax.portlet.group.name.publish",
				"Publish Context" },
			{ "javax.portlet.group.name.instance",
				"Instance Container" },
			{ "javax.portlet.group.name.extended",
				"Extended" },
			{ "javax.portlet.group.name.attributes",
				"Attributes" },

			{ "javax.portlet.layout.name.edit", "Edit" },

			{ "javax.portlet.method.name.EditUser",
				"Edit User" },

		};
	}
}
