/*
 * Supplies LDAP connection holders to a generic object pool and keeps a count of the live ones.
 * initialize copies the directory config's cleanup period, pool sizes and idle timeout into the
 * pool's config map and clears the count and closed flag. create opens a connection through the
 * service helper while the count is below the configured maximum, and destroy disconnects and
 * decrements it. reset rebinds with the configured credentials, and isExpired retires connections
 * that are too old or no longer connected.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcResources;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirServiceHelper;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.pool.impl.DefaultPooledObjectManager;

import java.util.Map;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

import org.slf4j.Logger;

public class LdapPooledObjectManager extends DefaultPooledObjectManager<LdapConnectionHolder> {

    /** Logger */
    private Logger        logger = LoggingUtils.getLogger(getClass(),
                                         new String[] { "directory",
                                                 "ldapdirsvc" });

    private LdapDirConfig m_dirConfig;

    private LdapDirService m_dirService;

    /**
     * Raised only after a connection is created successfully in create and lowered on every
     * destroy call, including one with a null holder.
     */
    private int m_currentConnections;
    
    /**
     * True until initialize runs and again after uninitialize.
     */
    private boolean m_closed = true;

    public LdapPooledObjectManager(LdapDirService dirService) {
        m_dirConfig = (LdapDirConfig) dirService.getDirConfig();
        m_dirService = dirService;
    }

    /**
     * Both the initial and the minimum pool size come from getMinConnections, and the idle timeout
     * reuses getMaxConnectionTimeS, the same limit isExpired applies to connection age.
     */
    public void initialize(Map config) throws Exception {
        m_currentConnections = 0;

        config.put("pool.cleanup.period", String.valueOf(m_dirConfig
                .getCleanupPeriod()));

        config.put("pool.size.init", String.valueOf(m_dirConfig.getMinConnections()));
        config.put("pool.size.min", String.valueOf(m_dirConfig.getMinConnections()));
        config.put("pool.size.max", String.valueOf(m_dirConfig.getMaxConnections()));

        config.put("pool.timeout.idle", String.valueOf(m_dirConfig
                .getMaxConnectionTimeS()));

        m_closed = false;
    }

        /**
         * The parent cleanup runs first and only then is the manager marked closed.
         */
        @Override
        public void uninitialize() {
            super.uninitialize();
            m_closed = true;
        }

        /**
         * Rebinds with the configured principal and credentials; an LDAPException is logged and
         * reported as false instead of being thrown.
         */
        public boolean reset(LdapConnectionHolder ldapConnectionHolder) {
            try {
                ldapConnectionHolder.getLdapConnection().bind(LdapDirServiceHelper.LDAP_VERSION,
                        m_dirConfig.getSecurityPrincipal(), m_dirConfig.getSecurityCredentials());
                return true;
            } catch (LDAPException e) {
                logger.warn("Error resetting connection.", e);
                return false;
            }
        }

    @Override
    public LdapConnectionHolder create() {
        LdapConnectionHolder ldapConnection = null;
        if (m_currentConnections < m_dirConfig.getMaxConnections()) {
            try {
                ldapConnection = m_dirService.getServiceHelper().createLDAPConnection();
                m_currentConnections++;
                m_dirService.getServiceHelper().resetConnectionErrorCount();
            } catch (Exception e) {
                throw new PortalRuntimeException(Xt_ldapdirsvcResources.class,
                        "POP.012.0007.wm_xt_ldapdirsvc",
                        new Object[] { e.getLocalizedMessage() });
            }
        } else {
            if (logger.isWarnEnabled()) {
                logger.warn("Unable to create new ldap connection: "
                        + "Maximum number of connections exceeded.");
                logger.warn("CurrentConnections = " + m_currentConnections + "; " + "maxConnections = " + m_dirConfig.getMaxConnections());
            }
        }

        return ldapConnection;
    }

    @Override
    public void destroy(LdapConnectionHolder connectionHolder) {
        // close the cached connection
        LdapConnectionHolder ldapConnectionHolder = connectionHolder;
        if (ldapConnectionHolder != null) {
            LDAPConnection ldapConnection = ldapConnectionHolder.getLdapConnection();
            if (ldapConnection != null)
                try {
                    ldapConnection.disconnect();
                } catch (LDAPException e) {
                    logger.debug("Error disconnecting connection", e);
                }
        }
        // Decremented even when the holder or its connection is null, or when disconnect fails.
        m_currentConnections--;
    }

    @Override
    public boolean isExpired(LdapConnectionHolder connectionHolder) {
        boolean isExpired = false;
        try {
            LdapConnectionHolder ldapConnectionHolder = connectionHolder;
            LDAPConnection ldapConnection = ldapConnectionHolder.getLdapConnection();
            long connCreateDate = ldapConnectionHolder.getAge();
            long passedMilliseconds = System.currentTimeMillis() - connCreateDate;
            // passed milliseconds exceed the max time
            logger.debug(" ldapConnection [" + ldapConnection
                    + "]; MaxConnectionTimeS= [" + m_dirConfig.getMaxConnectionTimeS() 
                    + "]; passedMilliseconds = [" + passedMilliseconds + "]; isConnected = [" + ldapConnection.isConnected() + "]");
            if (passedMilliseconds > (m_dirConfig.getMaxConnectionTimeS() * 1000)) {
                logger.debug("ldapConnection [" + ldapConnection
                        + " age > MaxConnectionTime. set isExpired as true");
                isExpired = true;
            }

            if (!ldapConnection.isConnected()) {
                logger.debug("ldapConnection [" + ldapConnection
                        + " is not connected. set isExpired as true");
                isExpired = true;

            }
        } catch (Exception e) {
            isExpired = true;
        }

        return isExpired;
    }
}
