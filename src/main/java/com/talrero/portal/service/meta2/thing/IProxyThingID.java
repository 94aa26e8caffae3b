/*
 * Get and set access to a proxy thing ID; both calls declare PortalException.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.PortalException;

public interface IProxyThingID
{
  /** Returns the proxy thing ID.
   */
  public IThingID getProxyThingID() throws PortalException;

  public void setProxyThingID(IThingID proxyThingId) throws PortalException;
}
