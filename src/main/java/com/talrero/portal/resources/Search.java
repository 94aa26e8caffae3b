/*
 * Supplies English labels for POP.014 search fields, content-type choices and a date pattern, as a
 * ListResourceBundle looked up by key.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
Contains the POP.014 search messages.
*/
public class Search extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		// Each dotted POP.014.0009.* key is a separate entry naming one content type. POP.014.0014
		// holds a yyyy/MM/dd date pattern, not a label.
		Object[][] ret ={ 

		{"POP.014.0001", "DataSource"},
		{"POP.014.0002", "Name"},
		{"POP.014.0003", "Description"},
		{"POP.014.0004", "URI"},
		{"POP.014.0005", "Created On"},
		{"POP.014.0006", "Modified On"},
		{"POP.014.0007", "Owner ID"},
		{"POP.014.0008", "Parent ID"},
		{"POP.014.0009", "Content Type"},
		{"POP.014.0009.all", "All Types"},
		{"POP.014.0009.content", "Content"},
		{"POP.014.0009.link", "Link"},
		{"POP.014.0009.form", "Form"},
		{"POP.014.0009.folder", "Folder"},
		{"POP.014.0010", "Database ID"},
		{"POP.014.0011", "Extended Type"},
		{"POP.014.0012", "Extended Attributes"},
		{"POP.014.0013", "Root Folder"},
		{"POP.014.0014", "yyyy/MM/dd"},

			};
		return ret;
	}
 }
