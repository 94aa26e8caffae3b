/*
 * Lists the calling user's scheduled publishes for a single resource. handle reads the resource
 * URI from a ListScheduledPublishesForResourceBean and casts it to IThingID. The schedpub
 * mechanics then filter by both the context's user ID and that thing. A PortalException is
 * rethrown as a BizException.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;

public class ListScheduledPublishesForResource extends Command 
{
	public static final String  COMMAND_NAME = "listScheduledPublishesForResource";

    protected String getCommandBeanClassName ( )
    {
        return ( ListScheduledPublishesForResourceBean.class.getName() );
    }

    public Class<?> getReturnType ( )
    {
        return IListView.class;
    }

    public Object handle ( IContext context, ICommandBean commandBean ) 
    	throws BizException 
    {
        ListScheduledPublishesForResourceBean bean = (ListScheduledPublishesForResourceBean)commandBean;
        // The cast needs the bean's URI to be an IThingID; any other IURI implementation throws
        // ClassCastException here, before the mechanics are reached, while a null URI passes the
        // cast as null.
        return listScheduledPublishesForResource( context, (IThingID)bean.getResourceURI() );
    }

    public IListView<IScheduledPublish> listScheduledPublishesForResource( IContext context, IThingID thingID)
    	throws BizException
    {
        try
        {
            ISchedpubMechanics schedpubMechanics = 
                (ISchedpubMechanics)getMechanics("schedpub");

            return ( schedpubMechanics.listScheduledPublishesByUserForThing(context.getUserID(), thingID) );
        }
        catch (PortalException pe)
        {
            throw new BizException(pe, "listScheduledPublishesForResource");
        }
    }
}
