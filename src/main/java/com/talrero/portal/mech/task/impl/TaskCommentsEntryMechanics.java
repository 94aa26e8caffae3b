/*
 * Keeps tasks in step with their comments. After the generic comment mechanics add, change or
 * delete a comment, each task linked to it is locked, updated with an empty property map, given an
 * audit entry, and announced through TaskMechanics.fireTaskChangedEvent. The _newComment flag, set
 * by TaskCommentsContainerMechanics on creation, picks the "added" codes over the "changed" ones.
 * On success each task lock is passed to the change event, and it is released here only when the
 * task work throws.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.comments.impl.CommentsEntryMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

public class TaskCommentsEntryMechanics extends CommentsEntryMechanics {

	private Logger logger = LoggingUtils.getLogger("task", getClass());

	/**
	 * Only the presence of this key matters: updateProperties tests it against null, not its
	 * boolean value.
	 */
	static final String PROPERTY_NEW_COMMENT = "_newComment";
	Locale systemLocale;

	/**
	 * DS
	 * 
	 * Bind the Global provider
	 * 
	 * @param globalProvider
	 */
	@Reference
	protected void bindGlobalProvider(IGlobalProvider globalProvider) {
		systemLocale = globalProvider.getPortalSystemLocale();
	}

	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String, ? extends Object> properties, Locale locale) throws PortalException {


		Boolean newComment = (Boolean) properties.get(PROPERTY_NEW_COMMENT);
		// Task URIs are collected before the comment changes. An empty list only logs a warning:
		// the comment is still updated and no task is touched.
		List<IURI> taskURIs = getTaskMechanics().getTaskURIs(itemId, true);
		if (taskURIs.isEmpty())
			logger.warn("Could not find task for comments item: " + itemId);

		if (logger.isDebugEnabled()) {
			if (newComment != null)
				logger.debug("Adding new comment to task by " + userId);
			else
				logger.debug("Updating comment " + itemId + " on task by " + userId);
		}

		// The comment update itself happens here, and its difference map is returned to the caller
		// unchanged.
		DifferenceMap result = super.updateImpl(itemId, userId, (Map<String, Object>) properties, locale);

		// Only the "text" difference reaches the task audit. If the text did not change, the audit
		// gets an empty difference map.
		DifferenceEntry difEntry = result.get("text");
		DifferenceMap diffMapForTask = new DifferenceMap();

		if (difEntry != null) {
			diffMapForTask.put(difEntry);
		}

		for (IURI taskURI : taskURIs) {

			// The lock is passed on to fireTaskChangedEvent rather than released here, unless the
			// task work below fails.
			IClusterLock lock = TaskHelper.acquireTaskLock(taskURI);

			ITask oldTask = null;
			ITask newTask = null;
			// Definitely assigned before the event call, because the catch always rethrows.
			Object oldTaskData;

			try {
				oldTask = TaskHelper.getTaskService().getTask(taskURI);
				ClassLoader cl = TaskHelper.getClassLoader(oldTask);
				// This snapshot is taken before the update, so the change event receives the task
				// data as it was.
				oldTaskData = TaskHelper.getTaskService().getTaskData(taskURI, true, cl);

				// An update with no properties, made under the acting user, runs before the task
				// is re-read as newTask.
				TaskHelper.getTaskService().updateTask(TaskHelper.getTaskService().createUpdateContext(userId, taskURI), Collections.emptyMap(), false);
				newTask = TaskHelper.getTaskService().getTask(taskURI);

				Map<String, Object> auditProperties = Collections.singletonMap("difference", diffMapForTask);

				// audit message: 25 = comment added, 27 = comment changed
				TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI, userId, (newComment != null) ? 25 : 27, auditProperties);
			}
			catch (Exception e) {
				TaskHelper.releaseTaskLock(lock, taskURI);
				// Throwing ends the loop, so tasks after a failing one are neither updated nor
				// given an event.
				throw new PortalException(e);
			}

			// change type: 4 = comment added, 5 = comment changed
			getTaskMechanics().fireTaskChangedEvent(userId, taskURI, oldTask, newTask, oldTaskData, null, (newComment != null) ? 4 : 5, false, false, Collections.emptyMap(), lock);

		}

		return result;
	}

	/**
	 * Deletes the comment, then updates each of its tasks and fires a task changed event.
	 */
	@Override
	public void delete(IThingID itemId) throws PortalException {

		// Unlike updateProperties, delete receives no user, so the acting user comes from the
		// current context.
		IContext currentContext = ContextFactory.acquireContext(true);
		IThingID principalThingID = currentContext.getUserID();
		List<IURI> taskURIs = getTaskMechanics().getTaskURIs(itemId, true);

		if (logger.isDebugEnabled())
			logger.debug("Deleting comment: " + itemId + " by " + principalThingID);

		// The comment is deleted before any task work. A later task failure throws after the
		// deletion has already happened.
		super.delete(itemId);

		for (IURI taskURI : taskURIs) {

			IClusterLock lock = TaskHelper.acquireTaskLock(taskURI);

			ITask oldTask = null;
			ITask newTask = null;
			Object oldTaskData;

			try {
				oldTask = TaskHelper.getTaskService().getTask(taskURI);
				ClassLoader cl = TaskHelper.getClassLoader(oldTask);
				oldTaskData = TaskHelper.getTaskService().getTaskData(taskURI, true, cl);

				TaskHelper.getTaskService().updateTask(TaskHelper.getTaskService().createUpdateContext(principalThingID, taskURI), Collections.emptyMap(), false);
				newTask = TaskHelper.getTaskService().getTask(taskURI);

				// audit message 26 = comment deleted
				TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI, principalThingID, 26, Collections.emptyMap());
			}
			catch (Exception e) {
				TaskHelper.releaseTaskLock(lock, taskURI);
				throw new PortalException(e);
			}

			// change type 6 = comment deleted
			getTaskMechanics().fireTaskChangedEvent(principalThingID, taskURI, oldTask, newTask, oldTaskData, null, 6, false, false, Collections.emptyMap(), lock);

		}

	}

	protected TaskMechanics getTaskMechanics() throws PortalException {
		// The cast requires the manager's "task" mechanics to be a TaskMechanics; any other type
		// throws ClassCastException.
		return (TaskMechanics) getManager().getMechanics("task");
	}
}
