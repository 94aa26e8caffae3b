/*
 * Contract for one command: an access check, building a parameter bean from a map, the declared
 * result type, and execution on that bean.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.ISystemHandler;

import java.util.Map;

public interface ICommand
        extends ISystemHandler {
    /**
     * Returns nothing, so denial can only be signalled by throwing one of the declared exceptions.
     */
    public void hasAccess ( IContext p_context )
            throws PortalException, PortalAccessException, BizException;

    /**
     * Produces an ICommandBean, the type that handle takes, from String-keyed parameters.
     */
    public ICommandBean createBean ( IContext p_context, Map<String, ?> p_params )
            throws BizException;

    public Class<?> getReturnType();

    public Object handle ( IContext p_context, ICommandBean p_bean ) throws BizException;

    // End ICommand
} // End of interface
