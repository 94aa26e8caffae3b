package com.talrero.event.mws;

public class WorkspaceShareEvent extends BaseWorkspaceEvent {

  private static final long serialVersionUID = 5866366703308970089L;

  /**
   * Holds only what the caller sets; nothing in this class fills it in.
   */
  private String sharedPrincipalID; // the princial_id of the user who was part of sharing

  public WorkspaceShareEvent() {
  }

  /**
   * Get the principal ID who was shared with
   * 
   * @return principal id
   */
  public String getSharedPrincipalID() {
    return this.sharedPrincipalID;
  }

  /**
   * Set the principal id that was part of sharing
   * 
   * @param pID principal id
   */
  public void setSharedPrincipalID(String pID) {
    this.sharedPrincipalID = pID;
  }

}
