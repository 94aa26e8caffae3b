/*
 * Writes endorsements a person gives for a list of keywords, deletes endorsements for a user
 * identified by str, and records system-generated endorsements.
 */
package com.talrero.portal.service.socialendorsement;

import com.talrero.portal.PortalException;

import java.util.List;

public interface IEndorsementService {
	
	public void endorseUser(String person,  List<Endorsement> endorsements) throws PortalException ;
	
	public void deleteEndorsementForUser(String str) throws PortalException ;
	
	/**
	 * Endorse user for given skills
	 * */
	public void endorseUserBySystem(SystemEndorsement systemEndorsement) throws PortalException;
}
