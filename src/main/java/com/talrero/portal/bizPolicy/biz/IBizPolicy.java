package com.talrero.portal.bizPolicy.biz;

import com.talrero.portal.system.ISystemHandler;

/**
 * A Business Policy.
 *
 * @see ISystemHandler
 */
public interface IBizPolicy extends ISystemHandler {


}
