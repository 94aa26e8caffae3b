/*
 * URI resolver that also holds a current resource, set through setCurrentResource and read through
 * getCurrentResource.
 */
package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolver;

public interface ICurrentResourceResolver extends IURIResolver {

    public IURI getCurrentResource() throws PortalException;

    public void setCurrentResource(IURI currentResource);
}
