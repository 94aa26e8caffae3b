/*
 * Maps content types to icon file names, loaded from a properties file whose location is read from
 * a system property. A default entry serves types that have no mapping of their own.
 */
package com.talrero.rtl.util;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.RtlInitException;

import java.util.Properties;

public class IconMapUtil implements IInitializable
{
	protected static final String DEFAULT_ICON_PROPERTIES = "config:/iconMap.properties";
  protected static final String ICON_MAP_CONFIG_FILE = "rtl.util.iconMap.config";
  
  protected static Properties m_iconProps = null;
  
  protected static final String DEFAULT = "default";
  
  protected static String DEFAULT_ICON = "icon_content.gif";



    public void init(IComponentData data, String phase)
        throws InitializationException
	{
        m_iconProps = new Properties();
        
        String iconMapLocation = PortalSystem.getSystemProperty(ICON_MAP_CONFIG_FILE, DEFAULT_ICON_PROPERTIES);
                
        try 
        {
        	// If loading throws, the empty Properties set above stays in place, so the missing
        	// default entry then fails initialisation with POP.011.0065. A loaded file without a
        	// default entry fails the same way.
        	m_iconProps = FileUtil.loadPropertiesFile( iconMapLocation );
        } 
        catch (Exception e) 
        {
        }
        
        DEFAULT_ICON = m_iconProps.getProperty(DEFAULT);
    	if ( com.talrero.caf.common.StringTools.isEmpty( DEFAULT_ICON ))
    		throw new RtlInitException(Rtl.class, "POP.011.0065", null, 2);

	}


	public void shutdown()
	{
	    m_iconProps = null;
	    
	}



	/**
	 * Before init the built-in DEFAULT_ICON is returned, and after shutdown the default from the
	 * last successful init is returned.
	 */
	public static String getIconName( String contentType )
	{
		String iconName = DEFAULT_ICON;
		if( m_iconProps != null )
			iconName = m_iconProps.getProperty( contentType );

		return( ( iconName == null ) ? DEFAULT_ICON : iconName );  
	}


}
