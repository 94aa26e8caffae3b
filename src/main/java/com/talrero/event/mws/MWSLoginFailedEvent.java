package com.talrero.event.mws;

import com.talrero.portal.event.system.ILoginFailedEvent;

/**
 * This MWS event get fired any time a new MWS CAF wrapped 'LoginFailedEvent'
 * occurs on a portal object
 */
public class MWSLoginFailedEvent extends MWSLoginEvent {

  /**
   * The wrapped event must implement ILoginFailedEvent; each getter casts it again and does not
   * cache the result.
   */
  private static final long serialVersionUID = 1L;

  public String getLoginName() {
    return getLoginFailedEvent().getLoginName();
  }

  public String getClientIPAddress() {
    return getLoginFailedEvent().getClientIPAddress();
  }

  public String getAuthType() {
    return getLoginFailedEvent().getAuthType();
  }

  private ILoginFailedEvent getLoginFailedEvent() {
    return (ILoginFailedEvent) getWrappedEvent();
  }

}
