/*
 * Workspace creation event carrying only the base workspace and principal IDs.
 */
package com.talrero.event.mws;

public class WorkspaceCreateEvent extends BaseWorkspaceEvent {

  private static final long serialVersionUID = 2718469108975103386L;

  public WorkspaceCreateEvent() {
  }
 
}
