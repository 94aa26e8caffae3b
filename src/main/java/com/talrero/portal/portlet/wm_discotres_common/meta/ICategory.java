/*
 * Defines a category as a folder that keeps forum, topic and message totals, the date and author
 * of its latest message, and five allow flags, which match the keys in PROPERTIES_CATEGORY. Each
 * total can be replaced outright or shifted by an amount, so a count can move by a delta without
 * being read first.
 */
package com.talrero.portal.portlet.wm_discotres_common.meta;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Date;

public interface ICategory extends IFolder {
	public int getTotalForums() throws MetaException;
	public void setTotalForums(int totalForums) throws MetaException;
	/**
	 * The amount is a delta applied to the stored total; decrement is the matching reverse
	 * operation.
	 */
	public void incrementTotalForums(int amount) throws MetaException;
	public void decrementTotalForums(int amount) throws MetaException;

	public int getTotalTopics() throws MetaException;
	public void setTotalTopics(int totalTopics) throws MetaException;
	public void incrementTotalTopics(int amount) throws MetaException;
	public void decrementTotalTopics(int amount) throws MetaException;

	public int getTotalMessages() throws MetaException;
	public void setTotalMessages(int totalMessages) throws MetaException;
	public void incrementTotalMessages(int amount) throws MetaException;
	public void decrementTotalMessages(int amount) throws MetaException;

	/**
	 * The last-message date and author have separate setters and getters, and the author is kept
	 * as a thing id rather than a name.
	 */
	public void setLastMessageDate(Date newLastMessageDate) throws MetaException;
	public Date getLastMessageDate() throws MetaException;

	public void setLastMessageAuthor(IThingID newLastMessageAuthor) throws MetaException;
	public IThingID getLastMessageAuthor() throws MetaException;

	/**
	 * The same five flags, under the same names, appear on forums.
	 */
	public void setAllowUnmoderated(boolean allow) throws MetaException;
	public boolean getAllowUnmoderated() throws MetaException;

	public void setAllowEmail(boolean allow) throws MetaException;
	public boolean getAllowEmail() throws MetaException;

	public void setAllowAttachments(boolean allow) throws MetaException;
	public boolean getAllowAttachments() throws MetaException;

	public void setAllowHTML(boolean allow) throws MetaException;
	public boolean getAllowHTML() throws MetaException;

	public void setAllowRatings(boolean allow) throws MetaException;
	public boolean getAllowRatings() throws MetaException;
}
