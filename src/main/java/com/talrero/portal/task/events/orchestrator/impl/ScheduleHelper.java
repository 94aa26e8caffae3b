package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IScheduleService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Class with various helper methods. Methods in here use internal Infrastructure hence are considered a package
 * visibility methods
 * 
 * 
 */
public class ScheduleHelper {

	private static final String PROP_USE_TEO = "task.schedule.use.teo";
	/**
	 * Schedule info has the form marker:taskTypeID.
	 */
	private static final Pattern INFO_SPLIT_PATTERN = Pattern.compile(":");
	private static Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", ScheduleHelper.class);
	
	private ScheduleHelper() {
	}
	
	/**
	 * Switch between old implementation of scheduling and the TEO implementation.
	 * This will pause or resume the old schedules and, when switching away from TEO, delete the autorecalc schedules.
	 *  
	 * This also sets the {@link #PROP_USE_TEO} system property.
	 *  
	 * @param useTEO
	 * @throws PortalException
	 */
	public static void switchImplementation(boolean useTEO) throws PortalException {
		// Set before the loop, so the flag changes even if processing a task type later throws.
		System.setProperty(PROP_USE_TEO, Boolean.toString(useTEO));
		List<ITaskDefinition> taskTypes = TaskOrchestratorUtil.getAllTaskDefinitionsWithRules();
		for (ITaskDefinition each: taskTypes) {
			// useTEO true pauses the old rule schedules; false resumes them.
			handleOldScheduling(each, useTEO);
			if (!useTEO) {
				deleteTEOSchedule(each);
			}
		}
	}
	
	/**
	 * Pause any old impl schedules for the given task type
	 * @param taskType
	 * @throws PortalException
	 */
	public static void pauseOldScheduling(ITaskDefinition taskType) throws PortalException {
		handleOldScheduling(taskType, true);
	}
	
	/**
	 * Resume old schedules for the given task type, i.e. only resume schedules that are
	 * already paused, leaving any unpaused schedules in the same state
	 * @param taskType
	 * @throws PortalException
	 */
	public static void resumeOldScheduling(ITaskDefinition taskType) throws PortalException {
		handleOldScheduling(taskType, false);
	}
	
	/**
	 * Get the schedule (may be <code>null</code>) for the given task type - i.e. the Schedule for our TEO autorecalc.
	 * 
	 *
	 * 
	 */
	static IScheduleView getTEOSchedule(ITaskDefinition taskType) throws PortalException {
		IScheduleView result = null;
		
		String wantedTaskTypeID = taskType.getTaskTypeID();
		IThingIDList schedules = getScheduleService().getSchedules();
		
		// Linear scan over every schedule in the system, viewing each one; cost grows with the
		// total schedule count.
		for (int i = 0; i < schedules.size(); i++) {
			IThingID scheduleThing = schedules.getThingID(i);
			IScheduleView view = (IScheduleView)getScheduleMechanics().view(scheduleThing);
			
			String[] scheduleInfo = getTEOScheduleInfo(view.getThingID());
			// Info without a colon splits to one element and is skipped; the marker in element 0
			// is not compared.
			if (scheduleInfo.length > 1) {
				// Case-insensitive and trimmed, so "ab12 " matches a task type id of "AB12". The
				// first match wins.
				if (wantedTaskTypeID.equalsIgnoreCase(scheduleInfo[1].trim())) {
					result = view;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Delete the TEO schedule entry for the given task type, if an entry exists (otherwise same as no-op).
	 * 
	 * @param taskType
	 * @throws PortalException
	 */
	static void deleteTEOSchedule(ITaskDefinition taskType) throws PortalException {
		IScheduleView currentEntry = getTEOSchedule(taskType);
		if (currentEntry != null) {
			logger.info("Deleting scheduled recalculation entry for task type " + taskType.getTaskTypeID());
			getScheduleMechanics().destroySchedule(currentEntry.getThingID());
		}
	}

	/**
	 * Create the TEO autorecalc schedule for the given task type. Delete any previous existing schedule
	 * 
	 * @param taskType
	 * @param interval
	 * @param timeAt
	 * @param nextTime
	 * @throws PortalException
	 */
	static void createTEOSchedule(ITaskDefinition taskType, String interval, String timeAt, long nextTime) throws PortalException
	{
		// Delete first so each task type keeps at most one recalculation schedule.
		deleteTEOSchedule(taskType);

		IThingID taskTypeThing = TaskHelper.getThingID(taskType.getURI());
			IThingID scheduleThingID = getScheduleMechanics().createSchedule(taskTypeThing.getMetaContext().getUserService().getAdminUserID(), interval, timeAt,
																			"Autorecalculation schedule for task type: " + taskType.getDescription() 
																			+ " (" + taskTypeThing.getThing().getName() + ")", 
																			RescheduleHandler.AUTORECALC_MARKER + ":" + taskType.getTaskTypeID());
			// The schedule is created first, then its next run time is set in a separate call.
			getScheduleMechanics().setScheduleNextTime(scheduleThingID, nextTime);
			logger.info("Created scheduled recalculation entry for task type " + taskType + "; interval=" + interval + "; timeAt=" + timeAt + "; nextTime=" + nextTime);
	}
	
	/**
	 * Update (pause or resume) the TEO autorecalc schedule for the given task type.
	 * 
	 * @param taskType
	 * @param paused <code>true</code> to pause the schedule, <code>false</code> to resume.
	 * @return currently always <code>false</code>
	 * @throws PortalException
	 */
	static boolean updateTEOScheduleRunState(ITaskDefinition taskType, boolean paused) throws PortalException {
		// Never changed, so callers always get false.
		boolean result = false;
		
		IScheduleView schedule = getTEOSchedule(taskType);
		if (schedule != null) {
			getScheduleMechanics().setSchedulePaused(schedule.getThingID(), paused);
		}
		
		return result;
	}
	
	/**
	 * Get the meta info of the TEO for the given schedule. The info value is split on ':' pattern.
	 * The result is: autorecalc marker, task type id
	 * 
	 * @param thingID
	 * @return the split info (task type id is the second element), or an empty array if there is no info
	 * @throws MetaException
	 */
	 static String[] getTEOScheduleInfo(IThingID thingID) throws MetaException {
		String info = thingID.getThing().getInfo();
		// A null info yields an empty array, which getTEOSchedule treats as a non-matching
		// schedule.
		return (info != null) ? INFO_SPLIT_PATTERN.split(info) : new String[0];
	}
	
	
	/**
	 * Pause or resume the old implementation schedules of the rules for the given task type.
	 * 
	 * @throws PortalException
	 */
	private static void handleOldScheduling(ITaskDefinition taskType, boolean paused) throws PortalException {
		// Get the rules for this task type
		List<IThingID> rules = TaskOrchestratorUtil.getRules(taskType, false);
		
		for (IThingID ruleThing: rules) {
			IThingID scheduleID = getRuleScheduleID(ruleThing);
			if (scheduleID != null) {
				ISchedule schedule = getScheduleService().getSchedule(scheduleID);
				// Only schedules whose state differs are touched, so resume leaves schedules that
				// were never paused unchanged.
				if ((schedule != null) && (paused != schedule.isPaused())) {
					getScheduleMechanics().setSchedulePaused(schedule.getThingID(), paused);
					logger.info("Setting schedule for " + ruleThing.getThing().getName() + ", paused: " + paused);
				}
			}
		}
		
	}
		
	private static IThingID getRuleScheduleID(IThingID ruleID) throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IBasicMechanics bm = (IBasicMechanics)mm.getMechanics("basic");
	
		IThingIDList thingIDList = bm.listRelatedContainers(ruleID, 
													"schedule_rule", 
													0, 
													-1);
	
		// Only the first related schedule is used; a rule with none yields null and is skipped.
		return (thingIDList != null && thingIDList.size() > 0) ? thingIDList.getThingID(0) : null;
	}

	private static IScheduleMechanics getScheduleMechanics() throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		return (IScheduleMechanics)mm.getMechanics("schedule");
	}
	
	private static IScheduleService getScheduleService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);		
		return mm.getDefaultContext().getScheduleService();
	}
	
}
