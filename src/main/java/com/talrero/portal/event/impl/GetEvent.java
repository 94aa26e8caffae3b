/*
 * Event recording that a user asked for a resource, holding the user's thing id and the URI as
 * given.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IGetEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

public class GetEvent extends Event implements IGetEvent {
  private static final long serialVersionUID = 8990816383021951508L;
  
  protected IThingID m_userID;
  protected IURI m_uri;
  
  /**
   * Creates event.
   */
  public GetEvent(IThingID userID, IURI uri) {
    m_userID = userID;
    m_uri = uri;
  }
  
  public IThingID getUserID() {
    return m_userID;
  }
  
  public IURI getURI() {
    return m_uri;
  }
  
  @Override
  public String toString() {
    String string = super.toString();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(string);
    // Each part is appended only when it is non-null, so a missing user or URI just drops its
    // segment, e.g. only "; uri=..." follows the base text.
    if (m_userID != null) {
      stringBuilder.append("; thing-userId=");
      stringBuilder.append(m_userID.toString());
    }
    if (m_uri != null) {
      stringBuilder.append("; uri=");
      stringBuilder.append(m_uri.toString());
    }
    return stringBuilder.toString();
  }
  
}
