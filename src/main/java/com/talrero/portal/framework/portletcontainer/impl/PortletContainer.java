package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IActionRequestData;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.framework.portletcontainer.IRenderRequestData;
import com.talrero.portal.framework.portletcontainer.IRenderResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.ActionResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.PortletResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.RenderResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesImpl;
import com.talrero.portal.framework.portletcontainer.servlet.ForwardedResponseWrapper;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.install.impl.web.IWebApplicationInstallService;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.HttpConnection;
import org.eclipse.jetty.server.Request;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi component published both as the portlet container and as a component provider, under the
 * name jsr168. It is created eagerly, so it is bound and registered before any portlet application
 * asks for it.
 */
@Component(service = { IPortletContainer.class,
        IComponentProvider.class }, property = "name:String=jsr168", immediate = true)
public class PortletContainer extends BaseProvider implements IPortletContainer, IUpdateEvent.ISynchronousListener {

    private Logger        logger                      = LoggerFactory.getLogger(this.getClass());

    // Request attribute keys that pass the request data, response data, window and action flag to
    // the portlet container servlet across the dispatch. They must match what that servlet reads.
    public final static String  REQUEST_DATA           = "com.talrero.portal.portletcontainer.requestData";
    public final static String  RESPONSE_DATA          = "com.talrero.portal.portletcontainer.responseData";
    public final static String  IS_ACTION              = "com.talrero.portal.portletcontainer.isAction";
    public final static String  PORTLET_WINDOW         = "com.talrero.portal.portletcontainer.portletWindow";
    public final static String  PORTLET_APPLICATION_NAME   = "com.talrero.portal.portletcontainer.portletAppName";
    public final static String  PORTLET_NAME = "com.talrero.portal.portletcontainer.portletName";
    // Prefix for portal-owned request parameters, for example "wmp_component" and
    // "wmp_windowState".
    public final static String  PARAMETER_ENCODER      = "wmp_";
    public final static String  COMPONENT_PARAMETER    = PARAMETER_ENCODER + "component";
    public final static String  TYPE_PARAMETER         = PARAMETER_ENCODER + "type";
    public final static String  WINDOW_STATE_PARAMETER = PARAMETER_ENCODER + "windowState";
    public final static String  PORTLET_MODE_PARAMETER = PARAMETER_ENCODER + "portletMode";
    public final static String  SECURE_PARAMETER       = PARAMETER_ENCODER + "isSecure";
    public final static String  EXCEPTION              = "com.talrero.portal.portletcontainer.exception";
    public final static String  DESTROYED              = "com.talrero.portal.portletcontainer.destroyed";

    public final static String IS_TO_GET_BUNDLE    = "com.talrero.portal.portletcontainer.isToGetBundle";
    public final static String LOCALE_FOR_BUNDLE   = "com.talrero.portal.portletcontainer.localeForBundle";
    public final static String BUNDLE              = "com.talrero.portal.portletcontainer.bundle";

    // Servlet name inside each portlet application's context. It is looked up as
    // "/portletcontainer-servlet".
    public final static String PORTLET_SERVLET         = "portletcontainer-servlet";

    /*
     * Instance members.
     */
    private ServletContext              m_portalServletContext = null;
    // Set by the binder and cleared by the unbinder. getPortletApplicationName depends on it, so
    // registration and unregistration need it bound.
    private IWebApplicationInstallService m_warInstallService = null;

    public PortletContainer() {
    }

    // The event system is only required as a dependency to order activation; the bound instance is
    // not kept.
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }

    @Reference
    protected void bindWebApplicationInstallService(IWebApplicationInstallService warInstallService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IWebApplicationInstallService");
        }
        m_warInstallService = warInstallService;
    }

    protected void unbindWebApplicationInstallService(IWebApplicationInstallService warInstallService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IWebApplicationInstallService");
        }
        m_warInstallService = null;
    }

    /**
     * {@inheritDoc}
     */
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // Both flags are passed as false to the base provider's activation.
        super.activate(config, false, false);
    }

    /**
     * {@inheritDoc}
     */
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * {@inheritDoc}
     */
    public void init(IComponentData parentComponent, String instanceName) throws InitializationException {
        super.init(parentComponent, instanceName);
        // Registers for update events so that cached window attributes get dropped when an item
        // changes. shutdown removes it again.
        IUpdateEvent.SynchronousListeners.add(this);
    }

    /**
     * {@inheritDoc}
     */
    public void shutdown() {
        // Unregister before the base shutdown so no update event reaches a half torn down
        // provider.
        IUpdateEvent.SynchronousListeners.remove(this);
        super.shutdown();
    }

    /**
     * {@inheritDoc}
     */
    protected void initComponents(String instanceName) throws InitializationException {
    }

    /*
     * API methods.
     */
    public IRenderResponseData renderPortlet(HttpServletRequest portalRequest, HttpServletResponse portalResponse, IRenderRequestData renderRequestData) throws PortalException {
        // The render path always builds a RenderResponseData, so this cast holds.
        return (IRenderResponseData)process(portalRequest, portalResponse, renderRequestData, false);
    }

    public IActionResponseData processPortletAction(HttpServletRequest portalRequest, HttpServletResponse portalResponse, 
    		IActionRequestData actionRequestData) throws PortalException {
        // The action path always builds an ActionResponseData, so this cast holds.
        return (IActionResponseData)process(portalRequest, portalResponse, actionRequestData, true);
    }
    
    /**
     * Drops the cached attribute for the modified item from the context.
     */
    public void onSynchronousEvent(IUpdateEvent ev) {
        try {
            // The cache key is this class name followed by the modified item's URI. It must match
            // the key used wherever the attribute is stored.
            IURI portletWindow = ev.getModifiedID();
            IContext context = ContextFactory.acquireContext(false);
            if (context != null) {
                // If there is no current context (acquired without creating one), there is nothing
                // to drop. The 1 is passed as given to removeAttribute.
                context.removeAttribute(this.getClass().getName() + portletWindow.toString(), IContext.SCOPE_SESSION);
            }
        } catch (PortalException pe) {
            logger.warn(pe.getMessage(), pe);
        }
    }

    /*
     * Internal methods.
     */
    private IPortletResponseData process(HttpServletRequest portalRequest, 
            HttpServletResponse portalResponse, 
            IPortletRequestData portletRequestData,
            boolean isAction) throws PortalException {
        // create the response data holder.
        PortletResponseData portletResponseData = null;
        // The response holder type follows isAction, and the public entry points cast the result
        // on that basis.
        if(isAction) {
        	portletResponseData = new ActionResponseData();
        }
        else {
        	portletResponseData = new RenderResponseData();
        }
        
        // get the portlet window.
        IPortletWindow portletWindow = getPortletWindow(portalRequest, portletRequestData, isAction);
        // The application name chooses the servlet context that is dispatched into.
        String portletApplicationName = portletWindow.getPortletAppName();

        // add attributes
        portalRequest.setAttribute(REQUEST_DATA, portletRequestData);
        // These attributes have to be set before dispatch, because the container servlet reads
        // them from the shared request.
        portalRequest.setAttribute(RESPONSE_DATA, portletResponseData);
        portalRequest.setAttribute(PORTLET_WINDOW, portletWindow);
        // dispatch reads this flag again to choose between forward and include.
        portalRequest.setAttribute(IS_ACTION, new Boolean(isAction));
                
        // dispatch
        try {
            // The preferences are discarded in the finally block, so they are dropped even when
            // the dispatch throws.
            dispatch(portalRequest, portalResponse, portletApplicationName);
        }
        finally {
            // always discard the preferences after dispatching.
            ((PortletPreferencesImpl)portletWindow.getPortletPrefs()).discard();
        }
        
        // With client-side state, the preferences are serialized into the action response after
        // dispatch, once the portlet has changed them. Serialization failures are wrapped as
        // POP.007.0073.
        if(portletRequestData.isStateSaveOnClient() && isAction) {
        	// set the state of the portlet as an encoded string in the response
            try {
            	((IActionResponseData)portletResponseData).setPortletState(ObjectUtil.save(portletWindow.getPortletPrefs()));
            }
            catch(Exception e) {
            	throw new PortalException(e, Framework.class, "POP.007.0073", null);
            }
        }
        return portletResponseData;
    }

    /**
     * Gets the portlet window for the request and flags its preferences
     * with the action, state change and client side state settings.
     */
    private IPortletWindow getPortletWindow(HttpServletRequest portalRequest, 
            IPortletRequestData portletRequestData,
            boolean isAction) throws PortalException {
        // get the portlet app and its prefs.
        boolean stateChangeAuthorized = true;
        // Render requests are always treated as authorized to change state. Only an action request
        // carries the flag.
        if(isAction) {
        	stateChangeAuthorized = ((IActionRequestData)portletRequestData).isStateChangeAuthorized();
        }
        
        // The application is resolved from the name carried in the request data, and the window
        // comes from it on both branches.
        IPortletApplication portletApplication = 
        	getPortletApplication(portletRequestData.getPortletApp());
        
        // get the portlet window.
        IPortletWindow portletWindow = null;

        // the portlet is window is not saved in the state
        if (!portletRequestData.isStateSaveOnClient()) {
            // if not using client side state persistence, look into the preferences against
            // the portlet; we'll need them later for other reasons anyway
            if (portletWindow == null) {
                // portletWindow is always null here, so this always runs.
                portletWindow = portletApplication.getPortletWindow(portletRequestData);
            }
        }
        else {
            // we need the preferences to extract the stored state anyway
            IPortletWindow pw = portletApplication.getPortletWindow(portletRequestData);
            // This branch does the same lookup as the other one. The difference is kept only in
            // the comments.
            portletWindow = pw;
        }
        
		// save that it is an action so that onPageLoad on portlet preferences 
		// will not be called on this preference instance
		((PortletPreferencesImpl)portletWindow.getPortletPrefs()).setMethodCalledIsAction(isAction);
		// Set whether stateChange is disallowed
		((PortletPreferencesImpl)portletWindow.getPortletPrefs()).setStateChangeAuthorized(stateChangeAuthorized);
		((PortletPreferencesImpl)portletWindow.getPortletPrefs()).setStateSaveOnClient(portletRequestData.isStateSaveOnClient());
        
        // The preferences of the returned window already carry the action, authorization and
        // client-state flags that the preferences implementation consults.
        return portletWindow;
    }
    
    /**
     * Dispatches the request received by the Portal Servlet to the internal
     * Portlet Container Servlet.
     */
    private void dispatch(HttpServletRequest portalRequest, HttpServletResponse portalResponse, String portletApplicationName) throws PortalException {
        // let's get the portlet to render. We need the corresponding servlet context first.
        ServletContext portletContext = m_portalServletContext.getContext("/" + portletApplicationName);
        // in case this context was not initialized
        if (portletContext == m_portalServletContext) {
            // getContext returns the portal's own context when no "/name" context exists, so
            // matching it means the application is not deployed or not initialized.
            throw new PortalException(Framework.class, "POP.007.0074", new String[] {portletApplicationName});
        }
        // now that we got the appropriate context, we ask it for the dispatcher used by the portlet container.
        RequestDispatcher dispatcher = portletContext.getRequestDispatcher("/"+PORTLET_SERVLET);
        // A null dispatcher means the application has no portlet container servlet mapped.
        if(dispatcher == null) {
		    throw new PortalException(Framework.class, 
					  "POP.007.0076", new String[] {PORTLET_SERVLET});
        }
        // dispatch with the portlet application's class loader
        HttpServletRequest jettyRequest = ensureBaseRequest(portalRequest);
        // The portlet application's class loader is made current during dispatch and restored in
        // finally, even when dispatch fails.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        IPortletApplication portletApplication = getPortletApplication(portletApplicationName);
        // getPortletApplication returns null for an unregistered name, and that would fail with a
        // NullPointerException here.
        Thread.currentThread().setContextClassLoader(portletApplication.getClassLoader());
        try {
            // dispatch...
            if (Boolean.TRUE.equals(portalRequest.getAttribute(IS_ACTION))) {
            	// we wrap the response so that it keeps the render 
            	// parameters in forward and ignores them in include.
            	dispatcher.forward(jettyRequest, new ForwardedResponseWrapper(portalResponse));
            }
            else {
            	// Render output is included into the portal response, and actions are forwarded.
            	// The forward wraps the response so render parameters survive, as the in-line
            	// comment says.
            	dispatcher.include(jettyRequest, portalResponse);
            }
        } catch (ServletException e) {
            // Servlet and IO failures are rethrown as PortalException, reusing one already
            // present.
            throw PortalException.reuseOrWrapException(e);
        } catch (IOException e) {
            throw PortalException.reuseOrWrapException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);   
        }

    }

    // When the request is not a Jetty base request, the current connection's HttpChannel is stored
    // under the class name attribute. This assumes that a Jetty connection is active on this
    // thread.
    private HttpServletRequest ensureBaseRequest(HttpServletRequest request) {
        if (Request.getBaseRequest(request) == null) {
            final HttpChannel ch = HttpConnection.getCurrentConnection()
                .getHttpChannel();
            request.setAttribute(HttpChannel.class.getName(), ch);
        }
        return request;
    }

    public IPortletApplication getPortletApplication(String portletAppName) {
        // the portletAppName may or may not come with a preceding slash.
        // to be consistent, we will fix to a clientSide URI,
        // and then normalize for this purpose.
        portletAppName = PortalSystem.fixClientSideURI("/" + portletAppName);
        // Drops the leading slash after normalizing. For example, "portal" and "/portal" both
        // become "portal", which matches how components are keyed in registerPortletApplication.
        portletAppName = portletAppName.substring(1);
        return (IPortletApplication) getComponent(portletAppName);
    }

    /*
     * Content
     */
    public static final Collection<String> SUPPORTED_CONTENT_TYPES =
        Arrays.asList(new String[] { "text/html", "application/xhtml+xml", "text/xml" });

    // Returns the shared list itself. It is fixed-size, so add and remove throw.
    public Collection<String> getSupportedContent() {
        return SUPPORTED_CONTENT_TYPES;
    }

    /*
     * XPAC (WAR Install) API Methods
     */
    
    /**
     * Gets the portlet application name from a given servlet context.
     * @param servletContext
     * @return
     */
    private String getPortletApplicationName(ServletContext servletContext) {
        

    	// on the assumption that the context path is the same as the
        // portlet application name
        // note that we removeStartingSlash because IPortletApplication
        // objects have components names with no initial slash
        return PathUtil.removeStartingSlash(m_warInstallService
            .getContextPath(servletContext));
    }

    /**
     * {@inheritDoc}
     */
    public void registerPortletApplication(ServletContext servletContext) throws PortalException {
        // Performance tracking ends in finally, so timing is recorded even on an early return or
        // an exception.
        Object token = PerfUtil.actionInit("MWSInternal/webapp", "registerPortletApp");
        PerfUtil.actionStart(token);
        try {
            // on the registration of the web context we verify if this is a portlet application and if so
            // obtain the name of the portlet app. Note that static portlets (those declared through the
            // portal.xml file does not get registered. Their method calls is directed straight to the 
            // main servlet.
            //
            String portletAppName = getPortletApplicationName(servletContext);
            if (logger.isDebugEnabled())
                logger.debug("registerPortletApplication: " + portletAppName);
            // A context without a resolvable name is logged and skipped, with no exception.
            if (portletAppName == null) {
                logger.error("Cannot get portletAppName from this context: " + servletContext);
                return;
            }
            // the first time we get here (or always for that matter) we cache the servlet context
            if (m_portalServletContext == null) {
                IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                IPortalServlet portalServlet = webApplication.getPortalServlet();
                if (portalServlet == null) {
                    logger.error("Failed to get the portalServlet for: " + portletAppName);
                    return;
                }
                ServletConfig servletConfig = portalServlet.getServletConfig();
                if (servletConfig == null) {
                    logger.error("Failed to get the servletConfig for: "+ portletAppName);
                    return;
                }
                m_portalServletContext = servletConfig.getServletContext();
                if (m_portalServletContext == null) {
                    logger.error("Failed to get the servlet context for: "+ portletAppName);
                    return;
                }
            }
            // finally create and register a new component.
            PortletAppInitData initData = new PortletAppInitData(portletAppName, servletContext);
            PortletApplication portletApplication = new PortletApplication();
            portletApplication.init(initData, "runtime");
            portletApplication.setComponentProvider(this);
            // The application is keyed by its component name. Registering the same name again
            // replaces the earlier entry without shutting it down.
            m_components.put(portletApplication.getComponentName(), portletApplication);
        } finally {
            PerfUtil.actionEnd(token);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void unregisterPortletApplication(ServletContext servletContext) {
        String portletAppName = getPortletApplicationName(servletContext);
        logger.info("unregisterPortletApplication: " + portletAppName);
        if (portletAppName != null) {
            // Removing first and then shutting down means that lookups during shutdown no longer
            // find the application. An unknown name is a no-op.
            Object app = m_components.remove(portletAppName);
            if (app instanceof PortletApplication) {
                PortletApplication portletApp = (PortletApplication) app;
                portletApp.shutdown();
            }
        } else {
            logger.error("Cannot get portletAppName from this context: " + servletContext);
        }
    }

    public boolean isPortletModeSupported(PortletMode portletMode) {
        // Every mode is accepted here, even though getSupportedPortletModes lists only four.
        return true;
    }
    
    public boolean isWindowStateSupported(WindowState windowState) {
        // Only the three standard window states are accepted. The comparison uses equals, so a
        // state such as WindowState.NORMAL created separately still matches. A null windowState
        // throws.
        return (    windowState.equals(WindowState.NORMAL)
                 || windowState.equals(WindowState.MINIMIZED) 
                 || windowState.equals(WindowState.MAXIMIZED));
    }

    // Includes the custom mode "wsrp_config" alongside the three standard modes. The list is
    // fixed-size and shared by every caller.
    private static List<PortletMode> SUPPORTED_PORTLET_MODES = Arrays.asList(new PortletMode[] { 
        PortletMode.VIEW, PortletMode.HELP, PortletMode.EDIT
    	, new PortletMode("wsrp_config")
    });
    private static List<WindowState> SUPPORTED_WINDOW_STATES = Arrays.asList(new WindowState[] { 
        WindowState.NORMAL, WindowState.MINIMIZED, WindowState.MAXIMIZED 
    });
    public Collection<PortletMode> getSupportedPortletModes() {
        return SUPPORTED_PORTLET_MODES;
    }

    public Collection<WindowState> getSupportedWindowStates() {
        return SUPPORTED_WINDOW_STATES;
    }
    
	/**
	 * @see IPortletContainer#getPortletModes(String, String, String).
	 */
	public Collection<PortletMode> getPortletModes(String portletAppName, String portletName,
			String subContent) {
		// Each of these per-application queries fails with a NullPointerException when the name is
		// not registered.
		return getPortletApplication(portletAppName).getPortletModes(portletName, subContent);
	}

	/**
	 * @see IPortletContainer#isModeSuported(String, String, String, PortletMode)
	 */
    public boolean isModeSuported(String portletAppName, String portletName, String subContent, PortletMode mode) {
	    IPortletApplication portletApplication = getPortletApplication(portletAppName);
        return portletApplication.isModeSuported(portletName, subContent, mode);
    }
    
	/** 
	 * @see IPortletContainer#getWindowStates(String)
	 */
    public Collection<WindowState> getWindowStates(String portletApplicationName){
		return getPortletApplication(portletApplicationName).getWindowStates();
	}
    
	/**
	 * @see IPortletContainer#isStateSupported(WindowState, String)
	 */
    public boolean isStateSupported(WindowState state,String portletApplication ){
    	return getPortletApplication(portletApplication).isStateSupported(state);
	}

}
