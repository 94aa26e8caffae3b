package com.talrero.event.mws;

/**
 * This MWS event get fired any time a new MWS CAF wrapped
 * 'SubscriptionEvent' occurs on a portal object
 */
public class MWSSubscriptionEvent extends MWSCrudEvent {
  /**
   * Adds no state; status, user, item and container come from MWSCrudEvent.
   */
  private static final long serialVersionUID = 7186620163078020439L;
}
