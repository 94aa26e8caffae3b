/*
 * Supplies English display text for the system content portlet, namely its title, short title,
 * category System and description, plus its Cache Age preference, whose choices come as parallel
 * title and value arrays and whose value entry is "0". ListResourceBundle builds its key lookup
 * from these pairs, and the String[] entries are read with getStringArray.
 */
package com.talrero.portal.portlet.wm_systemcontent.resources;

import java.util.ListResourceBundle;

public class SystemcontentDescriptorResources extends ListResourceBundle {

	public SystemcontentDescriptorResources() {}

	protected Object[][] getContents() {
		// Titles and values pair by position, so "1 hour" at index 6 goes with "60" and the
		// default "0" at index 0 shows as "Do not cache data". Both arrays hold eight entries and
		// must be edited together.
		return new Object[][] {
		{"javax.portlet.title","System Content"}, // English
		{"javax.portlet.short-title","System Content"}, // English
		{"javax.portlet.category","System"}, // English
		{"javax.portlet.description","System Content: System Content"}, // English
		{"javax.portlet.preference.name.cacheAge","Cache Age"}, // English
		{"javax.portlet.preference.description.cacheAge",""}, // English
		{"javax.portlet.preference.value.cacheAge","0"}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.titles",new String[]{"Do not cache data","1 minute","10 minutes","15 minutes","20 minutes","30 minutes","1 hour","Forever"}}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.values",new String[]{"0","1","10","15","20","30","60","-1"}}, // English
		{"javax.portlet.group.name.properties","Properties"}, // English
		{"javax.portlet.layout.name.default","default"} // English
		};
	}
}
