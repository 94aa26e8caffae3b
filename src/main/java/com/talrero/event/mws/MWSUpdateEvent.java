/*
 * Adds the update action and the changed-property difference map to the CRUD event data. The
 * action is decoded once from the wrapped IUpdateEvent and cached, while the difference map is
 * fetched from the wrapped event on every call.
 */
package com.talrero.event.mws;

import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * This MWS event get fired any time a new MWS CAF wrapped 'UpdateEvent' occurs
 * on a portal object
 */
public class MWSUpdateEvent extends MWSCrudEvent {

  private static final long serialVersionUID = 1L;

  public enum Action {
    /**
     * Codes 0 to 2 name what part was updated; fromInt maps anything else, e.g. 5, to
     * ACTION_UNKNOWN.
     */
    ACTION_UNKNOWN(-1), ACTION_PROPERTIES(0), ACTION_CONTENT(1), ACTION_CHECKOUT(
        2);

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

  public Action getAction() {
    if (this.action == null) {
      IUpdateEvent updateEvent = getUpdateEvent();
      this.action = Action.fromInt(updateEvent.getAction());
    }
    return this.action;
  }

  public DifferenceMap getDifferenceMap() {
    return getUpdateEvent().getDifferenceMap();
  }

  private IUpdateEvent getUpdateEvent() {
    return (IUpdateEvent) getWrappedEvent();
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append("; action=").append(getAction());
    // The difference map starts on a new line after the opening parenthesis.
    sb.append("; updated props=(\n").append(getDifferenceMap()).append(")");
    return sb.toString();
  }
}
