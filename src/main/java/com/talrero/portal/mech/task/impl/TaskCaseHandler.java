package com.talrero.portal.mech.task.impl;

import com.zallador.caf.shared.task.core.model.AgileAppsInfo;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges task updates to AgileApps case records: when a task tied to a case changes its case data
 * or moves to status 3, the merged case data is written back to the case record and the update
 * properties are rewritten to match.
 */
public class TaskCaseHandler {
	private static Logger logger = LoggerFactory.getLogger(TaskCaseHandler.class);
	
	// taskData property name which contains information about the actual AA case file
	private static final String TASK_DATA_CASE="caseData";
	// contains the record ID of the AA case file, needed to update the case data
	private static final String TASK_DATA_CASE_RECID="caseRecId";
	// When the GET/PUT task operation is done, this is how the name of mapped taskData property name looks like
	private static final String TASK_MAP_PREFIX = "taskData.caseData";
	
	// AgileApp services params
	private static final String AA_OBJECT_ID = "object_id";
	private static final String AA_RECORD_ID = "record_id";
	private static final String AA_CASE_DATA = "case_data";
	private static final String AA_RECORD_DATA = "record_data";
	private static final String SVC_READ_RECORD = "pub.agileapps.platform.cases:readRecord";
	private static final String SVC_UPDATE_RECORD = "pub.agileapps.platform.cases:updateRecord";	
	
	/** Checks if an AgileApps task was updated. 
	 * If that is the case calls the AgileApps services to update the case data.
	 * @param task
	 * @param oldTaskData
	 * @param properties Properties which were passed to task service, for updating the task
	 * @return 
	 * @throws PortalException 
	 */
	public boolean handleTaskUpdated(ITask task, Object oldTaskData, Map<String,?> properties) throws PortalException {
		if (!PortalSystem.isTELibrary()) {
			return true;
		}
		boolean result = true;
		try {
			String aaCaseID = getAgileAppsCaseId(task);
			String taskTypeID = this.getTaskTypeId(task);
			
			String newCaseStatus = null; // possible new status of the case
			Integer newStatus  = (Integer) properties.getOrDefault("status", null);
			// Only a task with an AgileApps case ID moving to status 3 picks up the case status
			// configured in the task definition. Any other status leaves the case status as it is.
			if (aaCaseID != null && Integer.valueOf(3).equals(newStatus)) {
				newCaseStatus = this.getAgileAppsInfo(task).getCaseStatus();
			}
			
			// A call to AgileApps is needed when either the status must change or some property
			// under taskData.caseData differs from the old task data.
			boolean callAgileApps = newCaseStatus!=null || this.hasChangedCaseData(oldTaskData, properties);
			if (aaCaseID != null&&callAgileApps) {
				String record_id = this.getCaseRecordId(oldTaskData, properties);
				if (newCaseStatus != null) {
					// The status is injected before the case data is merged, so the merged map
					// sent to AgileApps already carries the new case status.
					this.injectNewCaseStatus(properties, taskTypeID, newCaseStatus);
				}
				
				Map<String,?> newCaseData = this.getCaseData(oldTaskData, properties);
				if (newCaseStatus != null && newCaseData != null) {
					// also when the update has no taskData to inject the status into
					((Map<String, Object>) newCaseData).put("status", newCaseStatus);
				}
			
				result = this.updateAgileAppsCaseRecord(aaCaseID, record_id, newCaseData);
				
				// On a failed update, the case data currently stored in AgileApps replaces the
				// task data, and every other update property is cleared. The task is then only
				// resynchronised with the case, not changed as requested.
				if (!result) {
					// update failed: put the current case data from AgileApps into the task data
					Map<String, Object> freshCaseData = this.readAgileAppsCaseData(aaCaseID, record_id);
					updateTaskCaseData(taskTypeID, properties, freshCaseData, true);
				} else {
					updateTaskCaseData(taskTypeID, properties, newCaseData, false);
				}
			} 
		} catch(Exception ex) {
			// Any failure, including a cast error on a non-Integer status, is logged and rethrown
			// as one generic portal error, so callers cannot tell the causes apart.
			logger.error("", ex);
			throw new PortalException(TaskUi.class,"POP.017.0110");
		}	
		return result;
	}

	/** Gets the case data for a case.  */
	protected Map<String, Object> readAgileAppsCaseData(String caseId, String recordId) throws Exception {
		Map<String,Object> input = new HashMap<>();
		input.put(AA_OBJECT_ID, caseId);
		input.put(AA_RECORD_ID, recordId);
		
		IData pipeline = TaskHelper.mapToIData(input);
		NSName nsname = NSName.create(SVC_READ_RECORD);
		
		// A missing case_data entry in the output makes the returned map whatever iDataToMap
		// yields for null.
		IData output = Service.doInvoke(nsname, pipeline);			
		
		IDataCursor cur = output.getCursor();
		IData out = IDataUtil.getIData(cur, AA_CASE_DATA);
		return TaskHelper.iDataToMap(out);
	}

	/** Updates agile-apps case data. */
	protected boolean updateAgileAppsCaseRecord(String caseId, String recordId, Map<String, ?> caseData) throws Exception {
		Map<String,Object> input = new HashMap<>();
		input.put(AA_OBJECT_ID, caseId);
		input.put(AA_RECORD_ID, recordId);
		input.put(AA_RECORD_DATA, caseData);
		
		IData pipeline = TaskHelper.mapToIData(input);
		NSName nsname = NSName.create(SVC_UPDATE_RECORD);
		boolean result = false;
		try {
			IData output = Service.doInvoke(nsname, pipeline);			
			IDataCursor cur = output.getCursor();
			// The service reports success through a boolean "status" output. A service exception
			// is logged and turned into false, so the caller takes the refresh path instead of
			// failing.
			result = IDataUtil.getBoolean(cur, "status");
		} catch(ServiceException se) {
			// a service exception is treated as a failed update
			logger.warn("AgileApps update service exception, hopefully just an outdated case");
		}
		return result;
	}
	
	/** Gets the <code>AgileAppsInfo</code> object from the task definition. */
	protected AgileAppsInfo getAgileAppsInfo(ITask task) throws PortalException {
		ITaskDefinition def = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
		return def.getAgileAppsInfo();
	}
	
	/** Gets the case ID for a given task. */
	protected String getAgileAppsCaseId(ITask task) throws PortalException {
		AgileAppsInfo info = this.getAgileAppsInfo(task);
		// Returns null when the task definition has no AgileApps info, which marks the task as not
		// tied to a case.
		return info!=null?info.getCaseId():null;
	}

	/** Gets the task type ID for a given task. */
	protected String getTaskTypeId(ITask task) throws PortalException {
		ITaskDefinition def = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
		return def!=null?def.getTaskTypeID():null;
	}
	
	/** Checks if the task was created by AgileApps. */
	protected boolean isAgileAppsTask(ITask task) throws PortalException {
		return !StringTools.isEmpty(this.getAgileAppsCaseId(task));
	}
	
	/** Checks if the task case data contain changed properties. */
	protected boolean hasChangedCaseData(Object oldTaskData, Map<String,?> properties) throws Exception {
		 // With no old task data, or no new taskData in the properties, nothing counts as changed.
		 boolean result = false;
		 			
		ITaskData newTaskData = (ITaskData) properties.getOrDefault("taskData", null);
		
		if (oldTaskData == null || newTaskData == null) {
			return result;
		}
		
		DifferenceMap diffMap = TaskDataHelper.getDifference("taskData", null, oldTaskData, newTaskData);
		
		Iterator<DifferenceEntry> iter = diffMap.iterator();
		while(iter.hasNext()) {
			DifferenceEntry entry = iter.next();
			// The prefix match ignores case, so any difference whose name begins with
			// taskData.caseData, at any depth, counts as a case data change.
			if (entry.getName().toLowerCase().startsWith(TASK_MAP_PREFIX.toLowerCase())) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/** Gets the case data from the old task data, overwritten by the case data of the update properties. */
	protected Map<String, ?> getCaseData(Object oldTaskData, Map<String,?> taskDataProperties) {
		
		// Note: Get the touched values instead
		Map<String, Object> result = null;
		// TODO: use ITaskData instead
			
		// step 1 - copy the old task data, then get case data
		Map<String, Object> oldTaskDataMap = copyTaskDataToMap(oldTaskData);
		// The old case map is the base of the merge. If the old task data has no caseData map,
		// the merge below starts from an empty map.
		result = oldTaskDataMap != null ? (Map<String, Object>) oldTaskDataMap.getOrDefault(TASK_DATA_CASE, null) : null;

		// step 2 - copy the given update properties (now taskData contain only the case data)
		ITaskData taskData = (ITaskData) taskDataProperties.getOrDefault("taskData", null);
		if (taskData != null) {
			Map<String,Object> map = copyTaskDataToMap(taskData);
			Object o = map.getOrDefault(TASK_DATA_CASE, null);
			if (o instanceof Map) {
				map = (Map<String, Object>) o;
				if (result == null) {
					result = new HashMap<>();
				}
				// step 3 - overwrite the old values
				for(Map.Entry<String, Object> each : map.entrySet()) {
					// A key in the update overwrites the old value. Keys only in the old data are
					// kept, so the result is always the full case record.
					result.put(each.getKey(), each.getValue());
				}
			}
		}
	
		return result;
	}
	
	/** Gets the case record Id of the case data. */
	@SuppressWarnings("unchecked")
	private String getCaseRecordId(Object oldTaskData, Map<String,?> taskDataProperties) {
		ITaskData taskData = (ITaskData) taskDataProperties.getOrDefault("taskData", null);
		if (taskData != null) {
			// just copy the map in case it will replace something
			Map<String,Object> map = copyTaskDataToMap(taskData);
			// The record ID is read from the new update properties when they carry taskData.
			return (String) map.getOrDefault(TASK_DATA_CASE_RECID, null);
		} else {
			// a status-only update carries no taskData: the record ID comes from the old task data
			Map<String,Object> map = copyTaskDataToMap(oldTaskData);
			return map != null ? (String) map.getOrDefault(TASK_DATA_CASE_RECID, null) : null;
		}
	}
	
	/** Injects the new case status to the task properties */
	@SuppressWarnings("unchecked")
	private void injectNewCaseStatus(Map<String, ?> newTaskProperties, String taskTypeID, String newCaseStatus) {			
		ITaskData taskData = (ITaskData) newTaskProperties.getOrDefault("taskData", null);
		if (taskData != null) {
			Map<String,Object> map = copyTaskDataToMap(taskData);
			
			Object o = map.getOrDefault(TASK_DATA_CASE, null);
			if (o instanceof Map) {
				((Map<String, Object>)o).put("status",  newCaseStatus);
			}
	
			// The properties map is changed in place. Callers see the taskData rebuilt with the
			// injected status, or null if rebuilding it failed.
			ITaskData newtaskData = createTaskDataFromMap(taskTypeID, map);			
			((Map<String,Object>)newTaskProperties).put("taskData", newtaskData);
		}
	}
	
	private static Map<String,Object> copyTaskDataToMap(Object taskDataObj) {				
		Map<String,Object> result = null;
		if (taskDataObj != null) {
			try {
				// Copy failures are only logged and give null, so callers that use the result
				// directly must cope with a null map.
				result = (Map<String, Object>) TaskDataHelper.cloneObjectToMap(taskDataObj, null);
				if (result!=null) {
					// Works on a detached map, so changes made here never reach the original task
					// data object.
					TaskDataHelper.cleanObjectMap(result);
				}
			} catch(Exception ex) {
				logger.warn("An error occured while trying to copy taskData to a map.", ex);
			}
		}
		return result;
	}
	
	private static ITaskData createTaskDataFromMap(String taskTypeID, Map<String, Object> map) {
		ITaskData result = null;
		if (map != null) {
			try {
				// The task type ID is used as the URI that the typed task data is rebuilt against.
				IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
				result = TaskDataHelper.deserializeTaskData(taskDefURI, map, false);
			} catch(Exception ex) {
				logger.warn("An error occured while trying to create taskData from a map.", ex);
			}
		}
		return result;
	}
	
	/**
	 * Only update the task with the new case data.
	 * 
	 * @param taskProperties
	 * @param newCaseData
	 * @throws PortalException if the new task data could not be created
	 */
	@SuppressWarnings("unchecked")
	private void updateTaskCaseData(String taskTypeID, Map<String,?> taskProperties, Map<String,?> newCaseData, boolean onlyTaskData) throws PortalException {
		ITaskData taskData = (ITaskData) taskProperties.getOrDefault("taskData", null);
		if (taskData != null) {
			Map<String,Object> currentCaseMap = copyTaskDataToMap(taskData);
			currentCaseMap.put(TASK_DATA_CASE, newCaseData);
			ITaskData newTaskData = createTaskDataFromMap(taskTypeID, currentCaseMap);
			if (newTaskData == null) {
				// can not really update the task
				logger.error("Could not update task data");
				throw new PortalException("Could not update task data");
			}
			if (onlyTaskData) {
				// With onlyTaskData set, every other requested update property is dropped and only
				// the refreshed taskData remains.
				taskProperties.clear();
			}
			((Map<String,Object>)taskProperties).put("taskData", newTaskData);
		}
	}
}
