/*
 * Read access to a thing's name and description without a language argument.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

public interface IThingNameView
{
	public String getName() throws MetaException;

	public String getDescription() throws MetaException;
}
