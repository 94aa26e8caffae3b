package com.talrero.event.mws;

import com.talrero.bpm.noodle.IWorkspace;
import com.talrero.bpm.noodle.IWorkspaceServiceProvider;
import com.talrero.bpm.noodle.impl.WorkspaceServiceProviderFactory;
import com.talrero.caf.event.impl.CAFEvent;
import com.talrero.portal.service.jcr.session.AdminJcrSessionProvider;

import javax.jcr.Session;

/**
 * Workspace event that carries only the workspace ID and acting principal; the workspace object is
 * looked up lazily from that ID.
 */
public abstract class BaseWorkspaceEvent extends CAFEvent {

  private static final long serialVersionUID = 598716147801338408L;

  private String workspaceID;
  private String actionPrincipalID; // user id who did the action

  /**
   * Transient, so after deserialization it is null again and getWorkspace looks the workspace up
   * once more.
   */
  private transient IWorkspace workspace = null; // cache the workspace object

  public BaseWorkspaceEvent() {
  }

  public String getWorkspaceID() {
    return this.workspaceID;
  }

  public void setWorkspaceID(String wID) {
    this.workspaceID = wID;
  }

  /**
   * Get the ID of user who did the action
   * 
   * @return user id
   */
  public String getActionPrincipalID() {
    return this.actionPrincipalID;
  }

  /**
   * Set the user id of the action executor
   * 
   * @param pID
   */
  public void setActionPrincipalID(String pID) {
    this.actionPrincipalID = pID;
  }

  /**
   * Get the workspace object by the workspace id
   * 
   * @return workspace
   */
  public IWorkspace getWorkspace() throws Exception {
    // Caches only a non-null result; if the lookup returns null, the next call queries again.
    if (this.workspace == null) {
      Session adminJcrSession = null;
      try {
        // get admin JCR session
        adminJcrSession = AdminJcrSessionProvider.getInstance()
            .getAdminSession();

        // set the JCR session in the workspace service provider
        IWorkspaceServiceProvider wsProvider = WorkspaceServiceProviderFactory
            .getWorkspaceServiceProvider();
        // The provider must hold the admin session before getWorkspaceByID runs; the session is
        // released in finally once the lookup returns or throws.
        wsProvider.setJcrSession(adminJcrSession);

        // get the workspace object
        this.workspace = wsProvider.getWorkspaceByID(this.workspaceID);
      } finally {
        // release admin jcr session
        if (adminJcrSession != null)
          AdminJcrSessionProvider.getInstance().releaseAdminSession(
              adminJcrSession);
      }
    }

    return this.workspace;
  }
}
