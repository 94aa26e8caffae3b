package com.talrero.portal.service.socialkeyword;

import com.talrero.portal.PortalException;

import java.util.List;

public interface IKeywordService {
	
	public void addKeyword(Keyword keyword) throws PortalException;
	
	public void addKeywords(List<Keyword> keywords) throws PortalException;
	
	public void updateKeyword(Keyword keyword) throws PortalException ;
	
	public void updateKeywords(List<Keyword> keywords) throws PortalException ;
	
	/**
	 * Returns an int result of the delete; deleteKeywords returns one Integer per keyword.
	 */
	public int deleteKeyword(Keyword keyword) throws PortalException ;
	
	public List<Integer> deleteKeywords(List<Keyword> keywords) throws PortalException ;
	
	/**
	 * list all keywords
	 * @return list of Keyword
	 * @throws PortalException
	 *  */
	 public List<Keyword> listKeywords()throws PortalException;
		 
	/**
	 * list all keywords of particular type
	 * @return list of Keyword
	 * @param type
	 * @throws PortalException
	 *  */
	public List<Keyword> listKeywordsByType(String type) throws PortalException;
	
	/**
	 * get all keywords that match the keywordName
	 * @param keywordname
	 * @return list of Keyword
	 * @throws PortalException
	 *  */
	public List<Keyword> listKeywordsByName(String keywordname) throws PortalException;
	
	/**
	 * get particular keyword that matches the type and keywordName
	 * @return Keyword
	 * @param type, keywordname
	 * @throws PortalException
	 *  */
	public Keyword getKeyword(String type, String keywordname) throws PortalException;
	
	/**
	 * get particular keyword that matches the keywordId
	 * @return Keyword
	 * @param keywordId
	 * @throws PortalException
	 *  */
	public Keyword getKeyword(Integer keywordId) throws PortalException;
}
