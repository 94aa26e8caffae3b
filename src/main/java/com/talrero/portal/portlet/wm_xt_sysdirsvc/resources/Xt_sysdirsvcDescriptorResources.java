/*
 * Supplies the English text and editor settings a portlet container reads to present this
 * directory service: its titles and category, its editable preferences, and the names of its
 * preference groups, layouts and methods. Each preference repeats one key pattern,
 * javax.portlet.preference.name, description and value followed by the preference name, plus
 * propertyeditor.param entries that hold validation patterns, their messages and choice lists.
 * ListResourceBundle builds its lookup from the pairs getContents returns, so a repeated key would
 * leave only one of its values reachable.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.resources;

import java.util.ListResourceBundle;

/**
 * Values are mostly Strings, but the titles and values choice lists are String[], so callers must
 * read those through getObject or getStringArray; getString throws ClassCastException on them.
 */
public class Xt_sysdirsvcDescriptorResources extends ListResourceBundle
{
	
	/**
	 * ResourceBundle.getBundle creates the bundle through a public no-argument constructor, so
	 * this one has to stay public and parameterless.
	 */
	public Xt_sysdirsvcDescriptorResources()
	{
	}
	
	/**
	 * Builds a new array on each call; every row is a key followed by its value, and the order of
	 * rows does not affect lookup.
	 */
	protected Object[][] getContents()
	{
		// Parallel titles and values arrays pair by index, so Custom Container View stores
		// dbo_custom_view.jsp and Yes. Enable the cache stores true. For name, [^\s][^\v]{0,99}
		// asks for one non-whitespace character followed by up to 99 that are not vertical
		// whitespace, so an empty name cannot match. For parentID, .+ needs at least one
		// character, so the empty default fails until a folder is picked. For cacheCapacity, ^\d+$
		// accepts only digits: 1000 passes while -1 or 1,000 fail; cacheTimeout has no pattern,
		// which leaves room for its -1 default.
		return new Object[][] {
			
			// window title
		    {"javax.portlet.title", "The internal System Directory Service"},
			{"javax.portlet.short-title", "System Directory Service"},
			{"javax.portlet.category", "Dynamic Business Objects"},
			{"javax.portlet.description", "System Directory Service: The internal System Directory Service"},
			
			// preferences
			{"javax.portlet.preference.name.visualStyle", "Visual Style"},
			{"javax.portlet.preference.description.visualStyle", ""},
			{"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
			{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
			{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
			{"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {"Default Container View", "Custom Container View"}},
			{"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {"dbo_view.jsp", "dbo_custom_view.jsp"}},

			{"javax.portlet.preference.name.name", "Name"},
			{"javax.portlet.preference.description.name", ""},
			{"javax.portlet.preference.value.name", ""},
			{"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
			{"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},
			
			{"javax.portlet.preference.name.description", "Description"},
			{"javax.portlet.preference.description.description", ""},
			{"javax.portlet.preference.value.description", ""},
			{"javax.portlet.preference.propertyeditor.param.description.inputType", "textarea"},
			{"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
			{"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
			
			{"javax.portlet.preference.name.keywords", "Keywords"},
			{"javax.portlet.preference.description.keywords", "(separate keywords with commas)"},
			{"javax.portlet.preference.value.keywords", ""},
			
			{"javax.portlet.preference.name.parentID", "Parent Folder"},
			{"javax.portlet.preference.description.parentID", ""},
			{"javax.portlet.preference.value.parentID", ""},
			{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
			{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},
						
			{"javax.portlet.preference.name.cacheEnabled", "Cache Enabled"},
			{"javax.portlet.preference.description.cacheEnabled", ""},
			{"javax.portlet.preference.value.cacheEnabled", "true"},
			{"javax.portlet.preference.propertyeditor.param.cacheEnabled.validationRegexp", ""},
			{"javax.portlet.preference.propertyeditor.param.cacheEnabled.validationRegexpMsg", ""},
			{"javax.portlet.preference.propertyeditor.param.cacheEnabled.titles", new String[] {"Yes. Enable the cache", "No. Disable the cache"}},
			{"javax.portlet.preference.propertyeditor.param.cacheEnabled.values", new String[] {"true", "false"}},
			
			{"javax.portlet.preference.name.cacheCapacity", "Cache Capacity"},
			{"javax.portlet.preference.description.cacheCapacity", ""},
			{"javax.portlet.preference.value.cacheCapacity", "1000"},
			{"javax.portlet.preference.propertyeditor.param.cacheCapacity.validationRegexp", "^\\d+$"},
			{"javax.portlet.preference.propertyeditor.param.cacheCapacity.validationRegexpMsg", "Please enter a valid Cache Capacity Size"},			
			
			{"javax.portlet.preference.name.cacheTimeout", "Cache Timeout (ms) (-1 means no timeout)"},
			{"javax.portlet.preference.description.cacheTimeout", ""},
			{"javax.portlet.preference.value.cacheTimeout", "-1"},
			{"javax.portlet.preference.propertyeditor.param.cacheTimeout.validationRegexp", ""},
			{"javax.portlet.preference.propertyeditor.param.cacheTimeout.validationRegexpMsg", ""},

			{"javax.portlet.preference.name.passwordComplexity", "Password Complexity Class"},
			{"javax.portlet.preference.description.passwordComplexity", "Service component.name, or fully qualified classname of the java class that implements the com.talrero.portal.service.dir.ISystemPasswordComplexityPolicy interface."},
			{"javax.portlet.preference.value.passwordComplexity", ""},
			{"javax.portlet.preference.propertyeditor.param.passwordComplexity.style", "large"},
			
			// groups
			{"javax.portlet.group.name.general", "General"},
			{"javax.portlet.group.name.location", "Location"},
			{"javax.portlet.group.name.publish", "Publish Context"},
			{"javax.portlet.group.name.instance", "Instance Container"},
			{"javax.portlet.group.name.security", "Security Information"},
			{"javax.portlet.group.name.cache", "Cache"},

			// layouts
			{"javax.portlet.layout.name.edit", "Edit"},
			{"javax.portlet.layout.name.create_user", "Create User"},
			{"javax.portlet.layout.name.create_group", "Create Group"},
			
			// methods
			{"javax.portlet.method.name.CreateUser", "Create User"},
			{"javax.portlet.method.name.CreateGroup", "Create Group"},
			{"javax.portlet.method.name.EditUser", "Edit User"},
			{"javax.portlet.method.name.EditUserEx", "Edit User Ex"},
			{"javax.portlet.method.name.EditGroup", "Edit Group"}
			};
	}
}
