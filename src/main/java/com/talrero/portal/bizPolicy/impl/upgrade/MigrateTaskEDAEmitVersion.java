/*
 * During initialization, and only when the build reports an upgrade, runs the command registered
 * as "MigrateTaskEDAEmitVersion" once with an admin context and an empty bean. If no command is
 * registered under that name, initialization completes without doing anything; any failure is
 * logged as a warning and fails initialization.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrateTaskEDAEmitVersion implements IInitializable {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final String MIGRATE_EDA_EMIT_VERSION_COMMAND_NAME = "MigrateTaskEDAEmitVersion";
    
    @Override
    public void init(IComponentData data, String instanceName) throws InitializationException {
        // On a non-upgrade start the migration is skipped with an info log, before any component
        // or context is looked up.
        if(!BuildVersion.isUpgrade()) {
            logger.info("MigrateTaskEDAEmitVersion: Not an Upgrade");
            return;
        }
        
        try {
            ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
            IContext context = ContextFactory.acquireAdminContext();
            ICommand command = commandManager.getCommand(context, MIGRATE_EDA_EMIT_VERSION_COMMAND_NAME);
            if (command != null) {
                logger.debug("Start Migrating Task EDA Emit versions");
                // The command receives no parameters, so its bean is made from an empty map.
                Map<String, Object> map = Collections.<String, Object>emptyMap();
                ICommandBean bean = command.createBean(context, map);
                command.handle(context, bean);
            }
        } catch (Exception ex) {
            // Only the message is logged here; the full exception travels inside the
            // InitializationException.
            logger.warn("Failed to migrate task EDA emit versions: " + ex.getLocalizedMessage());
            throw new InitializationException(ex, 1);
        }
    }

    @Override
    public void shutdown() {
    }
}
