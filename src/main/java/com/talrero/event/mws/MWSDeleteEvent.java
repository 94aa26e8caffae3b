package com.talrero.event.mws;

/**
 * This MWS event get fired any time a new MWS CAF wrapped 'DeleteEvent' occurs
 * on a portal object
 */
public class MWSDeleteEvent extends MWSCrudEvent {
  /**
   * Adds no state; status, user, item and container come from MWSCrudEvent.
   */
  private static final long serialVersionUID = 1L;
}
