/*
 * Holds a URL and a link target for a thing. Each has a getter, a setter that may throw
 * MetaException, and a put method that declares no checked exception.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;

/*********************************************************************
* Represents an Intelliscope  link.
 **********************************************************************/
public interface ILink extends IThing {
	String getURL() throws MetaException;
	void setURL(String urlDescr) throws MetaException;
	/**
	 * The parameter here is named cmdDescr while setURL's is named urlDescr; both methods take a
	 * single String.
	 */
	void putURL(String cmdDescr);
	String getLinkTarget() throws MetaException;
	void setLinkTarget(String target) throws MetaException;
	void putLinkTarget(String target);
}
