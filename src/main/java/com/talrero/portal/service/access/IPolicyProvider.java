package com.talrero.portal.service.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * <p>
 * Represents the runtime permissions for an object.
 *
 */
public interface IPolicyProvider {
    /**
     * <p>
     * Get the rights a particular <tt>Principal</tt> has on the specified <tt>Resource</tt> in <tt>ContextID</tt> context
     * using this particular policy provider implementation. There is a subtle distinction between access and rights.
     * For example, rights can be concrete (RIGHT_READ, RIGHT_WRITE) or extensible (RIGHT_CUSTOM) and can be
     * grouped into collective rights like RIGHT_OWNER or RIGHT_MANAGER
     *
     * @param aPrincipalID
     * @param aResourceID
     * @param aContextID
     * @return int
     * @see <code>getAccessEx()</code>
     */
    public int getAccess(IThingID aPrincipalID, IThingID aResourceID, IThingID aContextID) throws PortalException;

    /**
     * <p>
     * Returns a "Set" of rights that are assigned to this <tt>Principal</tt> for this <tt>Resource</tt> within the
     * specific <tt>aContextID</tt>. There is a subtle distinction between access and rights. For example, rights can
     * be concrete (RIGHT_READ, RIGHT_WRITE) or extensible (RIGHT_CUSTOM) and can be grouped into collective rights
     * like RIGHT_OWNER or RIGHT_MANAGER
     *
     * @param aPrincipalID
     * @param aResourceID
     * @param aContextID
     * @return IRightSet
     */
    public IRightSet getAccessEx(IThingID aPrincipalID, IThingID aResourceID, IThingID aContextID) throws PortalException;

    /**
     * <p>
     * Determines if this policy should be cached for the length of a session, or if the provider expects
     * the request to be made only on demand.
     *
     * @return false if the implementation is always on-demand, true if subsequent requests can be caches.
     */
    public boolean isCacheable() throws PortalException;

    /**
     * <p>
     * Requests that this provider execute any resource intensive "fringe" operations. For example, this might
     * be IN  refreshing a user object, synchronizing an aggregate cache of user details and so forth.  This
     * method is invoked the first time a user logs in.
     *
     * @param aPrincipalID
     * @param aResourceID
     * @param aContextID
     */
    public void onLogin(IThingID aPrincipalID, IThingID aResourceID, IThingID aContextID) throws PortalException;
}
