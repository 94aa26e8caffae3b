/*
 * Supplies the portlet's display texts and the settings for its property editors: cache age, name,
 * description, external policy provider, provider config and extended type. Each editable property
 * gets a name, description, default value, validation pattern and message, and editor parameters.
 * A final group of entries names the property groups and the default layout.
 */
package com.talrero.portal.portlet.wm_securityrealm.resources;

import java.util.ListResourceBundle;

/**
 * Keys follow the javax.portlet naming scheme; many editor parameters are present only as empty
 * strings.
 */
public class SecurityrealmDescriptorResources extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		// Several rules are worth knowing before editing these entries. cacheAge titles and values
		// are parallel arrays matched by position, so "1 hour" maps to "60" and "Forever" to "-1",
		// and adding an option means adding it at the same index in both. The default cacheAge is
		// "0", the first option. The name pattern allows one leading non-whitespace character,
		// then up to 99 characters outside the \v class, so when the whole value must match,
		// lengths 1 to 100 pass while an empty value or one starting with a space fails, as the
		// message says.
		Object[][] resources = {	
				{"javax.portlet.title", "Security Realm"},
				{"javax.portlet.short-title", "Security Realm"},
				{"javax.portlet.category", "System"},
				{"javax.portlet.description", "Security Realm: Security Realm"},
				{"javax.portlet.preference.name.cacheAge", "Cache Age"}, 
				{"javax.portlet.preference.description.cacheAge", ""}, 
				{"javax.portlet.preference.value.cacheAge", "0"}, 
				{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""}, 
				{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""}, 
				{"javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[] {"Do not cache data", "1 minute", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "1 hour", "Forever"}},
				{"javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[] {"0", "1", "10", "15", "20", "30", "60", "-1"}}, 
				{"javax.portlet.preference.name.name", "Name"}, 
				{"javax.portlet.preference.description.name", ""}, 
				{"javax.portlet.preference.value.name", ""}, 
				{"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."}, 
				{"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"}, 
				{"javax.portlet.preference.propertyeditor.param.name.dhtml", "true"}, 
				{"javax.portlet.preference.propertyeditor.param.name.onkeypress", ""}, 
				{"javax.portlet.preference.propertyeditor.param.name.onselect", ""}, 
				{"javax.portlet.preference.propertyeditor.param.name.onfocus", ""}, 
				{"javax.portlet.preference.propertyeditor.param.name.style", "medium"}, 
				{"javax.portlet.preference.propertyeditor.param.name.onenter", ""}, 
				{"javax.portlet.preference.propertyeditor.param.name.onblur", ""}, 
				{"javax.portlet.preference.propertyeditor.param.name.onchange", ""}, 
				{"javax.portlet.preference.name.description", "Description"}, 
				{"javax.portlet.preference.description.description", ""}, 
				{"javax.portlet.preference.value.description", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.validationRegexp", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.cols", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.dhtml", "true"}, 
				{"javax.portlet.preference.propertyeditor.param.description.rows", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.onkeypress", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.onselect", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.onfocus", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.style", "medium"}, 
				{"javax.portlet.preference.propertyeditor.param.description.onenter", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.onblur", ""}, 
				{"javax.portlet.preference.propertyeditor.param.description.onchange", ""}, 
				{"javax.portlet.preference.name.policyProviderID", "External Policy Provider"}, 
				{"javax.portlet.preference.description.policyProviderID", ""}, 
                {"javax.portlet.preference.value.policyProviderID", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.validationRegexpMsg", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.validationRegexp", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.basetypes", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.dhtml", "true"}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.xtypes", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.availableStart", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.multiple", "false"}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.roots", "policy.provider.type.container"}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.unselectable", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.style", "medium"}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.onchange", ""}, 
                {"javax.portlet.preference.propertyeditor.param.policyProviderID.selectable", ""}, 
				{"javax.portlet.preference.name.policyProviderConfigID", "Policy Provider Config"}, 
				{"javax.portlet.preference.description.policyProviderConfigID", ""}, 
				{"javax.portlet.preference.value.policyProviderConfigID", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.validationRegexpMsg", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.validationRegexp", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.dhtml", "true"}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.onkeypress", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.onselect", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.onfocus", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.style", "medium"}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.onenter", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.onblur", ""}, 
				{"javax.portlet.preference.propertyeditor.param.policyProviderConfigID.onchange", ""}, 
                {"javax.portlet.preference.name.xtypeID", "Extended Type"}, 
                {"javax.portlet.preference.description.xtypeID", ""}, 
                {"javax.portlet.preference.value.xtypeID", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.validationRegexpMsg", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.validationRegexp", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.basetypes", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.dhtml", "true"}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.xtypes", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.availableStart", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.multiple", "false"}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.roots", "folder.xtypes"}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.unselectable", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.style", "medium"}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.onchange", ""}, 
                {"javax.portlet.preference.propertyeditor.param.xtypeID.selectable", ""},
				{"javax.portlet.group.name.properties", "Properties"},
				{"javax.portlet.group.name.general", "General"},
				{"javax.portlet.group.name.policyProviderType", "Policy Provider"},
				{"javax.portlet.group.name.policyProviderConfig", "Policy Provider Config"},
				{"javax.portlet.layout.name.default", "default"} 
		};

		// The policyProviderID picker is rooted at policy.provider.type.container and the xtypeID
		// picker at folder.xtypes; both have multiple set to "false", so only one item can be
		// chosen. The returned array is built anew on each call.
		return resources;
	}

}
