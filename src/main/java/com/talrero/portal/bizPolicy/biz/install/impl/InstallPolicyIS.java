/*
 * An install policy that routes deploy-folder synchronisation and bootstrap installation to the
 * command registered as "installBootstrapComponentsWithDependenciesIS", cast to its IS type.
 * Synchronous component deployment events are ignored.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.install.InstallBootstrapComponentsWithDependenciesIS;
import com.talrero.portal.event.install.IComponentDeploymentEvent;

public class InstallPolicyIS extends InstallPolicy
{
    public void syncDeployFolder(IContext context, boolean flushCache) throws BizException
    {
        // The cast throws ClassCastException if the command registered under this name is of
        // another type.
        InstallBootstrapComponentsWithDependenciesIS command = (InstallBootstrapComponentsWithDependenciesIS) getCommand(context,"installBootstrapComponentsWithDependenciesIS");
        // The second argument is passed as null.
        command.syncDeployFolder(context, null, flushCache);
    }

    /**
     * Component deployment events cause no action in this policy.
     */
    public void onSynchronousEvent(IComponentDeploymentEvent event)
    {        
        // ignore 
    }

    public void installBootstrapComponentsWithDependencies(IContext context, String externalDeployBootstrapComponentsWithDependencies) throws BizException
    {
        InstallBootstrapComponentsWithDependenciesIS command = (InstallBootstrapComponentsWithDependenciesIS) getCommand(context,"installBootstrapComponentsWithDependenciesIS");
        command.installBootstrapComponentsWithDependencies(context, externalDeployBootstrapComponentsWithDependencies);
    }
}
