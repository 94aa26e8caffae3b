package com.talrero.event;

import java.io.Serializable;

/**
 * Enum constants serialize by name, so renaming one breaks stored values.
 */
public enum DeliveryType implements Serializable
{
	/**
	 * Indicates that delivery should be performed by email. 
	 */
	EMAIL,
	/**
	 * Indicates that delivery should be performed by creating content items
	 */
	FOLDER
}
