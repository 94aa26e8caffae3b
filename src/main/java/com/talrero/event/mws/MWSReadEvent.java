package com.talrero.event.mws;

/**
 * This MWS event get fired any time a new MWS CAF wrapped 'ReadEvent' occurs
 * on a portal object. Its status is always reported as success.
 */
public class MWSReadEvent extends MWSCrudEvent {

  private static final long serialVersionUID = 1L;

  /**
   * Overrides the lookup so the wrapped event's status code is never read, even if it reports an
   * error.
   */
  @Override
  public Status getStatus() {
    // Read events always report success; the wrapped event status is not used
    return Status.STATUS_SUCCESS;
  }
}
