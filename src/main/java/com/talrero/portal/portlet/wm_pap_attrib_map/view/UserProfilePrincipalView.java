package com.talrero.portal.portlet.wm_pap_attrib_map.view;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 
 * Thing View implementation for all PAP attributes to support getting
 * attributes uninitialized/non-PC managed portlets (our pap portlets
 * and things)
 */
public class UserProfilePrincipalView extends ThingView {

	/** Class Version */
	private static final long serialVersionUID = 40279278271584223L;

    /**
     * Logger is tagged with the directory and pap categories so these messages can be filtered
     * alongside the other attribute provider classes.
     */
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "pap" });

	/**
	 * Never assigned here, so getProperties and getProperty rely only on m_portletProperties.
	 */
	protected Map<String,Object> m_properties = null;

    /*
     * Our cache of the portlet properties
     */
	protected Map<String,Object> m_portletProperties = null;

	/**
	 * Never assigned here; getPropertyNames reads the key set of the cached properties instead.
	 */
	protected Collection<String> m_names = null;
	
	/**
	 * Override to grab and save the properites for this principal portlet instance
	 */
	public UserProfilePrincipalView(IThingID thingID, int accessRights,
			int depth, boolean hasSubcontainers, String name, int thingType,
			IThingID userID) {
		super(thingID, accessRights, depth, hasSubcontainers, name, thingType,
				userID);
		
		// store off the properties defined in the wod.properties
        // a better way to do this is to store the Map here and do the portlet check
        // in the get property call!
		try {
			// Properties are cached only when the thing resolves to a portlet type; otherwise
			// m_portletProperties stays null and getProperty falls through to ThingView.
			IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
			IPortletType portletType = pp.getPortletType(thingID);
			if (portletType != null) {
				Map<String, Object> thingProps = ObjectUtil.getProperties(thingID.getThing());
				m_portletProperties = thingProps;
			}
		} catch (PortalException pe) {
		    // A lookup failure is logged and swallowed so the view still builds, just without
		    // cached properties.
		    logger.error(pe.getMessage(), pe);
		}
	}
	
	/**
	 * construct with basic parameters
	 * @param thingID
	 */
	public UserProfilePrincipalView(IThingID thingID) {
		super(thingID);

        // store off the properties defined in the wod.properties
        // a better way to do this is to store the Map here and do the portlet check
        // in the get property call!
        try {
            // Same caching as the full constructor; keep the two in step when changing either.
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            IPortletType portletType = pp.getPortletType(thingID);
            if (portletType != null) {
                Map<String, Object> thingProps = ObjectUtil.getProperties(thingID.getThing());
                m_portletProperties = thingProps;
            }
        } catch (PortalException pe) {
            logger.error(pe.getMessage(), pe);
        }
	}

	/**
	 * Return the wod.properties of this portlet item
	 * @return
	 * @throws PortalException
	 */
	public Map<String,Object> getProperties()  throws PortalException {
        // Returns null when the thing was not a portlet or the lookup failed.
        return m_portletProperties;
    }
	
	public Collection<String> getPropertyNames()  throws PortalException {
        // Falls back to the base view's names when no properties were cached, as getProperty does.
        if (m_portletProperties == null) {
            return super.getPropertyNames();
        }
        return m_portletProperties.keySet();
    }
    
    /**
     * Get the property from the cached wod.properties declaration if it
     * is there, otherwise from the super class
     */
    @Override
    public Object getProperty(String name) throws PortalException {
        Object o = null;
        
        // A key present in the cache wins even when its value is null; ThingView is asked only for
        // keys not cached.
        if (m_portletProperties != null && m_portletProperties.containsKey(name)) {
            o = m_portletProperties.get(name);
            return o;
        }
        
        // Not one of the cached properties, so call the super method to get it.
        // it should resolve to 'ThingView' and get the value directly from the Thing.
        if (o == null) {
        	o = super.getProperty(name);
        }
        return o;
    }
 

}
