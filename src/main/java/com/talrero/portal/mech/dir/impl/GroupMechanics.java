/*
 * Supplies group-specific presentation for directory items: an icon URL built from the cluster
 * segment's web path, and a link only for the content type or for no type. It is registered as an
 * immediate OSGi component under both the group and mechanics interfaces, and its lifecycle calls
 * forward to PrincipalMechanics.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IGroupMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.ISegment;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = { IGroupMechanics.class, IMechanics.class },
	property = { "name:String=group", "category:String=dir" },
	immediate = true)
public class GroupMechanics extends PrincipalMechanics implements IGroupMechanics
{

	protected static final String	GROUP_ICON		= "icon_group.gif";

	protected String				m_groupIcon		= null;

	@Override
	@Activate
	protected void activate(Map<String, Object> config)
		throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	@Override
	public String getIcon(IURI itemId, String type)
		throws PortalException
	{
		// The icon path is built once per instance and then cached, and itemId and type do not
		// affect it. For example, a web path of /portal yields /portal/ui/images/icon_group.gif.
		if (m_groupIcon == null) {
			StringBuffer icon = new StringBuffer(256);
			
			IClusterProvider cp = (IClusterProvider) PortalSystem.getClusterProvider();
			ISegment segment = cp.getSegment();

			icon.append(segment.getWebServerUrlPath());
			icon.append("/ui/images/");
			icon.append(GROUP_ICON);

			m_groupIcon = icon.toString();
		}

		return m_groupIcon;
	}

	@Override
	public String getLink(IURI itemId, String type)
		throws PortalException
	{
		//
		// only the content type (or no type) has a link
		//
		if (!StringTools.isEmpty(type) && !type.equals("portal_content")) {
			// Any other non-empty type gets no link, while null, empty or portal_content fall
			// through.
			return null;
		}

		// The inherited link is requested without a type.
		return super.getLink(itemId, null);
	}
}
