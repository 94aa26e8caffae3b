/*
 * Handles a RESTful portal request by reading its parameter groups from the RestfulURLBuilder and
 * pushing each group into the matching portlet controller's navigational state. If the target URI
 * is a RESTful-type portlet, it then either records render state for a JSR portlet, or builds an
 * ActionRequestData and sends it through the portlet container. After the action, the controller's
 * resulting state is written back into the builder, and the browser is redirected to a return URL
 * or to the bean's render URL. Whenever the request is not for such a portlet, control falls back
 * to DefaultHandler.handle. Controllers are seeded before the access check, so even denied or
 * non-portlet requests update every addressed controller.
 */
package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.caf.common.MutableInt;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.framework.portletcontainer.beans.PortletBean;
import com.talrero.portal.framework.portletcontainer.portletapi.ActionRequestData;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies the portlet targeted by a RESTful URL, updates the state of this
 * portlet and invokes its processAction method by sending the action through
 * the portlet container.
 */
public class RestfulPCAHandler extends DefaultHandler {
    /**
     * Per-instance logger, used only to report per-group failures in initializeControllerBeans.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * In the JSR write-back, request parameters with this prefix are copied into the "" group with
     * the prefix stripped, e.g. "wms.lang" becomes "lang".
     */
    public static final String SYSTEM_PARAM_PREFIX = "wms.";
    /**
     * Names kept out of a JSR portlet's render state on the render path and copied back into the
     * "" group after an action.
     */
    private static final String[] SYSTEM_NO_NAMESPACE_PARAMS = { "hiddenRequest", "shell", "time" };

    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        try {
            // A null builder means no RESTful URL data is available, so the default handler takes
            // the request unchanged.
            RestfulURLBuilder builder = RestfulURLBuilder.getInstance(request);
            if (builder == null) {
                return super.handle(request, response);
            }

            IContext context = ContextFactory.acquireContext(request);
            // Runs before any target check, so every addressed portlet's controller is seeded even
            // when this handler ends up deferring.
            initializeControllerBeans(builder, context);

            // No target portlet; nothing more to do.
            String componentUri = builder.getTargetUri();
            if (componentUri == null) {
                // With no target, the JSR flag is irrelevant: cleanupSensitiveData removes the
                // login-related names from the "" group whenever the target URI is null.
                cleanupSensitiveData(builder, false);
                return super.handle(request, response);
            }

            // A target string that does not resolve to a URI is left to the default handler.
            IURI uri = PortalSystem.getPortalSystem().acquireURI(componentUri);
            if (uri == null) {
                return super.handle(request, response);
            }

            // Check access.
            checkAccess(context, uri);

            // For speed: ascertain quickly if we're dealing with a portlet;
            // if not, make sure other handlers get a crack at the request.
            IPortletMechanics portletMechanics = getPortletMechanics(uri);

            // Without portlet mechanics the target is not a portlet, so other handlers get the
            // request.
            if (portletMechanics == null) {
                return super.handle(request, response);
            }

            IPortletInfo portletInfo = portletMechanics.getPortletInfo(uri);

            // Only portlets whose controller info is TYPE_RESTFUL are handled here; a missing info
            // or controller info also defers.
            if (portletInfo == null || portletInfo.getControllerInfo() == null
                    || portletInfo.getControllerInfo().getType() != IPortletControllerInfo.TYPE_RESTFUL) {
                return super.handle(request, response);
            }

            // This flag selects the parameter source (the "" group versus the group keyed by the
            // target URI), whether login names are stripped, the render shortcut, and the
            // system-parameter write-back.
            boolean jsrPortlet = portletInfo.isJSR168();
            IPresentationData presentationData = PresentationData.getPresentationData(request);
            IPortletController controller = portletMechanics.getPortletController(context, uri);

            // Clean-up sensitive information from parameters in request.
            cleanupSensitiveData(builder, jsrPortlet);

            // Retrieve the parameters for this URI.
            Map<String, Object> requestParameters = jsrPortlet ? builder.getParameterMap("")
                    : builder.getParameterMap(componentUri);

            // Add shared parameters
            Map<String, Object> shared = builder.getParameterMap("sh");

            // When the "sh" group has entries, they are merged in and override same-named portlet
            // parameters.
            if ((shared != null) && (shared.size() > 0)) {
                // The merge goes into a new map so the map returned by the builder is not written
                // to.
                requestParameters = new HashMap(requestParameters);
                requestParameters.putAll(shared);
            }

            // Handle a render request for a JSR portlet before any action.
            if (jsrPortlet && "render".equals(requestParameters.get("wmp_rt"))) {
                // Copied so the removals below do not alter the map obtained from the builder.
                requestParameters = new HashMap(requestParameters);

                // Remove system params and do render anyway.
                Map<String, Object> systemParameters = new HashMap();

                // Each of the three names present is moved out of the parameters, so the portlet's
                // state excludes them while they are kept in the "" group.
                for (int i = 0; i < SYSTEM_NO_NAMESPACE_PARAMS.length; i++) {
                    if (requestParameters.containsKey(SYSTEM_NO_NAMESPACE_PARAMS[i])) {
                        systemParameters.put(SYSTEM_NO_NAMESPACE_PARAMS[i],
                                requestParameters.remove(SYSTEM_NO_NAMESPACE_PARAMS[i]));
                    }
                }

                // Set parameters and update them in builder.
                controller.setNavigationalState(requestParameters);
                // The target's group and the "" group are both replaced, and processAction is
                // never called on this path.
                builder.setParameterMap(componentUri, new HashMap(requestParameters));
                builder.setParameterMap("", systemParameters);
                return super.handle(request, response);
            }

            // Get the PortletBean's state.
            IPortletBean portletBean = portletMechanics.getPortletBean(uri, context.getUserID());
            // Wiring is resolved on the bean before its properties and user attributes are copied
            // into the action request.
            portletMechanics.resolveWiring(context, portletBean);

            MutableInt rid = (MutableInt) request.getAttribute("rid");
            MutableInt previousRid = (MutableInt) request.getAttribute("previous_rid");

            // When both attributes exist, the current request ID takes the previous one's value,
            // and that value is what setRequestID receives below.
            if (rid != null && previousRid != null) {
                rid.setValue(previousRid.getValue());
            }

            // Set the prepared portlet state.
            if (jsrPortlet) {
                // Non-JSR portlets keep the state already set by initializeControllerBeans; JSR
                // portlets get the "" group plus shared parameters.
                controller.setNavigationalState(requestParameters);
            }

            // And go ahead and process the action.
            ActionRequestData actionRequestData = new ActionRequestData();
            actionRequestData.setPortletApp(portletMechanics.getPortletApplicationName(uri));
            actionRequestData.setPortletName(portletMechanics.getPortletName(uri));

            String resourceID = presentationData.getResourceID();

            // The base URL becomes the hierarchical URI only when the resource ID resolves to a
            // thing ID with a non-empty hierarchical form; otherwise the resource ID is passed as
            // it is.
            if (StringTools.notEmpty(resourceID)) {
                IURI baseURI = PortalSystem.getPortalSystem().acquireURI(resourceID);

                if (baseURI instanceof IThingID) {
                    String hierachicalUri = portletMechanics.getHierachicalUri(baseURI);

                    if (StringTools.notEmpty(hierachicalUri)) {
                        resourceID = hierachicalUri;
                    }
                }
            }

            actionRequestData.setBaseURL(resourceID);
            actionRequestData.setPortletWindow(uri);
            actionRequestData.setUser(context.getUserID());
            // Only PortletBean instances supply user attributes; any other bean type gets an empty
            // map.
            actionRequestData.setUserAttributes((portletBean instanceof PortletBean)
                    ? ((PortletBean) portletBean).getUserAttributes() : Collections.emptyMap());
            // Falls back to "text/html" when the presentation data has no MIME type.
            actionRequestData
                    .setContentType((presentationData.getMimeType() == null) ? "text/html" : presentationData
                            .getMimeType());
            // Mode and window state are taken from the controller before the action so they can be
            // restored if the response names no next values.
            actionRequestData.setWindowState(controller.getWindowState());
            actionRequestData.setPortletMode(controller.getPortletMode());
            actionRequestData.setStateChangeAuthorized(true);
            actionRequestData.setActionParameters(requestParameters);
            actionRequestData.setContext(context);
            actionRequestData.setPortletBeanProperties(portletBean.getProperties());

            if (rid != null) {
                actionRequestData.setRequestID(rid.toString());
            }

            // Now pass the ActionRequest to the portlet container where
            // it let the PCA process it.
            IPortletWebManager portletWebManager = (PortalSystem
                    .getComponentProvider(IWebApplication.class)).getPortletWebManager();
            IPortletContainer portletContainer = portletWebManager.getPortletContainer(uri);
            // The container runs the portlet's action; a null response skips all controller
            // updates from it.
            IActionResponseData actionResponseData = portletContainer.processPortletAction(request, response, actionRequestData);

            String redirectURL = null;

            // Update the controller with the state of the action response.
            if (actionResponseData != null) {
                // A "_redirect" property returns at once, skipping the write-back to the builder
                // and the removal of the shared group.
                redirectURL = (String) actionResponseData.getProperties().get("_redirect");

                if (redirectURL != null) {
                    // PC has requested a redirect - so set it up to happen.
                    return redirectToURL(request, redirectURL);
                }

                // Has the portlet already completed the response?
                if ("true".equals(actionResponseData.getProperties().get("__responseComplete__"))) {
                    // The portlet already wrote the response, so neither a redirect nor default
                    // handling follows.
                    return DISP_RESPONSE_NONE;
                }

                if (redirectURL == null) {
                    // Render parameters from the response become the controller's state, and the
                    // mode and window state fall back to the values sent in the request when no
                    // next value is given.
                    controller.setNavigationalState(actionResponseData.getRenderParameters());

                    // Apply the next mode and window state, if any.
                    if (actionResponseData.getNextMode() != null) {
                        controller.setPortletMode(actionResponseData.getNextMode());
                    } else {
                        controller.setPortletMode(actionRequestData.getPortletMode());
                    }

                    if (actionResponseData.getNextState() != null) {
                        controller.setWindowState(actionResponseData.getNextState());
                    } else {
                        controller.setWindowState(actionRequestData.getWindowState());
                    }
                }
            }

            // update this back
            Map<String, Object> newParameters = controller.getNavigationalState();
            // A copy of the controller's post-action state becomes the target's parameter group.
            builder.setParameterMap(componentUri, new HashMap(newParameters));

            if (jsrPortlet) {
                Map<String, Object> systemParameters = new HashMap();

                // Unlike the render path, values are read rather than removed, so they also stay
                // in the action parameters.
                for (int i = 0; i < SYSTEM_NO_NAMESPACE_PARAMS.length; i++) {
                    if (requestParameters.containsKey(SYSTEM_NO_NAMESPACE_PARAMS[i])) {
                        systemParameters.put(SYSTEM_NO_NAMESPACE_PARAMS[i],
                                requestParameters.get(SYSTEM_NO_NAMESPACE_PARAMS[i]));
                    }
                }

                // Adds every "wms."-prefixed action parameter to the system group without its
                // prefix; a stripped name that matches one of the three names above replaces that
                // value.
                Iterator<Map.Entry<String, Object>> entryIterator = requestParameters.entrySet().iterator();

                while (entryIterator.hasNext()) {
                    Map.Entry<String, Object> entry = entryIterator.next();

                    if (!(entry.getKey() instanceof String)) {
                        continue;
                    }

                    String name = entry.getKey();

                    if (name.startsWith(SYSTEM_PARAM_PREFIX)) {
                        systemParameters.put(name.substring(SYSTEM_PARAM_PREFIX.length()), entry.getValue());
                    }
                }

                // Replaces the whole "" group with the collected system parameters.
                builder.setParameterMap("", systemParameters);
            }

            // The shared group has already been merged into the target and every seeded
            // controller, so it is dropped from the builder here.
            builder.removeParamGroup("sh");

            // When the controller holds an exception, redirectURL stays null and the request falls
            // through to the default handler below.
            if (!controller.hasException()) {
                redirectURL = controller.getReturnUrl();

                if (redirectURL == null) {
                    // Without a return URL, the browser is sent to the bean's render URL.
                    IPortletURL portletURL = portletBean.createRenderUrl();
                    redirectURL = portletURL.toString();
                }
            }

            // Mark the request as hidden.
            context.setAttribute("hiddenRequest", "true", IContext.SCOPE_REQUEST);

            // Redirect the browser to the URL provided.
            if (redirectURL != null) {
                return redirectToURL(request, redirectURL);
            }

            return super.handle(request, response);
        } catch (MalformedURLException murl) {
            throw new FrameworkException(murl);
        } catch (PortalException e) {
            throw new FrameworkException(e);
        }
    }

    /**
     * Enumerate extracted param groups and initialize portlet navigation state.
     *
     * @param builder
     *            URL builder that contains param groups info.
     * @param context
     *            Context for this request.
     */
    protected void initializeControllerBeans(RestfulURLBuilder builder, IContext context) {
        // Looked up once; a null result means groups are applied without shared parameters.
        RestfulURLBuilder.ParamGroupInfo sharedParams = builder.getParamGroupsInfo().getGroupInfo("sh");
        Iterator<RestfulURLBuilder.ParamGroupInfo> groupIterator = builder.getParamGroupsInfo().iterator();

        while (groupIterator.hasNext()) {
            RestfulURLBuilder.ParamGroupInfo groupInfo = groupIterator.next();

            // The "" system group and the "sh" shared group are not portlet URIs, so they are
            // skipped.
            if (groupInfo.getUri().equals("") || groupInfo.getUri().equals("sh")) {
                continue;
            }

            try {
                IURI uri = PortalSystem.getPortalSystem().acquireURI(groupInfo.getUri());
                IPortletMechanics mechanics = getPortletMechanics(uri);
                IPortletController controller = null;

                if (mechanics != null) {
                    controller = mechanics.getPortletController(context, uri);
                }

                if (controller != null) {
                    if (sharedParams == null) {
                        controller.setNavigationalState(groupInfo.getParameterMap());
                    } else {
                        // Shared values override group values on name clashes, e.g. group {a=1}
                        // with shared {a=2, b=3} gives {a=2, b=3}.
                        Map<String, Object> combinedParams = new HashMap(groupInfo.getParameterMap());
                        combinedParams.putAll(sharedParams.getParameterMap());
                        controller.setNavigationalState(combinedParams);
                    }
                }
            } catch (PortalException e) {
                // A failure for one group is logged and the remaining groups are still processed.
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes login related parameters from the system parameter group.
     */
    private void cleanupSensitiveData(RestfulURLBuilder builder, boolean jsrPortlet) {
        // Both branches remove the same four names, so they are kept only when there is a target
        // and it is a JSR portlet.
        if (builder.getTargetUri() == null) {
            builder.removeParameter("", "username");
            builder.removeParameter("", "password");
            builder.removeParameter("", "time");
            builder.removeParameter("", "submit");
        } else if (!jsrPortlet) {
            builder.removeParameter("", "username");
            builder.removeParameter("", "password");
            builder.removeParameter("", "time");
            builder.removeParameter("", "submit");
        }
    }

    /**
     * Get the mechanics to taking action on.
     */
    private IPortletMechanics getPortletMechanics(IURI uri) throws PortalException {
        // Resolution order: a proxy's wrapped portlet mechanics, then the URI's own portlet
        // mechanics, then the mechanics registered under "portlet".
        IMechanicsManager mechanicsManager = PortalSystem
                .getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mechanicsManager.getMechanics(uri);

        if (mechanics instanceof IPortletProxyMechanics) {
            return ((IPortletProxyMechanics) mechanics).getPortletMechanics();
        }

        if (mechanics instanceof IPortletMechanics) {
            return (IPortletMechanics) mechanics;
        }

        // Fallback on the default portlet mechanics.
        mechanics = mechanicsManager.getMechanics("portlet");

        // The fallback is cast without a check, unlike the two branches above.
        return (IPortletMechanics) mechanics;
    }

    /**
     * Perform the access check.
     */
    private void checkAccess(IContext context, IURI target) throws PortalException {
        // The check runs only when the traits report access checking and the target is a thing ID;
        // otherwise no check is made.
        ITraits traits = context.getTraits();

        // Run the query to perform the access check.
        if (traits.hasAccess() && (target instanceof IThingID)) {
            // Create the rights set.
            IRightSet viewRightsGranted = new RightSet(new int[] { 0 });
            // The target's portlet mechanics serve as the access mechanics; any PortalException
            // from the check propagates out of handle wrapped in FrameworkException.
            IAccessMechanics accessMechanics = getPortletMechanics(target);
            accessMechanics.checkAccessEx((IThingID) target, context.getUserID(), viewRightsGranted);
        }
    }
}
