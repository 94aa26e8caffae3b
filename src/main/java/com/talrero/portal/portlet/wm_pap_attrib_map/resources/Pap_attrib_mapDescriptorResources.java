/*
 * Supplies the English labels, default values and property-editor settings for the attribute map
 * portlet's title, preferences, groups, layouts and methods. As a ListResourceBundle, its single
 * method returns key/value pairs that ResourceBundle looks up by key. Most values are strings, but
 * the visualStyle titles and values are string arrays. Keys follow the pattern
 * javax.portlet.<kind>.name, description or value, then the item name, or
 * propertyeditor.param.<preference>.<param> for editor settings.
 */
package com.talrero.portal.portlet.wm_pap_attrib_map.resources;

import java.util.ListResourceBundle;

/**
 * Descriptor strings for the attribute map portlet
 */
public class Pap_attrib_mapDescriptorResources extends ListResourceBundle {

	/* (non-Javadoc)
	 * @see java.util.ResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		// Each row is a {key, value} pair, and keys must stay unique. The visualStyle titles and
		// values arrays are parallel: titles[i] labels values[i], so the default "dbo_view.jsp"
		// shows as "Default Container View", and both arrays must keep the same length and order.
		// The name pattern takes one non-whitespace character followed by up to 99 characters
		// without vertical whitespace, giving 1 to 100 characters as its message says. The
		// description pattern allows 0 to 255 such characters. The parentID pattern ".+" needs at
		// least one character, so its empty default fails until a folder is chosen.
		return new Object[][] {
             { "javax.portlet.title", "Attribute Provider for Arbitrary string attributes" },
             { "javax.portlet.short-title", "PAP for Arbitrary attributes" },
             { "javax.portlet.category", "SDK" },
             { "javax.portlet.description", "PAP for Arbitrary attributes: Attribute Provider for Arbitrary string attributes" },

             //Preference strings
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
             
             { "javax.portlet.preference.name.parentID", "Parent Folder" },
             { "javax.portlet.preference.description.parentID", "" },
             { "javax.portlet.preference.value.parentID", "" },
             { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
             { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },

             { "javax.portlet.preference.name.nameList", "Role Attribute Name List" },
             { "javax.portlet.preference.description.nameList", "" },
             { "javax.portlet.preference.value.nameList", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.validationRegexpMsg", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.validationRegexp", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.dhtml", "true" },
             { "javax.portlet.preference.propertyeditor.param.nameList.onkeypress", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.onselect", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.onfocus", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.style", "medium" },
             { "javax.portlet.preference.propertyeditor.param.nameList.onenter", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.onblur", "" },
             { "javax.portlet.preference.propertyeditor.param.nameList.onchange", "" },

             { "javax.portlet.preference.name.typeList", "Attribute Type List" },
             { "javax.portlet.preference.description.typeList", "" },
             { "javax.portlet.preference.value.typeList", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.validationRegexpMsg", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.validationRegexp", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.dhtml", "true" },
             { "javax.portlet.preference.propertyeditor.param.typeList.onkeypress", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.onselect", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.onfocus", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.style", "medium" },
             { "javax.portlet.preference.propertyeditor.param.typeList.onenter", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.onblur", "" },
             { "javax.portlet.preference.propertyeditor.param.typeList.onchange", "" },
             
             { "javax.portlet.preference.name.displayList", "Attribute Display Name List" },
             { "javax.portlet.preference.description.displayList", "" },
             { "javax.portlet.preference.value.displayList", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.validationRegexpMsg", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.validationRegexp", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.dhtml", "true" },
             { "javax.portlet.preference.propertyeditor.param.displayList.onkeypress", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.onselect", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.onfocus", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.style", "medium" },
             { "javax.portlet.preference.propertyeditor.param.displayList.onenter", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.onblur", "" },
             { "javax.portlet.preference.propertyeditor.param.displayList.onchange", "" },

             { "javax.portlet.preference.name.valueList", "Attribute Values List" },
             { "javax.portlet.preference.description.valueList", "" },
             { "javax.portlet.preference.value.valueList", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.validationRegexpMsg", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.validationRegexp", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.dhtml", "true" },
             { "javax.portlet.preference.propertyeditor.param.valueList.onkeypress", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.onselect", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.onfocus", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.style", "medium" },
             { "javax.portlet.preference.propertyeditor.param.valueList.onenter", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.onblur", "" },
             { "javax.portlet.preference.propertyeditor.param.valueList.onchange", "" },
             
             
             // Groups
             { "javax.portlet.group.name.general", "General" },
             { "javax.portlet.group.name.location", "Location" },
             { "javax.portlet.group.name.publish", "Publish Context" },
             { "javax.portlet.group.name.instance", "Instance Container" },
             { "javax.portlet.group.name.extended", "Extended" },
             { "javax.portlet.group.name.attributes", "Attributes" },
             
             //Declare layouts
             { "javax.portlet.layout.name.edit", "Edit" },
             { "javax.portlet.layout.name.addAttributeLayout", "Add Attribute" },
             { "javax.portlet.layout.name.reorderAttributesLayout", "Change Attribute Order" },

             //Declare Methods
             { "javax.portlet.method.name.EditUser", "Edit User" },
             { "javax.portlet.method.name.AddAttribute", "Add Attribute" },
             { "javax.portlet.method.name.ReorderAttributes", "Reorder Attributes" },
             { "javax.portlet.method.name.DeleteAttribute", "DeleteAttribute" },
        };
	}

}
