package com.talrero.event.mws;

/**
 * This MWS event get fired any time a new MWS CAF wrapped 'CreateEvent' occurs
 * on a portal object
 */
public class MWSCreateEvent extends MWSCrudEvent {
  /**
   * Adds no state; status, user, item and container come from MWSCrudEvent.
   */
  private static final long serialVersionUID = 1L;
}
