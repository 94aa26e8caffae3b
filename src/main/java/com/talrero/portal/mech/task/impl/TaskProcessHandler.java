/*
 * Keeps a task's collaboration process, held by the BPM process manager, in step with changes made
 * to the task. handleTaskChange maps a task audit operation to a process audit status and passes
 * it to handleTaskChangeForCollaboration. That method takes a lock on the interned process ID and
 * pushes the task's name and status onto the matching step, after which the audit is logged. When
 * a step reaches one of four ending statuses, either the process is marked finished or the tasks
 * of the following steps are moved on. createProcessForTask builds a process step for a new child
 * task, first creating a process for the parent if it has none, and shareTaskData copies the
 * parent's data into the new task's properties.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmProcessStepDefinition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskInboxEntry;
import com.talrero.portal.service.task.ITaskUpdateContext;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class TaskProcessHandler {
    
    /**
     * Logger in the "task" category, used here only for debug and info messages.
     */
    private Logger logger = LoggingUtils.getLogger("task", getClass());

    /**
     * Reads tasks and applies status updates to the tasks of other steps.
     */
    TaskMechanics taskMechanics;
    
    public TaskProcessHandler(TaskMechanics taskMechanics) throws PortalException {
          this.taskMechanics = taskMechanics;
    }

    /**
     * Returns URI of the top-level parent task of the collaboration process which owns the passed task.
     * @param task
     * @return the top-level parent task uri, or the task's own uri if it has no collaboration process
     * @throws PortalException
     */
    public IURI getCollabProcessTaskUri(ITask task) throws PortalException {
        // Starts from the passed task, so a task with no collaboration process, or with no parent,
        // yields its own URI.
        IURI result = task.getURI(); 
        
        // return the current task uri if it's not within the context of a workflow process
        if ( StringTools.isEmpty(task.getCollaborationProcessID()) ) {
        	return result;
        }

        // walk up to the top-level parent task
        while (task.getParentTaskID() > 0) {
            result = TaskHelper.getURI(task.getParentTaskID());
            task = taskMechanics.getTask(result);
        }
        
        return result;
    }


    /**
     * Translates a task audit operation into a collaboration process step status,
     * applies it to the collaboration process and logs the process audit.
     * @param principalURI
     * @param oldTask
     * @param newTask
     * @param taskAuditOp
     * @throws Exception
     */
    public void handleTaskChange(IURI principalURI, ITask oldTask, ITask newTask, int taskAuditOp) throws Exception {
        
        int oldTaskStatus = oldTask.getStatus();
        int newTaskStatus = newTask.getStatus();
        int processAuditStatus = 0;
        
        // Operations not listed here leave the status at 0, and so do cases 3 and 17 when their
        // conditions fail; 0 means no step status is set and no audit entry is written.
        switch (taskAuditOp) {
        case 1:
            processAuditStatus = 2048;
            break;

        case 2:
            processAuditStatus = 8;
            break;
            
        case 3:
            // Case 3 yields a status only when the task becomes 1. Coming from 0 it gives 33024,
            // coming from 2 it gives 2048, and coming from any other status it gives 0.
            if ( newTaskStatus == 1 ) {
                if ( oldTaskStatus == 0) {
                    // pooled & active
                    processAuditStatus = 33024;
                } else if ( oldTaskStatus == 2) {
                    processAuditStatus = 2048;
                }
            }
            break;

        case 5:
            processAuditStatus = 4;
            break;

        case 6:
            processAuditStatus = 33026;
            break;

        case 7:
            processAuditStatus = 1024;
            break;
        
        case 8:
            processAuditStatus = 64;
            break;
            
        case 16:
            processAuditStatus = 33025;
            break;
            
        case 17:
            // Case 17 yields 33024 only when the old status was 1.
            if ( oldTaskStatus == 1) {
                processAuditStatus = 33024;
            }
            break;

        default:
            break;
        }

        // Called even when the status is 0, because name changes are still propagated and the
        // step's task status may still be refreshed.
        handleTaskChangeForCollaboration(principalURI, oldTask, newTask, processAuditStatus);
        
        // status 4 is not written to the process audit
        if ( processAuditStatus != 0 &&
                StringTools.notEmpty(newTask.getProcessInstanceID()) &&
                processAuditStatus != 4 ) {
            TaskHelper.getTaskProcessAuditService().logTaskAudit(
                    principalURI, newTask, processAuditStatus);
        } 
    }

    /**
     * Make sure that task has got all process-related info up to date.
     * @param taskURI
     * @param collaborationProcessID
     * @param stepID
     * @throws Exception
     */
    public void updateProcessInfo(IURI taskURI, String collaborationProcessID, String stepID) throws Exception {
        // The guard skips building the message string when debug logging is off.
        if ( logger.isDebugEnabled() ) {
            logger.debug(
                    "Updating task [" + taskURI + "] process info to: "
                            + collaborationProcessID + ":" + stepID);
        }
        ITask currentTask = taskMechanics.getTask(taskURI);
        // The update is attributed to the task's last modifier, taken from the freshly loaded
        // task, not to any caller.
        IURI sourceURI = currentTask.getLastModifiedBy();
        ITaskUpdateContext tuc = TaskHelper.getTaskService().createUpdateContext(sourceURI, taskURI);
        Map<String, Object> properties = new HashMap<>(2);
        properties.put("collaborationProcessID", collaborationProcessID);
        properties.put("collaborationStepID", stepID);
        // Writes only the two collaboration fields into the stored task.
        TaskHelper.getTaskService().updateTask(tuc, properties, true);
    }

    /**
     * Applies task level changes to the collaboration process of the task.
     * 
     * @param principalURI
     * @param oldTask
     * @param newTask
     * @param processAuditStatus
     * @throws Exception
     */
    protected void handleTaskChangeForCollaboration(IURI principalURI, ITask oldTask,
            ITask newTask, int processAuditStatus) throws Exception {
        String collabProcID = newTask.getCollaborationProcessID();
        // Tasks without a collaboration process are ignored.
        if ( StringTools.notEmpty(collabProcID) ) {
            // Interning makes every equal process ID string the same object. Changes to one
            // process within this JVM therefore run one at a time, while different processes
            // proceed in parallel.
            String collabProcIDLock = collabProcID.intern();
            synchronized (collabProcIDLock) {
                int oldTaskStatus = oldTask.getStatus();
                int newTaskStatus = newTask.getStatus();
                // The name is applied first, so a renamed step already carries its new name when
                // the status handler checks whether the step name is empty.
                handleTaskNameChangeForCollaboration(principalURI, oldTask, newTask);
                handleTaskStatusChangeForCollaboration(principalURI, newTask, processAuditStatus, oldTaskStatus, newTaskStatus);
            }
        }
    }

    /**
     * Propagates a task rename to the collaboration process step and its step definition.
     * 
     * @param principalURI
     * @param oldTask
     * @param newTask
     * @throws PortalException
     * @throws Exception
     */
    protected void handleTaskNameChangeForCollaboration(IURI principalURI, ITask oldTask, ITask newTask) throws PortalException,
            Exception {
        String oldName = oldTask.getName();
        String newName = newTask.getName();
        // Acts only when the name really changed, the task belongs to a collaboration process and
        // the new name is non-empty, so clearing a task name never blanks the step.
        if (!ObjectUtil.equal(oldName, newName) && StringTools.notEmpty(newTask.getCollaborationProcessID()) && StringTools.notEmpty(newName)) {
            String user = TaskHelper.principalName(principalURI);
            IBpmProcessManager bp = BpmProcessManagerFactory.getBpmProcessManager(user);

            IBpmProcess process = bp.getProcess(newTask.getCollaborationProcessID());
            IBpmProcessStep step = process.getStep(newTask.getCollaborationStepID());
            String stepName = step.getName();
            // Nothing is saved when the step already has this name.
            if (!ObjectUtil.equal(newName, stepName)) {
                step.setName(newName);
                bp.updateProcess(process);

                // The step definition is renamed too, and generateProcessFile is called before the
                // definition is saved, so the stored definition carries the new name.
                IBpmProcessDefinition processDef = process.getProcessDefinition();
                IBpmProcessStepDefinition stepDef = processDef.getStep(step.getStepID());
                stepDef.setName(newName);
                processDef.generateProcessFile();
                bp.updateProcessDefinition(processDef);
            }
        }

    }

    /**
     * Propagates a task status change to its collaboration process step and,
     * when the step ends, to the rest of the process.
     * 
     * @param principalURI
     * @param task
     * @param processAuditStatus
     * @param oldTaskStatus
     * @param newTaskStatus
     * @throws PortalException
     * @throws Exception
     */
    protected void handleTaskStatusChangeForCollaboration(IURI principalURI,
            ITask task, int processAuditStatus, int oldTaskStatus,
            int newTaskStatus) throws PortalException, Exception {
        // Runs when the status changed, and also whenever the new status is 0 even if it is
        // unchanged, but only for tasks in a collaboration process.
        if ( (newTaskStatus != oldTaskStatus || newTaskStatus == 0) && StringTools.notEmpty(task.getCollaborationProcessID()) ) {

            String user = TaskHelper.principalName(principalURI);
            IBpmProcessManager bp = BpmProcessManagerFactory.getBpmProcessManager(user);

            IBpmProcess process = bp.getProcess(task.getCollaborationProcessID());
            IBpmProcessStep step = process.getStep(task.getCollaborationStepID());
            boolean newStep = false;
            if ( step == null ) {
            	//Maybe we are running in a node that is not the coordinator
            	//and current process is not yet loaded in its cache
            	//Create this missing step if not found
                step = process.addStep(task.getCollaborationStepID());
                // newStep makes the naming branch below recompute the definition layout for the
                // added step.
                newStep = true;
            }

            // When there is a real audit status, a step still at 0 is first saved at 1, so it
            // passes through 1 before it takes the status set further down.
            if ( step.getStatus() == 0 && processAuditStatus != 0 ) {
                step.setStatus(1);
                bp.updateProcess(process);
            }

            // Missing type and task IDs are filled in lazily, which also covers a step created
            // just above.
            if ( StringTools.isEmpty(step.getTaskTypeID()) ) {
                ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(
                        task.getTaskDefinitionURI());
                step.setTaskTypeID(taskDef.getTaskTypeID());
            }

            if ( StringTools.isEmpty(step.getTaskID()) ) {
                // The step stores the task's database ID as text, and TaskHelper.getURI turns it
                // back into a URI later.
                step.setTaskID(((IThingID) task.getURI()).getDbID().toString());
            }
            // The step's task status text is refreshed on every pass through here.
            step.setTaskStatus(TaskHelper.getStringStatus(newTaskStatus));

            // A nameless step takes the task name or, when that is empty, a localized text built
            // from the definition description and the task's database ID. The same name goes onto
            // the step definition.
            if ( StringTools.isEmpty(step.getName()) ) {
                ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(
                        task.getTaskDefinitionURI());
                IBpmProcessDefinition processDef = process.getProcessDefinition();
                String stepName = task.getName();
                if ( StringTools.isEmpty(stepName) ) {
                    String taskID = ((IThingID) task.getURI()).getDbID().toString();
                    stepName = PortalSystem.localizeMessage(TaskUi.class, 
                            "task.step.name", new Object[] { taskDef.getDescription(), taskID }, false);
                }
                step.setName(stepName);
                processDef.getStep(step.getStepDefinition().getID()).setName(stepName);
                // A nameless process whose only step is this one takes the step name.
                if ( StringTools.isEmpty(process.getName()) && process.getSteps().size() == 1 ) {
                    process.setName(stepName);
                }
                // Direction is 16 by default and 4 when the definition's collaboration layout is
                // "vertical".
                if ( newStep ) {
                    int direction = 16;
                    if ( "vertical".equalsIgnoreCase(taskDef.getCollaborationLayout()) ) {
                        direction = 4;
                    }
                    processDef.layout(direction);
                }
                bp.updateProcessDefinition(processDef);
            }
            // The audit status becomes the step status, while 0 leaves the step status as it is;
            // the process is saved either way.
            if ( processAuditStatus != 0 ) {
                step.setStatus(processAuditStatus);
            }
            bp.updateProcess(process);
            // shut the 'gate' down when necessary
            if ( processAuditStatus == 33026 ||
                    processAuditStatus == 64 ||
                    processAuditStatus == 4 ||
                    processAuditStatus == 1024 ) {
                // Each ending status maps to a task status for the other steps: 4 gives 4, 64
                // gives 6, 1024 gives 5, and 33026 keeps the default 3.
                int taskStatus = 3;
                switch (processAuditStatus) {
                case 4:
                    taskStatus = 4;
                    break;

                case 64:
                    taskStatus = 6;
                    break;

                case 1024:
                    taskStatus = 5;
                    break;

                default:
                    break;
                }

                boolean processComplete = false;
                IBpmProcessDefinition processDef = process.getProcessDefinition();
                List<IBpmProcessStep> steps = process.getSteps();

                // For a step other than the start step, the process is complete only when no
                // step's task has status 0 or 1. The loop stops at the first open task it finds.
                if ( !step.getStepID().equals(processDef.getStartStep().getID()) ) {
                    // all tasks are complete?
                    boolean completeAllTasks = true;
                    for (IBpmProcessStep processStep : steps) {
                        String taskID = processStep.getTaskID();
                        ITask processStepTask = TaskHelper.getTaskService().getTask(TaskHelper.getURI(taskID));
                        if ( processStepTask.getStatus() == 1 || processStepTask.getStatus() == 0 ) {
                            completeAllTasks = false;
                            break;
                        }
                    }
                    processComplete = completeAllTasks;
                } else {
                    // the start step ended: update the tasks of all other open steps
                    for (IBpmProcessStep processStep : steps) {
                        if ( processStep.getStepID().equals(step.getStepID()) ) {
                            continue; // skip myself
                        }
                        // Steps with status 2 or 4 are left alone, and every other step's task is
                        // set to the mapped status. Example: ending the start step with 64 sets
                        // those tasks to 6.
                        if ( processStep.getStatus() != 2
                                && processStep.getStatus() != 4 ) {
                            IURI taskURI = TaskHelper.getURI(processStep.getTaskID());
                            // A step whose task ID gives no URI is logged and skipped.
                            if ( null == taskURI ) {
                                logger.info("can not update task since taskURI is " + taskURI+". taskID = ["+processStep.getTaskID()
                                    +"]; processStep ID =["+processStep.getStepID()
                                    +"]; processStep status = ["+processStep.getStatus()
                                    +"]; processStep name = "+processStep.getName()
                                    +"]; processStep process =["+processStep.getProcess()
                                );
                                continue;
                            }
                            taskMechanics.updateTask(principalURI, taskURI, Collections.singletonMap("status", (Object) Integer
                                    .valueOf(taskStatus)), 0, false);
                        }
                    }
                    // Ending the start step always completes the process.
                    processComplete = true;
                }
                if ( processComplete ) {
                    // The process is reloaded before its final status is set, so the change
                    // applies to the latest stored process and not to the copy read at the start
                    // of this method.
                    process = bp.getProcess(process.getID());
                    step = process.getStep(step.getStepID());
                    // Process status mapping: 33026 becomes 2, 64 becomes 4, and 4 and 1024 pass
                    // through unchanged.
                    int processStatus = processAuditStatus;
                    if ( processStatus == 33026 ) {
                        processStatus = 2;
                    }
                    if ( processStatus == 64 ) {
                        processStatus = 4;
                    }
                    process.setStatus(processStatus);
                }
                // Mark the current step as completed also.
                int stepStatus = processAuditStatus;
                if ( stepStatus == 33026 ) {
                    stepStatus = 2;
                }
                if ( stepStatus == 64 ) {
                    stepStatus = 4;
                }
                step.setStatus(stepStatus);
                bp.updateProcess(process);

                if ( !processComplete ) {

                    // While the process stays open, each outgoing transition of this step's
                    // definition leads to a target step.
                    List<IBpmProcessTransitionDefinition> fromTransitions = step.getStepDefinition().getFromTransitions();

                    for (IBpmProcessTransitionDefinition tran : fromTransitions) {
                        IBpmProcessStepDefinition toStepDef = processDef.getStep(tran.getToStepID());
                        IBpmProcessStep toStep = process.getStep(toStepDef.getID());
                        IURI toStepTaskURI = TaskHelper.getURI(toStep.getTaskID());
                        if ( null == toStepTaskURI ) {
                            logger.info("can not update task since taskURI is " + toStepTaskURI+". taskID = ["+toStep.getTaskID()
                                +"]; processStep ID =["+toStep.getStepID()
                                +"]; processStep status = ["+toStep.getStatus()
                                +"]; processStep name = "+toStep.getName()
                                +"]; processStep process =["+toStep.getProcess()
                            );
                            
                            continue;
                        }    
                        ITask toStepTask = TaskHelper.getTaskService().getTask(toStepTaskURI);
                        // A target task is started only if it is still at 0 and its definition
                        // enables orchestration. Its status becomes 1, and it receives this task's
                        // data when data sharing is enabled.
                        if ( toStepTask.getStatus() == 0 ) {
                            ITaskDefinition toTaskDef = TaskHelper.getTaskDefinitionService()
                                    .getTaskDefinition(toStepTask.getTaskDefinitionURI());
                            if ( toTaskDef.isOrchestrationEnabled() ) {
                                Map<String, Object> properties = new HashMap<>(2);
                                properties.put("status", Integer.valueOf(1));
                                shareTaskData(task, toTaskDef, properties);
                                taskMechanics.updateTask(principalURI, toStepTaskURI, properties, 0, true);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Adds the task to the inboxes of its parent task's process step owners
     * and to the inbox of the principal.
     * 
     * @param principalUri
     * @param taskURI
     * @throws PortalException
     */
    public void addToIndirectOwnerInbox(IURI principalUri, IURI taskURI) throws PortalException {
        ITask task = TaskHelper.getTaskService().getTask(taskURI);
        // Top-level tasks get no inbox entries here.
        if ( task.getParentTaskID() > 0 ) {
            IURI parentTaskURI = TaskHelper.getURI(task.getParentTaskID());
            // Each inbox listing the parent task gets the child as well, using the same argument 8
            // for listing and adding, followed by the principal's own inbox.
            List<ITaskInboxEntry> inboxes = TaskHelper.getTaskDistributionService().listTaskInboxes(null, parentTaskURI, null,
                    8);
            for (int i = 0; i < inboxes.size(); i++) {
                ITaskInboxEntry inboxEntry = inboxes.get(i);
                TaskHelper.getTaskDistributionService().addTaskToInbox(inboxEntry.getSourceInboxURI(), taskURI, null,
                        8);
            }
            TaskHelper.getTaskDistributionService().addTaskToInbox(principalUri, taskURI, null, 8);
        }
    }

    /**
     * Does this task need collaboration process ?
     * And if yes - do it.
     * 
     * @param principalUri
     * @param taskDef
     * @param properties
     * @throws PortalException
     */
    @SuppressWarnings("nls")
    public Map<String, Object> createProcessForTask(IURI principalUri, ITaskDefinition taskDef, Map<String, ?> properties) throws PortalException {
        // Every change goes into the map returned by TaskHelper.writableMap, and that map is what
        // this method returns.
        Map<String, Object> writableProperties = TaskHelper.writableMap((Map<String, Object>) properties);
        Integer parentTaskID = (Integer)writableProperties.get("parentTaskID");
        Integer taskStatus = (Integer)writableProperties.get("status");
        String stepName = (String)writableProperties.get("name");

        // The fallback step name is a localized text built from the definition description and the
        // definition's database ID.
        String processName = PortalSystem.localizeMessage(TaskUi.class, 
                "POP.017.0200", new Object[] { taskDef.getDescription(), String.valueOf(((IThingID) taskDef.getURI()).getDbID()) }, false);
        if ( StringTools.isEmpty(stepName) ) {
            stepName = processName;
        }

        try {

            String user = TaskHelper.principalName(principalUri);
            IBpmProcessManager pm = BpmProcessManagerFactory.getBpmProcessManager(user);

            // Only child tasks whose definition enables collaboration get a step; otherwise the
            // properties come back without process fields.
            if ( parentTaskID != null && taskDef.isCollaborationEnabled() ) {
                IURI parentTaskUri = TaskHelper.getURI(parentTaskID.intValue());
                ITask parentTask = TaskHelper.getTaskService().getTask(parentTaskUri);
                String processID = parentTask.getCollaborationProcessID();

                // there may be root parent task which has no process defined,
                // so, create a process for this task first
                if ( StringTools.isEmpty(processID) ) {
                    // The parent is reloaded under a lock on its interned URI, so two concurrent
                    // children in this JVM create only one process for it.
                    synchronized (parentTaskUri.toString().intern()) {
                        parentTask = TaskHelper.getTaskService().getTask(parentTaskUri);
                        processID = parentTask.getCollaborationProcessID();
                        if ( StringTools.isEmpty(processID) ) {
                            Map<String, Object> processInfo = new HashMap<>(3);
                            createProcessForExistingTask(pm, parentTask, processInfo);
                            processID = (String) processInfo.get("collaborationProcessID");
                        }
                    }
                }

                // A missing status marks the new step as a start step, and only then is parent
                // data shared.
                boolean startStep = (taskStatus == null);
    			if ( startStep ) {
                    shareTaskData(parentTask, taskDef, writableProperties);
                }

                String processIDLock = processID.intern();
                //
                // create a process step
                //
                synchronized (processIDLock) { 
                    // Passing the parent URI adds a transition from the parent's step to the new
                    // step. The resulting process and step IDs are written into
                    // writableProperties.
                    createProcessAndStep(pm, processID, parentTaskUri, taskDef, null, null, stepName, writableProperties, startStep);
                }
            }

            return writableProperties;
        } catch (Exception e) {
            // Any failure is wrapped in a PortalException.
            throw new PortalException(e);
        }
    }

    /**
     * Creates a collaboration process for an already existing task and stores the
     * process info on the task.
     * 
     * @param pm
     * @param task
     * @param processInfo
     * @throws Exception
     */
    private void createProcessForExistingTask(IBpmProcessManager pm, ITask task, Map<String, Object> processInfo) throws Exception {
        ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());

        String processName = PortalSystem.localizeMessage(TaskUi.class, 
                "POP.017.0200", new Object[] { taskDef.getDescription(), String.valueOf(((IThingID) task.getURI()).getDbID()) }, false);
        
        String stepName = task.getName();
        if ( StringTools.isEmpty(stepName) ) {
            stepName = processName;
        }

        // With no process ID and no parent URI, a new definition and process are created with this
        // task as the start step.
        createProcessAndStep(pm, null, null, taskDef, task, processName, stepName, processInfo, true);

        String processID = (String) processInfo.get("collaborationProcessID");
        String stepID = (String) processInfo.get("collaborationStepID");
        // The new IDs are written onto the task before its distribution is updated.
        updateProcessInfo(task.getURI(), processID, stepID);
        TaskChangeHandler.updateDistribution(task.getURI());
        // An already active task is replayed as a change from 0 to 1 with audit status 33024. The
        // replay uses a freshly loaded copy of the task and its creator as principal, so the new
        // step takes that status.
        if ( task.getStatus() == 1 ) {
            task = taskMechanics.getTask(task.getURI());
            handleTaskStatusChangeForCollaboration(task.getCreatedBy(), task,
                    33024, 
                    0, 
                    1);
        }
    }

    /**
     * Create collaboration process for a given task.
     * 
     * @param pm
     * @param processID
     * @param fromTaskUri
     * @param taskDef
     * @param task
     * @param processName
     * @param stepName
     * @param processInfo
     * @param startStep
     * @throws Exception
     * @throws PortalException
     */
    private void createProcessAndStep(IBpmProcessManager pm, String processID, IURI fromTaskUri, ITaskDefinition taskDef, ITask task, String processName, String stepName, Map<String, Object> processInfo, boolean startStep) throws Exception, PortalException {
        IBpmProcess process = null;
        IBpmProcessDefinition processDef;
        // A null processID creates a new definition; otherwise the existing process and its
        // definition are extended.
        if ( processID == null ) {
            processDef = pm.createProcessDefinition();
            processDef.setName(processName);
        } else {
            process = pm.getProcess(processID);
            if ( process.getStatus() == 2) {
                // a new step can not be added to a finished process
                throw new PortalException (TaskUi.class, "POP.017.0004", new Object[]{task != null ? task.getURI() : fromTaskUri});
            }

            processDef = process.getProcessDefinition();
        }

        // create a process step definition
        String stepID = (String) processInfo.get("collaborationStepID");
        IBpmProcessStepDefinition stepDef = processDef.createStep(stepID);
        stepDef.setIcon(taskDef.getTaskStepIcon());
        stepDef.setType((short) 1);
        stepDef.setName(stepName);
        
        // Links the step of the task at fromTaskUri to the new step.
        if (fromTaskUri != null) {
            // create a transition definition
            ITask fromTask = taskMechanics.getTask(fromTaskUri);
            String fromStepID = fromTask.getCollaborationStepID();
            processDef.createTransition(fromStepID, stepDef.getID());
        }
        
        int direction = 16;
        if ( "vertical".equalsIgnoreCase(taskDef.getCollaborationLayout()) ) {
            direction = 4;
        }
        processDef.layout(direction);
        pm.updateProcessDefinition(processDef);

        // A new process becomes a subprocess when the task has a BPM process instance ID, using
        // the task's step and iteration; otherwise it is a plain process. Either way it starts at
        // status 1.
        if ( process == null ) {
            String bpmProcessID = null;
            String bpmStepID = null;
            short bpmProcessIteration = 0;
            
            if ( task != null ) {
                bpmProcessID = task.getProcessInstanceID();
                bpmStepID = task.getStepID();
                bpmProcessIteration = (short)task.getProcessIteration();
            }
                
            if ( StringTools.notEmpty(bpmProcessID) ) {
                process =  pm.createSubprocess(processDef.getID(),
                                        bpmProcessID, 
                                        bpmStepID, 
                                        bpmProcessIteration);
            } else {
                process = pm.createProcess(processDef.getID());
            }
            
            process.setName(processName);
            process.setStatus(1);
        }
        
        IBpmProcessStep step = process.addStep(stepDef.getID());
        step.setName(stepName);
        step.setTaskTypeID(taskDef.getTaskTypeID());

        // Only a start step is set to status 1 here.
        if ( startStep ) {
            step.setStatus(1);
        }
        if ( task != null ) {
            step.setTaskID(((IThingID) task.getURI()).getDbID().toString());
            step.setTaskStatus(TaskHelper.getStringStatus(task.getStatus()));
        }
        pm.updateProcess(process);
        // The IDs are stored after saving, and callers read them back from processInfo.
        processInfo.put("collaborationProcessID", process.getID());
        processInfo.put("collaborationStepID", stepDef.getID());
    }
    
    /**
     * Copies the parent task's data into the properties when data sharing is enabled
     * for the task definition.
     * 
     * @param parentTask
     * @param taskDef
     * @param properties
     * @throws Exception
     */
    public void shareTaskData(ITask parentTask, ITaskDefinition taskDef, Map<String, Object> properties) throws Exception {
        if (!taskDef.isDataSharingEnabled() ) {
            return;
        }

        // Parent data is loaded with the parent's class loader and serialized to a map. It is then
        // deserialized with the child definition's loader set as the context loader, so each
        // side's data classes can be resolved.
        ClassLoader parentTaskCL = TaskHelper.getClassLoader(parentTask);
        Object taskData = TaskHelper.getTaskService().getTaskData(parentTask.getURI(), false, parentTaskCL);

        if (taskData == null) {
            return;
        }

        Map<String, Object> serialized = TaskDataHelper.serializeTaskData(parentTask.getTaskDefinitionURI(), (ITaskData) taskData, false);
        ClassLoader childTaskCL = TaskHelper.getClassLoader(taskDef);
        ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(childTaskCL);
            Object newTaskData = TaskDataHelper.deserializeTaskData(taskDef.getURI(), serialized, false);
            properties.put("taskData", newTaskData);
        } finally {
            // The previous context class loader is restored even when deserialization fails.
            Thread.currentThread().setContextClassLoader(currentCL);
        }
    }
}
