/*
 * Declares a service over keyword links for an application IURI. It reads the links as Keyword
 * objects or as bare IDs, adds links by ID, deletes chosen IDs, and lists a task's contributors as
 * strings.
 */
package com.talrero.portal.service.socialbpm.app;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IAppEndorsementService {

	List<Keyword> getKeywordByApp(IURI uri) throws PortalException;
	
	List<Integer> getKeywordIdByApp(IURI uri) throws PortalException;
	
	void addKeywordToApp(List<Integer> keywordIds, IURI app) throws PortalException;
	
	void deleteKeywordFromApp(IURI app,List<?> ids) throws PortalException;
	
	List<String> getTaskContributorList(IURI puri) throws PortalException;
}
