package com.talrero.portal.webapp.mech;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

/**
 * Interface doing access control checks for web applications.
 */
public interface IWebAppMechanics extends IAccessMechanics
{
    /**
     * Checks if user identified by URL/Subject domain ID has permission to
     * access an object inside web application within the specified target
     * domain.
     *
     * @param domainID the domain ID of the accessing user
     * @param targetDomain the target domain
     * @param accessMode the requested access mode
     * @param container additional data for the check
     * @throws PortalException if access is denied or the check fails
     */
    @Override
    void checkAccess(IThingID domainID, IThingID targetDomain, int accessMode, Map<?, ?> container) throws PortalException;
}
