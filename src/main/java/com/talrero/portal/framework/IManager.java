package com.talrero.portal.framework;

import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.InitializationException;

/**
 * Marker interface for base web application componentry.
 * 
 * 
 * @exclude
 */
public interface IManager extends IComponentProvider {    
     /**
     * Override the default postInitialize() method to throw the InitializationException.
     * @throws InitializationException
     */
    public void postInitialize() throws InitializationException;
}
