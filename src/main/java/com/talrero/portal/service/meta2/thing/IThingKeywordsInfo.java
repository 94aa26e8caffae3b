/*
 * Keyword text for a thing, with a get and a set that declare MetaException and a put that
 * declares no checked exception.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

public interface IThingKeywordsInfo {
	public String getKeywords() throws MetaException;

	public void setKeywords(String keywords) throws MetaException;

	public void putKeywords(String keywords);
}
