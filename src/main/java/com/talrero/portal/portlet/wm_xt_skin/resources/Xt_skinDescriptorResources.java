/*
 * Provides the descriptor texts of the portal skin portlet: title, short title, category and
 * description; then, for each preference, a display name, a help description, a default value and
 * property editor parameters; and labels for the General, Location and Skin groups. It offers one
 * visual style, given as a path under /ui/include/, and adds server-side and client-side resource
 * path preferences and a CSS preview. The visualStyle titles and values are String arrays and must
 * be read with getStringArray, because getString on them throws ClassCastException.
 */
package com.talrero.portal.portlet.wm_xt_skin.resources;

import java.util.ListResourceBundle;

/**
 * Portlet descriptor strings for the portal skin portlet.
 *
 */

public class Xt_skinDescriptorResources extends ListResourceBundle {

	/**
	 * Keys use the pattern javax.portlet.preference.<part>.<preference>, so serversideResourcePath
	 * and clientsideResourcePath must match their preference names exactly, including case. The
	 * visualStyle titles and values each hold one entry, and the default value equals that entry,
	 * so adding a style means appending to both arrays at the same position.
	 */
	protected Object[][] getContents() {
		// The resource path patterns ^.+$ require at least one character with no line terminator,
		// so an empty path is rejected. The example paths in their messages end with a slash. The
		// name pattern [^\s][^\v]{0,99}, matched against the whole value, accepts 1 to 100
		// characters starting with a non-whitespace character, so a 100-character name passes and
		// a 101-character one fails. The description pattern allows up to 255 characters without
		// vertical whitespace.
		return new Object[][] {
      { "javax.portlet.title","Portal Skin" },
      { "javax.portlet.short-title","Portal Skin" },
      { "javax.portlet.category","Dynamic Business Objects" },
      { "javax.portlet.description","Portal Skin: Portal Skin" },
      /* visualStyle */
      { "javax.portlet.preference.name.visualStyle","Visual Style" },
      { "javax.portlet.preference.description.visualStyle","" },
      { "javax.portlet.preference.value.visualStyle","/ui/include/dbo_view.jsp" },
      { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp","" },
      { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg","" },
      { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {
      	"Detailed Standard View"
      }},
      { "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {
      	"/ui/include/dbo_view.jsp"
      }},
      /* name */
      { "javax.portlet.preference.name.name", "Name" },
      { "javax.portlet.preference.description.name", ""},
      { "javax.portlet.preference.value.name", "" },
      { "javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
      { "javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters." },
      /* description */
      { "javax.portlet.preference.name.description", "Description" },
      { "javax.portlet.preference.description.description", "" },
      { "javax.portlet.preference.value.description", "" },
      { "javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}" },
      { "javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters." },
      /* keywords */
      { "javax.portlet.preference.name.keywords", "Keywords" },
      { "javax.portlet.preference.description.keywords", "(separate keywords with commas)" },
      { "javax.portlet.preference.value.keywords", "" },
      /* parentID */
      { "javax.portlet.preference.name.parentID", "Parent Folder" },
      { "javax.portlet.preference.description.parentID", "" },
      { "javax.portlet.preference.value.parentID", "" },
      { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+" },
      { "javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish." },
      /* Server Side Resource Path */
      { "javax.portlet.preference.name.serversideResourcePath", "Server Side Resource Path" },
      { "javax.portlet.preference.description.serversideResourcePath", ""},
      { "javax.portlet.preference.value.serversideResourcePath", "" },
      { "javax.portlet.preference.propertyeditor.param.serversideResourcePath.validationRegexp", "^.+$"},
      { "javax.portlet.preference.propertyeditor.param.serversideResourcePath.validationRegexpMsg", "Please enter the path (relative to the web root) to the skin's server-side resources (ex: '/ui/skins/steel/')." },
      /* Client Side Resource Path */
      { "javax.portlet.preference.name.clientsideResourcePath", "Client Side Resource Path" },
      { "javax.portlet.preference.description.clientsideResourcePath", ""},
      { "javax.portlet.preference.value.clientsideResourcePath", "" },
      { "javax.portlet.preference.propertyeditor.param.clientsideResourcePath.validationRegexp", "^.+$"},
      { "javax.portlet.preference.propertyeditor.param.clientsideResourcePath.validationRegexpMsg", "Please enter the web-accessible path to the skin's client-side resources (ex: '/server/ui/skins/steel/')." },
      /* cssPreview */
      { "javax.portlet.preference.name.cssPreview","CSS Preview" },
      { "javax.portlet.preference.description.cssPreview","" },
      { "javax.portlet.preference.value.cssPreview","" },
      { "javax.portlet.preference.propertyeditor.param.cssPreview.validationRegexp","" },
      { "javax.portlet.preference.propertyeditor.param.cssPreview.validationRegexpMsg","" },
      /* Group names */
      { "javax.portlet.group.name.general", "General" },
      { "javax.portlet.group.name.location", "Location" },
      { "javax.portlet.group.name.skin", "Skin" }
    };
	}
}
