/*
 * Lists the scheduled publishes that belong to the calling user. The user is taken from the
 * request context, not from a bean. A PortalException is rethrown as a BizException.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.view.IListView;

import java.util.Map;

public class ListScheduledPublishes extends Command 
{
	public static final String  COMMAND_NAME = "listScheduledPublishes";

    protected String getCommandBeanClassName ( )
    {
        // No bean class is named and createBean returns null, because the command takes no input;
        // handle never reads its commandBean, so a null bean is what it gets.
        return ( null );
    }

    public ICommandBean createBean(IContext context, Map<String, ?> properties)
            throws BizException
    {
        return ( null );
    }

    public Class<?> getReturnType ( )
    {
        return IListView.class;
    }

    public Object handle ( IContext context, ICommandBean commandBean ) 
    	throws BizException 
    {
        return listScheduledPublishes( context );
    }

    public IListView<IScheduledPublish> listScheduledPublishes( IContext context)
    	throws BizException
    {
        try
        {
            ISchedpubMechanics schedpubMechanics = 
                (ISchedpubMechanics)getMechanics("schedpub");

            // Results are filtered by the context's user ID alone, so callers see only their own
            // schedules.
            return ( schedpubMechanics.listScheduledPublishes(context.getUserID()) );
        }
        catch (PortalException pe)
        {
            throw new BizException(pe, "listScheduledPublishes");
        }
    }
}
