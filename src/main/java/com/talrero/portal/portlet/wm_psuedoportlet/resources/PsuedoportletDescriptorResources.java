/*
 * Holds the English descriptor text for the pseudo-portlet. It covers title, category and
 * description, an item preference whose default is empty, a cacheAge preference and the widget
 * layout name, using the same javax.portlet key scheme as the principal-tabs descriptor bundle.
 */
package com.talrero.portal.portlet.wm_psuedoportlet.resources;

import java.util.ListResourceBundle;

public class PsuedoportletDescriptorResources extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		// The titles and values of cacheAge are parallel String arrays. The default "-1" sits at
		// index 0 of values, beside the title Yes, and "0" sits at index 1, beside No.
		return new Object[][] {
				{"javax.portlet.title", "Displays a content item as a portlet."},
				{"javax.portlet.short-title", "Pseudo Portlet"},
				{"javax.portlet.category", "Content Management"},
				{"javax.portlet.description", "Pseudo Portlet: Displays a content item as a portlet."},
				{"javax.portlet.preference.name.item", "Item"},
				{"javax.portlet.preference.description.item", ""},
				{"javax.portlet.preference.value.item", ""},
				{"javax.portlet.preference.propertyeditor.param.item.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.item.validationRegexpMsg", ""},
				{"javax.portlet.preference.name.cacheAge", "Cache Content"},
				{"javax.portlet.preference.description.cacheAge", ""},
				{"javax.portlet.preference.value.cacheAge", "-1"},
				{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexp", ""},
				{"javax.portlet.preference.propertyeditor.param.cacheAge.validationRegexpMsg", ""},
				{"javax.portlet.preference.propertyeditor.param.cacheAge.titles", new String[]{"Yes", "No"}},
				{"javax.portlet.preference.propertyeditor.param.cacheAge.values", new String[]{"-1", "0"}},
				{"javax.portlet.layout.name.widget", "Default"}	
		};
	}
}
