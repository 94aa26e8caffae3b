/*
 * Hands out IContext objects to callers, taken from a servlet request or session, a map, a DN, an
 * alias or a principal string, or as a public or admin context, and given back through
 * releaseContext. A context can be bound to the calling thread and read back later, and the
 * contexts held for a thing ID can be looked up. Traits objects are either built from an int or
 * picked from a fixed set of presets.
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentProvider;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface IContextProvider extends IComponentProvider
{
    /**
     * Names the preset trait sets that getSingletonTraits returns.
     */
    public static enum SingletonTraits
    {
        ALL_TRAITS(),
        ALL_TRAITS_MINUS_EVENT(),
        ACCESS_FREE_TRAITS (),
        NO_TRAITS (),
    }

    // acquire by (request)
    public IContext acquireContext(final HttpServletRequest request) throws PortalException;
    public IContext acquireContext(final HttpSession session) throws PortalException;
    public IContext acquireContext(final Map<?, ?> map) throws PortalException;
    public IContext acquireContext(final boolean publicContext) throws PortalException;
    public IContext acquireAdminContext() throws PortalException;
    public IContext acquireAdminContext(final boolean backgroundEvent) throws PortalException;

    // acquire by(DN)
    public IContext acquireContextByDN(final String dn, final boolean publicContext, final boolean backgroundEvent)
        throws PortalException;

    // acquire by(alias)
    public IContext acquireContextByAlias(final String dn, final boolean publicContext, final boolean backgroundEvent)
        throws PortalException;

    // acquire by URI
    public IContext acquireContext(final String principal) throws PortalException;
    public IContext acquireContext(final String principal, final boolean publicContext) throws PortalException;
    public IContext acquireContext(final String principal, final boolean publicContext, final boolean backgroundEvent)
        throws PortalException;

    // release
    public void releaseContext(final IContext context);

    // set as current for thread
    public void setCurrentContext(final IContext context) throws PortalException;
    // get current for thread
    public IContext getCurrentContextForThread() throws PortalException;
    /**
     * Returns an array, so several contexts may belong to one thing ID.
     */
    public IContext[] lookupContext(final IThingID thingID) throws PortalException;
    public List<IContext> getContexts() throws PortalException;

    public void postInit();

    /**
     * Builds traits from an int value, whereas getSingletonTraits returns a preset chosen by the
     * enum.
     */
    public ITraits createTraits(final int access) throws PortalException;
    public ITraits getSingletonTraits(final SingletonTraits traitsFlag);
}
