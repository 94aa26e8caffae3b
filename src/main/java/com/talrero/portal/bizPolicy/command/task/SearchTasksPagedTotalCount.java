/*
 * Counts the tasks that the paged task search would return, using the same inputs and routing as
 * its parent command. It inherits the nested command bean from SearchTasksPaged but overrides
 * handle and the return type, so a bean dispatched under this COMMAND_NAME yields an Integer
 * instead of a record list. As in the parent, a found task-engine server receives a rebuilt bean.
 * Otherwise the calendar term values are converted and the user or all-tasks count is read from
 * task mechanics.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.Date;
import java.util.GregorianCalendar;

public class SearchTasksPagedTotalCount extends SearchTasksPaged {
	/**
	 * Hides the parent's constant, so code that names SearchTasksPaged.COMMAND_NAME still reaches
	 * the list search.
	 */
	public static final String COMMAND_NAME = "searchTasksPagedTotalCount";

	@Override
	protected String getCommandBeanClassName() {
		return SearchTasksPagedCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		// Integer, matching the boxed value that the remote path casts and unboxes.
		return Integer.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		SearchTasksPagedCommandBean cb = (SearchTasksPagedCommandBean) commandBean;
		// Passes the same four bean values as the parent, including businessData, even though the
		// result is only a number.
		return searchTasksPagedTotalCount(context, cb.getPrincipalURI(), cb.getTaskQuery(), cb.isUserTasks(), cb.isBusinessData());
	}

	public int searchTasksPagedTotalCount(IContext context, IURI principalURI, TaskSearchQueryV2 taskQuery, boolean userTasks, boolean businessData) throws BizException {
		if (principalURI == null) {
			principalURI = context.getUserID();
		}
		IServer server = findTaskEngineServer();
		if (server != null) {
			SearchTasksPagedCommandBean commandBean = new SearchTasksPagedCommandBean();
			commandBean.setPrincipalURI(principalURI);
			commandBean.setTaskQuery(new TaskSearchQueryV2(taskQuery));
			commandBean.setUserTasks(userTasks);
			commandBean.setBusinessData(businessData);
			SearchTasksPagedTotalCount command = (SearchTasksPagedTotalCount) getManager().getCommand(context, COMMAND_NAME);
			// The remote result is cast to Integer and unboxed into the int return value.
			return (Integer) getManager().invokeRemoteCommand(context, command, commandBean, server);
		}
		try {
			ITaskMechanics mech = getTaskMechanics();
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
			// Uses the count counterpart of each listing call in the parent: user tasks when true,
			// all tasks otherwise.
			if (userTasks) {
				return mech.listUserTasksCount(principalURI, taskQuery, true, businessData);
			}
			return mech.listAllTasksCount(principalURI, taskQuery, true, businessData);
		}
		catch (PortalException e) {
			throw new BizException(e, "searchTasksPagedTotalCount");
		}
	}

}
