/*
 * Runs a named sync command on a fixed timer for one container volume of this node. init returns
 * without scheduling when getVolume is null. Otherwise it acquires an admin context, looks up the
 * command named by getSyncFolder and schedules this task on a daemon timer. run executes the
 * command only while the portal is ready, not shutting down and not paused. SyncConfigService
 * overrides the two hooks to sync a different volume with a different command.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.scheduler.Scheduler;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.process.ShutdownManager;

import java.nio.file.Path;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TimerTask that periodically runs the sync command
 * for the container volume of this node.
 */
public class SyncAppsService extends Scheduler {
    private Logger logger = LoggerFactory.getLogger(this.getClass());	
	private IContext m_defaultContext;
	private ICommand m_syncCommand;
	
    public void init(IComponentData data, String phase) throws InitializationException {
    	if (getVolume() == null) {
    		return;
    	}
    	
    	try {
    		String resource = getSyncFolder();
    		
    		m_defaultContext = ContextFactory.acquireAdminContext();
			ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
			m_syncCommand = commandManager.getCommand(m_defaultContext, resource);			

            // The configured "interval" is in seconds, with 5 passed as the fallback. For example,
            // "10" gives 10000 ms and the fallback gives 5000 ms.
            m_interval = TimeUnit.SECONDS.toMillis(StringTools.parseIntDef(data.getConfig().getAttribute("interval"), 5));
            // A daemon timer thread does not keep the JVM alive. Its name includes the command
            // name, for example "MWS syncApps Timer".
            m_timer = new Timer(String.format("MWS %s Timer", resource), true);
            // The first run is after 1 second, then repeats with fixed delay. A TimerTask can be
            // scheduled only once, so a second init call on the same instance would throw
            // IllegalStateException.
            m_timer.schedule(this, TimeUnit.SECONDS.toMillis(1), m_interval);
    	}
    	catch (PortalException pe) {
    		throw new InitializationException(pe, 1);
    	}    	
    }

    public void run()
    {
        // Ticks that fail these checks are skipped, not queued, so the next run happens one
        // interval later.
        if (PortalSystem.isReady() && !ShutdownManager.isShuttingDown() && !m_paused) {
            Thread cthread = Thread.currentThread();
            ClassLoader oldCL = cthread.getContextClassLoader();
            try { 
                // The command runs with this class's loader as the context class loader. The
                // finally block restores the previous loader, so the shared timer thread is not
                // left altered.
                cthread.setContextClassLoader(this.getClass().getClassLoader()); 
                m_syncCommand.handle(m_defaultContext, null);
            }
            catch (Throwable t) {
            	// Catches Throwable because an exception escaping a TimerTask would end the timer
            	// thread and stop all later runs.
            	logger.warn(t.getMessage(), t);
            }
            finally {
                cthread.setContextClassLoader(oldCL);
            }
        }
    }

    /**
     * Package-private hook that SyncConfigService overrides. The returned name is both the command
     * looked up and part of the timer thread name.
     */
    String getSyncFolder() {
    	return "syncApps";
    }
    
    /**
     * A null volume means the container has no apps volume, and init then leaves the service
     * unscheduled.
     */
    Path getVolume() {
		return PortalSystem.getContainerConfig().getAppsVolume();    	
    }
}
