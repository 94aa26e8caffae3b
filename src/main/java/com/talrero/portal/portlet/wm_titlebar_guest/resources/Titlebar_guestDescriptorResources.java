/*
 * Supplies English display text for the guest shell's title bar portlet, in category Titlebar, and
 * its Cache Age preference, whose value entry here is "-1" rather than "0", with choices given as
 * parallel title and value arrays.
 */
package com.talrero.portal.portlet.wm_titlebar_guest.resources;

import java.util.ListResourceBundle;

public class Titlebar_guestDescriptorResources extends ListResourceBundle {

	public Titlebar_guestDescriptorResources() {}

	protected Object[][] getContents() {
		// Titles and values pair by position, so the value "-1" sits at index 7 and shows as
		// "Forever", while "0" at index 0 is "Do not cache data"; both arrays have eight entries
		// and change together.
		return new Object[][] {
		{"javax.portlet.title","Titlebar for the guest shell."}, // English
		{"javax.portlet.short-title","Guest Titlebar"}, // English
		{"javax.portlet.category","Titlebar"}, // English
		{"javax.portlet.description","Guest Titlebar: Titlebar for the guest shell."}, // English
		{"javax.portlet.preference.name.cacheAge","Cache Age"}, // English
		{"javax.portlet.preference.description.cacheAge",""}, // English
		{"javax.portlet.preference.value.cacheAge","-1"}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.titles",new String[]{"Do not cache data","1 minute","10 minutes","15 minutes","20 minutes","30 minutes","1 hour","Forever"}}, // English
		{"javax.portlet.preference.propertyeditor.param.cacheAge.values",new String[]{"0","1","10","15","20","30","60","-1"}} // English
		};
	}
}
