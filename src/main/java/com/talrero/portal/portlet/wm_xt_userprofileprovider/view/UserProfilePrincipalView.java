/*
 * Wraps a storage thing in a view whose properties come from a snapshot of the thing's bean
 * properties. Both constructors take the snapshot only when the portlet provider reports a portlet
 * type for the thing. Otherwise, or when that lookup throws a PortalException, the snapshot stays
 * null. In that case getPropertyNames and getProperty fall back to the base ThingView, while
 * getProperties returns the snapshot as is, possibly null.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider.view;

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
* <p>This class is the view wrapping the thing for the portlet.</p>
*/
public class UserProfilePrincipalView extends ThingView
{
    // constants
    /**
     * The serialUID.
     */
    private static final long serialVersionUID = 6751979402028877897L;

	/**
	 * Logs under the directory and userprofile categories; the only use is recording failures of
	 * the portlet type lookup.
	 */
	private Logger          logger               = LoggingUtils.getLogger(getClass(),
                                                                   new String[]{"directory", "userprofile"});
    // variables
    protected Map<String, Object> m_properties = null;
	protected Map<String,Object> m_portletProperties = null;
    protected Collection<String> m_names = null;

    public UserProfilePrincipalView(IThingID thingID, int accessRights, int depth, boolean hasSubContainers, String path,
            int relType, IThingID userID)
    {
        super(thingID, accessRights, depth, hasSubContainers, path, relType, userID);

		// A PortalException here is logged and swallowed. It does not abort construction; the view
		// just falls back to base properties.
		try {
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
          	IPortletType portletType = pp.getPortletType(thingID);
	    	if ( portletType != null ) {
	           Map<String, Object> thingProps = ObjectUtil.getProperties(thingID.getThing());
	           m_portletProperties =   thingProps;
	    	}
	    }
		catch (PortalException pe)
		{
	        logger.error(pe.getMessage(), pe);
	    }

    }

    public UserProfilePrincipalView(IThingID thingID)
    {
        super(thingID);
		// Same snapshot logic as the full constructor, on top of the base view's one-argument
		// setup.
		try {
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
          	IPortletType portletType = pp.getPortletType(thingID);
	    	if ( portletType != null ) {
	           Map<String, Object> thingProps = ObjectUtil.getProperties(thingID.getThing());
	           m_portletProperties =   thingProps;
	    	}
	    }
		catch (PortalException pe)
		{
	        logger.error(pe.getMessage(), pe);
	    }

    }

	/**
	 * Unlike getPropertyNames, there is no fallback here: returns null when no snapshot was taken.
	 */
	public Map<String, Object> getProperties() throws PortalException
	{
		return m_portletProperties;
	}

	/**
	 * Falls back to the base view's names when no portlet properties were captured, as
	 * getProperty does.
	 */
	public Collection<String> getPropertyNames() throws PortalException
	{
		if (m_portletProperties == null)
		{
			return super.getPropertyNames();
		}
		return m_portletProperties.keySet();
	}

	@Override
	public Object getProperty(String name) throws PortalException
	{
           Object o = null;
           // A key present in the snapshot wins even when it maps to null; only absent keys reach
           // the base view.
           if ((m_portletProperties != null) && m_portletProperties.containsKey(name))
           {
               o = m_portletProperties.get(name);
               return o;
           }
           if (o == null) o = super.getProperty(name);

           return o;
	}


}
