/*
 * During initialization, and only when the build reports an upgrade, runs the command registered
 * as "UpdateScheduleEntriesForAllRules" once with an admin context and an empty bean. A missing
 * command means nothing is done, while any failure is logged as a warning and fails
 * initialization.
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

public class MigrateTaskScheduleEvents implements IInitializable {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final String RECALC_ALL_RULES_COMMAND_NAME = "UpdateScheduleEntriesForAllRules";
    
    @Override
    public void init(IComponentData data, String instanceName) throws InitializationException {
        try {
            // The upgrade check sits inside the try, so an exception from it is also turned into
            // an InitializationException.
            if(!BuildVersion.isUpgrade()) {
                logger.info("MigrateTaskScheduleEvents: Not an Upgrade");
                return;
            }
            ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
            IContext context = ContextFactory.acquireAdminContext();
            
            // A missing command is not an error; initialization simply completes.
            ICommand command = commandManager.getCommand(context, RECALC_ALL_RULES_COMMAND_NAME);
            if (command != null) {
                logger.debug("Start Migrating Task Schedule Events");
                // The command receives no parameters, so its bean is made from an empty map.
                Map<String, Object> map = Collections.<String, Object>emptyMap();
                ICommandBean bean = command.createBean(context, map);
                command.handle(context, bean);
            }
        } 
        catch (Exception ex) {
            // Only the message is logged here; the full exception travels inside the
            // InitializationException.
            logger.warn("Failed to migrate task schedule events: " + ex.getLocalizedMessage());
            throw new InitializationException(ex, 1);
        }
    }

    @Override
    public void shutdown() {
    }
}
