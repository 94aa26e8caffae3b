/*
 * Event announcing that configuration keys of one application changed. It carries the app name,
 * the set of affected keys and the user who made the change. includeLocal returns false here, and
 * a subclass overrides it to return true. toString appends the app name, the keys and that flag to
 * the base event's text.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.ICafAppConfigUpdateEvent;
import com.talrero.rtl.event.Event;

import java.util.Set;

public class CafAppConfigUpdateEvent extends Event implements ICafAppConfigUpdateEvent {
  private static final long serialVersionUID = 1L;
  
  protected String m_appName;
  protected Set<String> m_affectedKeys;
  private String user;
  
  /**
   * Leaves the app name, the keys and the user null.
   */
  public CafAppConfigUpdateEvent() {}
  
  public CafAppConfigUpdateEvent(String appName, Set<String> affectedKeys, String user) {
    m_appName = appName;
    m_affectedKeys = affectedKeys;
    this.user = user;
  }
  
  public Set<String> getAffectedKeys() {
    return m_affectedKeys;
  }
  
  public String getAppName() {
    return m_appName;
  }
  
  @Override
  public String toString() {
    String string = super.toString();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(string);
    stringBuilder.append("; AppName=");
    stringBuilder.append(m_appName);
    stringBuilder.append("; AffectedKeys=");
    stringBuilder.append(m_affectedKeys);
    stringBuilder.append("; includeLocal=");
    // Goes through the overridable method, so each subclass's toString reports its own flag.
    stringBuilder.append(includeLocal());
    return stringBuilder.toString();
  }

  public String getUserID() {
    return user;
  }

  public boolean includeLocal()
  {
	  return false;
  }

}
