/*
 * Runs legacy portlets for the portal's render and action phases by driving a portlet bean through
 * the command manager. renderPortlet and processPortletAction both go through process, which first
 * obtains a portlet window from getPortletWindow and sets its preference flags. It then configures
 * the bean's controller with the mode, window state and parameters. Rendering reads content
 * through a pooled JSP page context, while an action invokes the controller's method and reports
 * the next mode, state and parameters. Portlet applications are created lazily and cached in the
 * inherited m_components map, and portlet update events and "portlet" component events evict them.
 * Both bound managers must be present before any request is served.
 */
package com.talrero.portal.framework.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.portlet.ExecutePortletMethod;
import com.talrero.portal.bizPolicy.command.portlet.GetPortletContent;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portlet.beans.CachePortletBean;
import com.talrero.portal.framework.portletcontainer.IActionRequestData;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.framework.portletcontainer.IRenderRequestData;
import com.talrero.portal.framework.portletcontainer.IRenderResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.ActionResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.RenderResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesImpl;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the implementation of the default, legacy portlet invocation
 * mechanism.
 */
@Component(service = {IPortletContainer.class,
		IComponentProvider.class}, property = {"name:String=legacy"}, immediate = true)
public class LegacyPortletContainer 
	extends BaseProvider
	implements IPortletContainer, IUpdateEvent.ISynchronousListener
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	// various constants
	public static final String NBSP = "nbsp";
	/** The name of the JSP presentation component */
	public static final String JSP = "jsp";
	
	// Set by the bind method and used only on the render path, to prepare the presentation data
	// for the request.
	private IPresentationManager m_presentationManager = null;
	private IPortletWebManager m_portletWebManager = null;
	// Resolved from the presentation manager's "jsp" component when the manager is bound; the
	// render path borrows page contexts from its pool.
	private Jsp m_jsp = null;
	
	// As a mandatory reference, this keeps the component from activating until an event system
	// service exists; the service itself is not kept.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if(logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
	}
	
	@Reference
	protected void bindPresentationManager(IPresentationManager presentationManager) {
		if(logger.isTraceEnabled()) logger.trace("Bound IPresentationManager");
		m_presentationManager = presentationManager;
		// The Jsp component is fetched once per bind, so a re-bound presentation manager also
		// refreshes m_jsp.
		m_jsp = (Jsp) m_presentationManager.getComponent(JSP);
		
	}
	
	// Both fields are cleared together because m_jsp was obtained from the manager being unbound.
	protected void unbindPresentationManager(IPresentationManager presentationManager) {
		if(logger.isTraceEnabled()) logger.trace("Unbound IPresentationManager");
		m_presentationManager = null;
		m_jsp = null;
	}
	
	@Reference
	protected void bindPortletWebManager(IPortletWebManager portletWebManager) {
		if(logger.isTraceEnabled()) logger.trace("Bound IPortletWebManager");
		m_portletWebManager = portletWebManager;		
	}
	
	protected void unbindPortletWebManager(IPortletWebManager portletWebManager) {
		if(logger.isTraceEnabled()) logger.trace("Unbound IPortletWebManager");
		m_portletWebManager = null;
	}
	
	@Override
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{		
		super.activate(config, false, false);
	}
	
	@Override
    @Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	/**
	 * Registers this container for update events
	 */
	@Override
	public void init(IComponentData componentData, String key)
		throws InitializationException
	{
		super.init(componentData, key);
		// The listener list is static, so the registration must be undone in shutdown or this
		// container keeps receiving update events.
		IUpdateEvent.SynchronousListeners.add(this);
	}
	
	@Override
	public void shutdown()	{
		// Teardown runs in the reverse of init's order: the listener is removed first, then the
		// base shutdown runs.
		IUpdateEvent.SynchronousListeners.remove(this);
		super.shutdown();
	}

	/**
	 * Drops the cached portlet application when a portlet is updated
	 */
	public void onSynchronousEvent(IUpdateEvent ev) {
		// we are remote, no action required
		if(!ev.isLocalEvent())	return;
		// we are not configured
		if(PortalSystem.getState() != PortalSystem.READY_STATE) return;
		
		// Only local events, in a READY portal, for a valid thing whose type id is 50 get past
		// these checks; all others leave the cache untouched.
		final IThingID thingID = ev.getThingId();
		// non-portlet-thing was updated
		if(thingID == null || !thingID.isValid() || thingID.getTypeID() != 50) return;
		
		try {
			final IPortletProvider portletProvider = 
					PortalSystem.getComponentProvider(IPortletProvider.class);
			
			final IPortletType portletType = portletProvider.getPortletType(thingID);
			
			if(portletType == null || portletType.getPortletInfo() == null)
				return;
			
			// Eviction is keyed by the portlet type's component name, so the next
			// getPortletApplication call with that name builds a new LegacyPortletApplication.
			m_components.remove(portletType.getComponentName());
			
		} catch (PortalException e) {
			// A failed provider or type lookup is only logged, and the cached application stays in
			// place.
			logger.warn(e.getMessage(),e);
		}
				
	}

	@Override
	public void registerPortletApplication(ServletContext servletContext)
			throws PortalException {
	}

	public void unregisterPortletApplication(ServletContext servletContext) {
		
		
	}

	@Override
	public void onSynchronousEvent(IComponentEvent ev) {
		// The base handling runs first; for events from the "portlet" provider, the application
		// cached under the same component name is also dropped.
		super.onSynchronousEvent(ev);
		if( "portlet".equals(ev.getComponentProviderName())) { 
			m_components.remove(ev.getComponentName());
		}
	}

	@Override
	public IPortletApplication getPortletApplication(String portletAppName) {
		try {
			// Looks up the cache and creates the application on a miss, so the first call for a
			// name stores a new LegacyPortletApplication and later calls return that same object
			// until it is evicted. A PortalException is logged and turned into a null return.
			IPortletApplication portletApplication = (IPortletApplication) getComponent(portletAppName);
			if (portletApplication == null) {
				portletApplication = new LegacyPortletApplication(portletAppName);
				portletApplication.setComponentProvider(this);
				((Map) m_components).put(portletAppName, portletApplication);
			}
			return portletApplication;
		} catch (PortalException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
		
	@Override
	public IRenderResponseData renderPortlet(HttpServletRequest request,
		HttpServletResponse response, IRenderRequestData renderRequestData)
		throws PortalException {
				
		// The cast holds because process builds a RenderResponseData when isAction is false.
		return (IRenderResponseData) process(request, response, renderRequestData, false);
	}

	@Override
	public IActionResponseData processPortletAction(HttpServletRequest request,
		HttpServletResponse response, IActionRequestData actionRequestData)
		throws PortalException {
				
		// process builds an ActionResponseData when isAction is true, which is what this cast
		// expects.
		return (ActionResponseData) process(request, response, actionRequestData, true);
	}

	// Both phases share this path. The window and its preferences are set up first. The portlet
	// bean is then created through executePortletMethod and its controller is configured. The
	// phase-specific work runs last, and the preferences are always discarded afterwards. For
	// actions with client-saved state, the preferences are then serialized into the response.
	private IPortletResponseData process(HttpServletRequest request,
			HttpServletResponse response, IPortletRequestData portletRequestData, boolean isAction) throws PortalException {
		
		IPortletResponseData portletResponseData = null;

		// patch in the portlet preferences
		IPortletWindow portletWindow = getPortletWindow(request, portletRequestData, isAction);
		
		// get the context
		IContext context = ContextFactory.acquireContext(request);
		
		// execute the portlet method and 
		// get the result
		// The JSP mechanism will be used.
		// Create an execution bean and configure it
		
		// create the portlet app resource identifier
		IURI portletUri = portletWindow.getWindowURI();
		// create output
		
		if (isAction) {
			// The response type chosen here is what renderPortlet and processPortletAction cast
			// to.
			portletResponseData = new ActionResponseData();
		}
		else	{
			portletResponseData = new RenderResponseData();
		}
		
		ICommandManager cmdMgr = PortalSystem.getComponentProvider(ICommandManager.class);
		
		// Commands are looked up by name for the portlet's window URI. A missing
		// executePortletMethod command fails with POP.007.0007, and the URI is included in the
		// message.
		ExecutePortletMethod executePortletMethodCmd = 
			(ExecutePortletMethod) cmdMgr.getCommand(context, 
					"executePortletMethod", portletUri);
		
		if(executePortletMethodCmd == null) {
			throw new FrameworkException(Framework.class,	"POP.007.0007", new Object[] { portletUri.toString() });			
		}
		
		GetPortletContent getPortletContentCmd = 
			(GetPortletContent) cmdMgr.getCommand(context, "getPortletContent", portletUri);

		Map<String, Object> parameters = new HashMap<String, Object>();
		// The bean receives only the window URI as a string under "resourceURI".
		parameters.put( "resourceURI", portletUri.toString());
			
		ICommandBean commandBean = executePortletMethodCmd.createBean(context, parameters);
		IPortletBean portletBean = (IPortletBean) commandBean;
		// this tells the portlet bean to not to output the content directly
		portletBean.setDirectContentOutputEnabled(false);
		
		// When state is saved on the client, the window's preferences must be a
		// LegacyPortletPreferences. Its properties are copied into the bean, and an empty map is
		// copied if none have been loaded.
		if (portletRequestData.isStateSaveOnClient() )	{
			Map<String, Object> props = ((LegacyPortletPreferences)portletWindow.getPortletPrefs()).getProperties();
			portletBean.setProperties(props);
		}
		
		// disable the caching for the legacy portlets. 
		if (portletBean instanceof CachePortletBean) {
			((CachePortletBean)portletBean).setCacheAge(0L);
		}
		
		// make sure the portlet bean has properly operating controller
		IPortletController pcb = (IPortletController) portletBean.getControllerBean();
		// configure portlet mode, action flag and window state
		pcb.setAction(isAction);
		
		// Mode and window state are overridden only when the request supplies them; otherwise the
		// controller keeps its own values.
		if (portletRequestData.getPortletMode() != null) {
			pcb.setPortletMode(portletRequestData.getPortletMode());
		}
		
		if (portletRequestData.getWindowState()!= null) {
			pcb.setWindowState(portletRequestData.getWindowState());
		}
				
		// pass action/render parameters
		if(!isAction) {
			// Render parameters and action parameters both become the controller's navigational
			// state; only their source differs by phase.
			Map<String, Object> nvps = ((IRenderRequestData)portletRequestData).getRenderParameters();
			pcb.setNavigationalState(nvps);				
		} else	{
			Map<String, Object> nvps = ((IActionRequestData)portletRequestData).getActionParameters();
			pcb.setNavigationalState(nvps);							
		}
		
		// pass the portlet URL factory in
		m_portletWebManager.setPortletURLFactory(request, portletRequestData.getPortletURLFactory());
			
		// The finally clause discards the window's preferences after either phase, even when it
		// fails. An IOException from content copying is wrapped as a PortalException.
		try {
			if (!isAction) {
				// preps
				PresentationData pdo = (PresentationData) m_presentationManager.getPresentationData(request);
				// The presentation data is prepared for this request and then given the content
				// type that the portlet request asks for.
				m_presentationManager.preparePresentationData(pdo, request, response);
				pdo.setMimeType(portletRequestData.getContentType());
				
				// setup page context
				PageContext pageContext = (PageContext) context.getAttribute("pageContext", IContext.SCOPE_REQUEST);

				boolean newPageContext = true;
				
				// a new page context is always created and replaces the current one
				// while we're completing the execution of the portlet bean
				
				if(newPageContext) {
					try {
						// The freshly acquired context is published in request scope under
						// "pageContext" while the content is produced. Afterwards the finally
						// clause removes that attribute rather than putting the earlier context
						// back.
						pageContext = m_jsp.getPoolBoy().acquirePageContext(null, request, response, 
								null, true,	4096, true);
						context.setAttribute("pageContext", pageContext, IContext.SCOPE_REQUEST);
					}
					catch (JspException e) {
						// A JspException from acquiring the page context is wrapped, so callers
						// see only PortalException.
						throw new PortalException(e);
					}
				}
				
				try {
					// reset the buffering writer and execute the portlet bean
					StringWriter out = new StringWriter(512);
		
					// The content comes back as a Reader and is copied into a string. Because the
					// StringWriter buffer starts empty, the stored char array is exactly the
					// reader's text.
					Reader reader = getPortletContentCmd.getPortletContent(context, portletBean);
					StringBuffer sb = out.getBuffer();
					StringWriter strWriter = new StringWriter();
					FileUtil.copyWriter(reader, strWriter);
					sb.append(strWriter.toString());
					
					((IRenderResponseData)portletResponseData).setContent(sb.toString().toCharArray());
					// The title is set only when the request carries one, so a null title leaves
					// the response's own value.
					if (((IRenderRequestData)portletRequestData).getTitle() != null) {
						((IRenderResponseData)portletResponseData).setTitle(((IRenderRequestData)portletRequestData).getTitle());
					}
				}
				finally {
					if (newPageContext) {
						// release the page context
						try {
							// The release runs only when a context exists. Any failure in it is
							// logged at info level and not rethrown, so it cannot replace the
							// content result or an earlier exception.
							if (pageContext != null) {
								context.removeAttribute("pageContext", IContext.SCOPE_REQUEST);
								m_jsp.getPoolBoy().releasePageContext(pageContext);
							}
						} catch (Exception e) {
							logger.info(e.getMessage(), e);
						}
					}	
				}
			}
			else {
				// preAction, the method named by the controller's method info, and postAction run
				// in that order. Any Throwable, Errors included, is passed to postAction as a
				// failure and not rethrown, and the outcome is then read through pcb.hasException.
				pcb.preAction(request);
				try {
					// invoke the method
					executePortletMethodCmd.executePortletMethod(context, 
						portletBean, pcb.getMethodInfo().getName(), null);
							
					// post-process this action, specifying that is was successful 
					pcb.postAction(request, true, null);         	
				}
				catch (Throwable t) {
					// post-process this action, specifying that is was unsuccessful 
					pcb.postAction(request, false, t);
				}
	            
				// special case of RETURN_URL
				if(!pcb.hasException() && pcb.getReturnUrl() != null) {
					// A redirect is recorded as the "_redirect" property only when the action did
					// not fail and the controller holds a return URL. The controller's
					// navigational state, mode and window state then become the response's render
					// parameters, next mode and next state.
					String location = pcb.getReturnUrl();
					
					logger.debug("Redirect to "+location);
					
					portletResponseData.addProperty("_redirect", location);
				}
				
				// get processed parameters
				Map<String, Object> newParameters = pcb.getNavigationalState();

				((IActionResponseData)portletResponseData).setRenderParameters(newParameters);
				((IActionResponseData)portletResponseData).setNextMode(pcb.getPortletMode());
				((IActionResponseData)portletResponseData).setNextState(pcb.getWindowState());
			}
		}
		catch (IOException e) {
			throw new PortalException(e);
		}
		finally {
			// discard the portlet preferences
			((PortletPreferencesImpl)portletWindow.getPortletPrefs()).discard();
		}
			
		// This runs after the finally clause has called discard on the preferences. Any failure to
		// serialize them is reported as POP.007.0073.
		if (portletRequestData.isStateSaveOnClient() && isAction)	{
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
	 * Gets the portlet window for the request and configures
	 * its portlet preferences for the current call.
	 */
	private IPortletWindow getPortletWindow(HttpServletRequest request,	IPortletRequestData portletRequestData, boolean isAction) throws PortalException 	{
		
		// Supplies the window that process works with. Depending on how state is kept, the window
		// is either reused from the session or built fresh, and its preference flags are reset on
		// every call.
		IContext context = ContextFactory.acquireContext(request);
		IURI uri = portletRequestData.getPortletWindow();
		// Only actions can be refused a state change; render calls always pass true.
		boolean stateChangeAuthorized = true;
		
		if (isAction) {
			stateChangeAuthorized =	((IActionRequestData)portletRequestData).isStateChangeAuthorized();
		}
		
		IPortletApplication portletApplication = 
			getPortletApplication(portletRequestData.getPortletApp());
		
		IPortletWindow portletWindow = null;
		// The cache key is this class's name followed by the window URI, kept in session scope.
		// Later requests in the same session for the same URI therefore reuse one window and its
		// preferences.
		if (!portletRequestData.isStateSaveOnClient())	{
			// create the attribute that can be used in the whole request.
			// this would prevent multiple portlet windows created for each portlet
			// if multiple portlet specific JSP pages (render, minimized, maximized, etc) are needed to render.
			String key = getClass().getName() + uri.toString();
			portletWindow = (IPortletWindow) context.getAttribute(key, IContext.SCOPE_SESSION);
			if(portletWindow == null)	{
				portletWindow = portletApplication.getPortletWindow(portletRequestData);
				context.setAttribute(key, portletWindow, IContext.SCOPE_SESSION);
			}
		}	
		else {
			// With client-saved state, nothing is cached, and a new window is built for each call.
			portletWindow = portletApplication.getPortletWindow(portletRequestData);
		}		
		
		((PortletPreferencesImpl)portletWindow.getPortletPrefs()).setMethodCalledIsAction(isAction);
		((PortletPreferencesImpl)portletWindow.getPortletPrefs()).setStateChangeAuthorized(stateChangeAuthorized);
		((PortletPreferencesImpl)portletWindow.getPortletPrefs()).setStateSaveOnClient(portletRequestData.isStateSaveOnClient());

		// The flags above are set on every call because a cached window is shared across both
		// phases; store() in the legacy preferences checks the action and authorization flags.
		return portletWindow;
	}

	
	/**
	 * @see com.talrero.portal.framework.IPortletContainer#isPortletModeSupported(javax.portlet.PortletMode)
	 */
	@Override
	public boolean isPortletModeSupported(PortletMode portletMode) {
		
		// the WSRP config mode is supported as well
		return	portletMode.equals(PortletMode.VIEW) || 
				portletMode.equals(PortletMode.HELP) ||
				portletMode.equals(PortletMode.EDIT) ||
				new PortletMode("wsrp_config").equals(portletMode);
		
	}

	
	// Only the three standard states are accepted; any custom window state returns false.
	@Override
	public boolean isWindowStateSupported(WindowState windowState) {
		
		return	windowState.equals(WindowState.NORMAL) ||
				windowState.equals(WindowState.MINIMIZED) || 
				windowState.equals(WindowState.MAXIMIZED);
		
	}
	
	// Lists VIEW, HELP and EDIT only. The wsrp_config mode accepted by isPortletModeSupported is
	// not included.
	private static List<PortletMode> SUPPORTED_PORTLET_MODES = Arrays.asList(
			new PortletMode[] {PortletMode.VIEW, PortletMode.HELP, PortletMode.EDIT});							
	
	private static List<WindowState> SUPPORTED_WINDOW_STATES = Arrays.asList(
			new WindowState[] {WindowState.NORMAL, WindowState.MINIMIZED, WindowState.MAXIMIZED});							

	public Collection<PortletMode> getSupportedPortletModes() {
		
		return SUPPORTED_PORTLET_MODES; 		
	}

	public Collection<WindowState> getSupportedWindowStates() {
		
		return SUPPORTED_WINDOW_STATES;
	}

	// Delegates to the named application. Like the other per-application queries below, calling it
	// creates and caches that application if it is not cached yet.
	public Collection<PortletMode> getPortletModes(String portletAppName, String portletName, String markup) {
		// call the get portlet modes method on the IPortletApplication.
		return this.getPortletApplication(portletAppName).getPortletModes(portletName, markup);
	}

	public boolean isModeSuported(String portletApplication, String portletName, String markup, PortletMode portletMode) {
		// call the isModeSuported method on the IPortletApplication.
		IPortletApplication app = this.getPortletApplication(portletApplication);
		return app.isModeSuported(portletName, markup, portletMode);
	}

	public Collection<WindowState> getWindowStates(String portletApplicationName) {
		
		IPortletApplication app = this.getPortletApplication(portletApplicationName);
		
		return app.getWindowStates();
	}

	public boolean isStateSupported(WindowState windowState, String portletApplication) {
		// call the isStateSupported method on the IPortletApplication.
		IPortletApplication app = this.getPortletApplication(portletApplication);
		
		return app.isStateSupported(windowState);
	}

}
