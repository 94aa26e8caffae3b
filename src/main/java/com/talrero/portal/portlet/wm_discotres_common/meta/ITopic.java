/*
 * Defines a topic as a folder holding its message total, the latest message's date and author, the
 * id of its topic message, its own author, a pending flag, and rating and vote totals, which match
 * PROPERTIES_TOPIC. The message, rating and vote totals each have an absolute setter plus
 * increment and decrement methods that take a delta amount.
 */
package com.talrero.portal.portlet.wm_discotres_common.meta;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Date;

public interface ITopic extends IFolder {
	public int getTotalMessages() throws MetaException;
	public void setTotalMessages(int totalMessages) throws MetaException;
	public void incrementTotalMessages(int amount) throws MetaException;
	public void decrementTotalMessages(int amount) throws MetaException;

	public void setLastMessageDate(Date newLastMessageDate) throws MetaException;
	public Date getLastMessageDate() throws MetaException;

	public void setLastMessageAuthor(IThingID newLastMessageAuthor) throws MetaException;
	public IThingID getLastMessageAuthor() throws MetaException;

	/**
	 * The topic message is held as a thing id, not as message text.
	 */
	public void setTopicMessage(IThingID topicMessage) throws MetaException;
	public IThingID getTopicMessage() throws MetaException;

	public void setAuthor(IThingID author) throws MetaException;
	public IThingID getAuthor() throws MetaException;

	public void setPending(boolean pending) throws MetaException;
	public boolean getPending() throws MetaException;

	public void setTotalRating(int totalRating) throws MetaException;
	public int getTotalRating() throws MetaException;
	/**
	 * Rating and votes can be shifted by a delta here, while a message only offers absolute
	 * setters for them.
	 */
	public void incrementTotalRating(int amount) throws MetaException;
	public void decrementTotalRating(int amount) throws MetaException;

	public void setTotalVotes(int totalVotes) throws MetaException;
	public int getTotalVotes() throws MetaException;
	public void incrementTotalVotes(int amount) throws MetaException;
	public void decrementTotalVotes(int amount) throws MetaException;
}
