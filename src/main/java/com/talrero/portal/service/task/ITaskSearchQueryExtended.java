package com.talrero.portal.service.task;

import javax.faces.context.FacesContext;

public interface ITaskSearchQueryExtended extends ITaskSearchQuery{
	public int getMaxResults();

	public boolean isShowNonActiveTasks();

	public boolean isCheckPermissions();

	public TaskSearchQueryTerm[] getTerms();

	/**
	 * Match the current term to a UI field definition (from the jsf
	 * file), in case this does not exist, return the term itself.
	 * 
	 * @param name
	 * @param operator
	 * @return
	 */
	public TaskSearchQueryTerm findTerm(String name, String operator);

	public TaskSearchQueryTerm findTerm(String name);

	public String getPrincipalID();

	/**
	 * Checks whether the UI fields match the search terms or not.
	 *
	 * @param context
	 * @return
	 * @throws Exception
	 */
	boolean matches(FacesContext context)
			throws Exception;

	void reset();
	
	void validate() 
			throws Exception;

	public boolean isDoNotShowAcceptedByOthers();

	public long getInvocationID();
	public String getSearchEngineType ();
	
	/**
	 * Attribute - using for Commands API
	 * @return
	 */
	default String getSortBy () {
		return null;
	}
	
	/**
	 * Attribute - using for Commands API
	 * @return
	 */
	default String getSortOrder () {
		return null;
	}

	/**
	 * Attribute - using for Commands API
	 * @return
	 */
	default int getFromIndex () {
		return -1;
	}
	
	/**
	 * Attribute - using for Commands API
	 * @return
	 */
	default int getToIndex () {
		return -1;
	}
	
	default IQueryAggregationInfo getQueryAggregationInfo () {
		return null;
	}
	
	boolean isActiveVoting();
}
