/*
 * Handles portlet action and render requests, then sends the user back to a page. It first works
 * out a base URL from the presentation data's resource ID, switching to the hierarchical URI when
 * the resource is a thing whose mechanics are viewable. Next it resolves the target portlet from
 * the wmp_component parameter and reads the controller's current mode and window state. An action
 * request is passed to the portlet container, and its result updates the controller's mode, state
 * and navigational parameters. A render request copies the non-reserved request parameters into
 * navigational state. Unless the action reports the response complete, the user is redirected to
 * the action's _redirect URL if set, otherwise to the base URL.
 */
package com.talrero.portal.framework.portletcontainer.dispatch;

import com.talrero.caf.common.MutableInt;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.framework.portletcontainer.beans.PortletBean;
import com.talrero.portal.framework.portletcontainer.portletapi.ActionRequestData;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * handler that handle dispatch for the request for portlet component.
 */
@Component(service = IDispatchHandler.class, property = {"name:String=portletrequest", "category:String=portlet",
        "authLevel:String=anonymous"}, immediate = true)
public class PortletRequestHandler extends BaseDispatchHandler {

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // Delegates all setup to BaseDispatchHandler; an InitializationException thrown there
        // propagates and stops this component from activating.
        super.activate(config);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Handles a portlet action or render request and redirects the user back to the base page, or to the
     * redirect URL set by the portlet action.
     *
     * @param request  http request
     * @param response http response
     * @return the dispatch result, 0 if the portlet completed the response itself
     * @throws FrameworkException
     */
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        try {
            IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());
            IPresentationData presentationData = PresentationData.getPresentationData(request);
            // The resource ID of the current page is the default redirect target; when it is
            // empty, the hierarchical lookup below is skipped and that value is passed on
            // unchanged.
            String baseUrl = presentationData.getResourceID();
            if (StringTools.notEmpty(baseUrl)) {
                IURI baseURI = PortalSystem.getPortalSystem().acquireURI(baseUrl);
                // Use the hierarchical URI of the base resource as the base URL when it has one.
                if (baseURI instanceof IThingID) {
                    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                    IMechanics mechanics = mm.getMechanics(baseURI);
                    if (mechanics instanceof IViewableMechanics) {
                        String hierachicalUri = ((IViewableMechanics) mechanics).getHierachicalUri(baseURI);
                        if (StringTools.notEmpty(hierachicalUri)) {
                            baseUrl = hierachicalUri;
                        }
                    }
                }
            }

            // The portlet window URI and the request type come from reserved wmp_ parameters; a
            // type other than "action" or "render" skips both branches and only redirects to the
            // base URL.
            String componentUri = request.getParameter("wmp_component");
            String requestType = request.getParameter("wmp_type");
            IURI uri = PortalSystem.getPortalSystem().acquireURI(componentUri);
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IPortletMechanics portletMechanics = (IPortletMechanics) mm.getMechanics(uri);
            // The portlet bean is fetched for the current user ID, and its controller bean holds
            // the mode, window state and navigational state that the branches below read and
            // update.
            PortletBean portletBean = (PortletBean) portletMechanics.getPortletBean(uri, authInfo.getUserID());
            IPortletControllerBean pcb = portletBean.getControllerBean();
            // make sure there is a context already set
            ContextFactory.acquireContext(request);

            // Get the window states
            WindowState nextWindowState = pcb.getWindowState();
            // These current values are the defaults: an action may replace them with its next mode
            // and state, while a render only records them as properties.
            PortletMode nextPortletMode = pcb.getPortletMode();

            String redirectURL = null;

            if ("action".equals(requestType)) {

                ActionRequestData actionRequestData = new ActionRequestData();
                actionRequestData.setPortletApp(portletMechanics.getPortletApplicationName(uri));
                actionRequestData.setPortletName(portletMechanics.getPortletName(uri));
                actionRequestData.setBaseURL(baseUrl);
                actionRequestData.setPortletWindow(uri);
                actionRequestData.setUser(authInfo.getUserID());
                actionRequestData.setUserAttributes(authInfo);
                actionRequestData.setContentType("text/html");
                actionRequestData.setWindowState(nextWindowState);
                actionRequestData.setPortletMode(nextPortletMode);
                actionRequestData.setStateChangeAuthorized(true);
                actionRequestData.setPortletURLFactory(portletBean.getPortletURLFactory());

                MutableInt rid = (MutableInt) request.getAttribute("rid");
                MutableInt previousRid = (MutableInt) request.getAttribute("previous_rid");
                // Both request-ID holders must be present; the current rid then takes the previous
                // value (e.g. 7 replaces 8), and that value's string form becomes the action's
                // request ID.
                if (rid != null && previousRid != null) {
                    rid.setValue(previousRid.getValue());
                    actionRequestData.setRequestID(rid.toString());
                }
                IActionResponseData actionResponseData = null;
                IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
                actionResponseData = webApp.getPortletContainer().processPortletAction(request, response, actionRequestData);
                // A portlet that wrote the response itself sets __responseComplete__ to the string
                // "true"; the handler then returns at once, without updating controller state or
                // redirecting.
                if ("true".equals(actionResponseData.getProperties().get("__responseComplete__"))) {
                    return DISP_RESPONSE_NONE;
                }
                redirectURL = (String) actionResponseData.getProperties().get("_redirect");
                // A null next mode or state from the action keeps the controller's current value,
                // so an action that only sets render parameters leaves mode and window state as
                // they were.
                nextPortletMode = actionResponseData.getNextMode() != null ? actionResponseData.getNextMode() : nextPortletMode;
                nextWindowState = actionResponseData.getNextState() != null ? actionResponseData.getNextState() : nextWindowState;
                ((IPortletController) pcb).setNavigationalState(actionResponseData.getRenderParameters());
                pcb.setPortletMode(nextPortletMode);
                pcb.setWindowState(nextWindowState);
            } else if ("render".equals(requestType)) {

                // Render requests store the current state as properties and do not change the
                // controller's mode or window state.
                pcb.setProperty("wmp_windowState", nextWindowState);
                pcb.setProperty("wmp_portletMode", nextPortletMode);
                Enumeration<String> en = request.getParameterNames();
                Map<String, Object> renderParameters = new HashMap<>();
                while (en.hasMoreElements()) {
                    String parameterName = en.nextElement();
                    // filter out the "wmp_" and the "method" parameters
                    if (!parameterName.startsWith("wmp_") && !parameterName.equals("method")) {
                        // Values are kept as the full String[] from getParameterValues, so a query
                        // such as wmp_type=render&method=x&page=2 yields a map holding only page
                        // mapped to ["2"].
                        renderParameters.put(parameterName, request.getParameterValues(parameterName));
                    }
                }
                ((IPortletController) pcb).setNavigationalState(renderParameters);
            }

            if (redirectURL != null) {
                // An action's _redirect URL takes precedence; after a render, or an action that
                // set none, the user returns to the base URL.
                return redirectToURL(request, redirectURL);
            } else {
                return redirectToURL(request, baseUrl);
            }
        } catch (PortalException e) {
            // Only PortalException is wrapped; runtime exceptions, such as a failed cast of the
            // mechanics or bean, pass through unwrapped.
            throw new FrameworkException(e);
        }
    }
}
