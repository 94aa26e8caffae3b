/*
 * Exposes the icon map as an OSGi service. Activation wraps the component configuration and runs
 * IconMapUtil initialisation, and deactivation shuts it down. Lookups read IconMapUtil's static
 * state, so all instances share one map.
 */
package com.talrero.rtl.util;

import com.talrero.portal.framework.presentation.IIconMapUtil;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service=IIconMapUtil.class, property="name:String=IconMapUtil", immediate=true)
public class IconMapUtilService implements IIconMapUtil
{
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  private IconMapUtil iconMapUtil = null;
  
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
  {
    if (logger.isInfoEnabled())
    {
      logger.info("Activating service");
    }
    
    SimpleComponentData data = new SimpleComponentData(config, null);
    
    iconMapUtil = new IconMapUtil();
    // An initialisation failure propagates out of activate, so the component fails to activate.
    iconMapUtil.init(data, "services");
  }
 

	@Deactivate
	protected void deactivate()
  {
    if (logger.isInfoEnabled())
    {
      logger.info("Deactivating service");
    }
    
    if (iconMapUtil != null)
    {
      iconMapUtil.shutdown();
      iconMapUtil = null;
    }
  }

	
	/**
	 * Reads the static map, so this answers even on an instance that was never activated.
	 */
	public String getIconName( String contentType )
  {
    return IconMapUtil.getIconName(contentType);
  }
}
