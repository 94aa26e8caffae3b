/*
 * Serves portlet type lookups through the mechanics registry by passing each call to the one
 * IPortletProvider held in m_portletProvider. The provider comes from the OSGi reference binding,
 * or in library mode from the component registry during init, and unbinding clears it. Lookups by
 * type name build a "/portlet/" URI through the portal system and ask the provider for its portlet
 * info. The ID lookups then read the type ID or xtype ID from that info, or return null when there
 * is none. The file and stream overloads pass descriptor sources straight to the same provider.
 */
package com.talrero.portal.mech.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.portlet.IPortletProviderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under the name "portletprovider" and backed by an injected portlet provider.
 */
@Component(service = { IPortletProviderMechanics.class, IMechanics.class }, property = { "name:String=portletprovider", "category:String=portlet" }, immediate = true)
public class PortletProviderMechanics extends Mechanics implements IPortletProviderMechanics
{

	// getClass() gives each subclass a logger under its own class name.
	private Logger logger = LoggerFactory.getLogger(getClass());
	// Set by OSGi binding or, in library mode, by init. Every lookup method needs it set and fails
	// with a null pointer otherwise.
	IPortletProvider m_portletProvider = null;

	// ================================================================================================================
	// OSGi Declarative services
	// ================================================================================================================

	@Reference
	protected void bindPortletProvider(IPortletProvider portletProvider)
	{
		if (logger.isTraceEnabled())
			logger.trace("Bound IPortletProvider");
		m_portletProvider = portletProvider;
	}

	// After unbinding, calls made before a rebind throw a NullPointerException.
	protected void unbindPortletProvider(IPortletProvider portletProvider)
	{
		if (logger.isTraceEnabled())
			logger.trace("Unbound IPortletProvider");
		m_portletProvider = null;
	}

	
	// =================================================================================================================
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		// Only delegates to the base class; the override carries the @Activate annotation so
		// declarative services calls it on activation.
		super.activate(config);
	}


	// =================================================================================================================
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}


	// =================================================================================================================
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
		// In library mode the provider comes from the component registry instead of the OSGi
		// binding.
		if (PortalSystem.isLibraryMode())
		{
			// Runs after super.init and replaces any provider already set by the OSGi binding.
			m_portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
		}
	}


	// ================================================================================================================

	@Deprecated
	public String getPortletDesriptors(IThingID userId, IThingID pageId) throws PortalException {
		// Deprecated and always throws an exception.
		throw new UnsupportedOperationException();
	}

	// Takes the URI of any portlet item, not a type name, and returns null when the provider has
	// no info for it.
	public String getPortletTypeName(IURI thingUri) throws PortalException
	{
		IPortletInfo portletInfo = m_portletProvider.getPortletInfo(thingUri);
		if (portletInfo != null)
			return portletInfo.getTypeName();
		return null;
	}

	public IThingID getPortletTypeID(String typeName) throws PortalException
	{
		// Type names map to URIs under "/portlet/". For example, "foo" becomes "/portlet/foo".
		IURI uri = PortalSystem.getPortalSystem().acquireURI("/portlet/" + typeName);
		IPortletInfo portletInfo = m_portletProvider.getPortletInfo(uri);
		// Each of these lookups returns null when no portlet info exists for the type.
		if (portletInfo != null)
			return portletInfo.getTypeID();
		return null;
	}

	// Builds the same "/portlet/" URI as getPortletTypeID but reads the xtype ID from the info
	// instead of the type ID.
	public IThingID getPortletXTypeID(String typeName) throws PortalException
	{
		IURI uri = PortalSystem.getPortalSystem().acquireURI("/portlet/" + typeName);
		IPortletInfo portletInfo = m_portletProvider.getPortletInfo(uri);
		if (portletInfo != null)
			return portletInfo.getXTypeID();
		return null;
	}

    @Override
    public IPortletInfo getPortletInfo(String typeName) throws PortalException {
        // Returns the provider's result as it is, so an unknown type name gives null here rather
        // than an exception from this method.
        IURI uri = PortalSystem.getPortalSystem().acquireURI("/portlet/" + typeName);
        return m_portletProvider.getPortletInfo(uri);
    }

    public IPortletInfo getPortletInfo(IURI thingUri) throws PortalException 
    {
        return m_portletProvider.getPortletInfo(thingUri);
    }

	@Override
	public IPortletInfo getPortletInfo(File portletFile, File wmPortletFile) throws PortalException
	{
		// The portlet descriptor file and the second descriptor file are both passed on unchanged,
		// so parsing and its exceptions come from the provider.
		return m_portletProvider.getPortletInfo(portletFile, wmPortletFile);
	}

    // Stream form of the file overload. The streams are not closed here, so the caller keeps
    // ownership of them.
    public IPortletInfo getPortletInfo(InputStream portletFileStream, InputStream wmPortletFileStream) throws PortalException {
        return m_portletProvider.getPortletInfo(portletFileStream, wmPortletFileStream);
    }
}
