/*
 * Supplies the English UI strings for the attribute table, its add, delete and reorder buttons,
 * and the alerts and prompts shown while attributes are edited. They are looked up by dotted key
 * through ListResourceBundle.
 */
package com.talrero.portal.portlet.wm_pap_attrib_map.resources;

import java.util.ListResourceBundle;

/**
 * UI strings for the attribute map portlet
 */
public class Pap_attrib_mapResources extends ListResourceBundle {

	/* (non-Javadoc)
	 * @see java.util.ResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		// Keys are unique {key, value} pairs. The "button.add.confirm" value is joined at compile
		// time into one string.
		return new Object[][] {
		         	{ "attribmap.title", "Attributes" },
		         	{ "table.label", "Attributes" },
		         	{ "attribute.name", "Attribute Name" },
		         	{ "attribute.display.name", "Display Name" },
		         	{ "attribute.data.type", "Data Type" },
		         	{ "attribute.value", "Value (recommended)" },
		         	{ "attribute.select", "Select" },

		         	//edit attribute map strings
		         	{ "button.add.confirm", "Attributes have been edited but have not been saved." +
		         			" Please 'Apply' the changes before adding, deleting, or reordering attributes." },
		         	{ "alert.no.delete", "No attributes have been selected for deletion." },
		         	{ "attribute.name.not.empty", "Please enter a value for the 'Attribute Name' of this attribute." },
		         	{ "attribute.display.name.not.empty", "Please enter a value for the 'Display Name' of this attribute." },
		         	
		         	//buttons
		         	{ "button.add.label", "Add Attribute" },
		         	{ "button.reorder.label", "Change Attribute Order" },
		         	{ "button.delete.label", "Delete Selected Attributes" },
		         	
		         	//other strings
		         	{ "add.attribute.header.text", "Add an Attribute" },
		         	{ "reorder.attribute.header.text", "Change Attribute Order" },
         };
	}

}
