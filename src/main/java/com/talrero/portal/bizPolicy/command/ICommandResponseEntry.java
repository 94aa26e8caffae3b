/*
 * Pairs a server with its response; reading that response may throw any Exception.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.system.cluster.IServer;

public interface ICommandResponseEntry
{
    public IServer getServer ();

    public Object getResponse ()
        throws Exception;

    // End ICommandResponseEntry
}
