/*
 * Supplies English display text for the portlet that draws title bars, in category System, plus
 * its Cache Age preference with value "0" and a choice list given as parallel title and value
 * arrays, which ListResourceBundle turns into its key lookup.
 */
package com.talrero.portal.portlet.wm_titlebar.resources;

import java.util.ListResourceBundle;

public class TitlebarDescriptorResources extends ListResourceBundle {

	public TitlebarDescriptorResources() {}

	protected Object[][] getContents() {
		// Titles and values pair by position: "0" at index 0 shows as "Do not cache data" and "30"
		// at index 5 as "30 minutes"; eight entries each.
		return new Object[][] {
		{"javax.portlet.title","Draws the title bar for all portlets."}, // English
		{"javax.portlet.short-title","Title Bar"}, // English
		{"javax.portlet.category","System"}, // English
		{"javax.portlet.description","Title Bar: Draws the title bar for all portlets."}, // English
		{"javax.portlet.preference.name.cacheAge","Cache Age"}, // English
		{"javax.portlet.preference.description.cacheAge",""}, // English
		{"javax.portlet.preference.value.cacheAge","0"}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.titles",new String[]{"Do not cache data","1 minute","10 minutes","15 minutes","20 minutes","30 minutes","1 hour","Forever"}}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.values",new String[]{"0","1","10","15","20","30","60","-1"}} // English
		};
	}
}
