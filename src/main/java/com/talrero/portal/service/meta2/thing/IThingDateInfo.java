/*
 * Adds writes to the date view: marking a thing modified, with or without the acting user, and
 * putting both timestamps directly without declaring MetaException.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

import java.sql.Time;

public interface IThingDateInfo extends IThingDateView {
	public void setModified() throws MetaException;

  /**
   * @param userID
   * @throws MetaException
   */
  public void setModified(IThingID userID) throws MetaException;

	public void putDates(Time creationDate, Time lastModifiedDate);
}
