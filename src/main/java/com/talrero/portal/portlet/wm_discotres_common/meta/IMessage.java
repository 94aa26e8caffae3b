/*
 * Defines a message as a folder holding its text, author id, pending and retraction-requested
 * flags, and rating and vote totals, which match PROPERTIES_MESSAGE.
 */
package com.talrero.portal.portlet.wm_discotres_common.meta;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface IMessage extends IFolder {
	public void setMessage(String message) throws MetaException;
	public String getMessage() throws MetaException;

	public void setAuthor(IThingID author) throws MetaException;
	public IThingID getAuthor() throws MetaException;

	public void setPending(boolean pending) throws MetaException;
	public boolean getPending() throws MetaException;

	public void setRetractionRequested(boolean retractionRequested) throws MetaException;
	public boolean getRetractionRequested() throws MetaException;

	/**
	 * Rating and votes here have only absolute setters, with no increment or decrement methods as
	 * on a topic.
	 */
	public void setTotalRating(int totalRating) throws MetaException;
	public int getTotalRating() throws MetaException;

	public void setTotalVotes(int totalVotes) throws MetaException;
	public int getTotalVotes() throws MetaException;
}
