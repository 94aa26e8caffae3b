/*
 * Defines a forum as a folder whose property methods match those of a category, except that it has
 * no forum total. It keeps topic and message totals, the latest message's date and author, and
 * five allow flags, which match the keys in PROPERTIES_FORUM.
 */
package com.talrero.portal.portlet.wm_discotres_common.meta;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Date;

public interface IForum extends IFolder {
	/**
	 * As on a category, each total has an absolute setter and increment and decrement methods that
	 * take a delta amount.
	 */
	public int getTotalTopics() throws MetaException;
	public void setTotalTopics(int totalTopics) throws MetaException;
	public void incrementTotalTopics(int amount) throws MetaException;
	public void decrementTotalTopics(int amount) throws MetaException;

	public int getTotalMessages() throws MetaException;
	public void setTotalMessages(int totalMessages) throws MetaException;
	public void incrementTotalMessages(int amount) throws MetaException;
	public void decrementTotalMessages(int amount) throws MetaException;

	public void setLastMessageDate(Date newLastMessageDate) throws MetaException;
	public Date getLastMessageDate() throws MetaException;

	public void setLastMessageAuthor(IThingID newLastMessageAuthor) throws MetaException;
	public IThingID getLastMessageAuthor() throws MetaException;

	/**
	 * These flags use the same property names as the category's flags.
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
