/*
 * Declares paged reads of task comments and attachments, each looked up either by a numeric task
 * database id or by a process model id string, plus matching count methods. The counts are the
 * totals needed to size the pages that firstRow and rowCount slice from.
 */
package com.talrero.portal.service.socialbpm.comments;

import com.talrero.portal.PortalException;

import java.util.List;

public interface ICommentsService {

	/**
	 * The list variant filters by task type ids and process model ids together, and userId is
	 * passed with all three filtered comment queries.
	 */
	List<TaskCommentEntry> getPaginatedTaskCommentsAll(List<Integer> taskTypeIdList,List<Integer> processModelIdList,int firstRow, int rowCount,int userId) throws PortalException;
	
	List<TaskCommentEntry> getPaginatedTaskCommentsByTaskTypeId(Integer taskTypeId,List<Integer> processModelIdList, int firstRow, int rowCount,int userId) throws PortalException;

	List<TaskCommentEntry> getPaginatedTaskCommentsByProcessModelId(String processModelId, int firstRow, int rowCount,int userId) throws PortalException;

	List<TaskCommentEntry> getTaskComments(int taskDbId,int firstRow, int rowCount) throws PortalException;

	List<TaskCommentEntry> getTaskComments(String processModelId,int firstRow, int rowCount) throws PortalException;

	List<TaskAttachmentEntry> getAllTaskAttachments(int taskDbId,int firstRow, int rowCount) throws PortalException;
	
	List<TaskAttachmentEntry> getAllTaskAttachments(String processModelId,int firstRow, int rowCount) throws PortalException;
	
	Integer getAllTaskAttachmentsCount(int taskDbId) throws PortalException;
	
	public Integer getAllTaskAttachmentsCount(String processModelId) throws PortalException;

	Integer getTaskCommentsCount(int taskDbId) throws PortalException;

	Integer getTaskCommentsCount(String processModelId) throws PortalException;
	
}
