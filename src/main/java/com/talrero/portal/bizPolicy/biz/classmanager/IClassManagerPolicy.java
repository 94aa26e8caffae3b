package com.talrero.portal.bizPolicy.biz.classmanager;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;

/**
 * Manages class reloading behavior
 *
 */
@Deprecated
public interface IClassManagerPolicy extends IBizPolicy
{
    /**
     * checks if the reload signal file has been updated and reloads all of the classes it's aware of
     * @param context
     * @throws BizException
     */
	public void checkAndReloadClasses(IContext context) throws BizException;
	
}
