/*
 * Reads a user's skills as Endorsement records and finds experts for a task type from keyword ids.
 * The paged list and the count method take the same filters so a caller can page through the same
 * result set.
 */
package com.talrero.portal.service.socialguidance;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialendorsement.Endorsement;

import java.util.List;

public interface IGuidanceService {
	
	public List<Endorsement> listSkillsByUser(String userUri) throws PortalException;
	
	public List<Guidance> getTaskExpertList(List<Integer> keywords, String taskType) throws PortalException;
	
	public List<Guidance> getTaskExpertList(List<Integer> keywords, String taskType, int firstRow, int rowCount) throws PortalException;
	
	public int getTaskExpertsCount(List<Integer> keywords, String taskType) throws PortalException;
}
