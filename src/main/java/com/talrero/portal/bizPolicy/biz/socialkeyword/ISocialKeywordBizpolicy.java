/*
 * Declares business-policy create, read, update and delete operations on Keyword objects, with
 * single and array forms, plus a listing filtered by a type string.
 */
package com.talrero.portal.bizPolicy.biz.socialkeyword;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.socialkeyword.Keyword;

import java.util.List;

public interface ISocialKeywordBizpolicy extends IBizPolicy {
	
	List<Keyword> listKeywords(IContext context, String type) throws BizException;
	
	Keyword getKeyword(IContext context,Keyword keyword) throws BizException;
	
	void deleteKeyword(IContext context,Keyword keyword) throws BizException;
	
	void deleteKeywords(IContext context,Keyword[] keywords) throws BizException;

	/**
	 * The single add and update forms return an Integer, while their array forms return nothing.
	 */
	Integer addKeyword(IContext context,Keyword keyword) throws BizException;
	
	void addKeywords(IContext context,Keyword[] keywords) throws BizException;

	Integer updateKeyword(IContext context,Keyword keyword) throws BizException;
	
	void updateKeywords(IContext context,Keyword[] keywords) throws BizException;
	
}
