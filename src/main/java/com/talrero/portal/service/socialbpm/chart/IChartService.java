/*
 * Declares chart searches that return task-count data points, either across all tasks with a
 * popTask flag or for the users and groups passed as an IURI array together with two role flags.
 */
package com.talrero.portal.service.socialbpm.chart;

import com.talrero.portal.PortalException;
import com.talrero.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IChartService {
	
	List<ChartData> searchAllTasksTotalCount(SocialBPMSearchQuery query,boolean popTask
			) throws PortalException;

	List<ChartData> searchUserTasksTotalCount(IURI[] userGroupsAndUsers,SocialBPMSearchQuery query, boolean isPAAdmin, boolean isPADeveloper
			) throws PortalException;

}
