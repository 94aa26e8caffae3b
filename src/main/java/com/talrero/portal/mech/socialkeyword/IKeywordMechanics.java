/*
 * Declares storage mechanics for Keyword records: add, update and delete in single and list forms.
 * It also lists all keywords or those filtered by type or by name, and fetches one keyword by name
 * and type or by numeric ID.
 */
package com.talrero.portal.mech.socialkeyword;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.socialkeyword.Keyword;

import java.util.List;

public interface IKeywordMechanics extends IBasicMechanics{
	
	
	void addKeyword(Keyword keyword) throws PortalException;
	
	void addKeywords(List<Keyword> keywords) throws PortalException;
	
	void updateKeyword(Keyword keyword) throws PortalException;
	
	void updateKeywords(List<Keyword> keywords) throws PortalException;
	
	void deleteKeyword(Keyword keyword) throws PortalException;
	
	void deleteKeywords(List<Keyword> keywords) throws PortalException;

	
	
	List<Keyword> listKeywords() throws PortalException;
	
	List<Keyword> listKeywordsByType(String type) throws PortalException;
	
	List<Keyword> listKeywordsByName(String name) throws PortalException;
	
	Keyword getKeyword(String name,String type) throws PortalException;
	
	Keyword getKeyword(Integer kid) throws PortalException;
}
