/*
 * Registered as the "totp" challenge-response service, it answers a login challenge by serving the
 * TOTP login page. handle resolves that page's URI and makes it the current resource for the
 * portal servlet, the presentation data and the business context, with the portlet layout. It then
 * sets the session auth type to "totp", so the form posted from the page is picked up by the Totp
 * auth handler. portalServlet is injected through OSGi bind and unbind methods and must be bound
 * before handle runs.
 */
package com.talrero.portal.portlet.wm_totpauth;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = IAuthChallengeResponse.class,
		property = "name:String=totp",
		immediate = true
)
public class TotpChallengeResponse implements IAuthChallengeResponse {

	private Logger logger = LoggerFactory.getLogger( getClass() );
	/**
	 * Set by bindPortalServlet and cleared by unbindPortalServlet.
	 */
	private IPortalServlet portalServlet = null;

	@Reference
	protected void bindPortalServlet(IPortalServlet service) {
		if (logger.isTraceEnabled()) {
		    logger.trace("Bound IPortalServlet");
		}
		portalServlet = service;
	}

	protected void unbindPortalServlet(IPortalServlet service) {
		if (logger.isTraceEnabled()) {
		    logger.trace("Unbound IPortalServlet");
		}
		portalServlet = null;
	}

	// ************************************ LIFECYCLE *****************************************
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		if( logger.isInfoEnabled() )
		    logger.info("Activating service");
	}

	@Deactivate
	protected void deactivate() {
		if( logger.isInfoEnabled() )
		    logger.info("Deactivating service");
	}


	@Override
	public void init(IAuthScheme authScheme) throws PortalException
	{
	}

	@Override
	public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException
	{
		String layout = null;

		try
		{
			// Resolves the login page alias to a thing ID, whose meta context supplies the type
			// name recorded as the current resource type.
			IURI loginPageID = (IThingID)PortalSystem.getPortalSystem().acquireURI(TotpConstants.LOGIN_TOTP_PAGE);
			IContext context = ContextFactory.acquireContext(request);
			if (loginPageID instanceof IThingID)
			{
				IThingID thingID = (IThingID)loginPageID;
				String type = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
				// The page is rendered with the portlet layout.
				layout = "portlet";
				portalServlet.setCurrentResource(loginPageID);
				PresentationData.getPresentationData(request).setLayout(layout);
				context.setCurrentResource(loginPageID);
				context.setCurrentResourceType(type);
				// the login posted from this page is read by the "totp" auth handler
				AuthInfo.getAuthInfo(request.getSession()).setAuthType("totp");
				// Returns 6 once the login page is in place; 0 below means the URI did not resolve
				// to a thing ID.
				return 6;
			}
		} catch (PortalException e)
		{
			// Portal errors are rethrown wrapped, since handle may only throw FrameworkException.
			throw new FrameworkException(e);
		}
		return 0;
	}

	public static final String RELATIVE_LOGOUT_URL = "?method=logout";

	@Override
	public String getLogoutURL( HttpServletRequest request ) throws PortalException
	{
		PresentationData pdo = PresentationData.getPresentationData( request );
		// For example, a full servlet path of /portal gives /portal?method=logout.
		return pdo.getFullServletPath() + RELATIVE_LOGOUT_URL;
	}

}
