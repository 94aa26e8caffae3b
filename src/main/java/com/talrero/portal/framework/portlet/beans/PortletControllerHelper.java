package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletLayoutInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.JSEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper for building the urls and javascript calls that invoke a portlet
 * controller.
 */
public class PortletControllerHelper {

	/**
	 * Delegates with a null base url, so a restful url gets no explicit base url from this call.
	 */
	public static String getControllerUrl(IThingID portletID, String method,
		String layout, String params, boolean lastParamIsJS, boolean isHref,
		boolean isTwoPass) throws PortalException {
		return _getControllerUrl(portletID, method, layout, params, lastParamIsJS, isHref,
			isTwoPass, null);
	}

	/**
	 * This constructs the action url or javascript call for the portlet
	 * controller.
	 * 
	 * @param portletID
	 *            The thingID for the portlet controller.
	 * @param method
	 *            The method in the portlet controller to execute.
	 * @param layout
	 *            The layout to render.
	 * @param params
	 *            The parameters for the portlet, if specified.
	 * @param lastParamIsJS
	 *            True if the parameters end with javascript, so no closing
	 *            quote is added.
	 * @param isHref
	 *            True if this the method content should become the href
	 *            property of an anchor.
	 * @param isTwoPass
	 *            Passed through to the generated javascript call.
	 * @param baseUrl
	 *            The base url for the generated portlet url.
	 * @return String The url or the string with the javascript.
	 */
	public static String _getControllerUrl(IThingID portletID, String method,
		String layout, String params, boolean lastParamIsJS, boolean isHref,
		boolean isTwoPass, String baseUrl) throws PortalException {

		// Get the portlet info from the provider.
		IPortletProvider pp = PortalSystem
			.getComponentProvider(IPortletProvider.class);
		IPortletInfo info = pp.getPortletInfo(portletID);
		
		// Controller type 2 gets a restful url.
		if (info.getControllerInfo().getType() == IPortletControllerInfo.TYPE_RESTFUL) {
			// Without a plus sign in the parameters the url is created here
			// from an IPortletURL; otherwise a javascript call builds it on
			// the client.
			if(params == null || params.indexOf('+')<0) {
				IPortletBean portletBean = pp.getPortletBean(portletID, null);
				
				// A null method or the literal "void" yields a render url; any other method yields
				// an action url.
				IPortletURL portletURL = method!=null && !"void".equals(method) ? portletBean.createActionUrl() : portletBean.createRenderUrl();
				portletURL.setPortletMethod(method);
				portletURL.setPortletLayout(layout);
				portletURL.setBaseURL(baseUrl);
				
				if (params!=null && params.length()>0) {
					// Add in the passed in parameters.
					Map<String, String> parameters = new HashMap<String, String>();
					// A leading '&' is dropped before parsing, so "&a=1&b=2" gives a=1 and b=2.
					// Each value is set as a one-element array.
					StringTools.parseParameters(params.startsWith("&") ? params.substring(1) : params, 0, parameters);
					Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						portletURL.setParameter(entry.getKey().toString(), new String[] { entry.getValue().toString() });
					}
				}

				String url = portletURL.toString();
				
				// As an href the plain url is returned. Otherwise it is JS-encoded so it can sit
				// inside the single-quoted loadUrl argument.
				if(isHref) return(url);
				else return("loadUrl('" + JSEncoder.encoder().encode(url) + "');");
			}
			
			// Parameters containing '+' are taken to be a javascript expression, so the url is
			// assembled on the client instead.
			StringBuffer out = new StringBuffer(512);
			
			if (isHref) {
				// The "javascript:" prefix lets the call be used directly as an anchor href.
				out.append("javascript:");
			}
			
			out.append("loadUrl(_createRestfulControllerUrl('");
			out.append(portletID);
			out.append("', ");

			if (method != null) {
				out.append("'").append(method).append("'");

			} else {
				out.append("null");
			}

			out.append(", ");

			if (layout != null) {
				out.append("'").append(layout).append("'");

			} else {
				out.append("null");
			}

			out.append(", ");

			if (!StringTools.isEmpty(params)) {
				out.append("'");

				if (params.startsWith("&")) {
					params = params.substring(1);
				}

				out.append(params);

				// With lastParamIsJS the closing quote is left out, so params must itself end with
				// javascript that completes the argument.
				if (!lastParamIsJS) {
					out.append("'");
				}

			} else {
				out.append("null");
			}
			
			out.append("));");
			return out.toString();
		} 
		else {
			
			StringBuffer out = new StringBuffer(512);
	
			if (isHref) {
				out.append("javascript:");
			}
	
			out.append("doPortletMethod('");
			out.append(portletID);
			out.append("', ");
	
			if (method != null) {
				out.append("'");
				out.append(method);
				out.append("'");
	
			} else {
				out.append("null");
			}
	
			out.append(", ");
	
			if (layout != null) {
				out.append("'");
				out.append(layout);
				out.append("'");
	
			} else {
				out.append("null");
			}
	
			out.append(", ");
	
			if (!StringTools.isEmpty(params)) {
				out.append("'");
	
				if (params.startsWith("&")) {
					params = params.substring(1);
				}
	
				out.append(params);

				if (!lastParamIsJS) {
					out.append("'");
				}

			} else {
				out.append("null");
			}
	
			out.append(", ");
		
			// If there was no layout specified and there is one specified 
			// for the method then use that layout in the url.
			if (layout == null) {
				// The default layout is looked up only after the layout argument was written as
				// null. It affects only the popup, size and readonly arguments.
				IPortletMethodInfo methodInfo = info.getControllerInfo().getMethod(method);
				
				if (methodInfo.hasDefaultLayout()) {
					layout = methodInfo.getDefaultLayout().getName();
				}
			}
		
			boolean readonly = false;
			
			// A layout wrapped in braces is not looked up as a layout name. It gets the same
			// non-popup defaults as a missing layout.
			if (layout == null || (layout.startsWith("{") && layout.endsWith("}"))) {
				out.append("'false', 0, 0");
				
			} else {			
				// Append popup informations.
				IPortletLayoutInfo layoutInfo = info.getControllerInfo().getLayout(layout);
				out.append("'");
				out.append(layoutInfo.isPopup());
				out.append("', ");
				out.append(layoutInfo.getWidth());
				out.append(", ");
				out.append(layoutInfo.getHeight());

				readonly = layoutInfo.isReadonly();
			}
			
			// The two flags are passed as quoted strings 'true' or 'false'. The argument order
			// must match doPortletMethod: id, method, layout, params, popup, width, height,
			// two-pass, readonly.
			out.append(", '").append(isTwoPass).append("'");
			out.append(", '").append(readonly).append("'");
			out.append(");");
			return out.toString();
		}
	}
}
