package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksTotalCountWS;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.util.Map;

/**
 *SearchTasksTotalCount class is JMS extension of SearchTasksTotalCount WS cmd.
 */
public class SearchTasksTotalCountJMS extends SearchTasksPagedJMS {

	/**
	 * Name of the search tasks total count JMS
	 */
	public static final String COMMAND_NAME = "searchTasksTotalCount_jms";


	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.task.jms.SearchTasksJMS#getCommanBean(java.util.Map)
	 */
	@Override
	public ICommandBean getCommanBean(Map<?, ?> map) throws BizException {
		// This repeats the parent's bean building with the total-count bean type, so a count
		// request carries the same user, flags and criteria as a paged search.
		SearchTasksTotalCountWS.SearchTasksTotalCountCommandBean mybean = new SearchTasksTotalCountWS.SearchTasksTotalCountCommandBean();
		String user = (String) map.get("user");
		Boolean userTasks = (Boolean) map.get("searchUserTasks");
		Boolean includeBusinessData = (Boolean) map.get("includeBusinessData");
		mybean.setUser(user);
		mybean.setUserTasks(userTasks);
		mybean.setBusinessData(includeBusinessData);
		// Setting the TaskSearchQuery
		Map<?, ?> taskSearchQueryV2Map = (Map<?, ?>) map.get("taskSearchQuery");
		TaskSearchQueryV2 query = new TaskSearchQueryV2();
		// The inherited criteria parsing also reads fromIndex, toIndex and sort values, even
		// though the result is a single count.
		mybean.setTaskSearchQuery(prepareTaskSearchQueryV2(query, taskSearchQueryV2Map));
		return mybean;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.task.jms.SearchTasksJMS#getCommandName()
	 */
	@Override
	public String getCommandName() {
		return "searchTasksTotalCount_ws";
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.task.jms.SearchTasksJMS#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		// The count is handed back as an Integer, unlike the task list returned by the paged
		// search.
		return Integer.class;
	}

	/**
	  * Overriding Processresult method as searchTasksTotalCount_ws WS command returns Integer object
	  */	
	@Override
	public Object processResult(Object obj) throws BizException {
		// Parsing the string form accepts an Integer or a numeric String alike. A null result
		// throws NullPointerException, and text that is not a number throws NumberFormatException.
		return Integer.parseInt(obj.toString());
	}
}
