package com.talrero.portal.portlet.wm_pap_role_member.view;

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
 * View of a thing that, when the thing is a portlet, answers property lookups from the thing's own
 * property map before falling back to the inherited view.
 */
public class UserProfilePrincipalView extends ThingView {
	private static final long serialVersionUID = -3564210132060558699L;
	private Logger logger = LoggingUtils.getLogger(getClass(), new String[]{"directory","pap"});
	protected Map<String, Object> m_properties = null;
	protected Map<String, Object> m_portletProperties = null;

	/**
	 * Constructor from the full set of thing view values.
	 */
	public UserProfilePrincipalView(IThingID thingID, int accessRights, int depth, boolean hasSubContainers, String path, int relType, IThingID userID) {
		super(thingID, accessRights, depth, hasSubContainers, path, relType, userID);
		try {
			// The properties are loaded only when a portlet type exists for the ID; otherwise, or
			// if a PortalException is logged here, m_portletProperties stays null.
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
	 * Constructor from an ID.
	 */
	public UserProfilePrincipalView(IThingID thingID) {
		super(thingID);
		try {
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
	 * Retrieves the properties for this thing.
	 * @return A map of all the properties.
	 */
	public Map<String, Object> getProperties() throws PortalException {
		// May return null when no portlet type was found or loading failed.
		return m_portletProperties;
	}

	/**
	 * Returns the collection of property names for this thing.
	 * @return A collection of property names.
	 * @throws PortalException
	 */
	public Collection<String> getPropertyNames() throws PortalException {
		// Falls back to the inherited property names when m_portletProperties was never set.
		if (m_portletProperties == null) {
			return super.getPropertyNames();
		}
		return m_portletProperties.keySet();
	}

	/**
	 * Returns a portal property.
	 *
	 * @param name The property name.
	 * @return The property value.
	 */
	@Override
	public Object getProperty(String name) throws PortalException {
		Object o = null;

		// Check portlet properties first
		if (m_portletProperties != null) {
			// containsKey is used so a key mapped to null still returns null here instead of
			// falling through to the inherited lookup.
			if (m_portletProperties.containsKey(name)) {
				o = m_portletProperties.get(name);
				return o;
			}
		}

		if (o == null) {
			o = super.getProperty(name);
		}
		return o;
	}
}
