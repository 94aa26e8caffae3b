/*
 * Manages web spaces attached to things identified by IThingID: a name is added for a thing, read
 * back or removed, and all web spaces are listed as views. Every method takes the caller's
 * IContext and reports failure as BizException.
 */
package com.talrero.portal.bizPolicy.biz.webspace;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;

public interface IWebSpacePolicy
        extends IBizPolicy {
    public String getWebSpaceName ( IContext p_context, IThingID p_thingID )
    throws BizException;

    public IListView<IView> listWebSpaces ( IContext p_context )
            throws BizException;

    public void addWebSpace ( IContext p_context, IThingID p_thingID, String p_webspaceName )
            throws BizException;

    public void removeWebSpace ( IContext p_context, IThingID p_thingID )
            throws BizException;
} // End of interface IWebSpacePolicy
