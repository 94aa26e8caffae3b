/*
 * Runs the inherited recalculation-status command under its own command name and reuses the
 * parent's command bean class. It declares RecalculationStatus as the result type.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.GetRecalculationStatusWS;
import com.talrero.portal.service.task.RecalculationStatus;

public class GetRecalculationStatusDotNetWS extends GetRecalculationStatusWS
{
    private static final long serialVersionUID = 1L;
    public static final String COMMAND_NAME = "getRecalculationStatus_dotnet";

    @Override
    protected String getCommandBeanClassName()
    {
        return GetRecalculationStatusCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return RecalculationStatus.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // Adds no conversion, so the parent's result is returned as is.
        return super.handle(context, commandBean);
    }
}
