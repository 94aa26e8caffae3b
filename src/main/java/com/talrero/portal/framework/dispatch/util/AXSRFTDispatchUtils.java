/*
 * Enforces the anti-forgery token check for requests dispatched to a portal component or portlet
 * bean. Each public checkToken overload first asks the matching requiresToken whether the target
 * has opted in, and returns without checking when it has not. A component opts in through its
 * "axsrft" property, and a portlet through the method info of the controller method being
 * requested. The protected checkToken reads the token and asks the vending machine unit from
 * AXSRFTVendingMachineFactory to accept it. On rejection it marks the response with a header and
 * throws PortalException.
 */
package com.talrero.portal.framework.dispatch.util;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.PortletControllerBean;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AXSRFTDispatchUtils
{

	private static Logger logger = LoggerFactory.getLogger ( AXSRFTDispatchUtils.class );

	//-------------------------------------------------------

	public static final String ATTR_AXSRFT = "axsrft";
	/**
	 * The same string is used as the request parameter name and, in requiresToken, as the
	 * component property key that switches the check on.
	 */
	public static final String PARAM_AXSRFT = "axsrft";

	/**
	 * Header added with the value "true" to the response when a token is rejected, just before the
	 * PortalException is thrown.
	 */
	public static final String TOKEN_INVALID_HEADER_PARAM = "axsrftTokenInvalid";

	//-------------------------------------------------------

	public static void checkToken (HttpServletRequest request, HttpServletResponse response, final IComponent component)
	throws PortalException
	{
		if (!requiresToken ( request, response, component ))
		{
			return;
		}

		checkToken ( request, response );
	}

	public static void checkToken (HttpServletRequest request, HttpServletResponse response, final IPortletBean bean)
	throws PortalException
	{
		if (!requiresToken ( request, response, bean ))
		{
			return;
		}

		checkToken ( request, response );
	}

	//-------------------------------------------------------

	protected static void checkToken (HttpServletRequest request, HttpServletResponse response)
	throws PortalException
	{
		// A token stored as a request attribute takes precedence; the request parameter is read
		// only when StringTools.isEmpty reports the attribute as empty.
		String token = (String) request.getAttribute ( ATTR_AXSRFT );
		if (StringTools.isEmpty ( token ))
			token = request.getParameter ( PARAM_AXSRFT );

		if (logger.isDebugEnabled ())
			logger.debug ( "checkToken(), token = " + token );

		// The token is passed to the vending machine as it stands, even when neither source
		// supplied one, so the unit decides whether a missing token is acceptable.
		boolean check = AXSRFTVendingMachineFactory.getUnit ().acceptToken ( request, token );
		if (!check)
		{
			// The header is added before the throw because the exception ends this method and no
			// later step could mark the response.
			response.addHeader ( TOKEN_INVALID_HEADER_PARAM, Boolean.toString ( true ) );
			throw new PortalException ( Framework.class, "POP.007.0078" );
		}

		logger.trace ( "checkToken() - success" );
	}

	//-------------------------------------------------------

  public static boolean requiresToken (HttpServletRequest request, HttpServletResponse response, final IComponent component)
  throws PortalException
  {
		IComponentData componentData = component.getComponentData ();
		Map<?,?> properties = componentData.getProperties ();
		// A component without the property passes null to ConvertUtils.isTrue, so the check
		// depends only on how that utility treats a missing value.
		boolean result = ConvertUtils.isTrue ( properties.get ( PARAM_AXSRFT ) );

		logger.trace ( "requiresToken(), component = " + component + ", result = " + result );

		return result;
	}

	//-------------------------------------------------------

	public static boolean requiresToken (HttpServletRequest request, HttpServletResponse response, final IPortletBean bean)
	throws PortalException
	{
		boolean result = false;

		// A null bean, or a controller that is not a PortletControllerBean, yields false, so such
		// portlets are never token-checked here.
		IPortletControllerBean controller = (bean != null) ? bean.getControllerBean () : null;
		if (bean != null && (controller instanceof PortletControllerBean))
		{
			PortletControllerBean pca = (PortletControllerBean) controller;
			// The axsrft flag of the method info is consulted only when the controller reports
			// that a method was requested; otherwise no token is required.
			if (!pca.isMethodRequested ())
			{
				result = false;
			}
			else
			{
				result = pca.getMethodInfo ().isAxsrft ();
			}
		}
		else
		{
			result = false;
		}

		logger.trace ( "requiresToken(), bean = " + bean + ", result = " + result );

		return result;
	}

	//-------------------------------------------------------

}

//-------------------------------------------------------
