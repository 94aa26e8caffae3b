/*
 * Declares mechanics for paging through task comments and attachments and for counting them.
 * Comments can be read across an owner's tasks, for one task type, for one process model or for
 * one task. Each single-task lookup comes as a pair taking either a numeric task instance ID or a
 * string task ID, and paged calls take a start index and a page length.
 */
package com.talrero.portal.mech.socialbpm.comments;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.talrero.portal.service.socialbpm.comments.TaskCommentEntry;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface ICommentsMechanics {
	
	List<TaskCommentEntry> getTaskCommentsAll(IURI owner,int startIndex,int length) throws PortalException;
	/**
	 * Overload that adds a forwardPagesToRead count to the start index and length.
	 */
	List<TaskCommentEntry> getTaskCommentsAll(IURI owner,int startIndex,int length,int forwardPagesToRead) throws PortalException;
	
	List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI owner,String taskTypeId,int startIndex,int length) throws PortalException;
	List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI owner,String taskTypeId,int startIndex,int length,int forwardPagesToRead) throws PortalException;
	
	/**
	 * For process models only the form with forwardPagesToRead exists, and it takes no owner.
	 */
	List<TaskCommentEntry> getTaskCommentsByProcessModelId(String processModelId,int startIndex,int length,int forwardPagesToRead) throws PortalException;
	
	List<TaskCommentEntry> getTaskComments(int taskInstId,int startIndex,int length) throws PortalException;
	List<TaskCommentEntry> getTaskComments(String taskId,int startIndex,int length) throws PortalException;
		
	List<TaskAttachmentEntry> getAllTaskAttachments(int taskInstId,int startIndex,int length) throws PortalException;
	List<TaskAttachmentEntry> getAllTaskAttachments(String taskId,int startIndex,int length) throws PortalException;
	
	Integer getAllTaskAttachmentsCount(int taskInstId) throws PortalException;
	Integer getAllTaskAttachmentsCount(String taskId) throws PortalException;
	
	Integer getTaskCommentsCount(int taskInstId) throws PortalException;
	Integer getTaskCommentsCount(String taskId) throws PortalException;
}
