/*
 * Two delivery kinds, email and folder, marked deprecated.
 */
package com.talrero.event.beans;

import java.io.Serializable;

/**
 * @deprecated Not used
 */ 
@Deprecated
public enum DeliveryType implements Serializable {
	EMAIL,
	FOLDER
}
