/*
 * Declares business-policy operations for endorsing a user, either directly with keywords, a
 * category and a rating or from a task ID and rating, and for deleting a user's endorsements.
 */
package com.talrero.portal.bizPolicy.biz.socialendorsement;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;

import java.util.List;

public interface ISocialEndorsementBizPolicy extends IBizPolicy {

	void endorseUser(IContext context,java.lang.String target,
			java.util.List<String> keywords,String category,double rating) throws BizException;
	
	void deleteEndorsementForUser(IContext context, String user) throws BizException;

	void endorseUserBasedOnTask(IContext context, String tid, double rating) throws BizException;
}
