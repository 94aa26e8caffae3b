/*
 * Declares mechanics that build chart data points of task counts, across all tasks or for one
 * owner's tasks, filtered by a search query and by the isPAAdmin and isPADeveloper flags.
 */
package com.talrero.portal.mech.socialbpm.chart;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialbpm.chart.ChartData;
import com.talrero.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IChartMechanics {
	
	List<ChartData> listAllTasksCount(
			IURI owner, SocialBPMSearchQuery query, boolean isPAAdmin, boolean isPADeveloper)
			throws PortalException;

	List<ChartData> listUserTasksCount(
			IURI owner, SocialBPMSearchQuery query, boolean isPAAdmin, boolean isPADeveloper)
			throws PortalException;
}
