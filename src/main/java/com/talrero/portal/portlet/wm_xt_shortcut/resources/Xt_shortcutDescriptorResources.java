/*
 * Provides the descriptor texts of the shortcut portlet: its title, short title, category and
 * description; then, for each preference, a display name, a help description, a default value and
 * property editor parameters; and finally labels for the preference groups. Lookups go through the
 * inherited ResourceBundle methods, which read the single table built by getContents. Most values
 * are strings, but the titles and values option lists are String arrays, so callers must read them
 * with getStringArray, because getString on those keys throws ClassCastException.
 */
package com.talrero.portal.portlet.wm_xt_shortcut.resources;

import java.util.ListResourceBundle;

/**
 * Portlet descriptor strings for the shortcut portlet.
 *
 */

public class Xt_shortcutDescriptorResources extends ListResourceBundle {

	/**
	 * Every preference follows the key pattern javax.portlet.preference.<part>.<preference>, and
	 * the preference part is case-sensitive, so URL, linkTarget and the other names must match the
	 * preference names exactly, and renaming a preference means renaming all of its keys together.
	 * A null key or null value anywhere in the table makes ListResourceBundle throw
	 * NullPointerException on the first lookup.
	 */
	protected Object[][] getContents() {
		// Validation patterns are Java string literals, so the name pattern becomes
		// [^\s][^\v]{0,99}: one non-whitespace character followed by up to 99 characters that are
		// not vertical whitespace. Matched against the whole value, Report passes, " Report" fails
		// on its leading space, and 101 characters fail on length. The description pattern allows
		// up to 255 such characters, and .+ for parentID and URL rejects an empty value. The
		// visualStyle and linkTarget titles and values arrays have matching length and order, and
		// visualStyle's default dbo_view.jsp is the first entry of its values list.
		return new Object[][] {
      { "javax.portlet.title","Shortcut to a portal resource" },
      { "javax.portlet.short-title","Shortcut" },
      { "javax.portlet.category","Dynamic Business Objects" },
      { "javax.portlet.description","Shortcut: Shortcut to a portal resource" },
      /* visualStyle */
      { "javax.portlet.preference.name.visualStyle","Visual Style" },
      { "javax.portlet.preference.description.visualStyle","" },
      { "javax.portlet.preference.value.visualStyle","dbo_view.jsp" },
      { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp","" },
      { "javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg","" },
      { "javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {
      	"Detailed Standard View",
      	"Custom view"
      }},
      { "javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {
      	"dbo_view.jsp",
      	"dbo_custom_view.jsp"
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
      /* URL */
      { "javax.portlet.preference.name.URL", "Target Resource" },
      { "javax.portlet.preference.description.URL", "" },
      { "javax.portlet.preference.value.URL", "" },
      { "javax.portlet.preference.propertyeditor.param.URL.validationRegexp", ".+" },
      { "javax.portlet.preference.propertyeditor.param.URL.validationRegexpMsg", "Please select a target resource." },
      { "javax.portlet.preference.propertyeditor.param.URL.ignoreLabelReference", "true" },
      /* linkTarget*/
      { "javax.portlet.preference.name.linkTarget", "Link Target" },
      { "javax.portlet.preference.description.linkTarget", "" },
      { "javax.portlet.preference.value.linkTarget", "" },
      { "javax.portlet.preference.propertyeditor.param.linkTarget.values", new String[]{
          "",
          "_self",
          "_blank",
          "portal-link"
          }
      },
      { "javax.portlet.preference.propertyeditor.param.linkTarget.titles", new String[]{
          "Default",
          "Link opens in the current window",
          "Link opens in a new, unique window",
          "Link opens in a new, shared window"
          }
      },
      { "javax.portlet.preference.propertyeditor.param.linkTarget.style", "medium" },

      /*targetDbID */
      { "javax.portlet.preference.name.targetDbID", "Target DB ID" },
      { "javax.portlet.preference.description.targetDbID", "" },
      { "javax.portlet.preference.value.targetDbID", "" },
      { "javax.portlet.preference.propertyeditor.param.targetDbID.validationRegexp", "" },
      { "javax.portlet.preference.propertyeditor.param.targetDbID.validationRegexpMsg", "" },
      /*targetXType */
      { "javax.portlet.preference.name.targetXType", "Target XType" },
      { "javax.portlet.preference.description.targetXType", "" },
      { "javax.portlet.preference.value.targetXType", "" },
      { "javax.portlet.preference.propertyeditor.param.targetXType.validationRegexp", "" },
      { "javax.portlet.preference.propertyeditor.param.targetXType.validationRegexpMsg", "" },
      /* targetDataSource */
      { "javax.portlet.preference.name.targetDataSource", "Target Data Source" },
      { "javax.portlet.preference.description.targetDataSource", "" },
      { "javax.portlet.preference.value.targetDataSource", "" },
      { "javax.portlet.preference.propertyeditor.param.targetDataSource.validationRegexp", "" },
      { "javax.portlet.preference.propertyeditor.param.targetDataSource.validationRegexpMsg", "" },
      /* Group names */
      { "javax.portlet.group.name.general", "General" },
      { "javax.portlet.group.name.location", "Location" },
      { "javax.portlet.group.name.publish", "Publish Context" },
      { "javax.portlet.group.name.instance", "Instance Container" },
      { "javax.portlet.group.name.extended", "Extended" },
      { "javax.portlet.group.name.link", "Link" }
    };
	}
}
