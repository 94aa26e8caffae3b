/*
 * View of a single note: its creation time, the author's user ID, its text and its numeric note
 * ID.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.view.IView;

import java.sql.Time;

public interface INote extends IView {

  public final static String PROPERTY_CREATED = "created";

  public final static String PROPERTY_NOTE = "note";

  public final static String PROPERTY_NOTEID = "noteID";

  public final static String PROPERTY_USERID = "userID";

  public abstract Time getCreated();

  public abstract IThingID getUserID();

  public abstract String getNote();

  public abstract int getNoteID();

}
