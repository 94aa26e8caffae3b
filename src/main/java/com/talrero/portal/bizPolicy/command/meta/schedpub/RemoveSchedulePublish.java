/*
 * Deletes a whole scheduled publish by its ID. handle reads the ID from a SchedulePublishIDBean,
 * and removeSchedulePublish passes it to the schedpub mechanics and returns nothing. A
 * PortalException is rethrown as a BizException under the component name.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;

public class RemoveSchedulePublish extends Command
{
    public static final String COMMAND_NAME = "removeSchedulePublish";

    protected String getCommandBeanClassName()
    {
        return ( SchedulePublishIDBean.class.getName() );
    }

    public Class<?> getReturnType()
    {
        return Void.TYPE;
    }

    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException
    {
    	SchedulePublishIDBean bean = (SchedulePublishIDBean)commandBean;
    	removeSchedulePublish(context, bean.getScheduleID());
        // Returns null to match the Void.TYPE return type, so the caller gets no result.
        return ( null );
    }

    /**
     ***************************************************************************
     * @param context The context of the current request.
     * @param scheduleID The scheduled publish to remove; negative IDs are ignored.
     * @throws BizException
     ***************************************************************************
     */
    public void removeSchedulePublish(IContext context, int scheduleID)
            throws BizException
    {

        // Negative IDs, such as the -1 unset value of SchedulePublishBean, return silently without
        // calling the mechanics.
        if (scheduleID < 0) {
            return;
        }

        try
        {
            ISchedpubMechanics schedpubMechanics =
                (ISchedpubMechanics)getMechanics("schedpub");
            schedpubMechanics.removeScheduledPublish( scheduleID );

            return;
        }
        catch (PortalException e)
        {
            throw new BizException(e, getComponentName());
        }
    }
}
