/*
 * Read access to a thing's creation and last-modified times as java.sql.Time values.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

import java.sql.Time;

public interface IThingDateView {
	public abstract Time getCreationDate() throws MetaException;

	public abstract Time getLastModifiedDate() throws MetaException;
}
