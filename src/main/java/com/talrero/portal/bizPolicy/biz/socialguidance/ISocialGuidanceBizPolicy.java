/*
 * Declares business-policy lookups for guidance: the endorsements recorded as a user's skills, and
 * the guidance entries listing experts for a set of keyword strings.
 */
package com.talrero.portal.bizPolicy.biz.socialguidance;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialguidance.Guidance;

import java.util.List;

public interface ISocialGuidanceBizPolicy extends IBizPolicy {

	List<Endorsement> listSkillsByUser(IContext context, String userId) throws BizException;
	
	List<Guidance> getTaskExpertList(IContext context, List<String> keywords) throws BizException;
}
