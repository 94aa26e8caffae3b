/*
 * Polls a schedule store on two daemon timers, claims due entries under the store's global lock
 * and fires them in parallel through the task rules processor. On each tick a ScheduleChecker
 * takes the lock, reads a batch from its time window, stamps the batch with a random status and
 * releases the lock. It then runs every entry through a SchedulerEntryProcessor in a thread pool.
 * Fired entries are deleted, and entries still stamped are set back to STATUS_FREE when the tick
 * ends. startup must run first, and m_timer serves as the running flag that shutdown clears to
 * stop loops and workers.
 */
package com.talrero.portal.task.events.orchestrator;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.task.events.orchestrator.impl.TaskChangeUpdater;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;
import com.talrero.rtl.process.ShutdownManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Main scheduler class used to setup schedule checks for task events.
 * 
 * This class acts as a central location for all scheduling and event
 * processing. Frees all schedule statuses at startup and then periodically
 * checks for due schedules using a slow and a fast timer.
 * 
 * Provides static finals for scheduling defaults and can be paused.
 */
public class TaskOrchestrator
{
    /**
     * Each setting is read once, at class initialization, from a system property, with delays and
     * intervals in milliseconds; a non-numeric value makes initialization of the class fail.
     */
    public static final int INITIAL_DELAY = Integer.parseInt(System.getProperty("task.orchestrator.initialdelay", "10000"));
    public static final int DEFAULT_INTERVAL = Integer.parseInt(System.getProperty("task.orchestrator.interval", "60000"));
    public static final int DEFAULT_INTERVAL_FAST = Integer.parseInt(System.getProperty("task.orchestrator.interval.fast", "20000"));
    public static final int DEFAULT_BATCH_SIZE = Integer.parseInt(System.getProperty("task.orchestrator.batchsize", "200"));
    public static final int PARALLEL_THREADS = Integer.parseInt(System.getProperty("task.orchestrator.maxthreads", "5"));
	
	private static Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", TaskOrchestrator.class);
	/**
	 * Traces of lock acquisition and release go through this separately obtained logger rather
	 * than the task event logger.
	 */
	private static Logger lockLogger = LoggerFactory.getLogger(TaskOrchestrator.class);

    /**
     * Besides holding the slow timer, this field is checked by every tick, the batch loop and each
     * worker: a non-null value means the orchestrator is still running, and shutdown sets it to
     * null.
     */
    protected Timer m_timer = null;
    protected Timer m_fast_timer = null;
    protected boolean m_paused = false;
    /**
     * Upper bound on the entries fetched and marked in one loop pass, which is also the most
     * entries one thread pool is given.
     */
    protected int batchSize = DEFAULT_BATCH_SIZE;
    private ITaskOrchestratorStore theStore;

	public TaskOrchestrator(ITaskOrchestratorStore store) {
	    theStore = store;
	}	
	
    public void startup()
    {
        if (logger.isDebugEnabled()) {
        	StringBuilder sb = new StringBuilder("Starting TaskOrchestrator polling thread");
        	sb.append(" Initial delay: " ).append(INITIAL_DELAY);
        	sb.append(" Interval slow: " ).append(DEFAULT_INTERVAL);
        	sb.append(" Interval fast: " ).append(DEFAULT_INTERVAL_FAST);
        	sb.append(" Batch size: " ).append(DEFAULT_BATCH_SIZE);
        	sb.append(" Parallel threads: " ).append(PARALLEL_THREADS);
        	sb.append(" Max random status: " ).append(Integer.MAX_VALUE - 1);
        	logger.debug(sb.toString());
        }
        // Clear all status
        try {
            logger.debug("Running cleanup");
            // Resetting every entry to STATUS_FREE clears marks a previous run left behind, for
            // example when the process stopped between marking and unmarking; a failure here is
            // only logged and the timers still start.
            theStore.allSetStatus(ScheduleEntry.STATUS_FREE);
        } catch (Exception ex) {
            logger.warn("Could not set initial free status", ex);
        }
        // Splay timers by a small random amount to ensure timer execution is not identical per node  
        Random r = new Random();
        // nextInt(11) yields 0 to 10, so the splay is 2 to 12 milliseconds; with the defaults the
        // fast timer first fires after 10002 to 10012 ms and the slow one after 15002 to 15012 ms.
        int random = r.nextInt(11) + 2;
        // The slow timer starts 5 seconds after the fast one
        m_timer = new Timer("Task Orchestrator Timer slow", true);
        // Both timers are created as daemon threads, so they do not keep the JVM alive.
        m_timer.schedule(new ScheduleChecker(false), INITIAL_DELAY + random + 5000, DEFAULT_INTERVAL);
        m_fast_timer = new Timer("Task Orchestrator Timer fast", true);
        m_fast_timer.schedule(new ScheduleChecker(true), INITIAL_DELAY + random, DEFAULT_INTERVAL_FAST);
    }
    
    /**
     * Cancelling stops future ticks. A tick already running sees m_timer as null and leaves its
     * loop at the next check, and workers that read the null timer skip their entries. Paused is
     * reset so the next startup begins unpaused.
     */
    public void shutdown()
    {
        if (m_timer != null)
        {
            logger.info("Stopping TaskOrchestrator slow polling thread");
            m_timer.cancel();
        }
        if (m_fast_timer != null)
        {
            logger.info("Stopping TaskOrchestrator fast polling thread");
            m_fast_timer.cancel();
        }
        m_timer = null;
        m_fast_timer = null;
        m_paused = false;
    }

    // Check if portal is ready. 
    // Make sure check is code safe by first checking for shutdown before checking state 
    private static boolean isPortalReady() {
        if (ShutdownManager.isShuttingDown()) {
            return false;
        }
        // When isTELibrary is true, readiness means only that the TASK_ASSETS_HOME system property
        // is set; otherwise the portal must be in READY_STATE.
        if (PortalSystem.isTELibrary()) {
						return (System.getProperty("TASK_ASSETS_HOME") != null);
        } else  {
            return PortalSystem.getState() == PortalSystem.READY_STATE;
        }            		
   }
   
   /**
    * Periodically called to check for events
    */
   class ScheduleChecker extends TimerTask {

       /**
        * Exclusive upper bound for the random mark, so marks range from 2 to Integer.MAX_VALUE - 2
        * and never equal STATUS_FREE.
        */
       private final static int MAX_STATUS_VALUE = Integer.MAX_VALUE - 1;
       /**
        * True selects the recent window, checked every fast interval; false selects the overdue
        * window, checked every slow interval.
        */
       private boolean fastQuery = false;

       public ScheduleChecker(boolean b) {
        	  fastQuery = b;
	   }

	/**
	 * The fast checker also tests m_timer, the slow timer's field, because that field is the
	 * shared running flag; pausing is checked only at the start of a run, so a loop already under
	 * way finishes.
	 */
	@Override
       public void run() {
           // Don't do anything if Portal not ready
           if (!isPortalReady()) return;
           // Only process/schedule if not externally paused
           if (m_paused == false && m_timer != null) {
	        	     // A single mark is used for the whole tick, so every entry claimed in any
	        	     // batch of this tick gets the same value, and the closing pass can free all
	        	     // leftovers with one allChangeStatus call.
	        	     int randomStatus = ThreadLocalRandom.current().nextInt(2, MAX_STATUS_VALUE);
                 if (logger.isTraceEnabled()) {
                     logger.trace("Running TaskOrchestrator timer task, is fast = " + fastQuery);
               }
               // Counts the entries marked in this tick minus those fired; a positive value at the
               // end triggers the unmark pass.
               int totalMarked = 0;
               
			      ITaskOrchestratorStore.ILockingService tls = theStore.getLockingService();
               if (tls == null) {
			         logger.warn("No ILockingService");
               } else {
           	     boolean bDone = false;
	               long sysTime = System.currentTimeMillis();
	               long lowBoundary = 0;
	               // High boundary is 5 seconds ahead of now
               	  long highBoundary = sysTime + 5000L;
	               // Example with now = 1,000,000: the fast window is 940,000 to 1,005,000 and the
	               // slow window is 0 to 940,000. The two windows meet at one minute ago, and the
	               // fast query also picks up entries due within the next five seconds.
	               if (fastQuery) {
                     lowBoundary = sysTime - 60000L;
	               } else {
                     // Slow query - go for anything older than one minute
                     highBoundary = sysTime - 60000L;
	              	  // No lower boundary check here
                     lowBoundary = 0;
              	  }
               	  // Repeats lock, fetch, mark, release and process until a fetch returns nothing,
               	  // the lock is refused, a PortalException occurs, or the portal or timer goes
               	  // away.
               	  while (isPortalReady() && m_timer != null && bDone == false) {
		   	         ITaskOrchestratorStore.ILock lock = null;
							List<ScheduleEntry> list = null;
							// Acquire global lock and get batch entries to process
	   	         	  try {
	   	         	      // Fetching and marking happen while the global lock is held, so only one
	   	         	      // holder claims a batch at a time; the lock is released before any entry
	   	         	      // is processed.
	   	         	      lock = TaskOrchestratorUtil.acquireGlobalLock(tls, TaskChangeUpdater.STORE_LOCK_TIME);
	   	         	      if (lock == null) {
	   	         	          // Soft exit; will try again later
	   	         	          lockLogger.trace("Failed to obtain TaskOrchestrator scheduler lock, exiting");
	   	         	          break;
	   	         	      } else {
	   	         	          lockLogger.trace("Obtained TaskOrchestrator scheduler lock for vmid: " + PortalSystem.getVMID());
	   	         	      }
	   	   	             try {
			  	                 list = theStore.getEntries(lowBoundary, highBoundary, batchSize);
			  	                 if (logger.isTraceEnabled()) {
			  	                     logger.trace("Found " + list.size() + " entries between" + new Date(lowBoundary) + " and " + new Date(highBoundary) + "(" + lowBoundary + " " + highBoundary + ")");
			  	                 }
		     			         if (logger.isDebugEnabled()) {
		     			             logger.debug("Processing schedule batch of " + list.size() + " entries, is fast = " + fastQuery + ", scheduled between " + new Date(lowBoundary) + " and " + new Date(highBoundary));
		     			         }
		     			         if (list == null || list.isEmpty()) {
		     			             bDone = true;
		     			             logger.debug("no more schedules, breaking off");
	   	         				    break;
		     			         }
		     			         totalMarked += list.size();
		     			         for (ScheduleEntry e : list) {
		     			             if (logger.isTraceEnabled()) {
		     			                 logger.trace("ScheduleEntry taskId and ruleId: " + e.getTaskID() + " " + e.getRuleID() + " @ " + new Date(e.getScheduledTime()));
		     			             }
	                  			// Statuses are changed in memory first and then written back in
	                  			// one updateEntries call, still under the lock.
	                  			e.setStatus(randomStatus);
		     			         }
		     			         theStore.updateEntries(list);
	                 			if (logger.isDebugEnabled()) {
		                     logger.debug("Set entry status (mark) " + randomStatus + " on " + list.size() + " entries");
	                 			}
			   	             } catch (PortalException e) {
			   	                 logger.warn("TaskOrchestrator.run(): Unable to acquire next schedule batch.", e);
			   	                 // A fetch or mark failure leaves the loop; entries marked in
			   	                 // earlier passes are still freed by the unmark pass, because
			   	                 // totalMarked stays positive.
			   	                 break;
				   	         } finally {
					   	         if (lock != null) {
					   	             try {
						   	             lockLogger.trace("Released TaskOrchestrator scheduler lock for vmid: " + PortalSystem.getVMID());
						   	             // This finally block also runs for the breaks above, so
						   	             // the lock is released on empty batches and failures too.
						   	             tls.releaseLock(lock);
						   	             if (logger.isDebugEnabled()) {
						   	                 logger.debug("released lock, is fast = " + fastQuery);
						   	             }
					        	     } catch (PortalException e) {
						   	             lockLogger.warn("Exception TaskOrchestrator releasing global schedule lock", e);
					        	     }
					   	         }
							      }
	   	         	     } catch (PortalException pe) {
	   	         	         logger.warn("Exception TaskOrchestrator acquiring global schedule lock", pe);
	   	         	         break;
	   	         	     }
	   	         	     try {
		  	           		List<ScheduleEntry> firedEvents = new ArrayList<>();
                        List<ScheduleEntry> skippedEvents = new ArrayList<>();
		   	            		// Create thread-pool of parallel fixed size and schedule for parallel execution
                        ExecutorService WORKER_THREAD_POOL = Executors.newFixedThreadPool(PARALLEL_THREADS); 
                        // The pool created just above has PARALLEL_THREADS threads and is made
                        // anew for each batch; with the defaults, a batch of 200 runs at most 5
                        // entries at a time.
                        List<SchedulerEntryProcessor> callables = new ArrayList<>();
                        for (ScheduleEntry each : list) {
                            callables.add(new SchedulerEntryProcessor(each, TaskOrchestrator.this)); 
                        }
                        // Process in parallel
                        try {
                        	 long startTime = System.currentTimeMillis();
                            List<Future<SchedulerCallResult>> results;
                            if (logger.isDebugEnabled()) {
            	               logger.debug("Start parallel proccessing of " + list.size() + " entries");
                            }
                            // invokeAll blocks until every entry's call has finished and returns
                            // the futures in batch order.
                            results = WORKER_THREAD_POOL.invokeAll(callables); 
                            // Sort processed entries into fired and skipped
                            for (Future<SchedulerCallResult> res : results) {
                                try {
                                    // If shutdown has set m_timer to null in the meantime, the
                                    // pool is shut down at once; results already computed are
                                    // still sorted.
                                    if (m_timer == null) {
                                        logger.info("Component is shutting down, interrupting parallel processing");
                                        WORKER_THREAD_POOL.shutdownNow();
                                    }
                                    SchedulerCallResult callResult = res.get();
                                    if (callResult.getResult()) {
                                        firedEvents.add(callResult.getData());
                                   } else {
                                        skippedEvents.add(callResult.getData());
                                   }
                                } catch (ExecutionException ee) {
                                    // An entry whose call threw lands in neither list, so it stays
                                    // marked and is freed by the unmark pass.
                                    logger.error("Execution exception ", ee);
                                }
                            }
                            long endTime = System.currentTimeMillis();
                            if (logger.isDebugEnabled()) {
                            	    logger.debug("Processed batch of " + list.size() + " entries in " + (endTime - startTime) + " ms is fast = " + fastQuery);
                            }
                        } catch (InterruptedException ie) {
                            // After an interruption, the fired entries collected so far are still
                            // removed below.
                            logger.warn("Schedule processing interrupted", ie);
                        }
                        if (! WORKER_THREAD_POOL.isShutdown()) {
                        	   WORKER_THREAD_POOL.shutdown();
                        }
                        // Entries are no longer scheduled - disregard unmarking
	   	             	  theStore.removeEntries(firedEvents, true);
	   	             	  // Only the fired entries were deleted above, with the atomic flag set,
	   	             	  // so only they leave the marked count; for example, a batch of 200 with
	   	             	  // 150 fired adds 200 and subtracts 150, leaving 50 for the unmark pass.
	   	             	  totalMarked -= firedEvents.size();
                        if (logger.isTraceEnabled()) {
                            if (firedEvents.size() > 0) {
                                StringBuilder sb = new StringBuilder("Removed fired entries -> ");
                                sb.append(firedEvents.size()).append(" -> [");
                                for (ScheduleEntry en : firedEvents) {
                                    sb.append(en.getTaskID()).append(',');
                                }
                                logger.trace(sb.toString());
                            }
                            if (skippedEvents.size() > 0) {
                                StringBuilder sb = new StringBuilder("Skipped entries -> ");
                                sb.append(skippedEvents.size()).append(" -> [");
                                for (ScheduleEntry en : skippedEvents) {
                                    sb.append(en.getTaskID()).append(',');
                                }
                                logger.trace(sb.toString());
                            }
                        }
	   	            	  } catch (PortalException ex) {
                            logger.warn("TaskOrchestrator.run(): Error processing batch", ex);
                            // A removal failure stops the loop, and because totalMarked was not
                            // reduced, the fired entries of this batch are set free again by the
                            // unmark pass.
                            break;
	   	        		    	} finally {
	   	        		    	    if (logger.isTraceEnabled()) {
	   	        		    	        logger.trace("Batch processed");
	   	        		    	    }
	   	        		    	}
	
        	                			          }
				          if (logger.isDebugEnabled()) {
				              logger.debug("Finished timer task run, is fast = " + fastQuery + ", total marked " + totalMarked);
				          }
				          // Runs once per tick after the loop, so the skipped entries of every
				          // batch become free again and can be picked up on a later tick.
				          if (totalMarked > 0) {
				      	      ITaskOrchestratorStore.ILock lock = null;
						              // Entries still marked with this run's status are set free again
						              try {
						        	        // Every entry still carrying this tick's mark is
						        	        // changed in one store call under a fresh global lock,
						        	        // rather than the skipped entries being updated one by
						        	        // one.
						        	        lock = TaskOrchestratorUtil.acquireGlobalLock(tls, TaskChangeUpdater.STORE_LOCK_TIME);
                                if (logger.isTraceEnabled()) {
                                    logger.trace("Releasing status for entries with status " + randomStatus + ", marked count " + totalMarked);
                                }
                                // Batch-perform update of entries still "marked"
						        	        theStore.allChangeStatus(randomStatus, ScheduleEntry.STATUS_FREE);
						              } catch (PortalException pe) {
								            logger.warn("Could not batch change status", pe);
						              } finally {
						                  if (lock != null) {
						                      try {
						              	          lockLogger.trace("Released TaskOrchestrator scheduler lock for vmid: " + PortalSystem.getVMID());
						              	          tls.releaseLock(lock);
						                  	  } catch (PortalException e) {
						            	          lockLogger.warn("Exception TaskOrchestrator releasing global schedule lock", e);
						                  	  }
						              }
						          }
                    }
                }
            }
           return;
       }
   }
   
   /**
    * Parallel processor of individual entries
    */
   static class SchedulerEntryProcessor implements Callable<SchedulerCallResult> {

       private ScheduleEntry scheduleEntry;
       private TaskOrchestrator parent;
       
       public SchedulerEntryProcessor(ScheduleEntry data, TaskOrchestrator teo) {
           this.scheduleEntry = data;
           this.parent = teo;
       }
       
       /**
        * Reports processing errors as a not-fired result instead of throwing, so one failing entry
        * does not disturb the others in the batch.
        */
       @Override
       public SchedulerCallResult call() throws Exception {
           boolean eventFired = false;
           try {
               if (logger.isTraceEnabled())  {
                   logger.trace("Processing entry " + ScheduleEntry.asString(this.scheduleEntry));
               }
               // Reads the parent's m_timer when the call runs, so a worker that starts after
               // shutdown skips its entry.
               boolean fired = processEntry(this.scheduleEntry, parent != null ? parent.m_timer : null);
               if (fired) {
                   eventFired = true;
                   if (logger.isDebugEnabled())  {
                       logger.debug("Fired event for entry " + ScheduleEntry.asString(this.scheduleEntry));
                   }
               } else {
                   eventFired = false;
                   if (logger.isTraceEnabled())  {
                       logger.trace("Skipped event for entry " + ScheduleEntry.asString(this.scheduleEntry));
                   }
               }
           } catch (TaskOrchestratorException toe) {
               // Handled do not do anything
               logger.info(toe.getMessage());
               // A TaskOrchestratorException counts as fired, so the entry is deleted rather than
               // retried; other failures count as skipped, and the entry is freed for a later
               // tick.
               eventFired = true;
           } catch (PortalException ex)  {
    	          logger.warn("Failed to process schedule" + ScheduleEntry.asString(this.scheduleEntry), ex);
	       } catch (Exception ex) {
               logger.warn("(2) Failed to process schedule" + ScheduleEntry.asString(this.scheduleEntry), ex);
           }
           return new SchedulerCallResult(this.scheduleEntry, eventFired);
       }
   }
   
   /**
    * Result class for schedule call
    */
   static class SchedulerCallResult 
   {
       /**
        * Pairs an entry with whether it fired, so the checker can sort the futures into fired and
        * skipped lists.
        */
       ScheduleEntry data;
       boolean result;
    
       public SchedulerCallResult(ScheduleEntry d, boolean r) {
           this.data = d;
           this.result = r;
       }
       public ScheduleEntry getData() {
           return this.data;
       }
       public boolean getResult() {
           return this.result;
       }
   }

    /**
     * Process one schedule entry by handing it to the task rules processor.
     * Returns false without processing if the portal is not ready or the
     * timer is gone.
     * 
     * @throws TaskOrchestratorException
     * @throws PortalException
     */
    static boolean processEntry(final ScheduleEntry sd, Timer timer) throws PortalException, TaskOrchestratorException {
		 // Don't do anything if Portal not ready or timer gone 
		 if (! isPortalReady() ||  timer == null) {
			 return false;
		 }
	    // The decision to fire is left to the shared TaskRulesProcessor instance, and its boolean
	    // becomes the worker's fired flag.
	    TaskRulesProcessor trp = TaskRulesProcessor.getInstance();
	    return trp.processScheduleEntry(sd);
    }

    /**
     * Returns the current wall-clock time, not the time of any timer run.
     */
    public long scheduledExecutionTime()
    {
        return System.currentTimeMillis();
    }
    
    public boolean getPaused()
    {
        return m_paused;
    }
    
    /**
     * Takes effect at the start of the next tick; a batch loop already running is not stopped.
     */
    public void setPaused(boolean pause)
    {
         m_paused = pause;
         logger.info("TaskOrchestrator Scheduler.setPaused() : Scheduler is paused - " + pause);
    }
}
