package com.talrero.portal.mech.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.mech.storage.impl.StorageResolver;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * A PortletResolver is used to resolve portlet portal URIs to the correct Mechanics.
 */
@Component(service = IMechanicsResolver.class, property = { "name:String=portlet", "category:String=resolvers" }, immediate = true )
public class PortletResolver extends StorageResolver
{
	
	// =================================================================================================================
	// OSGi Declarative services
	// =================================================================================================================

	// =================================================================================================================
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	// =================================================================================================================
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}


	/**
	 * Get the appropriate Mechanics for the portlet type named by the second segment of the URI.
	 *
	 * @param id
	 *            The portlet URI
	 * @param mechanicsMap
	 *            A map of allowed mechanics
	 * @return Mechanics for the object's type
	 */
	@Override
    public IMechanics getMechanics(IURI id, Map<String, ? extends Object> mechanicsMap) throws PortalException
    {
        // Segment 1 is the portlet type name. For example, a URI like "/portlet/foo" gives "foo".
        String typeName = id.getSegment(1);
        // Delegates to the inherited lookup by type, restricted to the allowed mechanics in the
        // map.
        return getMechanicsByType(typeName, mechanicsMap);
    }
}
