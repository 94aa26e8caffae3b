/*
 * Declares versioning operations on things identified by IThingID. Each method takes the caller's
 * IContext and reports failure as BizException. The signatures pair checkOut with checkIn and
 * undoCheckOut, and listVersions returns the versions as a list of views from which
 * setCurrentVersion can pick one by its String name.
 */
package com.talrero.portal.bizPolicy.biz.version;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;

public interface IVersionPolicy
    extends IBizPolicy
{
    /**
     * Returns an IThingID rather than void; keep the returned value, since the interface does not
     * promise it equals the argument.
     */
    IThingID addToVersion (IContext p_context, IThingID p_thingID)
        throws BizException;

    void checkOut (IContext p_context, IThingID p_thingID)
        throws BizException;

    void undoCheckOut (IContext p_context, IThingID p_thingID)
        throws BizException;

    /**
     * The new content is an untyped Object, so its expected type is left to the implementation.
     */
    void checkIn (IContext p_context, IThingID p_thingID, Object p_object, String p_comment, String p_label)
        throws BizException;

    void setCurrentVersion (IContext p_context, IThingID p_thingID, String p_version)
        throws BizException;

    IListView<IView> listVersions (IContext p_context, IThingID p_thingID)
        throws BizException;

    // End IVersionPolicy
}
