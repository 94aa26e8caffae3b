package com.talrero.portal.mech.version;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.version.IViewableVersion;

/**
 * <p>
 * Mechanics are used to provide a structured method to provide 
 * access api methods.
 * 
 * Version service mechanics are used for provide an API to version service
 * services. By using the application context and the version service, a version session is obtained,
 * used and disposed of for the topic at hand.
 * 
 *
 */
public interface IVersionServiceMechanics extends IMechanics {

  /**
   * Return a version session using the user name and password with a
   * epoch timeout of -1. This method will initialize and start a version session.
   *
   * @param name to bind to the version session.
   * @param password to bind to the version session.
   *
   * @return Version session started for the input parameters.
   *
   * @throws PortalException if the name and password cannot be used
   *         to create and start a version session.
   */
  public IVersionSession getSession(String name, String password) throws PortalException;

  /**
   * Return a version session using the user name and password with a
   * epoch timeout of -1 and an optional meta context. This method will initialize and start a 
   * version session.
   *
   * @param name to bind to the version session.
   * @param password to bind to the version session.
   * @param imc meta context to attach to the session or null.
   *
   * @return Version session started for the input parameters.
   *
   * @throws PortalException if the name and password cannot be used
   *         to create and start a version session.
   */
  public IVersionSession getSession(String name, String password, IMetaContext imc) throws PortalException;

  /**
   * Return a version session using the <code>Portal.Administrator</code> credentials.
   *
   * @return an administrator version session.
   *
   * @throws PortalException if the current session cannot start a version service.
   */
  public IVersionSession getAdminSession() throws PortalException;

  /**
   * Return a version session using the <code>Portal.Administrator</code> credentials.
   *
   * @param imc meta context to attach to the session.
   *
   * @return an administrator version session that was not allocated on a separate thread,
   * and that remain active until the context is destroyed.
   *
   * @throws PortalException if the current session cannot start a version service.
   */
  public IVersionSession getAdminSession(IMetaContext imc) throws PortalException;

  /**
   * List a collection of View versions for a given name.
   *
   * @param name the name of the versioned resource.
   * @return a view list (<code>IListView&lt;IView&gt;</code>) of all views
   * related to versions of the given name.
   * @throws PortalException if a resource cannot be listed by the given name.
   */
  public IListView < IView > listVersions(String name, String type) throws PortalException;

  /**
   * Returns a viewable version associated with the given version id.
   *
   * @param versionId the version id to resolve.
   * @return a viewable associated with a given version id.
   * @throws PortalException if a resource cannot be resolved using the
   *         given version id.
   */
  public IViewableVersion viewVersion(String versionId) throws PortalException;
}
