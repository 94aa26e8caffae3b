package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksPagedWS;
import com.talrero.portal.service.task.TaskSearchQueryV2;

import java.util.Map;

/**
 * SearchTasksPagedJMS class is JMS extension of SearchTasksPaged WS cmd.
 */

public class SearchTasksPagedJMS extends SearchTasksJMS {

	/**
	 * Name of the search task paged JMS
	 */
	public static final String COMMAND_NAME = "searchTasksPaged_jms";

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.task.jms.SearchTasksJMS#getCommanBean(java.util.Map)
	 */
	public ICommandBean getCommanBean(Map<?, ?> map) throws BizException {
		// The bean type comes from the WS command, so the command named by getCommandName receives
		// the same bean it would over the web service.
		SearchTasksPagedWS.SearchTasksPagedCommandBean mybean = new SearchTasksPagedWS.SearchTasksPagedCommandBean();
		String user = (String) map.get("user");
		// These casts need Boolean values in the map; a string such as "true" throws
		// ClassCastException. A missing key passes null through to the bean.
		Boolean userTasks = (Boolean) map.get("searchUserTasks");
		Boolean includeBusinessData = (Boolean) map.get("includeBusinessData");
		mybean.setUser(user);
		mybean.setUserTasks(userTasks);
		mybean.setBusinessData(includeBusinessData);
		// Setting the TaskSearchQuery
		Map<?, ?> taskSearchQueryV2Map = (Map<?, ?>) map.get("taskSearchQuery");
		TaskSearchQueryV2 query = new TaskSearchQueryV2();
		mybean.setTaskSearchQuery(prepareTaskSearchQueryV2(query, taskSearchQueryV2Map));
		return mybean;
	}

	/**
	 * Accepts a Map containing search criteria form caf portalclient
	 * searchtaskspaged API and processes it into JMS search criteria
	 * 
	 * @param query
	 *            JMS search criteria
	 * @param searchQuery
	 *            Map object containing search criteria from
	 *            searchtaskspagedAPI
	 * @return equivalent search criteria in JMS object
	 */
	public TaskSearchQueryV2 prepareTaskSearchQueryV2(TaskSearchQueryV2 query, Map<?, ?> searchQuery) {
		// The base criteria are filled first, so the paging and sort values below are added on top
		// of them.
		super.prepareTaskSearchQuery(query, searchQuery);
		if (searchQuery == null) {
			return query;
		}
		String toIndexValue = (String) searchQuery.get("toIndex");
		// Indexes arrive as strings; a non-numeric value throws NumberFormatException. When a key
		// is absent, the query keeps its own default.
		Integer toIndex = toIndexValue != null ? Integer.valueOf(toIndexValue) : null;
		if (toIndex != null) {
			query.setToIndex(toIndex);
		}
		String fromIndexValue = (String) searchQuery.get("fromIndex");
		Integer fromIndex = fromIndexValue != null ? Integer.valueOf(fromIndexValue) : null;

		if (fromIndex != null) {
			query.setFromIndex(fromIndex);
		}
		String sortBy = (String) searchQuery.get("sortBy");
		if (sortBy != null) {
			query.setSortBy(sortBy);
		}
		String sortOrder = (String) searchQuery.get("sortOrder");
		if (sortOrder != null) {
			query.setSortOrder(sortOrder);
		}
		return query;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.task.jms.SearchTasksJMS#getCommandName()
	 */
	public String getCommandName() {
		// The JMS command delegates to the WS command, so this returns the WS name rather than
		// COMMAND_NAME.
		return "searchTasksPaged_ws";
	}
}
