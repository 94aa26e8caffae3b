package com.talrero.portal.bizPolicy.biz.dir;

/**
 * Group-specific policy methods.
 * 
 */
public interface IGroupBizPolicy extends IPrincipalBizPolicy {
}
