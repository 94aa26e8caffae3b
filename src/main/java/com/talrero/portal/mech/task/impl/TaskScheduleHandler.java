/*
 * Listens for schedule events and runs the task rules bound to them, and keeps each rule's
 * schedules in step with rule create, update and delete events. A "schedule" rule event is handed
 * to a single background thread, which searches matching tasks and fires a timed event on each
 * task whose condition holds. It stops early once database time nears the schedule's next run. A
 * "delegation" rule event evaluates the rule's tasks at its from-timestamp and removes them at its
 * to-timestamp. Rules and schedules are linked by named relations, which updateRuleSchedule
 * creates and deleteRuleSchedule removes.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.impl.comparator.BaseComparator;
import com.talrero.caf.rules.impl.comparator.ContainsComparator;
import com.talrero.caf.rules.impl.comparator.LessThenComparator;
import com.talrero.caf.rules.impl.constant.BaseConstant;
import com.talrero.caf.rules.impl.constant.BindingExpressionConstant;
import com.talrero.caf.rules.impl.constant.BooleanConstant;
import com.talrero.caf.rules.impl.constant.ObjectArrayConstant;
import com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IScheduleService;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.sql.runtime.exception.ThingNotFoundException;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.msg.jms.JMSProvider;
import com.talrero.rtl.process.ShutdownManager;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/*
 * Handles schedule events of task rules: schedule rules fire a TaskTimedEvent
 * for matching tasks, delegation rules evaluate or remove their rule tasks.
 */
public class TaskScheduleHandler extends TaskRuleChangeHandler implements IScheduleEvent.IListener {
  /**
   * Logger in the "task" category, named after the runtime class, so subclasses log under their
   * own name.
   */
  protected Logger logger = LoggingUtils.getLogger("task", this.getClass());
  
  /**
   * Relation names linking a rule to its schedules (periodic, delegation start, delegation end)
   * and a schedule to its task definition.
   */
  static final String RELATION_SCHEDULE = "schedule_rule";
  static final String RELATION_FROM_TIMESTAMP = "fromTimestamp_rule";
  static final String RELATION_TO_TIMESTAMP = "toTimestamp_rule";
  static final String RELATION_RULE_TASKDEF = "rule_taskdef";
  
  /**
   * A start or check time equal to this value counts as "not set" in updateRuleSchedule.
   */
  static final String NO_TIME = "00:00:00";
  /**
   * Check interval used when a schedule rule gives no checkTime or gives NO_TIME, passed as-is to
   * createSchedule.
   */
  static final String DEFAULT_CHECK_TIME = "0DT01:00:00";
  
  /**
   * Splits a schedule thing's info into the rule URI (element 0) and, for delegation schedules,
   * the schedule type (element 1).
   */
  static final Pattern INFO_SPLIT_PATTERN =  Pattern.compile(":");

  /**
   * Read once at class load from the task.search.ascending system property, default false, and
   * used only for global rules.
   */
  public static final boolean TASK_SEARCH_ASCENDING = Boolean.parseBoolean(System.getProperty("task.search.ascending", "false"));
  
  /* Only one thread to avoid parallel rule evaluations */
  static final int THREADS = 1;    
  /**
   * Shared by all instances and replaced by each constructor call; tasks queue here so rule runs
   * happen one at a time.
   */
  static ThreadPoolExecutor executor = null;
  /**
   * Perf token opened and closed around each runScheduleHandlerImpl call.
   */
  static Object perfToken = PerfUtil.actionInit("Task", "TaskScheduleHandler.execute");
  
  /**
   * Cached lazily by getScheduleService; null until first use.
   */
  protected IScheduleService scheduleService = null;
   
  /**
   * Builds a one-thread pool with an unbounded queue, so schedule events that arrive while a rule
   * is running wait their turn instead of being rejected.
   */
  public TaskScheduleHandler(TaskMechanics taskMechanics) {
    super(taskMechanics);
    executor = new ThreadPoolExecutor(THREADS, 
                                      THREADS, 
                                      60, TimeUnit.SECONDS,
                                      new LinkedBlockingQueue(), 
                                      new NamedThreadFactory("TE Schedule Handler"));
  }

  /**
   * Looks up the default meta context's schedule service on first call and reuses it after that.
   */
  protected IScheduleService getScheduleService() {
    if (scheduleService == null) {
      IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
      scheduleService = mm.getDefaultContext().getScheduleService();
    }
    
    return scheduleService;
  }

  /**
   * Runs one schedule rule over the tasks it can match, on the executor thread. Filters from the
   * rule build a task search, and each task found is checked and may get a TaskTimedEvent. Errors
   * are logged, never thrown, so the executor thread survives a bad rule.
   */
  protected void runScheduleHandlerImpl(final IThingID ruleID, final IRule rule, final Date handlerStopTime) {
    TaskRuleContext taskRuleContext = null;
    PerfUtil.actionStart(perfToken);
      
    long startTime = System.currentTimeMillis();
    
    int procCount = 0;
    try {
      Map<String,Object> attributes = rule.getAttributes();
      String taskDefURI = (String)attributes.get("taskDefinitionURI");
      
      // A taskDefinitionURI that does not resolve (null result) marks the rule as global, applying
      // to tasks of any definition.
      IThingID taskDefID = (IThingID) PortalSystem.getPortalSystem().acquireURI(taskDefURI);

      boolean isGlobalRule = taskDefID == null;
      // Name of a request-map bean that is cleared before each per-task evaluation, so a date from
      // the previous task is not reused.
      String beanForScheduledDate = (String)attributes.get("date_event_type_date_offset_fs_bean_name");
      
      TaskSearchQuery taskQuery = new TaskSearchQuery();

      // Rules bound to a task definition search only active tasks of that type; global rules get
      // their filters from walkGlobalRule.
      if (!isGlobalRule) {
        taskQuery.addQueryTerm(new String[] {"taskTypeID" }, "=", taskDefID.getDbID());
        taskQuery.addQueryTerm(new String[] {"status"}, "=", "active");
      }

      // Turns comparisons in the condition into query terms so the search returns fewer tasks; the
      // full condition may still be evaluated per task below.
      optimizeRule(rule, taskQuery);
      if (isGlobalRule) {
        walkGlobalRule(rule, taskQuery);
      }

      logger.debug("Firing schedule rule [" + ruleID + "]: " + ruleID.getThing().getName());
      logger.debug("Searching tasks: " + taskQuery.toString());
      ITaskListIterator it;
      // Only global rules honour the ascending switch; bound rules always use the default search
      // order.
      if (TASK_SEARCH_ASCENDING && isGlobalRule) {
        it = TaskHelper.getTaskDistributionService().searchAllTasks(taskQuery, true);
      } else {
        it = TaskHelper.getTaskDistributionService().searchAllTasks(taskQuery);
      }
      
      try {
        // Computed once per run, as the answer depends on the rule alone and not on the task.
        boolean needsRuleConditionEval = needsRuleConditionEvaluation(rule);
        // Shutdown is checked before each task, so a long search stops between tasks rather than
        // mid-task.
        while (it.hasNext() && !ShutdownManager.isShuttingDown()) {
          IURI taskURI = it.next();

          try {
            // Set for each task and cleared in the finally block, so helpers called during
            // evaluation can see which task is being processed.
            TaskHelper.setCurrentTaskURI(taskURI);

            ITask task = TaskHelper.getTaskService().getTask(taskURI);
            // Tasks rejected by TaskHelper.needExecuteRule are skipped before any context is
            // built.
            if (!TaskHelper.needExecuteRule(task, rule)) {
              continue;
            }

            // Stays true when no evaluation is needed, so the rule then fires on every task the
            // search and needExecuteRule let through.
            Boolean ruleConditionIsTrue = true;
            if (needsRuleConditionEval) {
              ITaskData taskData = null;
              // Global rules leave taskData null, so the context gets the task but no task data.
              if (!isGlobalRule) {
                //Taskdata is needed to resolve any possible JavaBean references in the rule conditon
                taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(taskURI, true, Thread.currentThread().getContextClassLoader());
              }
  
              // Initialize the rule context
              // note: a context left from the previous task is released here, the last one in the 'finally' block
              if (taskRuleContext != null) {
                try {
                  TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
                } catch (Exception releaseEx) {
                  // ignore exceptions while releasing TaskRuleContext
                }
                taskRuleContext = null;
              }
              // A fresh context per task keeps one task's values out of the next task's
              // evaluation.
              taskRuleContext = TaskFacesHelper.initTaskRuleContext(task.getTaskDefinitionURI());
  
              // A null context means the task definition could not be set up for this task; the
              // task is skipped without firing.
              if (taskRuleContext == null) {
                continue;  // skip this task, which appears to be inaccessible.
              }
  
              // Prepare the task
              TaskFacesHelper.setTaskFacesContextTaskInfo(taskRuleContext.getFacesContext(), "currentTask", task, taskData);
              TaskFacesHelper.setTaskFacesContextExtendedTaskInfo(taskRuleContext.getFacesContext(), "currentTaskExtended", task, taskData);
              TaskFacesHelper.setTaskFacesContextParentTaskInfo(taskRuleContext.getFacesContext(), taskURI);
              TaskFacesHelper.setTaskFacesContextChildTaskInfo(taskRuleContext.getFacesContext(), taskURI);
              
              // Reset the scheduled date bean in the request map before the rule is evaluated
              if (beanForScheduledDate != null) {
                taskRuleContext.getFacesContext().getExternalContext().getRequestMap().put(beanForScheduledDate, null);
              }
  
              // The cast result is unboxed in the check below, so evaluateRule must return a
              // Boolean, not null.
              ruleConditionIsTrue = (Boolean) TaskRuleHelper.evaluateRule(taskRuleContext, ruleID, taskURI, true);
            }
                
            boolean hasEventType = attributes.containsKey("eventType");
            String alwaysFirePropVal = (String) attributes.get("alwaysFire");
            // alwaysFire defaults to false when absent; any value other than "true" (ignoring
            // case) also counts as false.
            boolean alwaysFireRule = alwaysFirePropVal != null ? Boolean.valueOf(alwaysFirePropVal).booleanValue() : false;
            boolean ruleAlreadyFired = false;
  
            // Rules with an eventType fire once per task: a rule ID already in the task's
            // processed list blocks refiring, unless alwaysFire is set.
            if (!alwaysFireRule && hasEventType) {
              List<IThingID> processedRules = task.getProcessedRulesList();
              ruleAlreadyFired = processedRules.contains(ruleID);
            }
  
            // Example: eventType set, alwaysFire absent, condition true, rule not yet in the list;
            // the rule fires and the rule ID is added below, so the next run skips this task.
            if (ruleConditionIsTrue && !ruleAlreadyFired) {
              if (logger.isInfoEnabled()) {
                logger.debug("Task schedule rule [" + ruleID + "] fired for task [" + taskURI + "]");
              }
              // An audit entry is written unless the silentAudit attribute parses as true.
              if (!Boolean.parseBoolean((String) attributes.get("silentAudit"))) {
                TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI, ruleID, 11, Collections.<String,Object>emptyMap());
              }
              // Recording the rule before firing the event keeps later runs from firing it again
              // for this task.
              if (hasEventType && !alwaysFireRule) {
                TaskRuleHelper.addProcessedRules(taskURI, Collections.singletonList(ruleID));                
              }
              procCount++;
              // procCount only counts fired tasks, for the summary log at the end.
              m_taskMechanics.fireTaskTimedEvent(taskURI, 1, ruleID);
            }
            
            // Checked after every task so the run gives up its thread in time for the next
            // scheduled event, which picks up the remaining tasks.
            if (PortalSystem.getState() == PortalSystem.SHUTDOWN_STATE) {
              break;
            } else {
              // Database time is used rather than local time because handlerStopTime was derived
              // from the schedule's database time.
              long dbTimeMillis = getScheduleService().getDbTimeMillis();
              if (new Date(dbTimeMillis).after(handlerStopTime)) {
                logger.debug("Schedule event for rule [" + ruleID + "] did not evaluate all tasks, next event will continue");
                break;
              }
            }
            
          } catch (Exception e) {
            // A task that disappeared between search and load is only warned about and the loop
            // goes on; any other error ends the whole run.
            if (e instanceof ThingNotFoundException) {
              String errorMessage = PortalSystem.localizeMessage(TaskUi.class, "POP.017.0107", new Object[] {ruleID.toString(), taskURI.toString(), e.getMessage()}, false);
              logger.warn(errorMessage);
            } else {
              throw e;
            }
          }
          
        }
      } catch (Exception e) {
        // Errors during shutdown are expected as services close and are not logged.
        if (!ShutdownManager.isShuttingDown()) {
          logger.error(e.getMessage(), e);
        }
      } finally {
        // Closes the search iterator and releases the last task's context on both normal and error
        // exit.
        if (it != null) {
          it.close();
        }
        if (taskRuleContext != null) {
          try {
            TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
          } catch (Exception e) {
            // ignore exceptions while releasing TaskRuleContext
          }
        }
        TaskHelper.setCurrentTaskURI(null);
      }
      logger.debug("Schedule event for rule [" + ruleID + "] exiting handler");
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    } finally {
      PerfUtil.actionEnd(perfToken);
    }
    
    // Elapsed time covers the whole run and is logged only when at least one task fired.
    long endTime = System.currentTimeMillis();
    long diff = endTime - startTime;
    if (procCount > 0) {
      logger.info("Fired " + procCount + " TaskTimedEvents in " + diff + " ms");
    }
  }
  
  /**
   * Entry point for schedule events. Resolves the rule named in the schedule's info and either
   * queues a schedule rule run or handles a delegation start or end. Returns quietly when the
   * info, rule ID or rule is missing or the rule is disabled.
   */
  public void onEvent(final IScheduleEvent ev) {
    try {
      
      logger.debug("TaskScheduleHandler: handling schedule event: name=" + ev.getScheduleEventName() + 
                   ", vmID=" + ev.getVMID() +
                   ", timestamp=" + ev.getTimestamp());
    
      IThing scheduleThing = ev.getThingId().getThing();
  
      // The info is expected to hold the rule URI, followed by ":fromTimestamp" or ":toTimestamp"
      // for delegation schedules.
      String info = scheduleThing.getInfo();
      if (info == null) {
        return;
      }
      // Schedule rules read only element 0 and return before element 1 is read, so their info may
      // hold the rule URI alone.
      String[] scheduleInfo = INFO_SPLIT_PATTERN.split(info);
      final IThingID ruleID = (IThingID) PortalSystem.getPortalSystem().acquireURI(scheduleInfo[0]);
      if (ruleID == null) {
        return;
      }
      
      // Disabled rules keep their schedules but do nothing when those fire.
      if (!TaskHelper.isRuleEnabled(ruleID)) {
        return;
      }
      
      final IRule rule = TaskHelper.getRule(ruleID);
      if (rule == null) {
        return;
      }
      
      Map<String, Object> attributes = rule.getAttributes();
      String ruleType = (String) attributes.get("ruleType");
      
      if ("schedule".equals(ruleType)) {
        
        // Rules handled by TEO are skipped here; updateRuleSchedule also pauses their schedules.
        if (isHandledByTEO(rule)) {
          return;
        }
        
        // The stop time is taken from the schedule's next run after current database time.
        ISchedule schedule = getScheduleService().getSchedule(ev.getThingId());
        Date computedNextTime = new Date(schedule.computeNextTime(getScheduleService().getDbTimeMillis()));
        
        // Example: if the next run is at 10:00:00, handlerStopTime is 09:59:57, so a run stops
        // about three seconds before the next event arrives.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(computedNextTime);
        calendar.add(Calendar.SECOND, -3);
        final Date handlerStopTime = calendar.getTime();

        // The run is queued rather than done inline, so the event thread returns at once and rule
        // runs never overlap.
        executor.execute(new Runnable() {
          public void run() {
            runScheduleHandlerImpl(ruleID, rule, handlerStopTime);
          }});
        
        return;
      }
  
      
      // Rule types other than schedule and delegation are ignored.
      if (!"delegation".equals(ruleType)) {
        return;
      }
      
      // Delegation info must hold a type after the colon, or reading element 1 throws and the
      // error is logged below.
      String scheduleType = scheduleInfo[1];
  
      // A fromTimestamp event evaluates the rule's tasks, a toTimestamp event removes them, and
      // any other type does nothing.
      if (!"toTimestamp".equals(scheduleType)) {
        if ("fromTimestamp".equals(scheduleType)) {
          evaluateRuleTasks(ruleID);
        }
        return;
      }
  
      removeRuleTasks(ruleID);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * A newly added rule gets its schedules built; other added things are ignored.
   */
  public void onEvent(ICreateEvent ev) {
    if (TaskHelper.isRuleType(ev.getAddedID())) {
      updateRuleSchedule(ev.getAddedID());
    }
  }

  public void onEvent(IUpdateEvent ev) {
    if (TaskHelper.isRuleType(ev.getThingId())) {
      updateRuleSchedule(ev.getThingId());
    }
  }

  /**
   * A deleted rule loses every schedule under all three relation names.
   */
  public void onEvent(IDeleteEvent ev) {
    if (TaskHelper.isRuleType(ev.getContaineeID())) {
      deleteRuleSchedule(ev.getContaineeID());
    }
  }
  
  /**
   * Registers for schedule events through the shared message queue when clustered and JMS is
   * connected; otherwise it registers as a local listener.
   */
  public void init(IComponentData data, String phase) throws InitializationException {
    super.init(data, phase);
    IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
    // Both the JMS provider's presence and its connection are checked; onReconnect and
    // onDisconnect switch between the two listener kinds later.
    if (cp.isClustered() && 
        JMSProvider.getJMSProvider() != null &&
        JMSProvider.getJMSProvider().isConnected()) {
      IScheduleEvent.QueueListeners.add(this, "com.talrero.portal.notification.portal.msg.queue.messages");
    } else {
      IScheduleEvent.Listeners.add(this);
    }
  }

  /**
   * Stops the executor, waiting up to 30 seconds for a running rule to finish, then unregisters
   * from schedule events.
   */
  public void shutdown() {
    super.shutdown();
    try {
      // The executor is shared, so it is only shut down if no other instance already did so.
      if (!executor.isShutdown()) {
        executor.shutdown();
        executor.awaitTermination(30, TimeUnit.SECONDS);
      }
    } catch (InterruptedException e) {
      logger.warn("Shutting down TaskScheduleHander", e);
    }
    
    // Unregistering picks the listener kind from the cluster flag alone.
    IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
    if (cp.isClustered()) {
      IScheduleEvent.QueueListeners.remove(this, "com.talrero.portal.notification.portal.msg.queue.messages");
    } else {
      IScheduleEvent.Listeners.remove(this);
    }
  }
  
  protected void removeDistribution(IURI ruleURI) throws PortalException {
    // not needed
  }

  /**
   * Checks whether the rule condition has to be evaluated for each task.
   * A condition of the form 'expireDate less than current date' AND a boolean constant
   * is not evaluated per task.
   * 
   * @param rule
   * @return
   * @throws Exception
   */
  protected boolean needsRuleConditionEvaluation(IRule rule) throws Exception {
    boolean needEval = true;

    // Only a two-term AND whose first term is expireDate less than System.currentDateTime and
    // whose second is a BooleanConstant is exempt; any other shape needs evaluation.
    ITerm conditionTerm = rule.getConditionTerm();
    if ("and".equals(conditionTerm.getTermDef().getID())) {
      List<ITerm> termList = new ArrayList<ITerm>(conditionTerm.getTerms());
      if (termList.size() == 2
              ) {
        ITerm expireTerm = termList.get(0);
        if (expireTerm instanceof LessThenComparator) {
          List<ITerm> expireTerms = new ArrayList<ITerm>(expireTerm.getTerms());
          if (expireTerms.size() == 2) {
            ITerm expireLeftTerm = expireTerms.get(0);
            if (expireLeftTerm instanceof BindingExpressionConstant) {
              BindingExpressionConstant expireLeftExp = (BindingExpressionConstant) expireLeftTerm;
              if (expireLeftExp.getConstant().equals("#{currentTask.taskInfo.expireDate}")) {
                ITerm expireTermRight = expireTerms.get(1);
                if (expireTermRight instanceof BindingExpressionConstant) {
                  BindingExpressionConstant expireRightExp = (BindingExpressionConstant) expireTermRight;
                  if (expireRightExp.getConstant().equals("#{System.currentDateTime}")) {
                    ITerm additionalConditionTerm = termList.get(1);
                    if (additionalConditionTerm instanceof BooleanConstant) {
                      needEval = false;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return needEval;
  }
  
  /**
   * Adds query terms for a top-level condition: each child of a top-level AND is handled on its
   * own, and any other condition is handled as a single term.
   */
  protected void optimizeRule(IRule rule, TaskSearchQuery taskQuery) throws Exception {
    ITerm conditionTerm = rule.getConditionTerm();
    if ("and".equals(conditionTerm.getTermDef().getID())) {
      Iterator<ITerm> it = conditionTerm.getTerms().iterator();
      while (it.hasNext()) {
        ITerm term = it.next();
        optimizeRuleTerm(term, taskQuery);
      }
    } else {
      optimizeRuleTerm(conditionTerm, taskQuery);
    }
  }
  
  /**
   * Builds the age filter for global rules. It reads keepDays or keepHours from the attributes
   * first and falls back to constants in the condition. It then adds an optional status filter.
   */
  protected void walkGlobalRule(IRule rule, TaskSearchQuery taskQuery) throws Exception {
    Map<String,Object> attrs = rule.getAttributes();
    // -1 means no age given; zero is a valid age and still adds a filter.
    long longValue = -1;
    if (attrs.containsKey("keepDays")) {
      longValue = Long.parseLong((String)attrs.get("keepDays")) * 24 * 3600 * 1000;
    }
    // Checked after keepDays, so when both are present keepHours wins.
    if (attrs.containsKey("keepHours")) {
      longValue = Long.parseLong((String)attrs.get("keepHours")) * 3600 * 1000;
    }
    // Example: keepDays "2" gives 2*24*3600*1000 = 172,800,000 ms, so tasks last modified more
    // than two days ago match.
    if (longValue >= 0) {
      longValue = System.currentTimeMillis() - longValue;
      taskQuery.addQueryTerm(new String[] {"lastModifiedDate"}, "<", longValue);
    } else {
      // these values are stored as constants in the conditions
      walkRuleTerm(rule.getConditionTerm(), taskQuery);
    }
    
    // expectedStatus is passed as-is to an "in" term, so it must already be in the form the query
    // accepts for that operator.
    if (attrs.containsKey("expectedStatus")) {
      taskQuery.addQueryTerm(new String[] {"status"}, "in", attrs.get("expectedStatus"));
    }
  }

  /**
   * Walks the whole term tree depth first and adds a lastModifiedDate cutoff for each keepDays or
   * keepHours constant with a non-empty default value.
   */
  protected void walkRuleTerm(ITerm term, TaskSearchQuery taskQuery) throws Exception {
    Iterator<ITerm> it = term.getTerms().iterator();
    while (it.hasNext()) {
      ITerm child = it.next();
      
      // Only constants carry the variable info read here; other terms are just searched further
      // down.
      if (child instanceof BaseConstant) {
        IVariableInfo varInfo = child.getVariableInfo();
        String value = (String) varInfo.getDefaultValue();
        if (StringTools.notEmpty(value)) {
          long longValue = -1;
          if ("keepDays".equals(varInfo.getName())) {
            longValue = Long.parseLong(value) * 24 * 3600 * 1000;
          }
          if ("keepHours".equals(varInfo.getName())) {
            longValue = Long.parseLong(value) * 3600 * 1000;
          }
          if (longValue >= 0) {
            longValue = System.currentTimeMillis() - longValue;
            taskQuery.addQueryTerm(new String[] {"lastModifiedDate"}, "<", longValue);
          }
        }
      }

      // Every child is searched further down, including constants, so the whole condition tree is
      // walked.
      walkRuleTerm(child, taskQuery);
    }
  }
  
  /**
   * Turns one condition term into at most one query term. It needs a field (a currentTask
   * binding), a value and an operator, and adds nothing if any is missing. Nested ANDs are handled
   * by calling this method again on each child.
   */
  protected void optimizeRuleTerm(ITerm term, TaskSearchQuery taskQuery) throws Exception {
    List<ITerm> childTerms = (List) term.getTerms();
    String operator = null;
    String searchableField = null;
    Object searchableValue = null;

    // Contains lists its operands the other way round: the value comes first and the field second.
    // It becomes an "in" term only when the value resolved to an array.
    if (term instanceof ContainsComparator) {
      if (childTerms.size() > 1) {
        searchableField = searchableField(childTerms.get(1));
        searchableValue = searchableValue(childTerms.get(0));
      }
      if (searchableValue instanceof Object[])
        operator = "in";
    } else if (term instanceof BaseComparator) {
      // Example: equals(#{currentTask.taskInfo.status}, "active") adds the term
      // [#{currentTask.taskInfo.status}] = "active".
      if (childTerms.size() > 1) {
        searchableField = searchableField(childTerms.get(0));
        searchableValue = searchableValue(childTerms.get(1));
      }
      String comparatorID = term.getTermDef().getID();
      if ("equals".equals(comparatorID)) {
        operator = "=";
      } else if ("notEquals".equals(comparatorID)) {
        operator = "<>";
      } else if ("greaterThen".equals(comparatorID)) {
        operator = ">";
      } else if ("lessThen".equals(comparatorID)) {
        operator = "<";
      } else if ("lessThenEquals".equals(comparatorID)) {
        operator = "<=";
      } else if ("greaterThenEquals".equals(comparatorID)) {
        operator = ">=";
      }
    } else if (term instanceof BaseLogicalOp) {
      // empty and notEmpty use only a field; the value is set to "" only so the check at the end
      // accepts it.
      String comparatorID = term.getTermDef().getID();
      if ("notEmpty".equals(comparatorID)) {
        operator = "is not empty";
      } else if ("empty".equals(comparatorID)) {
        operator = "is empty";
      } else if ("and".equals(comparatorID)) {
        // AND children get their own terms here; the AND itself has no operator, so the check at
        // the end adds nothing for it.
        for (ITerm subTerm : childTerms) {
          optimizeRuleTerm(subTerm, taskQuery);
        }
      }
      // Field and value are set for any logical term with children, but only empty and notEmpty
      // also set an operator.
      if (childTerms.size() > 0) {
        searchableField = searchableField(childTerms.get(0));
        searchableValue = "";
      }
    }

    // A null field, value or operator means this term cannot be pushed into the search and is left
    // to per-task evaluation.
    if (searchableField != null && searchableValue != null &&
        operator != null) {
      taskQuery.addQueryTerm(new String[] {searchableField}, operator, searchableValue);
    }
  }

  /**
   * Only binding expressions starting with "#{currentTask." count as searchable fields; anything
   * else gives null.
   */
  private String searchableField(ITerm term) throws Exception {
    if (term instanceof BindingExpressionConstant) {
      String bindingExpression = (String)((BindingExpressionConstant)term).getConstant();
      if (bindingExpression != null && bindingExpression.startsWith("#{currentTask.")) {
        return bindingExpression;
      }
    }
    return null;
  }
  
  /**
   * Resolves a term to a value the search can use, or null when it cannot.
   */
  private Object searchableValue(ITerm term) throws Exception {
    if (term instanceof BindingExpressionConstant) {
      String bindingExpression = (String)((BindingExpressionConstant)term).getConstant();
      // Current date time becomes database time, so comparisons match the server's clock; other
      // binding expressions resolve to null.
      if (bindingExpression != null && bindingExpression.equals("#{System.currentDateTime}")) {
        return new Date(getScheduleService().getDbTimeMillis());
      }
    } else if (term instanceof ObjectArrayConstant) {
      
      // Each element must resolve: a single null element makes the whole array null, so no query
      // term is added.
      Iterator<ITerm> it = term.getTerms().iterator();
      List<Object> list = new ArrayList<Object>();
      while (it.hasNext()) {
        Object value = searchableValue(it.next());
        if (value == null) {
          return null;
        } else {
          list.add(value);
        }
      }
      
      return list.toArray();
      
    } else if (term instanceof BaseConstant) {
      // A plain constant is used as is.
      return ((BaseConstant)term).getConstant();
    }
    
    return null;
  }

  /**
   * Rebuilds the schedules of a schedule or delegation rule by deleting any existing ones and
   * creating new ones from the rule's attributes. Errors are logged and not thrown.
   */
  protected void updateRuleSchedule(IThingID ruleID) {
    try {
      IRule rule = TaskHelper.getRule(ruleID);
      if (rule == null) {
        return;
      }

      Map<String,Object> attributes = rule.getAttributes();
      String ruleType = (String) attributes.get("ruleType");

      if (!"schedule".equals(ruleType) && !"delegation".equals(ruleType)) {
        return;
      }
      
      // Only the periodic schedule relation is checked, even for delegation rules.
      IThingID scheduleThing = getScheduleID(ruleID, RELATION_SCHEDULE);

      // With skipScheduleRecreation set, an existing schedule is kept; without one the schedules
      // are still built.
      if (attributes.containsKey("skipScheduleRecreation") && scheduleThing != null) {
        return;
      }
      
      // Removing every old schedule first means a changed rule type or timing never leaves a stale
      // schedule behind.
      deleteRuleSchedule(ruleID);

      if ("schedule".equals(ruleType)) {
        // An empty or "00:00:00" check time falls back to one hour, so a schedule is never created
        // without an interval.
        String checkTime = (String) attributes.get("checkTime");
        if (StringTools.isEmpty(checkTime) || NO_TIME.equals(checkTime)) 
          checkTime = DEFAULT_CHECK_TIME;
        String startTime = (String) attributes.get("startTime");

        // Only a missing start time is defaulted; an empty string is passed on as-is.
        if (startTime == null)
          startTime = NO_TIME;

        // Created for the admin user, with the rule ID as the last argument.
        IThingID scheduleID = getScheduleMechanics().createSchedule(ruleID.getMetaContext().getUserService().getAdminUserID(),
            checkTime, startTime, "Schedule for task rule: " + ruleID.getThing().getName(), ruleID.toString());

        setRelation(ruleID, scheduleID, RELATION_SCHEDULE);
        // The schedule exists but stays paused for TEO rules.
        if (isHandledByTEO(rule)) {
          getScheduleMechanics().setSchedulePaused(scheduleID, true);
        }
      } else if ("delegation".equals(ruleType)) {
        // Delegation rules get two one-shot schedules (null interval) at the from and to
        // timestamps.
        String fromTimestamp = (String) attributes.get("fromTimestamp");
        String toTimestamp = (String) attributes.get("toTimestamp");

        // The ":fromTimestamp" and ":toTimestamp" suffixes are what onEvent splits off to tell
        // start from end.
        String scheduleType = ruleID.toString() + ":" + "fromTimestamp";
        IThingID scheduleID = getScheduleMechanics().createSchedule(ruleID.getMetaContext().getUserService().getAdminUserID(), null,
            fromTimestamp, "Start Schedule for task rule: " + ruleID.getThing().getName(), scheduleType);

        setRelation(ruleID, scheduleID, RELATION_FROM_TIMESTAMP);

        scheduleType = ruleID.toString() + ":" + "toTimestamp";
        scheduleID = getScheduleMechanics().createSchedule(ruleID.getMetaContext().getUserService().getAdminUserID(), null,
            toTimestamp, "End Schedule for task rule: " + ruleID.getThing().getName(), scheduleType);

        setRelation(ruleID, scheduleID, RELATION_TO_TIMESTAMP);
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  
  
  /**
   * Clears schedules under all three relation names, whatever the rule type.
   */
  protected void deleteRuleSchedule(IThingID ruleID) {
    deleteRuleSchedule(ruleID, RELATION_SCHEDULE);
    deleteRuleSchedule(ruleID, RELATION_FROM_TIMESTAMP);
    deleteRuleSchedule(ruleID, RELATION_TO_TIMESTAMP);
  }
  
  /**
   * Each pass removes the relation and then destroys the schedule, and the loop ends once no
   * schedule is related under this name. Errors are logged and not thrown.
   */
  private void deleteRuleSchedule(IThingID ruleID, String relation) {
    try {
      IThingID scheduleID = null;
      while ((scheduleID = getScheduleID(ruleID, relation)) != null) {
        removeRelation(ruleID, scheduleID, relation);
        getScheduleMechanics().destroySchedule(scheduleID);
      }
    } catch (PortalException e) {
      logger.error(e.getMessage(), e);
    }
  }
  
  /**
   * Lists a folder's children through the container mechanics registered for that folder.
   */
  protected IThingIDList listChildren(IThingID folderID) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(folderID);
    return cm.listChildren(folderID);
  }

  /**
   * Returns every task definition from the task system's definition service.
   */
  protected IListView<ITaskDefinition> listTaskDefinitions() throws PortalException {
    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
    return taskSystem.getTaskDefinitionService().getAllTaskDefinitions();
  }

  /**
   * The relation is added from the schedule's side, with the rule as target.
   */
  protected void setRelation(IThingID ruleID, IThingID scheduleID, String relation) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(scheduleID);
    bm.addRelation(scheduleID, ruleID, relation);
  }

  protected void removeRelation(IThingID ruleID, IThingID scheduleID, String relation) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(scheduleID);
    bm.removeRelation(scheduleID, ruleID, relation);
  }

  /**
   * Returns the first schedule related to the rule under this name, or null when there is none.
   */
  protected IThingID getScheduleID(IThingID ruleID, String relation) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IBasicMechanics bm = (IBasicMechanics) mm.getMechanics("basic");
    IThingIDList thingIDList = bm.listRelatedContainers(ruleID, relation, 0, -1);
    return thingIDList != null && thingIDList.size() > 0 ? thingIDList.getThingID(0) : null;
  }
  /**
   * Returns the first task definition related to the schedule under rule_taskdef, or null when
   * there is none.
   */
  protected IThingID getTaskDefID(IThingID scheduleID) throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(scheduleID);
    IThingIDList thingIDList = bm.listRelatedChildren(scheduleID, RELATION_RULE_TASKDEF, 0, -1);
    return thingIDList != null && thingIDList.size() > 0 ? thingIDList.getThingID(0) : null;
  }
  /**
   * Returns the schedule thing's info text as is.
   */
  protected String getRuleInactiveTime(IThingID scheduleID) throws PortalException {
    IThing schedule = scheduleID.getThing();
    return schedule.getInfo();
  }

  /*
   * ==================================
   * convenience
   * ==================================
   */

  protected IPortalRulesMechanics getRuleMechanics() throws PortalException {
    // Looks the mechanics up by name on every call; nothing is cached.
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (IPortalRulesMechanics) mm.getMechanics("wm_xt_portalrules");
  }

  /**
   * Used for creating, pausing and destroying rule schedules.
   */
  protected IScheduleMechanics getScheduleMechanics() throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (IScheduleMechanics) mm.getMechanics("schedule");
  }

  /**
   * Resolved by name on each call, separate from the TaskMechanics passed to the constructor.
   */
  protected ITaskMechanics getTaskMechanics() throws PortalException {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (ITaskMechanics) mm.getMechanics("task");
  }
  
  /**
   * True only when the task.schedule.use.teo property is true and the rule is a schedule rule
   * whose task definition URI resolves. Such rules are paused at creation and ignored when their
   * events arrive.
   */
  private static boolean isHandledByTEO(final IRule rule) {
    boolean result = false;
    // The property is read on every call, so changing it at runtime takes effect for the next
    // event or rule update.
    boolean teoEnabled = Boolean.parseBoolean(System.getProperty("task.schedule.use.teo", Boolean.FALSE.toString())); 
    if (!teoEnabled) {
      return result;
    }
    Map<String,Object> attributes = rule.getAttributes();
    String ruleType = (String) attributes.get("ruleType");
    if ("schedule".equals(ruleType)) {
      String taskDefURI = (String) attributes.get("taskDefinitionURI");
      if (taskDefURI != null) {
        try {
          IThingID taskDefID = (IThingID) PortalSystem.getPortalSystem().acquireURI(taskDefURI);
          result = (taskDefID != null);
        } catch (PortalException e) {
          // ignore; the rule is then not treated as handled by TEO
        }
      }
    }
    return result;
  }

  /**
   * When JMS comes back, schedule events move from the local listener list to the shared queue.
   */
  @Override
  public void onReconnect() {
    super.onReconnect();
    IScheduleEvent.Listeners.remove(this);
    IScheduleEvent.QueueListeners.add(this, "com.talrero.portal.notification.portal.msg.queue.messages");
  }

  /**
   * When JMS drops, events move back to the local listener list so schedule rules keep running.
   */
  @Override
  public void onDisconnect() {
    super.onDisconnect();
    IScheduleEvent.QueueListeners.remove(this, "com.talrero.portal.notification.portal.msg.queue.messages");
    IScheduleEvent.Listeners.add(this);
  }
  
}
