package com.talrero.portal.bizPolicy.biz.cache;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * IPolicy that handles the caching on the core.
 * 
 */

public interface ICachePolicy extends IBizPolicy
{

	/**
	 * Will flush the entire user cache including the group cache.
	 * 
	 * @param context 
     *            The context
     * @throws BizException
     *             A possible exception
     */
    public void flushUserCache(IContext context, IThingID userTID) throws BizException;
   
}
