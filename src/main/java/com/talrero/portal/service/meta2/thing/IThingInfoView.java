/*
 * Read access to a thing's info text; the call declares MetaException.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

public interface IThingInfoView
{
	   public String getInfo() throws MetaException;
}
