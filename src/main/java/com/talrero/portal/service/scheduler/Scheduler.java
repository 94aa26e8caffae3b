/*
 * Runs on a daemon timer and, on each tick, drains pending schedules from the default schedule
 * service, raising one ScheduleEvent per schedule. OSGi activation calls init, which creates the
 * timer and registers this task, and deactivation calls shutdown, which cancels it. Each pass
 * fetches the next schedule ID, loads and locks the schedule, stores its next time from database
 * time, raises the event, then unlocks it, pausing one-shot schedules. The m_paused flag, toggled
 * by setPaused, makes each tick return without touching any schedule.
 */
package com.talrero.portal.service.scheduler;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IScheduleService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.system.impl.ScheduleEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.process.ShutdownManager;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Timer-based scheduler.
 */
@Component(service = IInitializable.class, property = "name:String=Scheduler", immediate = true)
public class Scheduler extends TimerTask
                       implements IInitializable
{
    private Logger logger = LoggingUtils.getLogger("schedule", this.getClass());

	
    protected Timer m_timer = null;
    protected long  m_interval = DEFAULT_INTERVAL;
    /**
     * Checked once at the start of each run, so pausing does not stop a run that is already
     * draining schedules.
     */
    protected boolean m_paused = false;

    /**
     * Both values are in milliseconds and are read once when the class loads; a non-numeric
     * property makes Integer.parseInt throw and the class fails to initialize.
     */
    public static final int INITIAL_DELAY = Integer.parseInt(System.getProperty("mws.scheduler.initialdelay", "10000")); // 10-seconds
    public static final int DEFAULT_INTERVAL = Integer.parseInt(System.getProperty("mws.scheduler.interval", "10000")); // 10-seconds
	
	/**
	 * The bind method only logs, but declaring the mandatory reference keeps the component from
	 * activating until a matching service exists.
	 */
	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext) {
		logger.trace("Bound IMetaContext");
	}

	@Reference(target = "(metaContext=default)")
	protected void bindScheduleService(IScheduleService scheduleService) {
		logger.trace("Bound IScheduleService");
	}
		
	
	@Activate 
	protected void activate(Map<String, Object> config) throws InitializationException {
		logger.info("Activating service");
		IComponentData data = new OsgiServiceComponentData(config, this);
		init(data, "services");	
	}
	
	@Deactivate
	protected void deactivate() {
		logger.info("Deactivating service");
		 shutdown();
	}
	

    /**
     * @see com.talrero.portal.system.init.IInitializable#init()
     */
    public void init(IComponentData data, String startupMode) throws InitializationException {
        m_interval = DEFAULT_INTERVAL;
        // The second argument makes the timer thread a daemon, so it does not keep the JVM running
        // at exit.
        m_timer = new Timer("MWS Scheduler Timer", true);

        // Fixed-delay scheduling: with both values at 10000, the first run starts about 10 seconds
        // after init and each later one about 10 seconds after the previous start; the timer's
        // single thread means runs never overlap.
        m_timer.schedule(this, INITIAL_DELAY, m_interval);
    }

    /**
     * @see com.talrero.portal.system.init.IInitializable#shutdown()
     */
    public void shutdown() {
        if (m_timer != null ) m_timer.cancel();
        m_timer = null;
        m_interval = DEFAULT_INTERVAL;
        m_paused = false;
    }

    /**
     * Timer attempts to run the scheduler at the specified interval
     * but only if the PortalSystem state is ready.
     * Processes pending schedules until none remain.
     *
     * @see java.util.TimerTask#run()
     */
    public void run() {
        // Returns without work unless the state is exactly 3 and no shutdown is in progress; the
        // loop rechecks shutdown so a long drain stops between schedules.
        if (PortalSystem.getState() != 3 || ShutdownManager.isShuttingDown()) {
            return;
        }

        boolean bDone = false;

        // skip this run while paused
        if (m_paused) {
            return; 
        }

        IMetaManager mgr = PortalSystem.getComponentProvider(IMetaManager.class);
        IScheduleService service = mgr.getDefaultContext().getScheduleService();

        //loop until there are no more pending schedules
        while (!bDone && !ShutdownManager.isShuttingDown()) {

            // By default assume any exception is a problem acquiring the next schedule
            String schedule_name = "unknown";

            try {
                IThingID scheduleID;
                ISchedule schedule;    
                try {
                    scheduleID = service.getNextID();
                    // A null ID means nothing is pending, which is how the drain loop normally
                    // ends.
                    if (scheduleID == null) {
                        return; // Exit the run method
                    }
                    schedule = service.getSchedule(scheduleID);
                } catch (MetaException pe){ 
                  // can't acquire schedule...log and exit
                  logger.warn("Scheduler.run(): Unable to acquire next schedule.");
                  // A failure to fetch the next ID or schedule ends this run; the next tick tries
                  // again.
                  return; // Exit the run method
                }

                if (schedule == null) {
                    logger.info("Scheduler.run(): Pending schedule removed before processing."); //NOSONAR
                    continue; // This iteration is done but continue with next.
                }

                schedule_name = schedule.getEventName();
                // If lock throws a MetaException, the outer catch logs it and the loop continues
                // with the next ID without reaching the finally block.
                schedule.lock();

                if (logger.isDebugEnabled()) {
                    logger.debug("Scheduler: processing schedule " + schedule_name);
                }

                boolean scheduleEnds = false;
                long currentDbTimeMillis = service.getDbTimeMillis();
                try {
                    long timeNext = schedule.computeNextTime(currentDbTimeMillis);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Schedule: " + scheduleID + "(" + schedule_name + ")" + " every=" + schedule.getEvery() + " setting next time=" + new Date(timeNext));
                    }
                    // An empty repeat setting marks a one-shot schedule: its next time is not
                    // stored and it is paused after unlock.
                    scheduleEnds = StringTools.isEmpty(schedule.getEvery());
                    if (!scheduleEnds) {
                        schedule.setNextTime(timeNext);
                    }

                    IScheduleEvent ev;
                    ev = new ScheduleEvent(schedule.getThingID(), schedule.getEventName(), schedule.getInfo());
                    ev.raise();

                }
                catch(Exception e) {
                    logger.warn("Scheduler.run(): Unable to process schedule " + schedule_name + ": " + e.getMessage(), e);
                    logger.warn("Scheduler.run(): Re-scheduling " + schedule_name + " in 1 minute.");
                    // Example: with database time 1,000,000 ms the retry is set for 1,060,000 ms,
                    // overwriting any next time stored above.
                    schedule.setNextTime(currentDbTimeMillis + 60000);
                }
                finally {
                    schedule.unlock();
                    if (scheduleEnds) {
                        schedule.pause();
                    }
                }
            } catch (MetaException me) {
                // Covers failures of lock, unlock and pause outside the inner catch; after
                // logging, the loop moves on to the next pending ID.
                logger.warn("Scheduler.run(): Unable to lock schedule " + schedule_name + ": " + me.getMessage(), me);

            } catch (PortalException pe) {
                logger.warn("Scheduler.run(): Error handling schedule " + schedule_name, pe);
            } catch (IllegalStateException ie) {
                logger.warn("Scheduler.run(): Error retrieving  connection object from pool " + schedule_name, ie);
            }
        }
    }

    /**
     * Always returns the current time.
     *
     * @see java.util.TimerTask#scheduledExecutionTime()
     */
    public long scheduledExecutionTime() {
        // Callers get the current wall-clock time instead of the time this run was scheduled for.
        return System.currentTimeMillis();
    }

    public boolean getPaused() {
        return m_paused;
    }

    /**
     * Only sets the flag and logs; the timer keeps firing and each run returns early while paused.
     */
    public void setPaused(boolean pause) {
        m_paused = pause;
        if (pause) {
            logger.info("Scheduler.setPaused() : Scheduler is paused.");
        } else {
            logger.info("Scheduler.setPaused() : Scheduler is running.");
        }
    }

}
