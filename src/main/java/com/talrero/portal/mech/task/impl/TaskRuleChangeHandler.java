/*
 * Reacts to create, update and delete events for rule things. When a routing or delegation rule
 * changes, it withdraws the inbox entries that rule produced and, if the rule is enabled,
 * evaluates it again against matching tasks. init registers the instance either as a local event
 * listener or on the shared portal message queue, depending on clustering and the JMS connection
 * state. onReconnect and onDisconnect move the registration between those two forms while the
 * broker comes and goes. Each matching task is evaluated through TaskMechanics' change handler
 * inside its own rule context, and a failure on one task is recorded as a task error without
 * stopping the others.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskInboxEntry;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.msg.jms.IJMSConnectionEvent;
import com.talrero.rtl.msg.jms.JMSConnectionListener;
import com.talrero.rtl.msg.jms.JMSProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRuleChangeHandler implements IUpdateEvent.IListener, ICreateEvent.IListener,
		IDeleteEvent.IListener, IInitializable, IJMSConnectionEvent {
	private Logger logger;
	/**
	 * Queue name used by every queue registration; removal must pass the same name that was used
	 * to add.
	 */
	static final String PORTAL_EVENT_QUEUE_NAME = "com.talrero.portal.notification.portal.msg.queue.messages";
	/**
	 * Gives access to the shared change handler that does the per-task matching, and to
	 * setTaskError for recording failures.
	 */
	TaskMechanics m_taskMechanics;

	public TaskRuleChangeHandler(TaskMechanics taskMechanics) {
		logger = LoggerFactory.getLogger(this.getClass());
		m_taskMechanics = taskMechanics;
	}

	/**
	 * Each onEvent ignores things that TaskHelper.isRuleType rejects. Creates and updates both go
	 * to ruleUpdated, and deletes go to ruleDeleted.
	 */
	public void onEvent(ICreateEvent ev) {
		if (TaskHelper.isRuleType(ev.getAddedID())) {
			ruleUpdated(ev.getAddedID());
		}
	}

	public void onEvent(IUpdateEvent ev) {
		if (TaskHelper.isRuleType(ev.getThingId())) {
			ruleUpdated(ev.getThingId());
		}
	}

	public void onEvent(IDeleteEvent ev) {
		if (TaskHelper.isRuleType(ev.getContaineeID())) {
			ruleDeleted(ev.getContaineeID());
		}
	}

	public void init(IComponentData data, String phase) throws InitializationException {
		// add JMS broker connection listener
		JMSConnectionListener.INSTANCE.addQueueListener(this);
		IClusterProvider cp = PortalSystem
				.getComponentProvider(IClusterProvider.class);
		// Local listeners are used when the node is not clustered, when there is no JMS provider,
		// or when the provider is not connected. For example, a clustered node that starts while
		// the broker is down listens locally until onReconnect moves it onto the queue.
		if (!cp.isClustered() || JMSProvider.getJMSProvider() == null
				|| !JMSProvider.getJMSProvider().isConnected()) {
			IUpdateEvent.Listeners.add(this);
			ICreateEvent.Listeners.add(this);
			IDeleteEvent.Listeners.add(this);
		} else {
			IUpdateEvent.QueueListeners.add(this, PORTAL_EVENT_QUEUE_NAME);
			ICreateEvent.QueueListeners.add(this, PORTAL_EVENT_QUEUE_NAME);
			IDeleteEvent.QueueListeners.add(this, PORTAL_EVENT_QUEUE_NAME);
		}
	}

	public void shutdown() {
		// remove JMS broker connection listener
		JMSConnectionListener.INSTANCE.removeQueueListener(this);
		IClusterProvider cp = PortalSystem
				.getComponentProvider(IClusterProvider.class);
		if (cp.isClustered()) {
			ICreateEvent.QueueListeners.remove(this, PORTAL_EVENT_QUEUE_NAME);
			IUpdateEvent.QueueListeners.remove(this, PORTAL_EVENT_QUEUE_NAME);
			IDeleteEvent.QueueListeners.remove(this, PORTAL_EVENT_QUEUE_NAME);
		} else {
			ICreateEvent.Listeners.remove(this);
			IUpdateEvent.Listeners.remove(this);
			IDeleteEvent.Listeners.remove(this);
		}
	}

	/**
	 * Returns quietly when the rule can't be loaded, when its ruleType is neither routing nor
	 * delegation, or when it carries fireOnce. Any exception is logged and swallowed, so the event
	 * dispatch never sees a failure.
	 */
	protected void ruleUpdated(IThingID ruleID) {
		try {
			IRule rule = TaskHelper.getRule(ruleID);
			if (rule == null) {
				return;
			}
			Map<String, Object> attributes = rule.getAttributes();
			String ruleType = (String) rule.getAttributes().get("ruleType");
			if (!"routing".equals(ruleType) && !"delegation".equals(ruleType)) {
				return;
			}
			// Only the presence of the key counts, so even a fireOnce value of false skips the
			// rebuild.
			boolean fireOnce = attributes.containsKey("fireOnce");
			if (fireOnce) {
				return;
			}
			// Removal runs before the enabled check, so disabling a rule withdraws its entries
			// without adding new ones. Re-evaluation then starts with no entries left from this
			// rule.
			removeRuleTasks(ruleID);
			boolean ruleEnabled = TaskHelper.isRuleEnabled(ruleID);
			if (ruleEnabled) {
				evaluateRuleTasks(ruleID);
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * A rule that can no longer be loaded is treated as having no fireOnce attribute, so its
	 * tasks are still removed.
	 */
	protected void ruleDeleted(IThingID ruleID) {
		try {
			IRule rule = TaskHelper.getRule(ruleID);
			Map<String, Object> attributes = rule != null ? rule.getAttributes() : null;
			boolean fireOnce = attributes != null && attributes.containsKey("fireOnce");
			if (fireOnce) {
				return;
			}
			removeRuleTasks(ruleID);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * The entries are listed before they are removed because afterwards the query would find none
	 * and the affected task URIs would be lost. updateDistribution runs once per entry, so a task
	 * with two entries from this rule is updated twice.
	 */
	protected void removeRuleTasks(IThingID ruleID) throws Exception {
		List<ITaskInboxEntry> tasks = TaskHelper.getTaskDistributionService().listTaskInboxes(null, null, ruleID, 0);
		TaskHelper.getTaskDistributionService().removeTaskFromInbox(null, null, ruleID, 0);
		int i = 0;
		for (int size = tasks.size(); i < size; i++) {
			ITaskInboxEntry inboxEntry = tasks.get(i);
			TaskChangeHandler.updateDistribution(inboxEntry.getTaskURI());
		}
	}

	/**
	 * Searches for tasks with status equal to 1, restricted to the rule's task type when
	 * taskDefinitionURI resolves. A routing rule searches all tasks. A delegation rule searches
	 * only the inboxes of its delegationSource principal. An unknown principal or any other rule
	 * type leaves the iterator null, so no task is evaluated.
	 */
	protected void evaluateRuleTasks(IThingID ruleID) throws PortalException {
		IRule rule = TaskHelper.getRule(ruleID);
		Map<String, Object> ruleAttrs = rule.getAttributes();
		String ruleType = (String) ruleAttrs.get("ruleType");
		String taskDefURI = (String) ruleAttrs.get("taskDefinitionURI");

		IThingID taskDefID = (IThingID) PortalSystem.getPortalSystem().acquireURI(taskDefURI);
		TaskSearchQuery taskSearchQuery = new TaskSearchQuery();
		// If the URI does not resolve, no type term is added and the search covers every task
		// type.
		if (taskDefID != null) {
			taskSearchQuery.addQueryTerm(new String[] { "taskTypeID" }, "=", taskDefID.getDbID());
		}

		ITaskListIterator it = null;
		taskSearchQuery.addQueryTerm(new String[] { "status" }, "=", Integer.valueOf(1));
		if ("routing".equals(ruleType)) {
			it = TaskHelper.getTaskDistributionService().searchAllTasks(taskSearchQuery);
		} else if ("delegation".equals(ruleType)) {
			String delegationSource = (String) ruleAttrs.get("delegationSource");
			IURI principalURI = TaskHelper.lookupPrincipal(delegationSource);
			if (principalURI != null) {
				// The inbox types are joined into the string "2,1,6" for the search.
				List<Integer> inboxTypeList = new ArrayList<Integer>();
				inboxTypeList.add(Integer.valueOf(2));
				inboxTypeList.add(Integer.valueOf(1));
				inboxTypeList.add(Integer.valueOf(6));
				it = TaskHelper.getTaskDistributionService().searchUserTasks(principalURI, taskSearchQuery, false,
						StringTools.toString(inboxTypeList, ","));
			}
		}
		// The outer finally closes the iterator even when a step outside the inner try, such as
		// getTask, throws.
		try {
			while ((it != null) && (it.hasNext())) {
				IURI taskURI = it.next();
				// The current task URI stays set for this thread during evaluation and is cleared
				// in the inner finally.
				TaskHelper.setCurrentTaskURI(taskURI);
				ITask task = TaskHelper.getTaskService().getTask(taskURI);
				TaskRuleContext taskRuleContext = TaskFacesHelper
						.initTaskRuleContext(task.getTaskDefinitionURI());

				try {
					ITaskData taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(taskURI, false,
							Thread.currentThread().getContextClassLoader());

					TaskFacesHelper.setTaskFacesContextTaskInfo(taskRuleContext.getFacesContext(),
							"currentTask", task, taskData);

					m_taskMechanics.m_taskChangeHandler.evaluateDistribRule(taskRuleContext,
							ruleID, taskURI, ruleType);

					TaskChangeHandler.updateDistribution(taskURI);
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
					String errorMessage = PortalSystem.localizeMessage(TaskUi.class,
							"POP.017.0101", new Object[] { ruleID.toString() }, false);

					m_taskMechanics.setTaskError(ruleID, taskURI, "POP.017.0101", errorMessage, e);
				} finally {
					// Releasing the context and clearing the URI here keeps one task's state from
					// carrying over into the next iteration, even after a failure.
					TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
					TaskHelper.setCurrentTaskURI(null);
				}
			}
		} finally {
			if (it != null) {
				it.close();
			}
		}
	}

	/**
	 * Looks up the mechanics registered as "wm_xt_portalrules" and casts it, which throws
	 * ClassCastException if another type is registered under that name.
	 */
	protected IPortalRulesMechanics getRuleMechanics() throws PortalException {
		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		return (IPortalRulesMechanics) mm.getMechanics("wm_xt_portalrules");
	}

	@Override
	public void onReconnect() {
		IUpdateEvent.QueueListeners.add(this, PORTAL_EVENT_QUEUE_NAME);
		ICreateEvent.QueueListeners.add(this, PORTAL_EVENT_QUEUE_NAME);
		IDeleteEvent.QueueListeners.add(this, PORTAL_EVENT_QUEUE_NAME);
		IUpdateEvent.Listeners.remove(this);
		ICreateEvent.Listeners.remove(this);
		IDeleteEvent.Listeners.remove(this);
	}

	@Override
	public void onDisconnect() {
		IUpdateEvent.QueueListeners.remove(this, PORTAL_EVENT_QUEUE_NAME);
		ICreateEvent.QueueListeners.remove(this, PORTAL_EVENT_QUEUE_NAME);
		IDeleteEvent.QueueListeners.remove(this, PORTAL_EVENT_QUEUE_NAME);
		IUpdateEvent.Listeners.add(this);
		ICreateEvent.Listeners.add(this);
		IDeleteEvent.Listeners.add(this);
	}
}
