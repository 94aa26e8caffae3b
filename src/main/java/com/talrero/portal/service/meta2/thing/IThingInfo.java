/*
 * Writable info text: setInfo declares MetaException, and putInfo declares none.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

public interface IThingInfo extends IThingInfoView {
	public void setInfo(String info) throws MetaException;

	public void putInfo(String info);
}
