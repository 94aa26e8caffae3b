package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.talrero.portal.service.task.ITaskData;

import java.io.Serializable;

/**
 * Content provider of one task for task applications: its info and data, read from the task
 * engine when first asked for unless given to init, and written back by updateTask. Task
 * applications extend it as their task client bean.
 */
public class TaskContentProvider implements Serializable {

	private static final long serialVersionUID = -3217419950416387611L;

	protected String m_taskID;
	protected String m_taskTypeID;
	protected ITaskInfo m_taskInfo;
	protected ITaskData m_taskData;
	protected boolean m_newTask;

	public TaskContentProvider() {
	}

	/**
	 * @param taskID the task, or null for a task yet to be queued
	 * @param taskInfo the task's info, or null to read it when needed
	 * @param taskData the task's data, or null to read it when needed
	 * @param newTask whether the provider stands for a task yet to be queued
	 */
	public void init(String taskID, ITaskInfo taskInfo, ITaskData taskData, boolean newTask) {
		m_taskID = taskID;
		m_taskInfo = taskInfo;
		m_taskData = taskData;
		m_newTask = newTask;
	}

	public String getTaskID() {
		return m_taskID;
	}

	/**
	 * Switches the provider to another task; its info and data are read again when needed.
	 */
	public void setTaskID(String taskID) {
		m_taskID = taskID;
		m_taskInfo = null;
		m_taskData = null;
		m_newTask = false;
	}

	public boolean isNewTask() {
		return m_newTask;
	}

	/**
	 * @return the task type a new task is queued as; when not set, the type of the task info
	 */
	public String getTaskTypeID() {
		return m_taskTypeID;
	}

	public void setTaskTypeID(String taskTypeID) {
		m_taskTypeID = taskTypeID;
	}

	/**
	 * The task's info; for a task yet to be queued, a new empty info to fill in.
	 */
	public ITaskInfo getTaskInfo() throws ContentProviderException {
		if (m_taskInfo == null) {
			try {
				m_taskInfo = m_taskID != null ? getTaskServiceProvider().getTaskInfo(m_taskID) : new TaskInfoExtended();
			} catch (Exception e) {
				throw new ContentProviderException(e);
			}
		}
		return m_taskInfo;
	}

	public ITaskData getTaskData() throws ContentProviderException {
		if (m_taskData == null && m_taskID != null) {
			try {
				m_taskData = getTaskServiceProvider().getTaskData(m_taskID);
			} catch (Exception e) {
				throw new ContentProviderException(e);
			}
		}
		return m_taskData;
	}

	public void setTaskData(ITaskData taskData) {
		m_taskData = taskData;
	}

	/**
	 * Creates a task of the info's task type from this provider's info and data; the provider
	 * then stands for the new task.
	 */
	public void queueNewTask() throws ContentProviderException {
		try {
			ITaskInfo taskInfo = getTaskInfo();
			String taskTypeID = m_taskTypeID != null ? m_taskTypeID : taskInfo.getTaskTypeID();
			if (taskTypeID == null) {
				throw new ContentProviderException("No task type to queue a task as");
			}
			m_taskID = getTaskServiceProvider().queueNewTask(taskTypeID, taskInfo, m_taskData);
			m_taskInfo = null;
			m_newTask = false;
		} catch (ContentProviderException e) {
			throw e;
		} catch (Exception e) {
			throw new ContentProviderException(e);
		}
	}

	/**
	 * Stores the changes made to the task's info and data; both are read again afterwards.
	 */
	public void updateTask() throws ContentProviderException {
		try {
			getTaskServiceProvider().updateTask(getTaskInfo(), m_taskData);
			refresh();
		} catch (ContentProviderException e) {
			throw e;
		} catch (Exception e) {
			throw new ContentProviderException(e);
		}
	}

	/**
	 * Drops the info and data held, so they are read again from the task engine.
	 */
	public void refresh() {
		if (m_taskID != null) {
			m_taskInfo = null;
			m_taskData = null;
		}
	}

	protected ITaskServiceProvider getTaskServiceProvider() {
		return TaskServiceProviderFactory.getTaskServiceProvider();
	}
}
