/*
 * Periodically runs the "syncDeploy" command on the deploy folder. init builds a context from an
 * empty attribute map, grants it all traits, looks up the command and schedules this task on a
 * daemon timer. The task first runs after 1 second, then every configured interval (default 5
 * seconds). run skips a tick when the task is paused or the portal is not ready, then calls
 * syncDeployFolder with flushCache set to false. Unlike SyncAppsService, it has no volume
 * precondition and does not check for shutdown.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.install.SyncDeployFolder;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.service.scheduler.Scheduler;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TimerTask that periodically syncs the deploy folder.
 */
public class SyncDeployService extends Scheduler {
    private Logger logger = LoggerFactory.getLogger(this.getClass());	
	protected SyncDeployFolder m_syncCommand = null;
	protected IContext m_defaultContext = null;
	
    public void init(IComponentData data, String phase) throws InitializationException {
    	try {
    		m_defaultContext = ContextFactory.acquireContext(new HashMap<String,String>());
    		// give the context all rights
    		m_defaultContext.setTraits(Traits.ALL_TRAITS);

			ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
			// The cast requires the command registered as "syncDeploy" to be a SyncDeployFolder,
			// the same command that InstallPolicy.syncDeployFolder uses.
			m_syncCommand = (SyncDeployFolder)commandManager.getCommand(m_defaultContext, "syncDeploy");

            // Seconds are converted with int arithmetic. For example, "30" gives 30000 ms and the
            // fallback 5 gives 5000 ms.
            m_interval = StringTools.parseIntDef(data.getConfig().getAttribute("interval"), 5) * 1000;
            m_timer = new Timer("MWS SyncDeploy Timer", true);
            // Fixed-delay scheduling, first run after 1000 ms. A second init on the same instance
            // would throw IllegalStateException because a TimerTask can be scheduled only once.
            m_timer.schedule(this, 1000, m_interval);
    	}
    	catch (PortalException pe) {
    		throw new InitializationException(pe, 1);
    	}    	
    }
    public void run()
    {
        if (m_paused || !PortalSystem.isReady()) {
           return;
        }
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        try { 
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			// Always passes false for flushCache, whereas InstallPolicy.syncDeployFolder forwards
			// the caller's choice.
			m_syncCommand.syncDeployFolder(m_defaultContext,  null, false);
        }
        catch (Throwable t) {
        	// Catches Throwable so that one failed sync does not kill the timer thread and end all
        	// later syncs.
        	logger.warn(t.getMessage(), t);
        }
        finally {
			Thread.currentThread().setContextClassLoader(oldCL);
		}
    }
}
