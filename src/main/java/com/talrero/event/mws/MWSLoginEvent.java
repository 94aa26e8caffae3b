/*
 * Exposes a wrapped login event's action code and user as an enum and a UserModel, each built on
 * first request and cached. Both getters reach the wrapped event through a cast to ILoginEvent in
 * getLoginEvent, which throws ClassCastException if another event type is wrapped. A subclass
 * reads its extra failed-login fields from the same wrapped event.
 */
package com.talrero.event.mws;

import com.talrero.caf.event.impl.MWSCAFEvent;
import com.talrero.caf.faces.data.dir.UserModel;
import com.talrero.portal.event.system.ILoginEvent;

/**
 * This MWS event get fired any time a new MWS CAF wrapped 'LoginEvent' occurs
 * on a portal object
 */
public class MWSLoginEvent extends MWSCAFEvent {

  private static final long serialVersionUID = 1L;

  /**
   * These are the action flags describing what happened in the login event
   * 
   */
  public enum Action {
    /**
     * Codes run from -1 to 6; fromInt maps any other code, e.g. 7, to ACTION_UNKNOWN, the same
     * constant as -1.
     */
    ACTION_UNKNOWN(-1), ACTION_FIRST_LOG_IN(0), ACTION_LOGGED_IN(1), ACTION_LOGGED_OUT(
        2), ACTION_TIMED_OUT(3), ACTION_FAILED_LOGIN(4), ACTION_LOGIN_SCRIPT_DONE(
        5), ACTION_FIRST_LOGIN_SCRIPT_DONE(6);

    private int value;

    private Action(int value) {
      this.value = value;
    }

    static Action fromInt(int value) {
      Action[] ary = Action.values();

      for (Action element : ary) {
        if (value == element.value)
          return element;
      }
      return Action.ACTION_UNKNOWN;
    }
  }

  private Action action;
  private UserModel user;

  public Action getAction() {
    if (this.action == null) {
      ILoginEvent loginEvent = getLoginEvent();
      this.action = Action.fromInt(loginEvent.getAction());
    }

    return this.action;
  }

  public UserModel getUser() {
    if (this.user == null) {
      ILoginEvent loginEvent = getLoginEvent();
      this.user = new UserModel();
      // The login event's user id becomes the principal URI of a new model that is cached for
      // later calls.
      this.user.setPrincipalURI(loginEvent.getUserID());
    }

    return this.user;
  }

  private ILoginEvent getLoginEvent() {
    return (ILoginEvent) getWrappedEvent();
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append("; user=(").append(getUser()).append(")");
    // User is printed before action, the reverse of the field order.
    sb.append("; action=").append(getAction());
    return sb.toString();
  }
}
