/*
 * Supplies the fixed text and editor settings for a link portlet's descriptor as a list resource
 * bundle. It holds a title, short title, category and description, then a display name,
 * description and default value for each editable preference, the editor parameters for most of
 * them, and finally the labels of the preference groups. getContents builds one array of key/value
 * pairs, and the ListResourceBundle base class reads that array when a key is first looked up. The
 * entries for one preference are linked only by the shared preference segment of their keys, such
 * as visualStyle, baseID or uriID, so that segment must be spelled the same in every key.
 */
package com.talrero.portal.portlet.wm_xt_restfullink.resources;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this bundle by its fully qualified class name, so renaming or
 * moving the class changes the base name that callers must pass. Locale variants would be sibling
 * classes with a locale suffix, such as _de, added to this name.
 */
public class RestfullinkDescriptorResources
        extends ListResourceBundle {

    /**
     * Each key must be non-null and each value must be non-null, because ListResourceBundle throws
     * NullPointerException when it loads a null. If a key is repeated, only the later value is
     * kept. Most values are String, but the visualStyle titles and values entries hold String[],
     * so they must be read with getStringArray or getObject; getString on them fails with
     * ClassCastException. An empty string is a real value, unlike a missing key, which makes
     * getString throw MissingResourceException. Flags such as dhtml, multiple, showEdit and newTab
     * are the strings "true" or "false", and counts such as rows "8" and size "4" are decimal
     * strings.
     */
    protected Object[][] getContents(){
        // When the name rule [^\s][^\v]{0,99} is applied to the whole value, it needs one
        // non-whitespace character followed by up to 99 characters that are not vertical
        // whitespace, so 1 to 100 characters in all. "Report" passes, while an empty value, "
        // Report" with a leading space, or any value with a line break fails. The description rule
        // allows 0 to 255 such characters, and the ".+" rules reject only an empty parentID or
        // URL. The visualStyle titles pair with the values by index, so "Custom Container View"
        // gives dbo_custom_view.jsp. The roots entries each list three comma-separated items.
        return new Object[][]{
				///////////////////////////////////////////////////////////////////////////
				// portlet data
				///////////////////////////////////////////////////////////////////////////
				{"javax.portlet.title", "Restful link with support for dynamic Expressions"},
				{"javax.portlet.short-title", "Restful Link"},
				{"javax.portlet.category", "Dynamic Business Objects"},
				{"javax.portlet.description", "Restful Link: Restful link with support for dynamic Expressions"},

				///////////////////////////////////////////////////////////////////////////
				// visual style
				///////////////////////////////////////////////////////////////////////////
				{"javax.portlet.preference.name.visualStyle", "Visual Style"},
				{"javax.portlet.preference.description.visualStyle", ""},
				{"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
				{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.visualStyle.titles",
						new String[]{"Default Container View", "Custom Container View"}},
				{"javax.portlet.preference.propertyeditor.param.visualStyle.values",
						new String[]{"dbo_view.jsp", "dbo_custom_view.jsp"}},

				///////////////////////////////////////////////////////////////////////////
				// general
				///////////////////////////////////////////////////////////////////////////
				{"javax.portlet.preference.name.name", "Name"},
				{"javax.portlet.preference.description.name", ""},
				{"javax.portlet.preference.value.name", ""},
				{"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
				{"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},

				{"javax.portlet.preference.name.description", "Description"},
				{"javax.portlet.preference.description.description", ""},
				{"javax.portlet.preference.value.description", ""},
				{"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
				{"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
				{"javax.portlet.preference.propertyeditor.param.description.rows", "8"},

				{"javax.portlet.preference.name.keywords", "Keywords"},
				{"javax.portlet.preference.description.keywords", "(separate keywords with commas)"},
				{"javax.portlet.preference.value.keywords", ""},

				///////////////////////////////////////////////////////////////////////////
				// parent context
				///////////////////////////////////////////////////////////////////////////
				{"javax.portlet.preference.name.parentID", "Parent Folder"},
				{"javax.portlet.preference.description.parentID", ""},
				{"javax.portlet.preference.value.parentID", ""},
				{"javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder"},
				{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
				{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},

				///////////////////////////////////////////////////////////////////////////
				// link
				///////////////////////////////////////////////////////////////////////////
				{"javax.portlet.preference.name.URL", "URL"},
				{"javax.portlet.preference.description.URL", ""},
				{"javax.portlet.preference.value.URL", ""},
				{"javax.portlet.preference.propertyeditor.param.URL.validationRegexpMsg", "Please enter a URL."},
				{"javax.portlet.preference.propertyeditor.param.URL.validationRegexp", ".+"},
				{"javax.portlet.preference.propertyeditor.param.URL.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.URL.onkeypress", ""},
				{"javax.portlet.preference.propertyeditor.param.URL.onselect", ""},
				{"javax.portlet.preference.propertyeditor.param.URL.onfocus", ""},
				{"javax.portlet.preference.propertyeditor.param.URL.style", "medium"},
				{"javax.portlet.preference.propertyeditor.param.URL.onenter", ""},
				{"javax.portlet.preference.propertyeditor.param.URL.onblur", ""},
				{"javax.portlet.preference.propertyeditor.param.URL.onchange", ""},

				// restful specific parameters
				{"javax.portlet.preference.name.baseID", "Base Page ID"},
				{"javax.portlet.preference.description.baseID", ""},
				{"javax.portlet.preference.value.baseID", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.basetypes", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.baseID.xtypes", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.availableStart", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.multiple", "false"},
				{"javax.portlet.preference.propertyeditor.param.baseID.roots", "folder.root,folder.public,user.current.home"},
				{"javax.portlet.preference.propertyeditor.param.baseID.unselectable", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.style", "medium"},
				{"javax.portlet.preference.propertyeditor.param.baseID.onchange", ""},
				{"javax.portlet.preference.propertyeditor.param.baseID.selectable", ""},

				{"javax.portlet.preference.name.uriID", "Item ID"},
				{"javax.portlet.preference.description.uriID", ""},
				{"javax.portlet.preference.value.uriID", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.basetypes", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.uriID.xtypes", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.availableStart", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.multiple", "false"},
				{"javax.portlet.preference.propertyeditor.param.uriID.roots", "folder.root,folder.public,user.current.home"},
				{"javax.portlet.preference.propertyeditor.param.uriID.unselectable", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.style", "medium"},
				{"javax.portlet.preference.propertyeditor.param.uriID.onchange", ""},
				{"javax.portlet.preference.propertyeditor.param.uriID.selectable", ""},

				{"javax.portlet.preference.name.linkParams", "Parameters"},
				{"javax.portlet.preference.description.linkParams", ""},
				{"javax.portlet.preference.value.linkParams", ""},
				{"javax.portlet.preference.propertyeditor.param.linkParams.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.linkParams.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.linkParams.dhtml", "true"},
				{"javax.portlet.preference.propertyeditor.param.linkParams.showEdit", "true"},
				{"javax.portlet.preference.propertyeditor.param.linkParams.style", "medium"},
				{"javax.portlet.preference.propertyeditor.param.linkParams.size", "4"},
				{"javax.portlet.preference.propertyeditor.param.linkParams.onchange", ""},

				{"javax.portlet.preference.name.newTab", "Open In New Tab"},
				{"javax.portlet.preference.description.newTab", ""},
				{"javax.portlet.preference.value.newTab", "false"},
				///////////////////////////////////////////////////////////////////////////
				// group names
				///////////////////////////////////////////////////////////////////////////
				{"javax.portlet.group.name.general", "General"},
				{"javax.portlet.group.name.location", "Location"},
				{"javax.portlet.group.name.publish", "Publish Context"},
				{"javax.portlet.group.name.instance", "Instance Container"},
				{"javax.portlet.group.name.extended", "Extended"},

				{"javax.portlet.group.name.link", "Link"},
        };
    }
}
