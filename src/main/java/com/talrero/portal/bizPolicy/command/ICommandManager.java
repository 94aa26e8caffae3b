/*
 * Finds commands by name, by name and version, or by resource name and URI, and checks access to
 * them. invokeClusterCommand runs a command with its bean across the cluster and returns entries
 * that pair a server with its response. It declares no checked exception, so per-server failures
 * surface through ICommandResponseEntry.getResponse. Because it extends IRemoteCommandTransport,
 * the manager can also invoke a command on a single server, and getRemoteCommandTransport returns
 * other transports by name.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

import java.util.List;

public interface ICommandManager
    extends IComponentProvider, IRemoteCommandTransport
{
    ICommand getCommand (IContext p_context, String p_cmdName)
            throws BizException;

    ICommand getCommand (IContext p_context, String p_cmdName, String p_version)
        throws BizException;

    ICommand getCommand (IContext p_context, String p_resourceName, IURI p_uri)
        throws BizException;

    /** Each Object in the collection is an instance of ICommandResponseEntry. */
    List<ICommandResponseEntry> invokeClusterCommand (IContext p_context, ICommand p_command, ICommandBean p_bean);

    /**
     * Declares only BizException, whereas ICommand.hasAccess also declares PortalException and
     * PortalAccessException.
     */
    void checkAccess (IContext p_context, ICommand p_command)
        throws BizException;

    IRemoteCommandTransport getRemoteCommandTransport (String p_transport)
        throws BizException;

    // End ICommandManager
} // End of interface ICommandManager
