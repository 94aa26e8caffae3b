package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.view.IListView;

/**
 * Deprecated notes on a thing. threadID is a long, while note IDs are ints.
 */
@Deprecated
public interface IThingNoteInfo {
	/**
	 * @param userID
	 * @param note
	 * @param threadID
	 * @throws MetaException
	 */
	public void addNote(IThingID userID, String note, long threadID)
			throws MetaException;

	/**
	 * @param noteID
	 * @throws MetaException
	 */
	public void removeNote(int noteID) throws MetaException;

	/**
	 * @throws MetaException
	 */
	public IListView<INote> getNotes() throws MetaException;

}
