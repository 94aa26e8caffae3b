/*
 * Provides shared setup and helpers for tests against an LDAP directory service. setUp resolves a
 * service name, falling back to the default test server's configured name, and connects to that
 * service. If the directory system has no live service for that name yet, it is enabled through
 * the updateProperties command first. tearDown shuts the service down again. The helper methods
 * change service properties such as serviceEnabled and cacheTimeout through the same command, then
 * reconnect by name and assert the stored value.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.core.util.StringUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.test.command.dir.BaseDirTest;
import com.talrero.portal.test.service.connection.LdapTestConstants;
import com.talrero.portal.test.service.connection.LdapTestServer;

import java.util.HashMap;
import java.util.Map;

public abstract class LdapDirServiceBaseTest extends BaseDirTest implements LdapTestConstants {
    protected LdapDirService ldapService;
    protected IThingID ldapServiceId;
    protected String ldapServiceName;
    /**
     * Subclasses set this to false before setUp runs to skip connecting.
     */
    protected boolean connectOnSetup = true;

    public LdapDirServiceBaseTest(String name) {
        super(name, "dist:/components/test/wm_ldapdirtest.cdp");
    }

    /**
     * A service name already chosen by a subclass is kept; only an empty one is replaced by the
     * default server's name.
     */
    protected void setUp() throws Exception {
        super.setUp();
        if (this.connectOnSetup) {
            if (StringUtils.isEmpty(this.ldapServiceName)) {
                this.ldapServiceName = (String)DEFAULT_LDAP_SERVER.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME);
            }

            this.ldapService = this.connectToLdapDirService(this.ldapServiceName);
        }

    }

    /**
     * The service is shut down before the base teardown and the field is cleared so no later test
     * reuses it.
     */
    protected void tearDown() throws Exception {
        if (this.ldapService != null) {
            this.ldapService.shutdown();
            this.ldapService = null;
        }

        super.tearDown();
    }

    /**
     * Resolves the thing ID by name and asserts that it exists. If no service is running for it,
     * the service is enabled and looked up once more, and the result is asserted non-null before
     * being cast.
     */
    protected LdapDirService connectToLdapDirService(String dirServiceName) throws PortalException {
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        this.ldapServiceId = dirSystem.getDirectoryServiceFromName(dirServiceName);
        this.assertNotNull("should connect to LDAP server: " + dirServiceName, this.ldapServiceId);
        IDirService dirService = dirSystem.getDirectoryServiceFromThingID(this.ldapServiceId);
        if (dirService == null) {
            this.enableLdapService(this.ldapServiceId);
            dirService = dirSystem.getDirectoryServiceFromThingID(this.ldapServiceId);
        }

        this.assertNotNull("should connect to LDAP server with id: " + this.ldapServiceId, dirService);
        return (LdapDirService)dirService;
    }

    /**
     * Disables through the service helper and checks that isEnabled now reports false.
     */
    protected void disableLdapService(String dirServiceName) throws Exception {
        LdapDirService ldapService = this.connectToLdapDirService(dirServiceName);
        ldapService.getServiceHelper().disableService();
        this.assertFalse(ldapService.isEnabled());
    }

    /**
     * Enables through the service helper and checks that isEnabled now reports true.
     */
    protected void enableLdapService(String dirServiceName) throws Exception {
        LdapDirService ldapService = this.connectToLdapDirService(dirServiceName);
        ldapService.getServiceHelper().enableService();
        this.assertTrue(ldapService.isEnabled());
    }

    /**
     * A cache timeout of 7200 turns the cache on, and disableCache below uses 0 to turn it off;
     * each asserts the resulting state on LdapDirCache.
     */
    protected void enableCache(LdapTestServer ldapServer) throws Exception {
        LdapDirService service = this.updateTimeout(ldapServer, 7200L);
        this.assertTrue(((LdapDirCache)service.getDirCache()).isCacheEnabled());
    }

    protected void disableCache(LdapTestServer ldapServer) throws Exception {
        LdapDirService service = this.updateTimeout(ldapServer, 0L);
        this.assertFalse(((LdapDirCache)service.getDirCache()).isCacheEnabled());
    }

    /**
     * Writes the flag as the string "true" or "false", then reads it back from a freshly resolved
     * service.
     */
    protected LdapDirService updateServiceEnabled(LdapTestServer ldapServer, boolean enabled) throws Exception {
        this.updateServiceProperty(ldapServer, "serviceEnabled", String.valueOf(enabled));
        return this.assertPropertyValue(ldapServer, "serviceEnabled", String.valueOf(enabled));
    }

    protected LdapDirService updateTimeout(LdapTestServer ldapServer, long timeout) throws Exception {
        this.updateServiceProperty(ldapServer, "cacheTimeout", String.valueOf(timeout));
        return this.assertPropertyValue(ldapServer, "cacheTimeout", String.valueOf(timeout));
    }

    /**
     * The service is resolved again by name instead of reusing ldapService, so the check reads the
     * config of whatever instance the directory system returns now. Both sides are trimmed before
     * comparing.
     */
    protected LdapDirService assertPropertyValue(LdapTestServer ldapServer, String propertyName, String propertyValue) throws Exception {
        LdapDirService service = this.connectToLdapDirService((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));
        this.assertEquals(propertyValue.trim(), ((LdapDirConfig)service.getDirConfig()).getProperty(propertyName).toString().trim());
        return service;
    }

    protected String getPropertyValue(LdapTestServer ldapServer, String propertyName) throws Exception {
        LdapDirService service = this.connectToLdapDirService((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));
        return ((LdapDirConfig)service.getDirConfig()).getProperty(propertyName).toString().trim();
    }

    /**
     * Unlike updateServiceProperty, this passes serviceEnabled as a Boolean, addresses the service
     * by thing ID and obtains the command manager from getCommandProvider.
     */
    private void enableLdapService(IThingID ldapThing) throws PortalException {
        Map args = new HashMap();
        args.put("serviceEnabled", true);
        IContext context = ContextFactory.acquireContext(new HashMap());
        ICommandManager commandManager = (ICommandManager)PortalSystem.getCommandProvider();
        UpdateProperties updater = (UpdateProperties)commandManager.getCommand(context, "updateProperties");
        updater.updateProperties(context, ldapThing, args);
    }

    /**
     * The service is found through its configured alias URI rather than its name, and the value is
     * always passed as a string.
     */
    protected void updateServiceProperty(LdapTestServer ldapServer, String propertyName, String propertyValue) throws Exception {
        IThingID serviceId = (IThingID)PortalSystem.getPortalSystem().acquireURI((String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_ALIAS));
        this.assertNotNull(serviceId);
        Map args = new HashMap();
        args.put(propertyName, propertyValue);
        IContext context = ContextFactory.acquireContext(new HashMap());
        ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
        UpdateProperties updater = (UpdateProperties)commandManager.getCommand(context, "updateProperties");
        updater.updateProperties(context, serviceId, args);
    }
}
