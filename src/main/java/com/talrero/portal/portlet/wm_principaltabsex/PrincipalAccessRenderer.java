/*
 * Registers an OSGi renderer named principalaccess that refuses to start a page when the request
 * names a principal the current user may not see. Before it delegates to NoodleRenderer's page
 * start, renderPageStart scans each request parameter whose name begins with "wmp" and ends with
 * ".principalURI", and hands every value to canViewPrincipal. The first refusal ends the scan, and
 * the response becomes a 404 with no page start written.
 */
package com.talrero.portal.portlet.wm_principaltabsex;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.renderers.NoodleRenderer;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = IRenderer.class,
		property = {
			"name:String=principalaccess",
			"alias:String=renderers.principalaccess"
		},
		immediate = true
	)
public class PrincipalAccessRenderer extends NoodleRenderer 
{
	//-----------------------------------------------------------------------------
    //	Class members
    //-----------------------------------------------------------------------------
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    // Suffix that, together with the "wmp" prefix test in renderPageStart, selects the parameters
    // to check: wmpX.principalURI matches, but a name ending in principalURI without the dot does
    // not.
    public static final String PRINCIPAL_URI_REQUEST_PARAM = ".principalURI";

	@Activate
    @Override protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }
	
	@Deactivate
	@Override protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * @see com.talrero.portal.framework.presentation.IRenderer#renderPageStart(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.jsp.JspWriter, com.talrero.portal.system.IURI, java.lang.Object, com.talrero.portal.bizPolicy.IContext, java.util.Map)
	 */
	@Override protected void renderPageStart(HttpServletRequest request, HttpServletResponse response,
			JspWriter out, IURI resource, Object target, IContext ctx, Map<String, Object> properties) throws Exception 
	{
		// anyMatch stops at the first parameter holding an unviewable value, so later parameters
		// are not examined once denial is settled.
		boolean denied = request.getParameterMap().entrySet().stream().filter(entry -> {
			return entry.getKey().startsWith("wmp") && entry.getKey().endsWith(PRINCIPAL_URI_REQUEST_PARAM);
		}).anyMatch(entry -> {
			for (String targetPrincipal : entry.getValue())
			{
				if (!canViewPrincipal(ctx.getUserID(), targetPrincipal))
				{
					return true;
				}
			}
			return false;
		});
		
		// On denial only the error is sent and super.renderPageStart is skipped. If sendError
		// fails, for example because the response is already committed, the failure is logged and
		// the page is still not rendered.
		if (denied)
		{
			try 
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception e) {
				logger.warn(e.getMessage(),e);
			}
			return;
		}
			
		super.renderPageStart(request, response, out, resource, target, ctx, properties);
	}

	// Returns true in three cases: the value does not resolve to a URI, currentUser is the same
	// object as the resolved URI, or the principalattribute mechanics allows modifying that
	// principal. Any exception, including PortalAccessException, yields false, so passing this
	// check requires modify rights.
	private boolean canViewPrincipal(IThingID currentUser, String targetPrincipal) 
	{
		try 
		{
			IURI principalID = PortalSystem.getPortalSystem().acquireURI(targetPrincipal);
			if (principalID == null)
			{
				return true;
			}
			
			try 
			{
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IPrincipalAttributeMechanics principalMechanics = (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
				if (currentUser == principalID || principalMechanics.canModifyPrincipal(currentUser, principalID, null))
				{
					return true;
				}
				else 
				{
					return false;
				}
			} catch (PortalAccessException e) {
				logger.warn(e.getMessage(),e);
				return false;
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(),e);
			return false;
		}
		
	}
}
