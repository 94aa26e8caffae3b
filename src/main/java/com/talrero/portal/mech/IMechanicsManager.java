/*
 * Looks up IMechanics instances by type name, by URI, or by both. It also keeps resolvers keyed by
 * type, which addResolver registers and getResolver reads back.
 */
package com.talrero.portal.mech;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

public interface IMechanicsManager extends IComponentProvider {

    public IMechanics getMechanics(final String type) throws PortalException;

    public IMechanics getMechanics(final IURI mechanicsURI) throws PortalException;

    public IMechanics getMechanics(final String type, final IURI mechanicsURI) throws PortalException;

    public IMechanicsResolver getResolver(final String type);

    public void addResolver(final String type, final IMechanicsResolver resolver);
}
