/*
 * Runs the task event orchestrator as a single tracked component. init checks the database runtime
 * and the enabled flag. activate then reads the properties file, builds one store shared by the
 * rule receiver, the task receiver and the orchestrator, and starts a timer that wires their
 * listeners once the portal is ready. The static instance field holds the live component, so a new
 * init, a shutdown or a data manager unbind deactivates whichever instance is current. Pause state
 * and storage settings are written back to the same properties file, and remote config change
 * events reload it.
 */
package com.talrero.portal.task.events;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.IDistributedConfigChangedEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IDataManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskComponent;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.TaskOrchestrator;
import com.talrero.portal.task.events.orchestrator.TaskOrchestratorStoreFactory;
import com.talrero.portal.task.events.orchestrator.impl.ScheduleHelper;
import com.talrero.portal.task.events.ui.Task_orchestratorDescriptorResources;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * This component is responsible for the following functions:
 * <ul>
 * <li>Listen to task instance changed events, and update the task schedule
 * store accordingly</li>
 * <li>Listen to rule create, update, and delete events, and update the task
 * schedule store accordingly</li>
 * <li>Execute the rescheduling code (recalculate the schedule, and notify the
 * task dispatcher code to process any eligible tasks)</li>
 * </ul>
 * 
 */
@Component(
	    service={ITaskOrchestratorServices.class, ITaskComponent.class},
	    property = {
	    		"name:String=TaskOrchestrator",
	    		"category:String=taskOrchestrator",
	            "configFile=config:/task.orchestrator.properties"
	            },
    immediate = true
    )
public class TaskOrchestratorManager extends BaseProvider implements ITaskOrchestratorServices, IDistributedConfigChangedEvent.IListener
{
    private static final String        CONFIG_FILE                   = "config:/task.orchestrator.properties"; //not translated
    public static final String         COMPONENT_NAME                = "taskorchestrator"; //not translated;
    public static final String         COMPONENT_PROVIDER_NAME       = "task"; //not translated;
    public static final String         TEO_LOGGER_CATEGORY           = "TaskEventOrchestrator"; //not translated
    
    public static final String         KEY_TOE_ENABLED               = "task.orchestrator.enabled";
    public static final boolean        TEO_ENABLED_DEFAULT           = true;

    public static final String         KEY_TOE_PAUSED                = "task.orchestrator.paused";
    
    // Both values are in milliseconds: the subscriber timer first fires after 5000 ms and then
    // retries every 5000 ms until the portal is ready.
    private static final int           TIMER_DELAY                   = 1000 * 5;   // five seconds
    private static final int           TIMER_RETRY                   = 1000 * 5;   // five seconds
                
    // Tracks the currently activated component. activate sets it and deactivate clears it. init,
    // shutdown and unbindDataManager read it so that they deactivate that instance rather than
    // only this one.
    private static TaskOrchestratorManager      instance                      = null;
    
    @Reference
    protected void bindDataManager( IDataManager anIgnored ) 
    { 
        if (logger.isTraceEnabled()) logger.trace("Bound IDataManager");  
    }
    @Reference
    protected void unbindDataManager( IDataManager anIgnored ) 
    { 
        // Losing the data manager tears the orchestrator down, preferring the tracked instance
        // because it may be a different object from this one.
        if (instance != null) {
            instance.deactivate();
        }
        else {
            this.deactivate();
        }
    }


	@Activate
	protected void ds_activate(Map<String, Object> config)throws InitializationException
	{
		// Delegates DS activation to BaseProvider's activate, passing false for both flags.
		super.activate(config, false, false);
	}
	
	@Deactivate
	protected void ds_deactivate()
	{
		super.deactivate();
	}  

    private static Logger              logger = LoggingUtils.getLogger(TaskOrchestratorManager.TEO_LOGGER_CATEGORY, TaskOrchestratorManager.class);
    private IComponentData             data;
    private TaskOrchestrator    orchestrator;

    public TaskOrchestratorManager()
    {
        super();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.system.IProvider#init(com.talrero.portal.system.IComponentData, java.lang.String)
     */
    public void init( IComponentData componentData, String phase ) throws InitializationException
    {
        // Stored before any check, so getConfigFile works for later service calls even when the
        // orchestrator ends up disabled.
        this.data = componentData;
        try
        {
            // On a Derby runtime init returns without calling activate, leaving instance null and
            // every handler unset.
            if ( isDerbyDbRuntime() ) 
            {
                logger.info("Task Event Orchestrator is disabled. Unsupported database detected.");
                return;
            }

            logger.info( "Initializing Task Event Orchestrator component"); 
            
            if ( !data.getEnabled() )
            {
                logger.info("Task Event Orchestrator component is not enabled");
                return;
            }
            
            // Holding the class lock makes "deactivate the old instance, then activate this one" a
            // single step, so two concurrent inits cannot both end up live.
            synchronized(TaskOrchestratorManager.class)
            {
                if (instance != null)
                {
                    logger.warn("Found old component instance, deactivating it");
                    instance.deactivate();
                }
                else
                {
                    logger.info("No prior instance found");
                }

                activate();
            }
        }
        catch ( Exception ex )
        {
            // Any failure, including one from activate, leaves init as an InitializationException.
            throw InitializationException.reuseOrWrap(ex);
        }

    }

    /* (non-Javadoc)
     * @see com.talrero.portal.system.IProvider#shutdown()
     */
    public void shutdown()
    {
        if (instance != null)
        {
            instance.deactivate();
            logger.info("Task Event Orchestrator component has been shut down");
        }
        else
        {
            this.deactivate();
            logger.info("Task Event Orchestrator component (self) has been shut down ");
        }
    }
    
    private TaskRulesChangeReceiver ruleChangeHandler;
    private TaskInstanceChangeReceiver taskChangedHandler;
    private Timer               retryTimer;    
    // TEO_ENABLED_DEFAULT only seeds this field; activate overwrites it from the validated
    // properties.
    private boolean taskOrchestratorEnabled = TEO_ENABLED_DEFAULT;
    
    public void recalculateAllRules() throws PortalException
    {
        // Returns without work when disabled by configuration, or when activate has not created
        // the rule receiver. It passes true, whereas rule update events in TaskRulesChangeReceiver
        // pass false.
        if (!taskOrchestratorEnabled) {
            logger.info("Task Event Orchestrator is disabled by configuration");
            return;
        }
        
        if (null != ruleChangeHandler)
            ruleChangeHandler.getRuleUpdater().recalculateAllRules(true);
    }
    
    public void updateByRule(IThingID ruleID) throws PortalException
    {
        if (!taskOrchestratorEnabled) {
            logger.info("Task Event Orchestrator is disabled by configuration");
            return;
        }
        
        if (null != ruleChangeHandler)
            ruleChangeHandler.getRuleUpdater().updateByRule(ruleID, true);
    }
    
    public ITaskTypeReschedule getRescheduler() throws PortalException
    {
        // Unlike the update methods, a disabled orchestrator is reported to the caller as a
        // PortalException instead of being ignored.
        if (!taskOrchestratorEnabled) {
            logger.info("Task Event Orchestrator is disabled by configuration");
            throw new PortalException(Task_orchestratorDescriptorResources.class,"POP.012.0003.wm_task_orchestrator");
        }
        
        return ruleChangeHandler.getRescheduleHandler();
    }

    protected void activate()throws Exception
    {
        logger.info("Setting tracking instance to " + this.toString());
        // Recorded before the enabled check, so even a disabled activation becomes the instance
        // that a later init or shutdown deactivates.
        instance = this;
        
        Properties configProps = readConfig(data.getConfigFile());
        // Boolean.parseBoolean yields true only for "true" in any letter case. An absent key or a
        // value such as "yes" gives false and disables the orchestrator.
        taskOrchestratorEnabled = Boolean.parseBoolean(configProps.getProperty(KEY_TOE_ENABLED));
        // Switched before the early return, so ScheduleHelper is also told when the orchestrator
        // is disabled.
        ScheduleHelper.switchImplementation(taskOrchestratorEnabled);
                
        if (!taskOrchestratorEnabled) {
            logger.info("Task Event Orchestrator is disabled by configuration");
            return;
        }

        logger.info("Activating Task Event Orchestrator " + this.toString());

        // make sure we have a data store
        TaskOrchestratorStoreFactory.setConfigProps(configProps);
        // The factory receives the freshly read properties before the store is requested. That
        // same store object is then handed to both receivers and to the orchestrator.
        ITaskOrchestratorStore taskOrchestratorStore = TaskOrchestratorStoreFactory.getTaskOrchestratorStore();

        // setup incoming change events
        ruleChangeHandler = new TaskRulesChangeReceiver(taskOrchestratorStore, configProps);
        taskChangedHandler = new TaskInstanceChangeReceiver(taskOrchestratorStore);
        orchestrator = new TaskOrchestrator(taskOrchestratorStore);
        // The initial pause state comes from the file; a missing key parses as false, so
        // processing starts unpaused.
        orchestrator.setPaused(Boolean.parseBoolean(configProps.getProperty(KEY_TOE_PAUSED)));

        // No listener is registered here; the timer started by this call registers them once the
        // portal reaches READY_STATE.
        subscribeListeners();
    }
    
    public boolean isTaskOrchestratorEnabled() {
        return taskOrchestratorEnabled;
    }

    protected void deactivate()
    {
        logger.info("De-activating Task Event Orchestrator " + this.toString());

        // Every field is null-checked because activate may have returned early when disabled, or
        // may never have run.
        if (retryTimer != null)
        {
            retryTimer.cancel();
        }
        
        if (ruleChangeHandler != null)
        {
            ruleChangeHandler.deactivate();
        }
        if (taskChangedHandler != null)
        {
            taskChangedHandler.deactivate();
        }
        if (orchestrator != null)
        {
            logger.info("Shutting down orchestrator instance of " + this.toString());
            orchestrator.shutdown();
        }
        else
            logger.info("No orchestrator instance found on deactivation");

        IDistributedConfigChangedEvent.Listeners.remove(this);
        
        TaskOrchestratorStoreFactory.shutdown();
        
        logger.info("Setting tracking instance to null");
        // Cleared last, so the next init logs that no prior instance was found.
        instance = null;
    }
    
    private boolean isDerbyDbRuntime()
    {
        return "derby".equals(DataManager.getDatabaseRuntime().getRuntimeType());
    }

    private void subscribeListeners()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Starting Event Subscribers Timer");
        }
        retryTimer = new Timer();
        // Polls the portal state on the timer thread. For example, if the portal becomes ready at
        // 12 s, the runs at 5 s and 10 s only log, and the run at 15 s starts everything.
        retryTimer.schedule( new TimerTask() {
            @Override
            public void run()
            {
                if (PortalSystem.getState() == PortalSystem.READY_STATE)
                {
                    // Start up!
                    taskChangedHandler.activate();
                    ruleChangeHandler.activate();
                    IDistributedConfigChangedEvent.Listeners.add(TaskOrchestratorManager.this);

                    logger.info("Successfully added Task/Rule/Config subscribers");

                    orchestrator.startup();
                    // This cancel() stops only this TimerTask's repeats; the Timer itself stays
                    // until deactivate cancels retryTimer.
                    cancel();
                }
                else
                {
                    if (logger.isDebugEnabled()) logger.debug("Subscribers not added, PortalSystem state: " + PortalSystem.getState());
                }
            }
        }, TIMER_DELAY, TIMER_RETRY);
    }
    
    // A missing or unreadable file is not an error: the IOException leaves props empty, and that
    // empty set still goes through getValidConfig. The method is synchronized on this object, like
    // updateConfig, so a read never interleaves with a read-merge-save on the same instance.
    private synchronized Properties readConfig(String configurationFile) {
        Properties props = new Properties();
        
        try
        {
            if(logger.isDebugEnabled()) logger.debug("Read config -> " + configurationFile);
            props = FileUtil.loadPropertiesFile(configurationFile);
        }
        catch (IOException ioe)
        {
            if(logger.isDebugEnabled()) logger.debug("Could not read configuration - " + ioe.getMessage() + ", using defaults");
        }
        
        return TaskOrchestratorUtil.getValidConfig(props);
    }

    // Merges in three layers: the current file contents, then the storage class key and parameters
    // when storage is given, then the in-memory enabled and paused flags. For example, a file
    // holding a=1 and paused=false, saved through pauseScheduleProcessing(true), ends up with a=1,
    // paused=true and the current enabled value.
    private synchronized void updateConfig(String configurationFile, StorageConfig storage) throws PortalException {
        try
        {
            if(logger.isDebugEnabled()) logger.debug("Update config -> " + configurationFile);
            Properties newProps = new Properties();
            if (storage != null) {
                newProps.put(TaskOrchestratorStoreFactory.getStoreConfigKey(),
                             TaskOrchestratorStoreFactory.getClassForStorageType(storage.getStorageType()));
                newProps.putAll(storage.getStorageParams());
                
                // Validation runs before the file is read or saved, so if it throws, the method
                // exits with nothing written.
                TaskOrchestratorStoreFactory.validateStorageConfig(newProps);
            }
            Properties props = readConfig(configurationFile);
            props.putAll(newProps);
            props.put(KEY_TOE_ENABLED, Boolean.toString(taskOrchestratorEnabled));
            props.put(KEY_TOE_PAUSED, Boolean.toString(orchestrator.getPaused()));
            FileUtil.savePropertiesFile(configurationFile, props);
        }
        catch (IOException ioe)
        {
            // Write failures are only logged, so callers such as updateStorageConfig return
            // normally even when nothing was saved.
            logger.warn("Could not update configuration - " + ioe.getMessage());
        }
    }

    public StorageConfig getActiveStorageConfig() throws PortalException
    {
        // Reflects the store the factory is actually running, which can differ from the file after
        // updateStorageConfig.
        return TaskOrchestratorStoreFactory.getStorageActiveConfig();
    }

    public StorageConfig getStorageConfig() throws PortalException
    {
        // Reads the file on each call, so it shows saved settings, including ones not yet in use.
        Properties configProps = readConfig(data.getConfigFile());
        return TaskOrchestratorStoreFactory.getStorageConfig(configProps);
    }
    
    public void updateStorageConfig(StorageConfig newConfig) throws PortalException
    {
        // Only rewrites the properties file; this method does not touch the store already in use.
        updateConfig(data.getConfigFile(), newConfig);
    }
    
    public int getTotalScheduleCount() throws PortalException
    {
        try {
            return TaskOrchestratorStoreFactory.getTaskOrchestratorStore().getTotalScheduleCount();
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
    
    public int getScheduleCount(ITaskDefinition taskType) throws PortalException
    {
        try 
        {
            // Resolves the rule IDs for the task type first, then has the store count schedules
            // for those IDs. Any failure is wrapped in a PortalException.
            List<Integer> ruleIDs = TaskOrchestratorUtil.getRuleIds(taskType, false);
            return TaskOrchestratorStoreFactory.getTaskOrchestratorStore().getScheduleCount(ruleIDs);
        } 
        catch (Exception e) 
        {
            throw new PortalException(e);
        }
    }

    public void pauseScheduleProcessing(boolean pause)
    {
        // The in-memory flag is set before saving, so updateConfig writes the new value. If saving
        // fails, the pause still takes effect on this node.
        orchestrator.setPaused(pause);
        try 
        {
            updateConfig(data.getConfigFile(), null);
        } 
        catch (Exception ex)
        {
            logger.error("Could not set config", ex);
        }
    }

    public boolean isScheduleProcessingPaused()
    {
        return orchestrator.getPaused();
    }
    public void onEvent( IDistributedConfigChangedEvent ev )
    {
        try
        {
            String configFile = data.getConfigFile();
            // Only remote events that name this component's own file are handled; local events and
            // other files are ignored.
            if ( !ev.isLocalEvent() && configFile.equals(ev.getConfigFileName()) ) // config file is same as our filename
            {
                logger.info("Received IDistributedConfigChangedEvent for " + configFile);
                Properties configProps = readConfig(data.getConfigFile());
                
                if (configProps != null)
                {
                    // Only the pause flag is applied from the reloaded file, and a missing key
                    // means unpaused. The enabled and storage settings are not re-applied to the
                    // running component here.
                    boolean paused = Boolean.parseBoolean(configProps.getProperty(KEY_TOE_PAUSED, "false"));
                    orchestrator.setPaused( paused ); // pause state
                }
            }
        }
        catch (Exception ex)
        {
            // Failures are logged without the exception and never propagate to the event
            // publisher.
            logger.warn("Could not process IDistributedConfigChangedEvent");
        }
    }

}
