/*
 * Declares mechanics for guidance queries: a user's skill endorsements, the keywords tagged on an
 * app, and the experts matching a list of keyword IDs for an endorsement type. Experts can be read
 * as a full list, as a page by start and count, or as a count.
 */
package com.talrero.portal.mech.socialguidance;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialguidance.Guidance;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IGuidanceMechanics {
	
	List<Endorsement> listSkillsByUser(String userId) throws PortalException;
	
	List<Keyword> listTagsByApp(IURI app) throws PortalException;
	
	List<Guidance> getTaskExpertList(List<Integer> tags,String endorsementType) throws PortalException;
	List<Guidance> getTaskExpertList(List<Integer> tags,String endorsementType,int start,int count) throws PortalException;
	
	int getTaskExpertsCount(List<Integer> tags,String endorsementType) throws PortalException;
}
