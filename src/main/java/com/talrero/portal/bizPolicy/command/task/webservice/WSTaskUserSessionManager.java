/*
 * Keeps a per-principal record of when a remote web-service user was created and last accessed, so
 * that directory-backed user initialization runs only when needed. initializeUser checks the
 * record in the shared map under a lock on the interned principal string. A record older than the
 * TTL is replaced and the user is initialized again, and a record idle longer than the timeout
 * triggers initialization without being replaced. Every successful call then stamps the access
 * time. The single shared instance is obtained through getInstance.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.init.impl.InitializableUser;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WSTaskUserSessionManager
{
    /**
     * The property is read in seconds and held in milliseconds, so the default idle timeout of
     * 1800 s becomes 1,800,000 ms.
     */
    public static int TE_REMOTE_USER_SESSION_TIMEOUT = Integer.parseInt(System.getProperty("task.remote.session.timeout","1800")) * 1000;    // seconds
    /**
     * The default lifetime of 86400 s becomes 86,400,000 ms. It is measured from creation, so
     * regular access does not extend it.
     */
    public static int TE_REMOTE_USER_SESSION_TTL = Integer.parseInt(System.getProperty("task.remote.session.ttl","86400")) * 1000;               // seconds

    static WSTaskUserSessionManager instance = new WSTaskUserSessionManager();

    static class User
    {
        IURI principalUri;
        Date created;
        Date accessed;

        public User(IURI principalUri, Date created, Date accessed)
        {
            super();
            this.principalUri = principalUri;
            this.created = created;
            this.accessed = accessed;
        }

        public IURI getPrincipalUri()
        {
            return principalUri;
        }

        public void setPrincipalUri(IURI principalUri)
        {
            this.principalUri = principalUri;
        }

        public Date getCreated()
        {
            return created;
        }

        public void setCreated(Date created)
        {
            this.created = created;
        }

        public Date getAccessed()
        {
            return accessed;
        }

        public void setAccessed(Date accessed)
        {
            this.accessed = accessed;
        }
    }


    /**
     * Keyed by principal URI. The synchronized wrapper guards single get and put calls, while the
     * check-then-act sequence in initializeUser relies on its own per-principal lock.
     */
    Map<IURI, User> users = Collections.synchronizedMap(new HashMap<IURI, User>());

    public static WSTaskUserSessionManager getInstance()
    {
        return instance;
    }

    public void initializeUser(IURI principalUri) throws PortalException
    {
        // Locking on the interned string makes concurrent calls for the same principal wait for
        // each other, even when they pass distinct IURI objects. Different principals proceed in
        // parallel.
        synchronized (principalUri.toString().intern())
        {
            User user = users.get(principalUri);

            // Example with the defaults: a record created 2 hours ago and accessed 40 minutes ago
            // passes the TTL check. It fails the 30-minute idle check, so the user is initialized
            // again and the record is kept.
            if (user != null && user.created.getTime()>=System.currentTimeMillis()-TE_REMOTE_USER_SESSION_TTL)
            {
                if (user.accessed.getTime()>=System.currentTimeMillis()-TE_REMOTE_USER_SESSION_TIMEOUT)
                {
                    // everything in proper order
                }
                else
                {
                    // just initialize user
                    initializeImpl(principalUri);
                }
            }
            else
            {
                // user doesn't exists or created too long ago to be valid
                // create new one
                user = new User(principalUri, new Date(), new Date());
                // The entry is stored only after initialization, so a failed one is tried again
                // on the next call.
                initializeImpl(principalUri);
                users.put(principalUri, user);
            }

            // Reached on every path that does not throw, so each successful call resets the idle
            // clock. When initializeImpl throws, the timestamp stays unchanged.
            user.accessed = new Date();
        }
    }

    /**
     * Only principals that the lookup returns as directory users are initialized. Any other type,
     * or a null lookup result, is ignored without an error.
     */
    private void initializeImpl(IURI principalUri) throws PortalException
    {
        IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal principal = (IDirPrincipal) ds.lookup(principalUri);

        if (principal instanceof IDirUser)
        {
            IDirService dirService = ds.getDirectoryServiceFromThingID(principal.getDirectoryServiceThingID());
            InitializableUser user = new InitializableUser(principal, dirService, true);

            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IUserService us = mm.getDefaultContext().getUserService();
            us.initializeUser(user);
        }
    }
}
