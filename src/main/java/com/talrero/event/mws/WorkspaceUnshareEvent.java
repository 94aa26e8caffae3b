package com.talrero.event.mws;

public class WorkspaceUnshareEvent extends BaseWorkspaceEvent {

  private static final long serialVersionUID = -3936430301819244787L;

  /**
   * Holds only what the caller sets; nothing in this class fills it in.
   */
  private String unsharedPrincipalID; // the principal ID of the user that was unshared with

  public WorkspaceUnshareEvent() {
  }

  /**
   * Get the principal ID who got unshared
   * 
   * @return principal id
   */
  public String getUnsharedPrincipalID() {
    return this.unsharedPrincipalID;
  }

  /**
   * Set the principal id that was unshared
   * 
   * @param pID principal id
   */
  public void setUnsharedPrincipalID(String pID) {
    this.unsharedPrincipalID = pID;
  }
}
