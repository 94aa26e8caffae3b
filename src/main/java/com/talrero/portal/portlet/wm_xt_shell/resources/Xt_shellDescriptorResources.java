/*
 * Supplies the English descriptor text for the shell portlet type as a ListResourceBundle. It
 * holds the standard portlet title, short title, category and description keys, then entries for
 * each shell preference, then labels for the preference groups. Keys of the form
 * javax.portlet.preference.name, description or value followed by a preference give its label,
 * help text and default. Keys of the form
 * javax.portlet.preference.propertyeditor.param.<pref>.<param> configure that preference's editor.
 * The parent, head, foot, left, right and titlebar preferences use the same property names that
 * ShellMechanics.updateProperties replaces with aliases. The head_html preference is the property
 * that method cleans of disallowed tags before saving.
 */
package com.talrero.portal.portlet.wm_xt_shell.resources;

import java.util.ListResourceBundle;

/**
 * Lookups go through the inherited ResourceBundle methods, which read getContents on first use.
 * Most values are Strings, but the visualStyle titles and values entries are String arrays. Those
 * two must be read with getObject or getStringArray, because getString would throw
 * ClassCastException on them. Empty strings are real entries, so looking up such a key returns ""
 * instead of throwing MissingResourceException. Keys must stay unique within the table.
 */
public class Xt_shellDescriptorResources extends ListResourceBundle {

	/** (non-Javadoc)
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents()
	{
		// The name pattern needs one non-whitespace character followed by at most 99 characters
		// that are not vertical whitespace. So a single-line name of 100 characters matches, while
		// 101 characters or a leading space do not, as its message says. The description pattern
		// allows 0 to 255 characters with no line breaks. The parentID pattern .+ needs at least
		// one character, so an empty folder choice fails. The visualStyle titles and values pair
		// by index, so "Default Container View" maps to dbo_view.jsp, the default value. A new
		// style needs an entry in both arrays at the same position.
		return new Object[][]
		{
	        // Portlet
			{"javax.portlet.title","Boilerplate portal content that surrounds a portal page."},
			{"javax.portlet.short-title","Shell"},
			{"javax.portlet.category","Dynamic Business Objects"},
			{"javax.portlet.description","Shell: Boilerplate portal content that surrounds a portal page."},

			// Config Preferences Stuff
			{"javax.portlet.preference.name.visualStyle", "Visual Style"},
			{"javax.portlet.preference.description.visualStyle", ""},
			{"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
      {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
	    {"javax.portlet.preference.propertyeditor.param.visualStyle.titles",new String[] { "Default Container View", "Custom Container View" }},
	    {"javax.portlet.preference.propertyeditor.param.visualStyle.values",new String[] { "dbo_view.jsp", "dbo_custom_view.jsp" }},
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
			{"javax.portlet.preference.name.keywords", "Keywords"},
			{"javax.portlet.preference.description.keywords", "(separate keywords with commas)"},
			{"javax.portlet.preference.value.keywords", ""},
			{"javax.portlet.preference.name.parentID", "Parent Folder"},
			{"javax.portlet.preference.description.parentID", ""},
			{"javax.portlet.preference.value.parentID", ""},
			{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
			{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},
      {"javax.portlet.preference.name.parent", "Parent"},
      {"javax.portlet.preference.description.parent", ""},
      {"javax.portlet.preference.value.parent", ""},
      {"javax.portlet.preference.propertyeditor.param.parent.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.parent.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.parent.basetypes","" },
      {"javax.portlet.preference.propertyeditor.param.parent.dhtml", "true"},
      {"javax.portlet.preference.propertyeditor.param.parent.xtypes", "wm_xt_shell,portlet"},
      {"javax.portlet.preference.propertyeditor.param.parent.availableStart", "" },
      {"javax.portlet.preference.propertyeditor.param.parent.multiple", "false" },
      {"javax.portlet.preference.propertyeditor.param.parent.roots", "folder.shells,folder.xtypes.portlet.shell" },
      {"javax.portlet.preference.propertyeditor.param.parent.unselectable", "" },
      {"javax.portlet.preference.propertyeditor.param.parent.style", "medium" },
      {"javax.portlet.preference.propertyeditor.param.parent.onchange", "" },
      {"javax.portlet.preference.propertyeditor.param.parent.selectable", "" },
      {"javax.portlet.preference.name.head", "Header"},
      {"javax.portlet.preference.description.head", ""},
      {"javax.portlet.preference.value.head", ""},
      {"javax.portlet.preference.propertyeditor.param.head.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.head.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.head.basetypes","folder" },
      {"javax.portlet.preference.propertyeditor.param.head.dhtml", "true"},
      {"javax.portlet.preference.propertyeditor.param.head.xtypes", ""},
      {"javax.portlet.preference.propertyeditor.param.head.availableStart", "" },
      {"javax.portlet.preference.propertyeditor.param.head.multiple", "false" },
      {"javax.portlet.preference.propertyeditor.param.head.roots", "folder.root,folder.public,user.current.home,folder.shell.sections" },
      {"javax.portlet.preference.propertyeditor.param.head.unselectable", "" },
      {"javax.portlet.preference.propertyeditor.param.head.style", "medium" },
      {"javax.portlet.preference.propertyeditor.param.head.onchange", "" },
      {"javax.portlet.preference.propertyeditor.param.head.selectable", "" },
      {"javax.portlet.preference.name.foot", "Footer"},
      {"javax.portlet.preference.description.foot", ""},
      {"javax.portlet.preference.value.foot", ""},
      {"javax.portlet.preference.propertyeditor.param.foot.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.foot.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.foot.basetypes","folder" },
      {"javax.portlet.preference.propertyeditor.param.foot.dhtml", "true"},
      {"javax.portlet.preference.propertyeditor.param.foot.xtypes", ""},
      {"javax.portlet.preference.propertyeditor.param.foot.availableStart", "" },
      {"javax.portlet.preference.propertyeditor.param.foot.multiple", "false" },
      {"javax.portlet.preference.propertyeditor.param.foot.roots", "folder.root,folder.public,user.current.home,folder.shell.sections" },
      {"javax.portlet.preference.propertyeditor.param.foot.unselectable", "" },
      {"javax.portlet.preference.propertyeditor.param.foot.style", "medium" },
      {"javax.portlet.preference.propertyeditor.param.foot.onchange", "" },
      {"javax.portlet.preference.propertyeditor.param.foot.selectable", "" },
      {"javax.portlet.preference.name.left", "Leftnav"},
      {"javax.portlet.preference.description.left", ""},
      {"javax.portlet.preference.value.left", ""},
      {"javax.portlet.preference.propertyeditor.param.left.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.left.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.left.basetypes","folder" },
      {"javax.portlet.preference.propertyeditor.param.left.dhtml", "true"},
      {"javax.portlet.preference.propertyeditor.param.left.xtypes", ""},
      {"javax.portlet.preference.propertyeditor.param.left.availableStart", "" },
      {"javax.portlet.preference.propertyeditor.param.left.multiple", "false" },
      {"javax.portlet.preference.propertyeditor.param.left.roots", "folder.root,folder.public,user.current.home,folder.shell.sections" },
      {"javax.portlet.preference.propertyeditor.param.left.unselectable", "" },
      {"javax.portlet.preference.propertyeditor.param.left.style", "medium" },
      {"javax.portlet.preference.propertyeditor.param.left.onchange", "" },
      {"javax.portlet.preference.propertyeditor.param.left.selectable", "" },
      {"javax.portlet.preference.name.right", "Rightnav"},
      {"javax.portlet.preference.description.right", ""},
      {"javax.portlet.preference.value.right", ""},
      {"javax.portlet.preference.propertyeditor.param.right.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.right.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.right.basetypes","folder" },
      {"javax.portlet.preference.propertyeditor.param.right.dhtml", "true"},
      {"javax.portlet.preference.propertyeditor.param.right.xtypes", ""},
      {"javax.portlet.preference.propertyeditor.param.right.availableStart", "" },
      {"javax.portlet.preference.propertyeditor.param.right.multiple", "false" },
      {"javax.portlet.preference.propertyeditor.param.right.roots", "folder.root,folder.public,user.current.home,folder.shell.sections" },
      {"javax.portlet.preference.propertyeditor.param.right.unselectable", "" },
      {"javax.portlet.preference.propertyeditor.param.right.style", "medium" },
      {"javax.portlet.preference.propertyeditor.param.right.onchange", "" },
      {"javax.portlet.preference.propertyeditor.param.right.selectable", "" },
      {"javax.portlet.preference.name.titlebar", "Titlebar"},
      {"javax.portlet.preference.description.titlebar", ""},
      {"javax.portlet.preference.value.titlebar", ""},
      {"javax.portlet.preference.propertyeditor.param.titlebar.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.titlebar.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.titlebar.basetypes","portlet" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.dhtml", "true"},
      {"javax.portlet.preference.propertyeditor.param.titlebar.xtypes", ""},
      {"javax.portlet.preference.propertyeditor.param.titlebar.availableStart", "" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.multiple", "false" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.roots", "folder.portlet.titlebar" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.unselectable", "" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.style", "medium" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.onchange", "" },
      {"javax.portlet.preference.propertyeditor.param.titlebar.selectable", "" },
      {"javax.portlet.preference.name.head_html", "Extra Tags for HTML <head>"},
      {"javax.portlet.preference.description.head_html", "Allowed Tags &lt;link&gt;, &lt;meta&gt;, &lt;script&gt;, and &lt;style&gt;"},
      {"javax.portlet.preference.value.head_html", ""},
      {"javax.portlet.preference.propertyeditor.param.head_html.rows", "6" },
      {"javax.portlet.preference.name.template", "Template"},
			{"javax.portlet.preference.description.template", ""},
			{"javax.portlet.preference.value.template", ""},
	    {"javax.portlet.group.name.general","General"},
	    {"javax.portlet.group.name.location","Location"},
	    {"javax.portlet.group.name.publish","Publish Context"},
	    {"javax.portlet.group.name.instance","Instance Container"},
	    {"javax.portlet.group.name.extended","Extended"},
	    {"javax.portlet.group.name.shell","Shell"},
		};
	}

}
