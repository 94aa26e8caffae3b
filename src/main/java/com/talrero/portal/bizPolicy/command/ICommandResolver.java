/*
 * Picks one command from a map of candidates, keyed either by command name and version or by
 * resource name and URI.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.system.ISystemHandler;
import com.talrero.portal.system.IURI;

import java.util.Map;

public interface ICommandResolver
    extends ISystemHandler
{
    /**
     * Uses the same keys as ICommandManager's getCommand overloads.
     */
    ICommand getCommand (String p_cmdName, String p_version, Map<String, ICommand> p_multimap)
           throws BizException;

    ICommand getCommand (String p_resourceName, IURI p_resourceURI, Map<String, ICommand> p_multimap)
           throws BizException;

    // End ICommandResolver
}
