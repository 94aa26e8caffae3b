/*
 * Redirects the browser to a portal page that shows a directory resource, choosing between two
 * page and portlet pairs by the current user's role membership. init reads the alternate page and
 * portlet URIs from the component properties after the parent init. render looks up a fixed role,
 * asks that role's provider whether the current user belongs to it, and builds a redirect URL
 * whose wmp1 portlet parameter carries the requested resource as its principal. render depends on
 * the fields that init fills.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This trackable specifies a portlet render and portal page to use to render the directory tree.
 */
public class DirRenderer extends PortalPageRenderer {
	
	protected static final String FABRIC_PORTAL_PAGE = "fabric.portal.page";
	public static final String FABRIC_PORTLET = "fabric.portlet";
	protected String m_fabricPortalPage;
	protected String m_fabricPortletUri = null;

    /**
     * Initialize an instance of this trackable.
     */
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);		
		try {
			Map<?, ?> props = componentData.getProperties();
			m_fabricPortalPage = (String)props.get(FABRIC_PORTAL_PAGE);
			// Either property may be absent, leaving the field null, which render would then
			// append as-is to the URL.
			m_fabricPortletUri = (String)props.get(FABRIC_PORTLET);
		} catch (PortalException e) {
			throw new InitializationException(e, 1);
		}
	}
	
	@Override
	public void render(HttpServletRequest request, HttpServletResponse response) throws PortalException {

		IPresentationData pdo = PresentationData.getPresentationData(request);
		
		String resource = pdo.getResourceID();

		IContext context = ContextFactory.acquireContext(true);
		
		// Use the Fabric portal page if we are logged in as a Fabric user...
		boolean isInFabric = false;
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IRoleSystem roleSystem = dirSystem.getRoleSystem();
		// If the role or its provider cannot be found, isInFabric stays false and the default
		// m_portalPage and m_portletUri pair is used.
		IDirRole dirRole = roleSystem.lookupRoleByID("My webMethods Users");
		if (dirRole!=null) {
			IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
			if (roleProvider!=null) {
				isInFabric = roleProvider.isMemberOfRole(context.getUserDirectoryURI(), dirRole);
			}
		}

		StringBuffer url = new StringBuffer(256);
		// Example: for resource R and a member user, the URL is
		// /<m_fabricPortalPage>?wmp1=<m_fabricPortletUri>&wmp1.principalURI=R before
		// fixClientSideURI adjusts it for the client.
		url.append("/").append(isInFabric ? m_fabricPortalPage : m_portalPage);
		url.append("?").append("wmp1=").append(isInFabric ? m_fabricPortletUri : m_portletUri);
		url.append("&").append("wmp1.principalURI=").append(resource);
		String uri = PortalSystem.fixClientSideURI(url.toString());
		
		try {
		    response.sendRedirect(uri);
		} catch (IOException e) {
			// An IOException from sendRedirect is wrapped so callers only deal with
			// PortalException.
			throw new PortalException(e);
		}
	}
}
