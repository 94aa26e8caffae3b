/*
 * Deploys the task engine components through the inherited bootstrap deployment, but only when
 * PortalSystem reports the task engine library and the task engine alias does not yet resolve to a
 * URI.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployTaskComponentsWithDependenciesIS extends DeployBootstrapComponentsWithDependenciesIS
{
	private static final String TASK_ENGINE_ALIAS = "webm.product.taskengine";
	
      private Logger logger = LoggerFactory.getLogger(getClass());
	
	 public DeployTaskComponentsWithDependenciesIS()
    {
        super();
    }
        
        @Override
	public void init(IComponentData caller, String initMode) throws InitializationException
	{
		 if(!PortalSystem.isTELibrary())
		 return;
		 
        try
        {
	    IURI taskSeviceURI = PortalSystem.getPortalSystem().acquireURI(TASK_ENGINE_ALIAS);
	    // A null URI means the alias is not resolved, so the superclass init deploys the
	    // components. A resolved alias skips deployment.
	    if(taskSeviceURI == null)
	    {
	        logger.info("Bootstrapping task engine components...");
	        super.init(caller, initMode);
	    }
        } 
        catch(Exception ex)
        {
	    // Any failure, including one thrown by the superclass init, is rethrown as
	    // InitializationException with code 2.
	    throw new InitializationException(ex, 2);
        }
	}

}
