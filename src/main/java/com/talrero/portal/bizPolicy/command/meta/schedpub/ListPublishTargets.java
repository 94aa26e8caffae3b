/*
 * Lists the publish targets of one scheduled publish. handle takes the schedule ID from a
 * SchedulePublishIDBean, and the schedpub mechanics return the targets as a list view. A
 * PortalException is rethrown as a BizException.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.view.IListView;

public class ListPublishTargets extends Command
{
	public static final String  COMMAND_NAME = "listPublishTargets";

    protected String getCommandBeanClassName ( )
    {
        return ( SchedulePublishIDBean.class.getName() );
    }

    public Class<?> getReturnType ( )
    {
        return IListView.class;
    }

    public Object handle ( IContext context, ICommandBean commandBean )
        throws BizException
    {
        SchedulePublishIDBean bean = (SchedulePublishIDBean)commandBean;
        return listPublishTargets( context, bean.getScheduleID() );
    }

    public IListView<IPublishTarget> listPublishTargets( IContext context, int schedID)
    	throws BizException
    {
        try
        {
            ISchedpubMechanics schedpubMechanics =
                (ISchedpubMechanics)getMechanics("schedpub");

            // UpdateSchedulePublish reads this same list to decide which targets to drop. The ID
            // is not range-checked here, unlike removeSchedulePublish, which skips negative IDs.
            return ( schedpubMechanics.listPublishTargets(schedID) );
        }
        catch (PortalException pe)
        {
            throw new BizException(pe, "listPublishTargets");
        }
    }
}
