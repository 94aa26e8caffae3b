/*
 * A component that runs a command with its bean on one given IServer and returns the result.
 * ICommandManager extends it and returns other transports by name.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.cluster.IServer;

/** Invokes a command on a remote server. */
public interface IRemoteCommandTransport
    extends IComponent
{
    Object invokeRemoteCommand (IContext p_context, ICommand p_command, ICommandBean p_bean, IServer p_server)
        throws BizException;

    // End IRemoteCommandTransport
}
