/*
 * Workspace update event carrying only the base workspace and principal IDs.
 */
package com.talrero.event.mws;

public class WorkspaceUpdateEvent extends BaseWorkspaceEvent {

  private static final long serialVersionUID = 6682549855454635426L;

  public WorkspaceUpdateEvent() {
  }
  
}
