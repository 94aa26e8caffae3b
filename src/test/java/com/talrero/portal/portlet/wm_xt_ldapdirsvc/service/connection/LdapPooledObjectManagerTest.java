/*
 * Runs an LDAP directory service's connection code against an in-memory OpenLDAP-type test server,
 * with the service's stored settings held in memory and filled from the server's config before
 * each test. A Service subclass returns those settings, and its start() builds the directory
 * config and helper; start() must run before the helper or a manager is used. Each test builds a
 * fresh service under a new ID. The tests cover lending and reusing bound connections through a
 * pool, the connection limit, failover to a second URL and the counting of a failed bind.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import static org.junit.Assert.*;

import com.talrero.caf.common.CipherUtil;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirServiceHelper;
import com.talrero.portal.service.meta2.impl.MetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.test.service.connection.LdapTestServer;
import com.talrero.portal.test.service.connection.LdapTestServer.LdapConfig;
import com.talrero.portal.test.service.connection.LdapTestServer.LdapServerType;

import java.util.HashMap;
import java.util.Map;

import netscape.ldap.LDAPException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pooled, bound LDAP connections of an LDAP directory service, against an in-memory server. */
public class LdapPooledObjectManagerTest
{
    /**
     * Started once and shared by all tests.
     */
    private static LdapTestServer server;
    /**
     * Incremented for each Service built, so every test's service, and the helper fetched by its
     * ID, is distinct.
     */
    private static int nextId = 1900000000;


    @BeforeClass
    public static void startServer()
    {
        // the stored service password is encrypted; use a key of our own instead of a key file
        if (System.getProperty(CipherUtil.KEY_PROPERTY) == null)
            System.setProperty(CipherUtil.KEY_PROPERTY, "MDEyMzQ1Njc4OWFiY2RlZg==");
        server = new LdapTestServer(LdapServerType.OPEN_LDAP);
    }

    private static String get(LdapConfig key)
    {
        return (String) server.getLdapConfig().get(key);
    }

    /** The service's stored settings, kept in memory instead of the portal database. */
    static class Settings extends LdapdirsvcThing
    {
        @Override
        protected void loadBasicAttrs() { }

        @Override
        protected void saveBasicAttrs() { }
    }

    static class Service extends LdapDirService
    {
        /**
         * The object returned by getDirectoryServiceThing, so the values set in setUp are what the
         * service reads.
         */
        final Settings settings = new Settings();
        /**
         * Stays null until start() runs, so getServiceHelper returns null before that.
         */
        LdapDirServiceHelper helper;

        Service()
        {
            // The ID comes from the shared counter; the other two parts are zero.
            super(new ThingID(new MetaContext(), nextId++, 0, 0));
        }

        @Override
        public IThing getDirectoryServiceThing()
        {
            return settings;
        }

        @Override
        public LdapDirServiceHelper getServiceHelper()
        {
            return helper;
        }

        LdapPooledObjectManager start() throws Exception
        {
            // the display name comes from the portal's locale, which is not running here
            m_dirConfig = new LdapDirConfig(this) {
                @Override
                public String getDirectoryName()
                {
                    return "ldaptest";
                }
            };
            // The helper is looked up by this service's ID with the config just built.
            helper = LdapDirServiceHelper.getInstance(getDirServiceID(), (LdapDirConfig) m_dirConfig);
            return new LdapPooledObjectManager(this);
        }
    }

    private Service service;

    @Before
    public void setUp() throws Exception
    {
        service = new Service();
        service.settings.setProviderURLValue(get(LdapConfig.PROVIDER_URL));
        service.settings.setSecurityPrincipalValue(get(LdapConfig.SECURITY_PRINCIPAL));
        service.settings.setSecurityCredentialsValue(get(LdapConfig.SECURITY_CREDENTIALS));
        // A maximum of two lets the limit test see two creates succeed and a third return null.
        service.settings.setMinConnectionsValue(1);
        service.settings.setMaxConnectionsValue(2);
        service.settings.setConnectionErrorThresholdValue(100);
    }

    @Test
    public void poolLendsBoundConnectionsAndReusesThem() throws Exception
    {
        LdapPooledObjectManager manager = service.start();
        Map<String, Object> settings = new HashMap<String, Object>();
        // The manager and the pool are both initialized with the same empty settings map; the pool
        // is given the manager so it can create connections.
        manager.initialize(settings);
        LdapConnectionPool pool = new LdapConnectionPool("test");
        pool.initialize(manager, settings);
        try {
            LdapConnectionHolder holder = pool.checkOut();
            // The lent connection is bound as the service principal.
            assertEquals(get(LdapConfig.SECURITY_PRINCIPAL), holder.getLdapConnection().getAuthenticationDN());
            // Reading the base DN entry shows that the bound connection works.
            assertNotNull(holder.getLdapConnection().read(get(LdapConfig.BASE_DN)));
            pool.checkIn(holder);
            // After check-in, the next check-out hands back the same connection instead of a new
            // one.
            assertSame(holder.getLdapConnection(), pool.checkOut().getLdapConnection());
        } finally {
            // The pool is shut down before the manager it draws connections from.
            pool.uninitialize();
            manager.uninitialize();
        }
    }

    @Test
    public void noMoreThanMaximumConnectionsAreCreated() throws Exception
    {
        LdapPooledObjectManager manager = service.start();
        manager.initialize(new HashMap<String, Object>());
        LdapConnectionHolder first = manager.create();
        LdapConnectionHolder second = manager.create();
        // With two connections already open, a third create returns null.
        assertNull(manager.create());
        // Destroying one disconnects it and frees a slot, so the next create succeeds.
        manager.destroy(first);
        assertFalse(first.getLdapConnection().isConnected());
        assertNotNull(manager.create());
        manager.destroy(second);
    }

    @Test
    public void failoverUrlIsTriedWhenProviderIsDown() throws Exception
    {
        // Nothing listens on port 1, so the primary URL cannot connect.
        service.settings.setProviderURLValue("ldap://localhost:1");
        service.settings.setFailoverURLValue(get(LdapConfig.PROVIDER_URL));
        service.start();
        LdapDirServiceHelper helper = service.getServiceHelper();
        LdapConnectionHolder holder = helper.createLDAPConnection();
        // The holder records the URL that actually connected, here the failover one.
        assertEquals(get(LdapConfig.PROVIDER_URL), holder.getProviderURL());
        assertTrue(holder.getLdapConnection().isConnected());
        holder.getLdapConnection().disconnect();
        // A failed primary followed by a successful failover adds nothing to the error count.
        assertEquals(0, helper.getConnectionErrorCount());
    }

    @Test
    public void wrongServicePasswordIsRefusedAndCounted() throws Exception
    {
        // A password that differs from the server principal's makes the bind fail.
        service.settings.setSecurityCredentialsValue("wrong");
        service.start();
        LdapDirServiceHelper helper = service.getServiceHelper();
        try {
            helper.createLDAPConnection();
            fail("a bind with a wrong password must fail");
        } catch (LDAPException expected) {
            assertEquals(LDAPException.INVALID_CREDENTIALS, expected.getLDAPResultCode());
        }
        // The single failed bind adds exactly one to the error count.
        assertEquals(1, helper.getConnectionErrorCount());
    }
}
