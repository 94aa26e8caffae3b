/*
 * Declares mechanics that link keywords to an application identified by an IURI. They can read its
 * keywords, add or replace them from name strings, and remove either chosen links or all of them.
 */
package com.talrero.portal.mech.socialbpm.app;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface IAppEndorsementMechanics {

	List<Keyword> getKeywordByApp(IURI app) throws PortalException;
	
	void addKeywordToApp(List<String> keywords, IURI app)throws PortalException;
	
	void updateAppKeyword(List<String> keywords, IURI app) throws PortalException;
	
	void deleteKeywordFromApp(IURI app, List<?> keywordIds) throws PortalException;
	
	void deleteKeywordFromApp(IURI app) throws PortalException;
}
