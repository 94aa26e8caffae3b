/*
 * Captures a workspace's shares, name and owner when the event is populated, and overrides
 * getWorkspace to return null, so these cached fields are the only workspace data it offers.
 * Setting the ID triggers a lookup through the base class under an admin JCR session, while
 * setWorkspace takes the object directly. Both paths run init and log any failure instead of
 * throwing, leaving the cached fields null.
 */
package com.talrero.event.mws;

import com.talrero.bpm.noodle.IShareInfo;
import com.talrero.bpm.noodle.IWorkspace;
import com.talrero.bpm.noodle.IWorkspaceServiceProvider;
import com.talrero.bpm.noodle.impl.WorkspaceServiceProviderFactory;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.service.jcr.session.AdminJcrSessionProvider;

import java.util.List;

import javax.faces.context.FacesContext;
import javax.jcr.Session;

public class WorkspaceDeleteEvent extends BaseWorkspaceEvent {

  private static final long serialVersionUID = 919743684375789347L;

  List<IShareInfo> shares = null;
  String workspaceName = null;
  String ownerID = null;

  public WorkspaceDeleteEvent() {
  }

  @Override
  public void setWorkspaceID(String id) {
    // The ID is stored first because the base lookup reads it.
    super.setWorkspaceID(id);

    Session adminJcrSession = null;
    try {
      // get admin JCR session
      adminJcrSession = AdminJcrSessionProvider.getInstance()
          .getAdminSession();

      // set the JCR session in the workspace service provider
      IWorkspaceServiceProvider wsProvider = WorkspaceServiceProviderFactory
          .getWorkspaceServiceProvider();
      wsProvider.setJcrSession(adminJcrSession);

      // get the workspace object
      IWorkspace workspace = super.getWorkspace();
      // super.getWorkspace bypasses this class's null-returning override; it gets its own admin
      // session and caches the result in the base field.
      init(workspace);

    } catch (Exception ex) {
      // The failure is swallowed, so the ID stays set while shares, name and owner remain null.
      LogUtils.log(
          "Failed to store workspace info for the WorkspaceDeleteEvent", ex);
    } finally {
      // release admin jcr session
      if (adminJcrSession != null)
        AdminJcrSessionProvider.getInstance().releaseAdminSession(
            adminJcrSession);
    }
  }

  public void setWorkspace(IWorkspace workspace) {
    try {
      init(workspace);
    } catch (Exception ex) {
      LogUtils.log(
          "Failed to store workspace info for the WorkspaceDeleteEvent", ex);
    }
  }

  /**
   * The action principal comes from the current request's remote user and replaces any earlier
   * value; with no current FacesContext, getCurrentInstance returns null and the exception reaches
   * the caller's catch.
   */
  protected void init(IWorkspace workspace) throws Exception {
    // set the action principal id
    setActionPrincipalID(FacesContext.getCurrentInstance()
        .getExternalContext().getRemoteUser());

    // cache the share information
    this.shares = workspace.getShares();
    this.workspaceName = workspace.getName();
    this.ownerID = workspace.getOwnerUID();
  }

  public String getOwnerID() {
    return this.ownerID;
  }

  public String getWorkspaceName() {
    return this.workspaceName;
  }

  public List<IShareInfo> getShares() {
    return this.shares;
  }

  /**
   * Always null, whatever ID was set; callers use getShares, getWorkspaceName and getOwnerID.
   */
  @Override
  public IWorkspace getWorkspace() throws Exception {
    // no lookup for a deleted workspace; use the cached info from init instead

    return null;
  }
}
