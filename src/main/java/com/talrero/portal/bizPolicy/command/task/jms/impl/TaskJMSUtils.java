/*
 * Converts task records between model families. Webservice-side tasks, audits, comments and
 * attachments, plus the biz TaskInfo, are converted into their caf portalclient counterparts.
 * Loosely typed property maps are turned into a biz TaskInfo or webservice TaskAttachment objects.
 * Each array method allocates an output of the same length and fills it slot by slot through its
 * single-item converter, so element order is kept. All methods are static and share no state.
 * commandName is threaded through so that getPCTaskInfo and getTaskInfo can wrap any failure in a
 * BizException; the other converters let exceptions escape unwrapped.
 */
package com.talrero.portal.bizPolicy.command.task.jms.impl;

import com.talrero.caf.portalclient.task.task.Task;
import com.talrero.caf.portalclient.task.task.TaskAudit;
import com.talrero.caf.portalclient.task.task.TaskComment;
import com.talrero.caf.portalclient.task.task.TaskInfo;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.task.webservice.TaskAttachment;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class TaskJMSUtils {

	/**
	 * Walks results with a separate counter i so each converted task lands at the same index as
	 * its source; for example, three webservice tasks yield a three-element array in the same
	 * order. A null results array fails on length with NullPointerException, and a null element
	 * fails inside getPCTask.
	 */
	public static Task[] getPCTasks(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.Task[] results)
			throws BizException {

		Task[] tasks = new Task[results.length];

		int i = 0;
		for (com.talrero.portal.bizPolicy.command.task.webservice.Task t : results) {
			tasks[i++] = getPCTask(commandName, t);
		}
		return tasks;
	}

	/**
	 * Builds a portalclient Task from the webservice task's data map and its TaskInfo; the data is
	 * re-homed in a new Hashtable instead of reusing the source map object.
	 */
	public static Task getPCTask(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.Task t)
			throws BizException {
		Task rT = new Task();
		// When the source has no task data, taskData is left as the new Task sets it, rather than
		// being given an empty table.
		if (t.getTaskData() != null) {
			Hashtable<String, Object> tData = new Hashtable<String, Object>();
			// Hashtable rejects null keys and values, so a source map holding either makes putAll
			// throw NullPointerException, which is not turned into a BizException here.
			tData.putAll(t.getTaskData());
			rT.taskData = tData;
		}
		// Any failure while copying the info, including a null TaskInfo, arrives as a BizException
		// tagged with commandName.
		rT.taskInfo = getPCTaskInfo(commandName, t.getTaskInfo());
		return rT;
	}

	/**
	 * Copies every listed field of the biz TaskInfo one setter at a time; the whole copy sits
	 * inside one try so a single failure aborts the conversion.
	 */
	public static TaskInfo getPCTaskInfo(
			String commandName,
			com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo tInfo)
			throws BizException {
		try {
			TaskInfo taskinfo = new TaskInfo();

			taskinfo.setTaskID(tInfo.getTaskID());
			taskinfo.setName(tInfo.getName());
			taskinfo.setDescription(tInfo.getDescription());
			taskinfo.setCreatedDate(tInfo.getCreatedDate());
			taskinfo.setLastModifiedDate(tInfo.getLastModifiedDate());
			taskinfo.setCustomTaskID(tInfo.getCustomTaskID());
			taskinfo.setCreatedBy(tInfo.getCreatedBy());
			taskinfo.setLastModifiedBy(tInfo.getLastModifiedBy());
			taskinfo.setLastAcceptedBy(tInfo.getLastAcceptedBy());
			taskinfo.setLastAcceptedDate(tInfo.getLastAcceptedDate());
			taskinfo.setStatus(tInfo.getStatus());
			taskinfo.setPriority(tInfo.getPriority());
			taskinfo.setAcceptedByList(tInfo.getAcceptedByList());
			taskinfo.setAssignedToList(tInfo.getAssignedToList());
			taskinfo.setErrorCode(tInfo.getErrorCode());
			taskinfo.setErrorMessage(tInfo.getErrorMessage());
			taskinfo.setTaskURL(tInfo.getTaskURL());
			taskinfo.setTaskTypeID(tInfo.getTaskTypeID());
			taskinfo.setTaskVersionNumber(tInfo.getTaskVersionNumber());
			taskinfo.setProcessInstanceID(tInfo.getProcessInstanceID());
			taskinfo.setProcessModelID(tInfo.getProcessModelID());
			taskinfo.setProcessModelVersion(tInfo.getProcessModelVersion());
			taskinfo.setStepID(tInfo.getStepID());
			taskinfo.setProcessIteration(tInfo.getProcessIteration());
			taskinfo.setStepIteration(tInfo.getStepIteration());
			taskinfo.setDelegatedToList(tInfo.getDelegatedToList());
			taskinfo.setDelegatedFromList(tInfo.getDelegatedFromList());
			taskinfo.setIsMandatory(tInfo.getIsMandatory());
			taskinfo.setTaskScheduleDate(tInfo.getTaskScheduleDate());

			return taskinfo;

		} catch (Exception e) {
			// Catches every Exception, so a null tInfo (NullPointerException on the first getter)
			// and any setter failure alike surface as BizException carrying commandName.
			throw new BizException(e, false, commandName);
		}
	}

	/**
	 * Same index-aligned loop as getPCTasks; a null array or element throws NullPointerException
	 * rather than BizException.
	 */
	public static TaskAudit[] getPCTaskAudits(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.TaskAudit[] results)
			throws BizException {

		TaskAudit[] taskAudits = new TaskAudit[results.length];

		int i = 0;
		for (com.talrero.portal.bizPolicy.command.task.webservice.TaskAudit t : results) {
			taskAudits[i++] = getPCTaskAudit(commandName, t);
		}
		return taskAudits;
	}

	/**
	 * Plain field-by-field copy with no try block, so a null ta throws NullPointerException
	 * directly to the caller.
	 */
	public static TaskAudit getPCTaskAudit(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.TaskAudit ta)
			throws BizException {
		TaskAudit rTa = new TaskAudit();
		rTa.setCreatedDate(ta.getCreatedDate());
		rTa.setDifference(ta.getDifference());
		rTa.setId(ta.getId());
		rTa.setOperation(ta.getOperation());
		rTa.setSourceURI(ta.getSourceURI());
		rTa.setTaskURI(ta.getTaskURI());
		rTa.setTaskVersionNumber(ta.getTaskVersionNumber());

		return rTa;
	}

	/**
	 * Index-aligned conversion; each comment also converts its own attachments, so one call may
	 * walk a nested array per element.
	 */
	public static TaskComment[] getPCTaskComments(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.TaskComment[] results)
			throws BizException {

		TaskComment[] taskComments = new TaskComment[results.length];

		int i = 0;
		for (com.talrero.portal.bizPolicy.command.task.webservice.TaskComment t : results) {
			taskComments[i++] = getPCTaskComment(commandName, t);
		}

		return taskComments;
	}

	public static TaskComment getPCTaskComment(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.TaskComment tc)
			throws BizException {

		TaskComment rtc = new TaskComment();

		rtc.setID(tc.getID());
		rtc.setDisplayText(tc.getDisplayText());
		rtc.setText(tc.getText());
		rtc.setTimestamp(tc.getTimestamp());
		rtc.setUserDisplayName(tc.getUserDisplayName());
		rtc.setUserID(tc.getUserID());
		// Attachments may be null; getPCTaskAttachments passes null through, so a comment without
		// attachments keeps null instead of an empty array.
		TaskAttachment[] attachments = tc.getAttachments();
		rtc.setAttachments(getPCTaskAttachments(commandName, attachments));

		return rtc;
	}

	/**
	 * Unlike the other array converters this one checks for null: a null input returns null, while
	 * an empty input yields a new zero-length array.
	 */
	public static com.talrero.caf.portalclient.task.task.TaskAttachment[] getPCTaskAttachments(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.TaskAttachment[] attachments)
			throws BizException {
		if (attachments != null) {
			int i = 0;
			com.talrero.caf.portalclient.task.task.TaskAttachment[] taskAttachments = new com.talrero.caf.portalclient.task.task.TaskAttachment[attachments.length];
			for (com.talrero.portal.bizPolicy.command.task.webservice.TaskAttachment ta : attachments) {
				taskAttachments[i++] = getPCTaskAttachment(commandName, ta);
			}
			return taskAttachments;
		} else {
			return null;
		}
	}

	/**
	 * Copies all eleven attachment fields directly, including the inline base64 payload and its
	 * content length, with no validation of either.
	 */
	public static com.talrero.caf.portalclient.task.task.TaskAttachment getPCTaskAttachment(
			String commandName,
			com.talrero.portal.bizPolicy.command.task.webservice.TaskAttachment ta)
			throws BizException {
		com.talrero.caf.portalclient.task.task.TaskAttachment rta = new com.talrero.caf.portalclient.task.task.TaskAttachment();

		rta.setId(ta.getId());
		rta.setLastModifiedDate(ta.getLastModifiedDate());
		rta.setName(ta.getName());
		rta.setUpdatable(ta.isUpdatable());
		rta.setDeletable(ta.isDeletable());
		rta.setBase64Data(ta.getBase64Data());
		rta.setContentLength(ta.getContentLength());
		rta.setContentType(ta.getContentType());
		rta.setDownloadLink(ta.getDownloadLink());
		rta.setFileName(ta.getFileName());
		rta.setIconUrl(ta.getIconUrl());

		return rta;
	}

	/**
	 * Builds a biz TaskInfo from a map keyed by field name. Each known key is read, cast to its
	 * expected type and applied only when non-null, so an absent key leaves the TaskInfo's own
	 * default untouched. For example, a map holding only name and priority sets just those two
	 * fields.
	 */
	public static com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo getTaskInfo(
			String commandName, Map<?, ?> props) throws BizException {
		com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo taskinfo = new com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo();
		// The try covers every cast: a value of the wrong type, such as an Integer under
		// "priority", throws ClassCastException, and a null props throws NullPointerException; the
		// catch turns both into BizException with commandName.
		try {
			String name = (String) props.get("name");
			if (name != null) {
				taskinfo.setName(name);
			}

			String description = (String) props.get("description");
			if (description != null) {
				taskinfo.setDescription(description);
			}

			Date expireDate = (Date) props.get("expireDate");
			if (expireDate != null) {
				taskinfo.setExpireDate(expireDate);
			}

			String customTaskID = (String) props.get("customTaskID");
			if (customTaskID != null) {
				taskinfo.setCustomTaskID(customTaskID);
			}

			String priority = (String) props.get("priority");
			if (priority != null) {
				taskinfo.setPriority(priority);
			}

			String[] assignedToList = (String[]) props
					.get("assignedToList");
			if (assignedToList != null) {
				taskinfo.setAssignedToList(assignedToList);
			}

			String[] acceptedByList = (String[]) props
					.get("acceptedByList");
			if (acceptedByList != null) {
				taskinfo.setAcceptedByList(acceptedByList);
			}

			String[] delegatedToList = (String[]) props
					.get("delegatedToList");
			if (delegatedToList != null) {
				taskinfo.setDelegatedToList(delegatedToList);
			}

			String[] delegatedFromList = (String[]) props
					.get("delegatedFromList");
			if (delegatedFromList != null) {
				taskinfo.setDelegatedFromList(delegatedFromList);
			}

			String status = (String) props.get("status");
			if (status != null) {
				taskinfo.setStatus(status);
			}

			String parentTaskID = (String) props.get("parentTaskID");
			if (parentTaskID != null) {
				taskinfo.setParentTaskID(parentTaskID);
			}

			// Numeric keys must hold Integer objects; a Long or String under these keys fails the
			// cast instead of being converted.
			Integer taskVersionNumber = (Integer) props.get("taskVersionNumber");
			if (taskVersionNumber != null) {
				taskinfo.setTaskVersionNumber(taskVersionNumber);
			}

			String errorCode = (String) props.get("errorCode");
			if (errorCode != null) {
				taskinfo.setErrorCode(errorCode);
			}

			String errorMessage = (String) props.get("errorMessage");
			if (errorMessage != null) {
				taskinfo.setErrorMessage(errorMessage);
			}

			String processInstanceID = (String) props.get("processInstanceID");
			if (processInstanceID != null) {
				taskinfo.setProcessInstanceID(processInstanceID);
			}

			String processModelID = (String) props.get("processModelID");
			if (processModelID != null) {
				taskinfo.setProcessModelID(processModelID);
			}

			String processModelVersion = (String) props
					.get("processModelVersion");
			if (processModelVersion != null) {
				taskinfo.setProcessModelVersion(processModelVersion);
			}

			String stepID = (String) props.get("stepID");
			if (stepID != null) {
				taskinfo.setStepID(stepID);
			}

			Integer processIteration = (Integer) props.get("processIteration");
			if (processIteration != null) {
				taskinfo.setProcessIteration(processIteration);
			}

			Integer stepIteration = (Integer) props.get("stepIteration");
			if (stepIteration != null) {
				taskinfo.setStepIteration(stepIteration);
			}

			String auditContext = (String) props.get("auditContext");
			if (auditContext != null) {
				taskinfo.setAuditContext(auditContext);
			}

			String collaborationProcessID = (String) props
					.get("collaborationProcessID");
			if (collaborationProcessID != null) {
				taskinfo.setCollaborationProcessID(collaborationProcessID);
			}

			String collaborationStepID = (String) props.get("collaborationStepID");
			if (collaborationStepID != null) {
				taskinfo.setCollaborationStepID(collaborationStepID);
			}

			Integer isMandatory = (Integer) props.get("isMandatory");
			if (isMandatory != null) {
				taskinfo.setIsMandatory(isMandatory);
			}

			Date taskScheduleDate = (Date) props.get("taskScheduleDate");
			if (taskScheduleDate != null) {
				taskinfo.setTaskScheduleDate(taskScheduleDate);
			}

			// Only the outer type is checked by this raw cast; the entries of the attributes map
			// are passed on without inspecting their key or value types.
			Map<?, ?> attributes = (Map) props.get("attributes");
			if (attributes != null) {
				taskinfo.setAttributes(attributes);
			}

			return taskinfo;

		} catch (Exception e) {
			throw new BizException(e, false, commandName);
		}
	}

	/**
	 * Index-aligned like the other array converters but with no null check and no BizException
	 * wrapping, so a null array or null element throws NullPointerException.
	 */
	public static TaskAttachment[] getTaskAttachments(Map<?, ?>[] attachments)
			throws BizException {
		TaskAttachment[] taskAttachments = new TaskAttachment[attachments.length];

		for (int i = 0; i < attachments.length; i++) {
			taskAttachments[i] = getTaskAttachment(attachments[i]);
		}
		return taskAttachments;

	}

	/**
	 * Unlike getTaskInfo, every setter is called even when its key is missing, so absent keys set
	 * the field to null. Values must already be the cast types, for example a Boolean for
	 * "updatable" and a Long for "contentLength"; otherwise ClassCastException escapes unwrapped.
	 */
	public static TaskAttachment getTaskAttachment(Map<?, ?> ta)
			throws BizException {
		TaskAttachment rta = new TaskAttachment();

		rta.setId((String) ta.get("id"));
		rta.setLastModifiedDate((Date) ta.get("lastModifiedDate"));
		rta.setName((String) ta.get("name"));
		rta.setUpdatable((Boolean) ta.get("updatable"));
		rta.setDeletable((Boolean) ta.get("deletable"));
		rta.setBase64Data((String) ta.get("base64Data"));
		rta.setContentLength((Long) ta.get("contentLength"));
		rta.setContentType((String) ta.get("contentType"));
		rta.setDownloadLink((String) ta.get("downloadLink"));
		rta.setFileName((String) ta.get("fileName"));
		rta.setIconUrl((String) ta.get("iconUrl"));

		return rta;
	}

}
