package com.talrero.portal.portlet.wm_xt_sysdirsvc.service;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;

import org.slf4j.Logger;

/**
 * This class is responsible for all the startup processing that must occur during
 * initialization of system directory (involving resources).
 */

class SystemDirServiceInitializer
    implements IDirConstants
{

    /** Logger for system directory. */
    private Logger logger = LoggingUtils.getLogger (getClass(),
            new String[] { "directory", "sysdirsvc" } );

    /**
     * Set up the metadata for the admin user and everyone group (IMPORTANT).
     */
    void initializeMetadata()
    {

        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IUserService userService = mm.getDefaultContext().getUserService();

        // skipped on upgrade
        if (!BuildVersion.isUpgrade())
        {
            // the directory entries may be missing; failures are only logged
            try
            {
                IDirPrincipal user = getPrincipal("dir.admin.user");

                if (user != null)
                {
                    // The existing meta thing is destroyed before the URI is reassigned, so stale
                    // metadata is rebuilt from the directory entry.
                    resetMetadataPrincipal(user, true);
                    userService.setAdminUserURI(user.getDirectoryURI());
                }

                IDirPrincipal group = getPrincipal("dir.everyone.group");

                if (group != null)
                {
                    resetMetadataPrincipal(group, false);
                    userService.setEveryoneGroupURI(group.getDirectoryURI());
                }
            }
            catch (Exception exp)
            {
                // log and continue
                logger.warn(exp.getMessage(), exp);
            }
        }
    }

    /**
     * Returns directory principal having given alias.
     *
     * @param alias The alias of the principal.
     * @return The principal, or null if no principal exists for alias.
     */
    private IDirPrincipal getPrincipal(String alias) throws PortalException
    {

        // The alias string is resolved as a portal URI and then looked up in the directory system.
        IURI uri = PortalSystem.getPortalSystem().acquireURI(alias);

        IDirSystem dirSystem =
            PortalSystem.getComponentProvider(IDirSystem.class);

        return (IDirPrincipal) dirSystem.lookup(uri);
    }


    /**
     * Destroys the meta thing (user or group) on which the given principal is based, if any.
     *
     * @param principal The principal whose meta thing is removed; must not be <code>null</code>.
     * @param isUser <code>true</code> if the principal is a user; <code>false</code> if a group.
     *
     */
    private void resetMetadataPrincipal(IDirPrincipal principal, boolean isUser)
    {
        try
        {
            IThingID thingID = getPrincipalThingID(principal, isUser);
            if (thingID != null)
            {
                // Destroy failures are swallowed so the URI is still set by the caller.
                thingID.getThing().destroy();
            }
        }
        catch (PortalException e)
        {
            // ignore
        }

    }

    /**
     * Returns the thing ID for a meta thing (user or group) on which the specified principal is based.
     *
     * @param principal The directory principal.
     * @param isUser <code>true</code> if the directory principal is a user; <code>false</code> A group.
     * @return The thing ID of the principal.
     * @throws PortalException If an unexpected error occurs.
     */
    private IThingID getPrincipalThingID(IDirPrincipal principal, boolean isUser) throws PortalException
    {
         IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
         IUserService userService = mm.getDefaultContext().getUserService();
         IThingID thingID;

         if (isUser)
         {
             // Users and groups are resolved through separate lookups, so isUser must match the
             // principal's kind or null may come back.
             thingID = userService.getUserIDByURI(principal.getDirectoryURI());
         }
         else
         {
             thingID = userService.getGroupIDByURI(principal.getDirectoryURI());
         }
         return thingID;
    }

}
