/*
 * A command bean that can also be given the current resource's URI.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.system.IURI;

public interface ICommandBeanEx
    extends ICommandBean
{
    public void setCurrentResourceURI (IURI p_uri);

    // End ICommandBeanEx
}
