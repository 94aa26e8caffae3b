package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

/**
 * A per-directory cache of principals, principal lists keyed by DN, and password hashes for users.
 */
public interface IDirCache
{

    public boolean isEnabled() throws PortalException;

    public void enable(boolean enabled) throws PortalException;

    public void clearCache() throws PortalException;

    /**
     * Password hashes are keyed by the user URI; principals can be keyed either by DN or by URI.
     */
    public void putPasswordHash(IURI userURI, String passwordHash) throws PortalException;

    public String getPasswordHash(IURI userURI) throws PortalException;

    /**
     * Principals stored under a DN and under a URI are separate entries, so an invalidation may
     * need to cover both keys.
     */
    public void put(String dn, IDirPrincipal dirPrincipal) throws PortalException;

    public void put(IURI uri, IDirPrincipal dirPrincipal) throws PortalException;

    public void putList(String dn, IDirPrincipalList dirPrincipalList) throws PortalException;

    public IDirPrincipal get(String dn) throws PortalException;

    public IDirPrincipal get(IURI uri) throws PortalException;

    public IDirPrincipalList getList(String dn) throws PortalException;

    public void invalidatePrincipal(String dn) throws PortalException;

    public void invalidatePrincipal(IURI uri) throws PortalException;

    public void invalidatePrincipal(IDirPrincipal dirPrincipal) throws PortalException;
    
    /**
     * Clears all list-related cache entries (namely, {@link IDirPrincipalList} lists).
     * This is used to invalidate results of {@link IDirQueryProvider#listPrincipals(int, int, int)}
     * and related methods.
     * 
     * The default implementation of this method is a no-op. Any classes wishing to
     * leverage this functionality must provide an implementation that overrides this method.
     */
    default public void clearQueryCache()
    {
        // Default no-op implementation.
    }
    
}
