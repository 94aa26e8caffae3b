/*
 * Publishes the static AclManagerFactory as an OSGi service, with each method passing its
 * arguments straight through.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclManagerFactory;

import org.osgi.service.component.annotations.Component;

/**
 * Because it is immediate, the component is activated as soon as it can be, not when it is first
 * used.
 */
@Component(service = IAclManagerFactory.class, property = {"name:String=AclManagerFactoryService"}, immediate = true)

public class AclManagerFactoryService implements IAclManagerFactory
{
    @Override
    public String[] getAvailableAclManagers()
        throws Exception
    {
        return AclManagerFactory.getAvailableAclManagers();
    }

    @Override
    public IAclManager createAclManager(String resourceType)
        throws Exception
    {
        return AclManagerFactory.createAclManager(resourceType);
    }

    @Override
    public IAclManager createAclManager(String userID, String resourceType)
        throws Exception
    {
        return AclManagerFactory.createAclManager(userID, resourceType);
    }

}
