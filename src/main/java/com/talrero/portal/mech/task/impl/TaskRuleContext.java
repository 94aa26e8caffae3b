/*
 * Pairs a rule-engine context with either a FacesContext or a plain map, and attaches a
 * TaskRuleResolver to the rule context at construction so that rule expressions can reach it.
 * injectTaskFaces stores a task change event together with the current task, its data and the new
 * data. refreshFacesCtx then publishes these to the faces context as currentTask, newTask,
 * oldTask, currentTaskExtended, event, comments, child-task and, where it applies, parent-task
 * information.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.system.IURI;

import java.util.Map;

import javax.faces.context.FacesContext;

public class TaskRuleContext {
	IRuleContext m_ruleContext;
	FacesContext m_facesContext;
	Map m_contextMap;
	private ITaskChangedEvent m_event;
	private ITask m_currentTask;
	private ITaskData m_currentTaskData;
	private ITaskData m_newTaskData;

	public TaskRuleContext(IRuleContext ruleContext, FacesContext facesContext) {
		m_ruleContext = ruleContext;
		m_facesContext = facesContext;
		// Only the constructors attach a resolver, so a context passed later to setRuleContext
		// gets none from this class.
		m_ruleContext.addResolver(new TaskRuleResolver());
	}

	public TaskRuleContext(IRuleContext ruleContext, Map contextMap) {
		m_ruleContext = ruleContext;
		m_contextMap = contextMap;
		m_ruleContext.addResolver(new TaskRuleResolver());
	}

	public IRuleContext getRuleContext() {
		return m_ruleContext;
	}

	public FacesContext getFacesContext() {
		return m_facesContext;
	}

	public Map getContextMap() {
		return m_contextMap;
	}

	public void setFacesContext(FacesContext facesContext) {
		m_facesContext = facesContext;
	}

	public void setRuleContext(IRuleContext ruleContext) {
		m_ruleContext = ruleContext;
	}

	public void setContextMap(Map contextMap) {
		m_contextMap = contextMap;
	}

	/**
	 * This must run before refreshFacesCtx, which reads m_event and m_currentTask and throws
	 * NullPointerException while they are unset.
	 */
	void injectTaskFaces(ITaskChangedEvent event, ITask currentTask, ITaskData currentTaskData,
			ITaskData newTaskData) throws PortalException {
		m_event = event;
		m_currentTask = currentTask;
		m_currentTaskData = currentTaskData;
		m_newTaskData = newTaskData;
		refreshFacesCtx();
	}

	void refreshFacesCtx() throws PortalException {
		// A missing or released faces context is replaced with one built for the current task's
		// definition. This covers contexts created through the map constructor.
		if ((m_facesContext == null) || (m_facesContext.isReleased())) {
			m_facesContext = TaskFacesHelper.initTaskFacesContext(m_currentTask
					.getTaskDefinitionURI());
		}
		IURI taskURI = m_event.getTaskURI();

		TaskFacesHelper.setTaskFacesContextTaskInfo(m_facesContext, "currentTask", m_currentTask,
				m_currentTaskData);

		ITask newTask = m_event.getNewTask();
		// When the event carries no new task, newTask falls back to the current task but is still
		// paired with m_newTaskData.
		TaskFacesHelper.setTaskFacesContextTaskInfo(m_facesContext, "newTask",
				newTask != null ? newTask : m_currentTask, m_newTaskData);

		TaskFacesHelper.setTaskFacesContextTaskInfo(m_facesContext, "oldTask",
				m_event.getOldTask(), (ITaskData) m_event.getOldTaskData());

		TaskFacesHelper.setTaskFacesContextExtendedTaskInfo(m_facesContext, "currentTaskExtended",
				m_currentTask, m_currentTaskData);

		TaskFacesHelper.setTaskFacesContextEventInfo(m_facesContext, m_event);

		TaskFacesHelper.setTaskFacesContextCommentsInfo(m_facesContext, taskURI);

		TaskFacesHelper.setTaskFacesContextChildTaskInfo(m_facesContext, taskURI);
		// Parent-task information is added only when the task definition names a non-empty parent
		// task type ID.
		if (StringTools.notEmpty(TaskHelper.getTaskDefinitionService()
				.getTaskDefinition(m_currentTask.getTaskDefinitionURI()).getParentTaskTypeID())) {
			TaskFacesHelper.setTaskFacesContextParentTaskInfo(m_facesContext, taskURI);
		}
	}
}
