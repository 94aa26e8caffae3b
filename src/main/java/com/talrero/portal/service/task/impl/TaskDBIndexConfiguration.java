/*
 * Index engine configuration that always reports the module as enabled and whose validate accepts
 * any state.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.service.task.ITaskIndexEngineConfiguration;

public class TaskDBIndexConfiguration implements ITaskIndexEngineConfiguration
{

    private static final long serialVersionUID = -3054916069126324710L;   
       
    
    public boolean isModuleEnabled()
    {
        return true;
    }

    
    public void validate()
    {}


}
