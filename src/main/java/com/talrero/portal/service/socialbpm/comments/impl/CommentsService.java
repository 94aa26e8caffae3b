package com.talrero.portal.service.socialbpm.comments.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialbpm.comments.ICommentsService;
import com.talrero.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.talrero.portal.service.socialbpm.comments.TaskCommentEntry;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides the services to read task comments and attachments
 * for Task UI.
 */
public class CommentsService implements ICommentsService
{
	/**
	 * Instance of Logger
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Instance of ICommentsService
	 */
	private static ICommentsService commentsServiceinstance = null;

	/**
	 * Singleton; use getInstance().
	 */
	private CommentsService()
	{
	}

	/**
	 * Find and return the instance of CommentsService object (singleton).
	 */
	public static ICommentsService getInstance()
	{
		// Lazy initialization without synchronization. Concurrent first calls may each build an
		// instance, but the class holds no state beyond its logger.
		if (commentsServiceinstance == null)
		{
			commentsServiceinstance = new CommentsService();
		}
		return commentsServiceinstance;
	}

	/**
	 * Get all commens for all tasks
	 * 
	 * @param taskDefIds
	 * @param taskIds
	 * @param page
	 * @param pageSize
	 * @param maxCommentsPerTask
	 * @return
	 * @throws PortalException
	 */
	@Override
	public List<TaskCommentEntry> getPaginatedTaskCommentsAll(List<Integer> taskDefIds, List<Integer> taskIds, int page, int pageSize, int maxCommentsPerTask)
			throws PortalException
	{
		// Rows are returned as task ID in column 1 and DB ID in column 2. The empty inbox string
		// means no inbox filter is sent.
		String taskDefs = ListTools.listToString(taskDefIds);
		String inboxes = "";
		Object[] args =
		{ taskDefs, inboxes, 1, maxCommentsPerTask, page, pageSize };
		return getTaskCommentEntryList("spTaskCommentsAll", args, false);
	}

	/**
	 * Get task comments by task definition ID.
	 * 
	 * @param ownerTaskDefId
	 * @param ownerInbox
	 * @param page
	 * @param pageSize
	 * @param numberOfCommentsPerTaskId
	 * @return
	 * @throws PortalException
	 */
	@Override
	public List<TaskCommentEntry> getPaginatedTaskCommentsByTaskTypeId(Integer ownerTaskDefId, List<Integer> ownerInbox, int page, int pageSize,
			int numberOfCommentsPerTaskId) throws PortalException
	{
		String inboxes = "";
		IURI taskDefUri;
		// Throws PortalException if the task definition cannot be resolved from its ID.
		taskDefUri = PortalSystem.getPortalSystem().acquireURI(getURI(ownerTaskDefId).toString());
		ITaskHelper taskHelper = getTaskHelper();
		ITaskDefinition taskDef = taskHelper.getTaskDefinitionService().getTaskDefinition(taskDefUri);
		final String commentsStorageType = taskDef.getCommentsStorageType();
		// Comments stored at process scope use a procedure that takes only the type ID, so paging
		// and the per-task limit are not applied.
		if ("process".equals(commentsStorageType))
		{

			Object[] args =
			{ ownerTaskDefId };
			return getTaskCommentEntryList("spTaskCommentsByTaskTypeIdProcessScope", args, false);
		}
		else
		{
			Object[] args =
			{ inboxes, ownerTaskDefId, 1, numberOfCommentsPerTaskId, page, pageSize };
			return getTaskCommentEntryList("spTaskCommentsByTaskTypeId", args, false);
		}

	}

	/**
	 * Get all commens for all tasks originating by same process model ID
	 * 
	 * @param processModelID
	 * @param page
	 * @param pageSize
	 * @param maxCommentsPerTask
	 * @return
	 * @throws PortalException
	 */
	@Override
	public List<TaskCommentEntry> getPaginatedTaskCommentsByProcessModelId(String processModelID, int page, int pageSize, int maxCommentsPerTask)
			throws PortalException
	{
		Object[] args1 =
		{ processModelID, 1, maxCommentsPerTask, page, pageSize };
		return getTaskCommentEntryList("spTaskCommentsByProcessModelId", args1, false);
	}

	/**
	 * Execute query to database and convert result set to TaskCommentEntry list.
	 * 
	 * @param sp
	 * @param args
	 * @return list of TaskCommentEntry
	 */
	private List<TaskCommentEntry> getTaskCommentEntryList(String sp, Object[] args, boolean everythingInPlace)
	{
		List<TaskCommentEntry> taskComments = new ArrayList<>();
		try (ISqlWorker worker = DataManager.createWorker();)
		{
			ResultSet rs = worker.executeQueryProcResult(sp, args);
			int dbId;
			int taskId;

			while (rs.next())
			{
				taskId = rs.getInt(1);
				dbId = rs.getInt(2);
				TaskCommentEntry taskCommentEntry = new TaskCommentEntry(taskId, dbId);
				taskComments.add(taskCommentEntry);
			}
		}
		catch (Exception e)
		{
			// Errors are logged and not thrown, so callers get an empty or partial list and cannot
			// tell that a failure happened.
			logger.error("Exception occured : " + e.getMessage(), e);
		}
		return taskComments;
	}

	/**
	 * returns all comments associated to a bpm task
	 * 
	 * @param taskId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	@Override
	public List<TaskCommentEntry> getTaskComments(int taskId, int page, int pageSize) throws PortalException
	{
		return getTaskComments(String.valueOf(taskId), page, pageSize);
	}
	
	/**
	 * returns all attachments associated to a bpm task
	 * 
	 * @param taskId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	
	@Override
	public List<TaskAttachmentEntry> getAllTaskAttachments(String taskId, int page, int pageSize) throws PortalException
	{
		ITaskHelper taskHelper = getTaskHelper();
		IThingID taskThingId;
		Object[] args;
		
		// getURI returns null for an ID it cannot resolve. In that case the raw string is sent to
		// the procedure unchanged.
		taskThingId = (IThingID) taskHelper.getURI(taskId);
		if (taskThingId != null)
		{
			IThingID commentsContainerID = taskHelper.getTaskMechanics().getCommentsContainerID(taskThingId);
			Integer dbID = commentsContainerID.getDbID();
			// the comments container is not the task itself: use its parent
			if (dbID.intValue() != taskThingId.getDbID().intValue())
			{
				dbID = commentsContainerID.getThing().getParentID().getDbID();
			}
			// The same ID fills both leading parameters the procedure expects.
			args=new Object[]{dbID, dbID,page,pageSize};

		}
		else
		{
			args=new Object[]{taskId, taskId,page,pageSize};
		}	

		return getTaskAttachmentEntryList("spTaskAllAttachments", args);
	}
	

	/**
	 * Execute query to database and convert result set to TaskAttachmentEntry list.
	 * 
	 * @param sp
	 * @param args
	 * @return list of TaskAttachmentEntry
	 */
	private List<TaskAttachmentEntry> getTaskAttachmentEntryList(String sp, Object[] args)
	{
		List<TaskAttachmentEntry> taskAttachments = new ArrayList<>();
		try (ISqlWorker worker = DataManager.createWorker();)
		{
			ResultSet rs = worker.executeQueryProcResult(sp, args);
			int dbId;
			int taskId;
			
			while (rs.next())
			{
				// Column order here is the reverse of the comment procedures: DB ID first, then
				// task ID.
				dbId = rs.getInt(1);
				taskId = rs.getInt(2);
				TaskAttachmentEntry taskAttachmentEntry = new TaskAttachmentEntry(taskId, dbId);
				taskAttachments.add(taskAttachmentEntry);
			}
		}
		catch (Exception e)
		{
			logger.error("Exception occured : " + e.getMessage(), e);
		}
		return taskAttachments;
	}
	
	/**
	 * returns count of  all attachments associated to a bpm task
	 * 
	 * @param taskIds
	 * @return
	 */
	@Override
	public Integer getAllTaskAttachmentsCount(String taskIds) throws PortalException
	{
		ITaskHelper taskHelper = getTaskHelper();
		IThingID taskThingId;
		Object[] args;
		
		taskThingId = (IThingID) taskHelper.getURI(taskIds);
		if (taskThingId != null)
		{
			IThingID commentsContainerID = taskHelper.getTaskMechanics().getCommentsContainerID(taskThingId);
			Integer dbID = commentsContainerID.getDbID();
			// the comments container is not the task itself: use its parent
			if (dbID.intValue() != taskThingId.getDbID().intValue())
				dbID = commentsContainerID.getThing().getParentID().getDbID();
			args=new Object[]{dbID, dbID};

		}
		else
		{
			args=new Object[]{taskIds,taskIds};
		}	

		return getTaskEntryListCount("spTaskAllAttachmentsCount", args);
	}

	/**
	 * Execute query to database and convert result set to int (count).
	 * 
	 * @param sp
	 * @param args
	 * @return Integer
	 */

	private Integer getTaskEntryListCount(String sp, Object[] args)
	{
		// Stays 0 when there is no row or the query fails, because errors are only logged.
		Integer recordCount=0;
		try (ISqlWorker worker = DataManager.createWorker();)
		{
			ResultSet rs = worker.executeQueryProcResult(sp, args);
			if (rs.next())
			{
				recordCount = rs.getInt(1);
			}

		}
		catch (Exception e)
		{
			logger.error("Exception occured : " + e.getMessage(), e);
		}
		return recordCount;
	}
	
    /** 
     * returns all attached entries associated to a bpm task
     *
     * @param taskId
     * @param page
     * @param pageSize
     * @return
     */
    public List<TaskAttachmentEntry> getAllTaskAttachments (int taskId, int page, int pageSize) throws PortalException
    {
    	return getAllTaskAttachments(String.valueOf(taskId), page, pageSize);
    }
    
	/**
	 * returns count of  all attachments associated to a bpm task
	 * 
	 * @param taskId
	 * @return
	 */
	@Override
	public Integer getAllTaskAttachmentsCount(int taskId) throws PortalException
	{
		return getAllTaskAttachmentsCount(String.valueOf(taskId));
	}


	/**
	 * returns all comments associated to a bpm task
	 * 
	 * @param taskIds
	 * @param page
	 * @param pageSize
	 * @return
	 */
	@Override
	public List<TaskCommentEntry> getTaskComments(String taskIds, int page, int pageSize) throws PortalException
	{
		ITaskHelper taskHelper = getTaskHelper();
		IThingID taskThingId;
		Object[] args;

		taskThingId = (IThingID) taskHelper.getURI(taskIds);
		if (taskThingId != null)
		{
			IThingID commentsContainerID = taskHelper.getTaskMechanics().getCommentsContainerID(taskThingId);
			Integer dbID = commentsContainerID.getDbID();
			Object[] args1;
			// the comments container is not the task itself: comments belong to the process
			if (dbID.intValue() != taskThingId.getDbID().intValue())
			{
				args1 = new Object[]
				{ dbID, new Integer(page), new Integer(pageSize) };

				return getTaskCommentEntryList("spTaskCommentsProcess", args1, true);
			}

			args = new Object[]
			{ dbID, new Integer(page), new Integer(pageSize) };

		}
		else
		{
			args = new Object[]
			{ taskIds, new Integer(page), new Integer(pageSize) };
		}

		return getTaskCommentEntryList("spTaskComments", args, true);

	}

	/**
	 * Get taskComment count of the task associated to the entered taskId
	 * 
	 * @param taskId
	 * @return
	 * @throws PortalException
	 */
	@Override
	public Integer getTaskCommentsCount(int taskId) throws PortalException
	{
		return getTaskCommentsCount(String.valueOf(taskId));
	}

	/**
	 * Gets comment count of the "task or process" associated to the given taskId
	 * 
	 * @param taskIds
	 * @return
	 * @throws PortalException
	 */
	@Override
	public Integer getTaskCommentsCount(String taskIds) throws PortalException
	{

		// Unlike the other task lookups, the ID is passed straight to the procedure without being
		// resolved to a comments container.
		Object[] args =
		{ taskIds };
		return getTaskEntryListCount("spTaskCommentsCount", args);
	}

	/**
	 * Get IURI based on given id
	 * 
	 * @param id
	 * @return
	 * @throws PortalException
	 */
	public static IURI getURI(int id) throws PortalException
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// Converts a numeric DB ID into the current thing ID URI format.
		return mm.getDefaultContext().getThingIDService().convertToCurrentFormat(id);
	}
	
	private ITaskHelper getTaskHelper()
	{
		return MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
	}
	

}
