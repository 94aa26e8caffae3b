/*
 * Declares business-policy operations on the string tags attached to a task, identified by task
 * ID; each takes the caller's context and reports failure as BizException.
 */
package com.talrero.portal.bizPolicy.biz.socialappendorsement;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;

import java.util.List;

public interface ISocialAppEndorsementBizPolicy extends IBizPolicy {

	
	void addTagsToTask(IContext context, List<String> tags, String taskId) throws BizException;
	
	void updateTaskTags(IContext context, List<String> tags, String taskId) throws BizException;

	/**
	 * Takes only the task ID, with no list choosing which tags to remove.
	 */
	void deleteTagsFromTask(IContext context, String taskId) throws BizException;
	
	List<String> listTagsByTask(IContext context, String taskId) throws BizException;
}
