/*
 * Abstract base for directory principal attribute providers, identified by a provider thing ID
 * that also serves as the component URI. init runs the base initialization and then the subclass
 * hook onInitialize, rethrowing a PortalException as InitializationException with code 1. shutdown
 * runs onShutdown before the base teardown. getAttributeTitle matches an attribute name to its
 * title by position in two subclass-supplied lists. The typed attribute lookups return null unless
 * a subclass overrides them.
 */
package com.talrero.portal.service.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IPrincipalAttributeProviderEx;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DirPrincipalAttributeProvider
 */
public abstract class DirPrincipalAttributeProvider extends BaseComponent
	implements IPrincipalAttributeProvider, IPrincipalAttributeProviderEx {
	
	protected IThingID m_principalAttributeProviderID;	
	
	protected abstract void onShutdown();
	
	protected abstract void onInitialize() throws PortalException;
	
	/**
	 * @param principalAttributeProviderID the ID of the principal attribute provider thing
	 */
	protected DirPrincipalAttributeProvider(IThingID principalAttributeProviderID) {
		m_principalAttributeProviderID = principalAttributeProviderID;
		// Sets the inherited m_uri to the provider ID, so getURI returns the provider thing's ID.
		m_uri = m_principalAttributeProviderID;
	}
	
	/**
	 * @see com.talrero.portal.system.IComponent#getURI()
	 */
	public IURI getURI() {
		return m_uri;
	}
	
	public void shutdown() {
		// Subclass cleanup runs first, while the base component is still initialized.
		onShutdown();
		super.shutdown();
	}	
	
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		try {
			onInitialize();
		} catch (PortalException e) {
			throw new InitializationException(e, 1);
		}		
	}
	
	public String getAttributeTitle(int principalType, String attributeName,
			IURI principalURI, Locale currentLocale) throws PortalException {
		List<String> attrNames = getAttributeNames(principalType, principalURI);
		List<String> attrTitles = getAttributeTitles(principalType, principalURI, currentLocale);
		// Names and titles are paired by index, up to the shorter list. The match ignores case,
		// and the first match wins. For example, names [cn, mail], titles [Name, Email] and "MAIL"
		// give "Email"; no match gives null.
		int size = Math.min(attrNames.size(), attrTitles.size());
		for (int index = 0; index < size; index++) {
			String name = attrNames.get(index);
			if (attributeName.equalsIgnoreCase(name)) {
				return attrTitles.get(index);
			}
		}
		return null;
	}
	
	public IPortletBean getPortletBean() throws PortalException {
		IPortletProvider portletProvider = 
		PortalSystem.getComponentProvider(IPortletProvider.class);
		// The portlet bean is looked up for the provider thing under the admin user ID from the
		// thing's meta context.
		IPortletBean portletBean = portletProvider.getPortletBean(m_principalAttributeProviderID, 
				m_principalAttributeProviderID.getMetaContext().getUserService().getAdminUserID());
		return portletBean;
	}
	
	/**
	 * Determine the principal attribute provider thing
	 * 
	 * @return the principal attribute provider thing
	 */
	public IThing getPrincipalAttributeProviderThing() {
		return m_principalAttributeProviderID.getThing();
	}
	
	/**
	 * The null default means no typed attribute is available.
	 */
	public TypedAttribute getTypedAttribute(IURI principalURI, String attrName)	throws PortalException {
		return null;
	}
	
	public Map<String, TypedAttribute> getTypedAttributes(IURI principalURI) throws PortalException {
		return null;
	}
}
