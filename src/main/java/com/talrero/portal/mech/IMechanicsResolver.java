/*
 * Resolves an IMechanics instance from a URI, from a type and a URI, or from a type alone. Each
 * lookup also takes a map of hints with string keys and values of any type, and may throw
 * PortalException.
 */
package com.talrero.portal.mech;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.ISystemHandler;
import com.talrero.portal.system.IURI;

import java.util.Map;

public interface IMechanicsResolver extends ISystemHandler {
    public IMechanics getMechanics(final IURI mechanicsURI, final Map<String, ? extends Object> hints)
            throws PortalException;
    public IMechanics getMechanics(final String type, final IURI mechanicsURI, final Map<String, ? extends Object> hints)
            throws PortalException;

    public IMechanics getMechanicsByType(final String type, final Map<String, ? extends Object> hints) throws PortalException;
}
