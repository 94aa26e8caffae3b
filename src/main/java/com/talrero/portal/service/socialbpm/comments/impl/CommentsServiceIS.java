/*
 * Fetches task comments, task attachments and their counts through stored procedures, returning
 * them as lists of id pairs or as counts. Task identifiers arrive as paths or numeric ids; getURI
 * tries path resolution first and falls back to converting the number through the meta manager's
 * thing ID service. For a resolved task, the task mechanics supply the comments container, and
 * when its database id differs from the task's own the data is treated as process scope and a
 * different id or procedure is used. Shared helpers open a SQL worker, read the result set and log
 * failures rather than rethrowing them.
 */
package com.talrero.portal.service.socialbpm.comments.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialbpm.comments.ICommentsService;
import com.talrero.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.talrero.portal.service.socialbpm.comments.TaskCommentEntry;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsServiceIS implements ICommentsService {

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Created on the first call to getInstance and reused afterwards; the constructor is private,
	 * so this is the only way to obtain the service.
	 */
	private static ICommentsService commentsServiceinstance = null;

	private CommentsServiceIS() {
	}

	/**
	 * Resolves id as a path first and parses it as an integer only when that yields null, so "42"
	 * that is not a known path becomes getURI(42), while an unknown non-numeric string returns
	 * null instead of throwing.
	 */
	public static IURI getURI(String id) throws PortalException {
		IURI uri = null;
		uri = PortalSystem.getPortalSystem().resolveURIByPath(id);
		if (uri == null) {// not a path: try it as a numeric task id
			try {
				int dbID = Integer.parseInt(id);
				return getURI(dbID);
			} catch (NumberFormatException e) {
				return uri;
			}
		}
		return uri;
	}

	public static ICommentsService getInstance() {
		if (commentsServiceinstance == null) {
			// Create new instance.
			commentsServiceinstance = new CommentsServiceIS();
		}
		return commentsServiceinstance;
	}

	@Override
	public List<TaskCommentEntry> getPaginatedTaskCommentsAll(List<Integer> taskDefIds, List<Integer> sourceIds, int fromIndex, int toIndex, int numberOfCommentsPerTaskId) throws PortalException {
		
		// The task definition ids are flattened into a single string argument with ListTools, and
		// the inbox filter is sent as an empty string.
		String taskDefs = ListTools.listToString(taskDefIds);
		String inboxes  = "";
		// Arguments are positional and must keep the procedure's order: definitions, inboxes, the
		// constant 1, comments per task, then the from and to indexes.
		Object[] args = new Object[] {taskDefs, inboxes, 1, numberOfCommentsPerTaskId, fromIndex, toIndex};
		return getTaskCommentEntryList("spTaskCommentsAll", args, false);
	}
	
	@Override
	public List<TaskCommentEntry> getPaginatedTaskCommentsByTaskTypeId(Integer taskDefId, List<Integer> sourceIds, int fromIndex, int toIndex, int numberOfCommentsPerTaskId) throws PortalException {
		
		String inboxes  = "";
		
		// check the comments storage type
		IURI taskDefUri = PortalSystem.getPortalSystem().acquireURI(getURI((int) taskDefId).toString());
		ITaskDefinition taskDef = PortalSystem.getComponentProvider(ITaskSystem.class).getTaskDefinitionService().getTaskDefinition(taskDefUri);
		String commentsStorageType = taskDef.getCommentsStorageType();
		// Process-scoped definitions use a procedure that takes only the definition id, so
		// fromIndex, toIndex and the per-task limit have no effect in this branch.
		if ("process".equals(commentsStorageType)) {
			Object[] args = new Object[] {taskDefId};
			return getTaskCommentEntryList("spTaskCommentsByTaskTypeIdProcessScope", args, false);
		}
		Object[] args = new Object[] {inboxes, taskDefId, 1, numberOfCommentsPerTaskId, fromIndex, toIndex};
		return getTaskCommentEntryList("spTaskCommentsByTaskTypeId", args, false);
	}
	
	@Override
	public List<TaskCommentEntry> getPaginatedTaskCommentsByProcessModelId(String processModelID, int fromIndex, int toIndex, int numberOfCommentsPerTaskId) throws PortalException {
		Object[] args = new Object[] {processModelID, 1, numberOfCommentsPerTaskId, fromIndex, toIndex};
		return getTaskCommentEntryList("spTaskCommentsByProcessModelId", args, false);
	}
	
	private List<TaskCommentEntry> getTaskCommentEntryList(String spName, Object[] args, boolean commentsByTaskId){
		List<TaskCommentEntry> taskComments = new ArrayList<TaskCommentEntry>();
		// The worker is closed by try-with-resources; any exception is logged and swallowed, so
		// callers receive the rows read before the failure, or an empty list.
		try (ISqlWorker worker = DataManager.createWorker()) {
			ResultSet rs = worker.executeQueryProcResult(spName, args);
			int taskId, dbId;
			while (rs.next()) {
				// Column 1 is the task id and column 2 the database id; the attachment reader uses
				// the opposite column order.
				taskId = rs.getInt(1);
				dbId = rs.getInt(2);
				TaskCommentEntry taskCommentEntry = new TaskCommentEntry(taskId, dbId);
				taskComments.add(taskCommentEntry);
			}
		} catch (Exception e) {
			logger.error("Exception occured : " + e.getMessage(), e);
		}
		return taskComments;
	}

	@Override
	public List<TaskCommentEntry> getTaskComments(int taskId, int fromIndex, int toIndex) throws PortalException {
		return getTaskComments(String.valueOf(taskId), fromIndex, toIndex);
	}
	
	@Override
	public List<TaskAttachmentEntry> getAllTaskAttachments(String taskId, int fromIndex, int toIndex) throws PortalException{
		IThingID acquireURI = null;
		// The cast expects getURI to return an IThingID; an id that cannot be resolved gives null
		// and takes the raw-string branch below.
		acquireURI = (IThingID)getURI(taskId);
		
		Object[] args;
		if (acquireURI != null) {
			// check the comments storage type
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			ITaskMechanics taskMechanics = (ITaskMechanics) mm.getMechanics("task");
			IThingID commentsContainerID = taskMechanics.getCommentsContainerID(acquireURI);
			// When the comments container differs from the task itself, comments live at process
			// scope and the container's parent id is used instead.
			Integer dbID = commentsContainerID.getDbID();
			// Example: a task with dbID 10 whose comments container has dbID 7 is process scope,
			// so the container thing's parent id is used; if both are 10, the task's own id is
			// queried.
			if (dbID .intValue() != acquireURI.getDbID().intValue()) {
				// process scope
				dbID = commentsContainerID.getThing().getParentID().getDbID();
			}
			args = new Object[] { dbID, dbID, fromIndex, toIndex};
		} else {
			// An unresolved id is passed through as the original string in both leading
			// parameters.
			args = new Object[] { taskId, taskId, fromIndex, toIndex};
		}
		return getTaskAttachmentEntryList("spTaskAllAttachments", args);
	}
	
	private List<TaskAttachmentEntry> getTaskAttachmentEntryList(String spName, Object[] args){
		List<TaskAttachmentEntry> taskAttachments = new ArrayList<TaskAttachmentEntry>();
		try (ISqlWorker worker = DataManager.createWorker()) {
			ResultSet rs = worker.executeQueryProcResult(spName, args);
			int taskId, dbId;
			while (rs.next()) {
				// Attachments come back with the database id in column 1 and the task id in column
				// 2.
				dbId = rs.getInt(1);
				taskId = rs.getInt(2);
				TaskAttachmentEntry taskAttachmentEntry = new TaskAttachmentEntry(taskId, dbId);
				taskAttachments.add(taskAttachmentEntry);
			}
		} catch (Exception e) {
			logger.error("Exception occured : " + e.getMessage(), e);
		}
		return taskAttachments;
	
	}
	
	@Override
	public Integer getAllTaskAttachmentsCount(String taskIds) throws PortalException{
		// Scope resolution repeats getAllTaskAttachments: the container's parent id for process
		// scope, the task's id otherwise, and the raw string when the id cannot be resolved.
		IThingID acquireURI = (IThingID)getURI(taskIds);
		Object[] args;
		if (acquireURI != null) {
			// check the attachments storage type
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			ITaskMechanics taskMechanics = (ITaskMechanics) mm.getMechanics("task");
			IThingID commentsContainerID = taskMechanics.getCommentsContainerID(acquireURI);
			Integer dbID = commentsContainerID.getDbID();
			if (dbID.intValue() != acquireURI.getDbID().intValue()) {
				// process scope
				dbID = commentsContainerID.getThing().getParentID().getDbID();
			}
			args = new Object[] { dbID, dbID};
		} else {
			args = new Object[] { taskIds, taskIds};
		}
		
		return getTaskEntryListCount("spTaskAllAttachmentsCount", args);
	}
	
	private Integer getTaskEntryListCount(String spName, Object[] args){
		// Only the first column of the first row is read; with no rows, or after any logged
		// failure, the result stays 0.
		Integer recordCount = 0;
		try (ISqlWorker worker = DataManager.createWorker()) {
			ResultSet rs = worker.executeQueryProcResult(spName, args);
			if (rs.next()) {
				recordCount = rs.getInt(1);
			}
		} catch (Exception e) {
			logger.error("Exception occured : " + e.getMessage(), e);
		}		
		
		return recordCount;
	
	}
	
	
	@Override
	public List<TaskAttachmentEntry> getAllTaskAttachments(int taskId, int fromIndex, int toIndex) throws PortalException{
		return getAllTaskAttachments(String.valueOf(taskId), fromIndex, toIndex);
	}
	
	@Override
	public Integer getAllTaskAttachmentsCount(int taskId) throws PortalException {
		return getAllTaskAttachmentsCount(String.valueOf(taskId));
	}
	
	@Override
	public List<TaskCommentEntry> getTaskComments(String taskIds, int fromIndex, int toIndex) throws PortalException {
		
		IThingID acquireURI = (IThingID)getURI(taskIds);
		
		Object[] args;
		if (acquireURI != null) {
			// check the comments storage type
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			ITaskMechanics taskMechanics = (ITaskMechanics) mm.getMechanics("task");
			IThingID commentsContainerID = taskMechanics.getCommentsContainerID(acquireURI);
			Integer dbID = commentsContainerID.getDbID();
			// Unlike attachments, process-scope comments are queried by the container's own dbID
			// through spTaskCommentsProcess, not by its parent; a task 10 with container 7 queries
			// 7.
			if (dbID.intValue() != acquireURI.getDbID().intValue()) {
				// process scope
				args = new Object[] {dbID, new Integer(fromIndex), new Integer(toIndex)};
				return getTaskCommentEntryList("spTaskCommentsProcess", args, true);
			}
			args = new Object[] {dbID, new Integer(fromIndex), new Integer(toIndex)};
		} else {
			args = new Object[] {taskIds, new Integer(fromIndex), new Integer(toIndex)};
		}
		return getTaskCommentEntryList("spTaskComments", args, true);
	}
	
	@Override
	public Integer getTaskCommentsCount(int taskId) throws PortalException {
		return getTaskCommentsCount(String.valueOf(taskId));
	}
	
	@Override
	public Integer getTaskCommentsCount(String taskIds) throws PortalException {
		// The count query receives the string as given, with no path resolution or scope check.
		Object[] args = new Object[] {taskIds};
		
		return getTaskEntryListCount("spTaskCommentsCount", args);
	}
	
	public static IURI getURI(int id) throws PortalException
	{
		// Converts a database id into a URI in the current thing-ID format of the meta manager's
		// default context.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getThingIDService().convertToCurrentFormat(id);
	}
}
