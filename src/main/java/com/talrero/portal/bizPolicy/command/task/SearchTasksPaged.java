/*
 * Runs a paged task search for a principal, either by forwarding the request to a task-engine
 * server or by querying task mechanics in this process. handle unpacks the nested command bean and
 * calls searchTasksPaged. When a server is found, that method fills a fresh bean of the same type,
 * so the remote command gets the same four inputs. The local path converts calendar values in the
 * query, then picks either the user-only listing or the all-tasks listing.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SearchTasksPaged extends BaseTaskCommand {
	public static final String COMMAND_NAME = "searchTasksPaged";

	/**
	 * Command Bean class for this command
	 */
	public static class SearchTasksPagedCommandBean extends CommandBean {
		private static final long serialVersionUID = -7009324456164532035L;
		/**
		 * Null is allowed here and is replaced by the context user in searchTasksPaged.
		 */
		IURI m_principalURI = null;
		TaskSearchQueryV2 m_taskQuery;
		boolean m_userTasks;
		boolean m_businessData;

		public IURI getPrincipalURI() {
			return m_principalURI;
		}

		public void setPrincipalURI(IURI principalURI) {
			m_principalURI = principalURI;
		}

		public TaskSearchQueryV2 getTaskQuery() {
			return m_taskQuery;
		}

		/**
		 * @param taskQuery
		 *            the TaskSearchQuery to set
		 */
		public void setTaskQuery(TaskSearchQueryV2 taskQuery) {
			this.m_taskQuery = taskQuery;
		}

		public boolean isUserTasks() {
			return m_userTasks;
		}

		/**
		 * @param userTasks
		 *            if true return only the user's task else return all Tasks
		 */
		public void setUserTasks(boolean userTasks) {
			this.m_userTasks = userTasks;
		}

		public boolean isBusinessData() {
			return m_businessData;
		}

		/**
		 * @param data
		 *            if true return business data columns in addition to task data
		 */
		public void setBusinessData(boolean data) {
			this.m_businessData = data;
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return SearchTasksPagedCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		// Declares a List result, whose elements are the ITaskSearchRecord values cast in
		// searchTasksPaged.
		return List.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The cast expects the bean type named by getCommandBeanClassName; any other bean type
		// throws ClassCastException.
		SearchTasksPagedCommandBean cb = (SearchTasksPagedCommandBean) commandBean;
		return searchTasksPaged(context, cb.getPrincipalURI(), cb.getTaskQuery(), cb.isUserTasks(), cb.isBusinessData());
	}

	public List<ITaskSearchRecord> searchTasksPaged(IContext context, IURI principalURI, TaskSearchQueryV2 taskQuery, boolean userTasks, boolean businessData) throws BizException {
		// The principal is resolved before either path, so a forwarded request carries a concrete
		// user instead of null.
		if (principalURI == null) {
			principalURI = context.getUserID();
		}
		// A non-null server sends the work elsewhere; null means the search runs in this process.
		IServer server = findTaskEngineServer();
		if (server != null) {
			SearchTasksPagedCommandBean commandBean = new SearchTasksPagedCommandBean();
			commandBean.setPrincipalURI(principalURI);
			commandBean.setTaskQuery(new TaskSearchQueryV2(taskQuery));
			commandBean.setUserTasks(userTasks);
			commandBean.setBusinessData(businessData);
			// The command is looked up by COMMAND_NAME and passed with the bean to
			// invokeRemoteCommand, whose result is cast to the record list.
			SearchTasksPaged command = (SearchTasksPaged) getManager().getCommand(context, COMMAND_NAME);
			return (List<ITaskSearchRecord>) getManager().invokeRemoteCommand(context, command, commandBean, server);
		}
		try {
			ITaskMechanics mech = getTaskMechanics();
			// A null query becomes a default-constructed TaskSearchQueryV2, so the term loop and
			// the mechanics calls never receive null.
			if (taskQuery == null) {
				taskQuery = new TaskSearchQueryV2();
			}
			// converts TaskSearchQueryTerm's GregorianCalendar values to Date
			for (TaskSearchQueryTerm term : taskQuery.getTerms()) {
				Object val = term.getValue();
				if (val instanceof GregorianCalendar) {
					Date date = ((GregorianCalendar) val).getTime();
					term.setValue(date);
				}
			}
			// True uses listUserTasksPaged, for the principal's own tasks as the setter describes;
			// false uses listAllTasksPaged.
			if (userTasks) {
				return mech.listUserTasksPaged(principalURI, taskQuery, true, businessData);
			}
			return mech.listAllTasksPaged(principalURI, taskQuery, true, businessData);
		}
		catch (PortalException e) {
			throw new BizException(e, "searchTasksPaged");
		}
	}

}
