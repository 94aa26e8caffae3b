/*
 * Extends the task search query with two grouping options, a flag for grouping by task type and a
 * field name to group on.
 */
package com.talrero.portal.socialbpm.charts;

import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;

public class SocialBPMSearchQuery extends TaskSearchQueryV2 {

	private static final long serialVersionUID = -37308913621058547L;
	private boolean groupByTaskType;
	private String groupByField;

	public SocialBPMSearchQuery() {
		
	}
	
	/**
	 * Builds from a plain task query, so the grouping flag stays false and the group-by field
	 * stays null.
	 */
	public SocialBPMSearchQuery(final TaskSearchQuery query) {
		super(query);
	}
	
	/**
	 * Copies the inherited criteria and then both grouping settings, so a copy groups the same way
	 * as its source.
	 */
	public SocialBPMSearchQuery(SocialBPMSearchQuery query) {
		super(query);
		this.groupByField=query.getGroupByField();
		this.groupByTaskType=query.isGroupByTaskType();
	}
	
	public boolean isGroupByTaskType() {
		return groupByTaskType;
	}

	public void setGroupByTaskType(boolean groupByTaskType) {
		this.groupByTaskType = groupByTaskType;
	}
	
	public String getGroupByField() {
		return groupByField;
	}

	public void setGroupByField(String groupByField) {
		this.groupByField = groupByField;
	}

}
