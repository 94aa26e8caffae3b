/*
 * Runs, as an initialization phase, the command that imports legacy LDAP directory service
 * settings. It passes the command the resource URI of the LDAP directory service portlet. The
 * steps are: acquire a context, look the command up by name, build a bean from a one-entry
 * property map, then handle it. Any exception in these steps becomes an InitializationException,
 * so a failed import stops the phase.
 */
package com.talrero.portal.bizPolicy.impl.upgrade_6200;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.impl.DefaultPhase;

import java.util.HashMap;
import java.util.Map;

public class UpgradeLDAPDirectoryServices extends DefaultPhase {

    public static final String COMMAND_CONVERT = "importLegacyLDAPServices_wm_xt_ldapdirsvc";
    public static final String RESOURCE_URI    = "/portlet/wm_xt_ldapdirsvc";

    @Override
    public void init(IComponentData componentData, String phaseName) throws InitializationException {
        upgradeDirectoryServices();
    }

    public void upgradeDirectoryServices() throws InitializationException {
        try {

            IContext context = ContextFactory.acquireContext(true);

            ICommandManager manager = PortalSystem.getComponentProvider(ICommandManager.class);
            // If the lookup or any later step fails, the catch below wraps the exception.
            ICommand command = manager.getCommand(context, COMMAND_CONVERT);

            Map<String, Object> properties = new HashMap<String, Object>();
            // The bean is built solely from this map, so "resourceUri" is the only input the
            // command receives.
            properties.put("resourceUri", RESOURCE_URI);

            ICommandBean bean = command.createBean(context, properties);
            command.handle(context, bean);

        } catch (Exception e) {
            throw new InitializationException(e, 1);
        }

    }

}
