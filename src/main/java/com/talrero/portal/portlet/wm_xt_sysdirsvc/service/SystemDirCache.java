/*
 * Adapts the shared directory cache for the system directory service: it keeps principal caching
 * from DirCache, switches the query cache off, and widens principal invalidation to cover the
 * internal ID behind a SysDirPrincipalView.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.service;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.view.SysDirPrincipalView;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirCache;
import com.talrero.portal.service.dir.impl.DirService;

/**
 * Directory cache for the System Dir Service with the query cache disabled.
 */
public class SystemDirCache extends DirCache
{
    public SystemDirCache( DirService dirSvc )
    {
        super( dirSvc );
    }

    /**
     * Replaces the base setup and only clears m_queryCacheEnabled.
     */
    protected void initializeQueryCache()
    {
        m_queryCacheEnabled = false;
    }

    public void invalidatePrincipal( IDirPrincipal p ) throws PortalException
    {
        super.invalidatePrincipal( p );
        // A SysDirPrincipalView may also be cached under its internal ID, so that entry is dropped
        // through the ID overload after the base removal.
        if (p instanceof SysDirPrincipalView)
        {
            SysDirPrincipalView sysDirPrincipalView = (SysDirPrincipalView) p;
            invalidatePrincipal( sysDirPrincipalView.getInternalSysThingID() );
        }
    }
}
