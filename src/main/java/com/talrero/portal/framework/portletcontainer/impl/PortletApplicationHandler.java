/*
 * Runs portlets inside the portal and lets other code render a portlet into a Reader. For each
 * call, process wraps the servlet request, response and session in portlet API objects, checks the
 * requested mode and window state, and invokes either processAction or render on the portlet. It
 * then copies the content, title, redirect and preferences into the response data. The nested
 * provider, handed to portlets as a request attribute, resolves a portlet by path, or finds or
 * creates one by type under the current window or a task. It swaps the servlet's current request
 * and a request-scoped "pageContext" attribute while rendering, and restores both afterwards.
 */
package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.servlet.NoPartialAjaxRequestWrapper;
import com.talrero.caf.portlet.IPortletProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.CreateChildCommand;
import com.talrero.portal.bizPolicy.command.portlet.GetPortletContent;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.framework.portletcontainer.IActionRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.framework.portletcontainer.IRenderRequestData;
import com.talrero.portal.framework.portletcontainer.IRenderResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.PortletRequestData;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.ActionRequestImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.ActionResponseImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortalContextImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletRequestImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletResponseImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletSessionImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.RenderRequestImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.RenderResponseImpl;
import com.talrero.portal.framework.portletcontainer.servlet.CustomRequestWrapper;
import com.talrero.portal.framework.portletcontainer.servlet.CustomResponseWrapper;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.error.GlobalErrorException;

import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortalContext;
import javax.portlet.Portlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletApplicationHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Pairs of portlet type name and xtype; the first column is the lookup key and the second the
     * xtype passed on when a child portlet is created.
     */
    private static String[][] XTYPE_TRANSLATIONS = new String[][] { 
        { "Discussion Forum", "wm_xt_discotres_forum" }, {"Wiki", "wm_xt_wikiobject"}, {"Simple Comments","wm_comments"}
    };
    /**
     * Stays null until the first translatePortletType call fills it from XTYPE_TRANSLATIONS; being
     * static, it is then shared by every provider instance.
     */
    private static Map<String,String> xtypeTranslationMap = null;
    
    /*
     * portal context
     */
    private PortalContext portalContext = null;

    /*
     *   portlet application container
     */
    private PortletContainer m_portletContainer = null;

    /**
     * Needs an IWebApplication component to be registered, and its container must be a
     * PortletContainer, or the cast throws ClassCastException.
     */
    public PortletApplicationHandler() {
        IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
        m_portletContainer = (PortletContainer) webApplication.getPortletContainer();
        portalContext = new PortalContextImpl(new PortletContainerInfo());
    }
    
    /**
     * Given to portlets through the "portletProvider" request attribute in process, bound to the
     * request data of the window being processed, which decides what "current.portlet", the
     * context and the task mean.
     */
    public static class PortletProviderImpl implements IPortletProvider {
        private Logger logger = LoggerFactory.getLogger(getClass());

        IPortletRequestData requestData;
        public PortletProviderImpl( IPortletRequestData requestData ) {
            this.requestData = requestData;
        }

        // For embedded use of the method.
        public PortletProviderImpl() {
            requestData = new PortletRequestData();
        }

        /**
         * A null name or "current.portlet" selects the current window; any other string is
         * acquired as a URI. Thing IDs become "wmp" plus their database ID; other URIs have
         * slashes turned into underscores and get a trailing underscore. Any exception, including
         * a null URI failing on toString, is logged at info level and gives null.
         */
        public String getPortletNamespace( String portlet ) {
            try {
                IURI uri = null;
                if( portlet == null || portlet.equals("current.portlet" ) ) {
                    uri = requestData.getPortletWindow();
                } else {
                    uri = PortalSystem.getPortalSystem().acquireURI( portlet );
                }

                // For example, a thing whose database ID is 42 gives the namespace "wmp42".
                if( uri instanceof IThingID )
                    return "wmp" + ((IThingID)uri).getDbID();
                // For example, a URI whose string is "a/b" gives "a_b_".
                return uri.toString().replace('/', '_' ) + "_";
            } catch( Exception e ) {
                logger.info( e.getMessage(), e );
                return null;
            }
        }

	/**
	 * Renders a portlet given by path, or by a "portletType" property when the path does not
	 * resolve, and returns its content. Both the faces context details and the servlet's current
	 * request are saved before any change and restored in the outer finally, even on failure. The
	 * properties map must not be null and is changed in place: "portletType" is removed, and "uri"
	 * and "resourceURI" may be added.
	 */
	public Reader renderPortlet(String portlet, String layout, Map<String,Object> properties) throws Exception {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            // True when JSF reports an ajax request or the request map holds the
            // "Is-Partial-Faces-Request" flag as Boolean.TRUE; it decides whether the current
            // request is wrapped below.
            boolean insideAjaxResponse = false;
            ResponseWriter writer = null;
            if (facesContext != null) {
                writer = facesContext.getResponseWriter();
                insideAjaxResponse = facesContext.getPartialViewContext().isAjaxRequest() || 
                        Boolean.TRUE.equals(facesContext.getExternalContext().getRequestMap().get("Is-Partial-Faces-Request"));
            }
            // Kept so the finally block can put the current request back after it may be replaced
            // with a wrapper further down.
            HttpServletRequest oldCurrentRequest = PortalServlet.getCurrentRequest();
            ContextUtils.FacesContextDetails fcd = null;
            try {
                // The faces details are cleared for the duration of the render; fcd stays null if
                // this call throws, and the finally block then skips the restore.
                fcd = ContextUtils.clearFacesContextDetails();
                // Embed mode is decided from the path as passed in, before the path may be set to
                // null for a task below.
                boolean isEmbedMode = (portlet == null);
                IContext context = requestData.getContext();
                // Falls back to a freshly acquired context when the request data carries none.
                if (context == null)
                    context = ContextFactory.acquireContext( true );
                // Removed so the type does not travel on into the bean properties pushed further
                // down.
                String portletType = (String) properties.remove("portletType");
                IURI taskURI = getTaskURI(properties);
                // When both a task and a type are given, the path is ignored, so the portlet is
                // found or created under the task.
                if ((taskURI != null) && (portletType != null))
                    portlet = null;
                IURI portletUri = PortalSystem.getPortalSystem().resolveURIByPath(portlet);
                // When the path does not resolve to a URI, a type is needed to find or create the
                // portlet; without one, or if creation yields nothing, POP.007.0075 is thrown with
                // the path or the type as its argument.
                if (portletUri == null) {
                    if (StringTools.isEmpty(portletType))
                        throw new PortalException(Framework.class, "POP.007.0075", new Object[] { portlet });
                    portletUri = createRetrievePortlet( context, portletType, properties );
                    if (portletUri == null)
                        throw new PortalException(Framework.class, "POP.007.0075", new Object[] { portletType });
                }

                // Only done when there is a current request and the call is inside an ajax
                // response. The wrapper gets a flag keyed by the portlet URI, e.g.
                // "x$Is-Partial-Faces-Request" for URI "x", and becomes the current request until
                // the finally block restores the old one.
                if (oldCurrentRequest != null && insideAjaxResponse) {
                    NoPartialAjaxRequestWrapper request = new NoPartialAjaxRequestWrapper(oldCurrentRequest);
                    request.setAttribute(String.format("%s$Is-Partial-Faces-Request", portletUri.toString()), Boolean.TRUE);
                    PortalServlet.setCurrentRequest(request);
                }
                
                PortletHelper helper = new PortletHelper();

                PortletData portletData = new PortletData( portletUri );
                PageContext pageContext = (PageContext) context.getAttribute( "pageContext", IContext.SCOPE_REQUEST );
                IPortletBean portletBean;
                // With no page context in the request scope, a temporary one with a 4096 buffer is
                // acquired and published only while the bean is initialised. The inner finally
                // releases it, if acquisition succeeded, and always removes the attribute.
                if( pageContext == null ) {
// Let's use the facility to add property to the context, then at end of scope clear the property...
                    try {
                        IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                        IPresentationManager presManager = webApplication.getPresManager();
                        Jsp jsp = (Jsp) presManager.getComponent("jsp");
                        pageContext = jsp.getPoolBoy().acquirePageContext( null,
                                          PortalServlet.getCurrentRequest(),
                                          PortalServlet.getCurrentResponse(),
                                          null, true, 4096,
                                          true );
                        context.setAttribute( "pageContext", pageContext, IContext.SCOPE_REQUEST );
                        portletBean = helper.getInitializedBean( context, portletData, true );
                    } finally {
                        if( pageContext != null )
                            pageContext.release();
                        context.removeAttribute( "pageContext", IContext.SCOPE_REQUEST );
                    }
                } else
                    portletBean = helper.getInitializedBean( context, portletData, true );
                // Properties are pushed into the bean only when it resolved to the requested URI
                // and a path was given. "uri" and "resourceURI" hold the path string, which is
                // null when the path was dropped in favour of a task.
                if( portletBean.getURI().equals( portletUri ) &&
                    !isEmbedMode ) {
// Let's push the new properties into the top-level cached bean.
                    properties.put( "uri", portlet );
                    properties.put( "resourceURI", portlet );
                    portletBean.setProperties( properties );
                }

                ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
                // The command is looked up by name and cast, so the registered "getPortletContent"
                // command must be a GetPortletContent.
                GetPortletContent cmd = (GetPortletContent) cm.getCommand( context, "getPortletContent" );

                portletBean.setDirectContentOutputEnabled(false);

                IPortletControllerBean pcb = portletBean.getControllerBean();
                // A layout is applied only when both a controller bean and a non-null layout
                // exist; otherwise the bean keeps its current layout.
                if( pcb != null &&
                    layout != null )
                    pcb.setLayout( layout );
                Reader result = null;
                // Read again because any temporary page context from the bean step has already
                // been removed, so this is only a page context supplied by the caller.
                pageContext = (PageContext) context.getAttribute( "pageContext", IContext.SCOPE_REQUEST );
                Object outPageOriginal = (pageContext == null) ? null : pageContext.getAttribute( PageContext.OUT, PageContext.PAGE_SCOPE );
                // If the faces writer already is the page's "out" writer, content is fetched as
                // is. Otherwise a pooled JspWriter over the faces writer is installed as "out" for
                // the call, with a temporary page context when none exists.
                if( writer != null && writer.equals( outPageOriginal ) )
                    result = cmd.getPortletContent( context, portletBean );
                else {
                    IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                    IPresentationManager presManager = webApplication.getPresManager();
                    Jsp jsp = (Jsp) presManager.getComponent("jsp");
                    JspWriter jspWriter = jsp.getPoolBoy().acquireWriter( writer, 4096 );
                    boolean newPageContext = (pageContext == null);
                    try {
                        if( newPageContext ) {
                            try {
                                pageContext = jsp.getPoolBoy().acquirePageContext( null,
                                  PortalServlet.getCurrentRequest(),
                                  PortalServlet.getCurrentResponse(),
                                  null, true, 4096, true );
                                context.setAttribute( "pageContext", pageContext, IContext.SCOPE_REQUEST );
                            } catch( JspException e ) {
                                throw new PortalException( e );
                            }
                        }
                        pageContext.setAttribute( PageContext.OUT, jspWriter, PageContext.PAGE_SCOPE );
                        result = cmd.getPortletContent( context, portletBean );
                    } finally {
                        // The pooled writer is always returned. A temporary page context is
                        // released and unpublished; a caller's page context gets its original
                        // "out" back, or loses the attribute if it had none, so it is left as it
                        // was found.
                        jsp.getPoolBoy().releaseWriter( jspWriter );
                        if( newPageContext ) {
                            jsp.getPoolBoy().releasePageContext( pageContext );
                            context.removeAttribute( "pageContext", IContext.SCOPE_REQUEST );
                            pageContext = null;
                        }
                        else
                            if (outPageOriginal == null)
                                pageContext.removeAttribute(PageContext.OUT, PageContext.PAGE_SCOPE);
                            else
                                pageContext.setAttribute( PageContext.OUT, outPageOriginal, PageContext.PAGE_SCOPE );
                    }
                }
                return result;
            }
            finally {
                // Undoes the earlier changes in reverse: the faces details are restored if they
                // were cleared, and the saved request, possibly null, is always put back as the
                // current request.
                if (fcd != null)
                    ContextUtils.restoreFacesContextDetails(fcd);
                PortalServlet.setCurrentRequest(oldCurrentRequest);
            }
	}

	/**
	 * Finds or creates the child portlet of a given type under a container: the task named by
	 * "taskID" if present, else the current window. Returns null when the container's mechanics
	 * cannot hold related children, which makes renderPortlet throw. A new child is created with a
	 * copy of the properties plus its xtype and name, then linked by a relation of that name so
	 * the next lookup finds it.
	 */
	private IURI createRetrievePortlet( IContext context, String portletType,
				Map<String,Object> properties ) throws Exception {
            IURI portletURI = requestData.getPortletWindow();
            boolean isTask = false;
            IURI taskURI = getTaskURI(properties);
            if (taskURI != null)
            {
                portletURI = taskURI;
                isTask = true;
            }
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IMechanics mechanics = mm.getMechanics( portletURI );
            if( !(mechanics instanceof IBasicMechanics ) )
                return null; // If the node cannot create a child with a relation...

            IBasicMechanics basicMechanics = (IBasicMechanics) mechanics;

            // N.B. Every portlet instance should be parented by the page and referenced by the task.
            // Search all of the portlets for portlet with the right name.

            IThingID containerID = null;
            // The container must be, or be acquirable as, a thing ID; the cast fails otherwise.
            if( portletURI instanceof IThingID )
                containerID = (IThingID) portletURI;
            else
                containerID = (IThingID) PortalSystem.getPortalSystem().acquireURI( portletURI.toString() );

            // The child's name joins type and container, e.g. type "Wiki" in container "c1" gives
            // "Wiki (c1)", so each container holds at most one child per type name through this
            // lookup.
            String name = portletType + " (" + containerID.toString() + ")";
            // For example "Wiki" becomes "wm_xt_wikiobject"; unknown types pass through unchanged.
            String xtype = translatePortletType( portletType );
            
            // Find a related child of the context with the nominated portlet type.
            IThingID childID = basicMechanics.getPrimaryRelatedChild( containerID, name );
     
            if( childID == null ) {
// Create a new child of the specified portlet type (return value is ID).
                ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
                CreateChildCommand createChildCommand = (CreateChildCommand) cm.getCommand( context, "createChildCommand" );
                // The default-container flag is set in request scope only when the container is
                // the window, not a task.
                if (!isTask)
                    context.setAttribute("CREATE_DEFAULT_CONTAINER",Boolean.TRUE,IContext.SCOPE_REQUEST);
                
                // A copy, so "xtype" and "name" are not added to the caller's map.
                Map<String,Object> props = new HashMap<>(properties);
                props.put( "xtype", xtype );
                props.put( "name", name );
                childID = createChildCommand.createChildCommand( context, containerID, props );
                // The relation name matches the lookup name, which is what lets
                // getPrimaryRelatedChild find this child next time.
                basicMechanics.addRelation( containerID, childID, name );
            }
            return childID;
	}
        
        /**
         * Builds the translation map on first use, then maps a type to its xtype; a type with no
         * entry, e.g. "Blog", comes back unchanged.
         */
        private String translatePortletType (String type)
        {
            if (xtypeTranslationMap == null)
            {
                xtypeTranslationMap = new HashMap<>();
                for (String[] strings : XTYPE_TRANSLATIONS)
                    xtypeTranslationMap.put(strings[0], strings[1]);
            }
            String result = xtypeTranslationMap.get(type);
            if (result == null)
                return type;
            return result;
        }
        
        /**
         * The task comes from the "taskID" entry of the request data's portlet bean properties. A
         * missing or empty ID gives null; otherwise it is resolved through getURI, which may throw
         * ContentProviderException.
         */
        private IURI getTaskURI (Map<String,Object> properties) throws PortalException
        {
            if (requestData.getPortletBeanProperties() != null)
            {
                String taskID = (String)requestData.getPortletBeanProperties().get("taskID");
                if (!StringTools.isEmpty(taskID))
                    return getURI(taskID);
            }
            return null;
        }
    }

    /**
     * Provides translation of old-style database IDs to corresponding URIs,
     * URIs to themselves, etc.
     *
     * @throws ContentProviderException
     * @return URI
     */
    static public IURI
    getURI(String id) throws ContentProviderException {
        // Tries the string as a URI first. If that yields null, it is parsed as an integer
        // database ID and converted, e.g. "123" goes through convertToCurrentFormat(123). A
        // non-numeric string raises "ID not found", and any PortalException is wrapped as a
        // ContentProviderException.
        try {
            IURI result = PortalSystem.getPortalSystem().acquireURI( id );
            // first check for a URI
            if (result != null)
                return result;
            // switch to an IThingID if not
            try {
                int dbid = Integer.parseInt(id);
                IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
                result = mm.getDefaultContext().
                        getThingIDService().convertToCurrentFormat(dbid);
            } catch(NumberFormatException e) {
                throw new ContentProviderException(
                        "ID not found: " + id);
            }
            return result;
        } catch( PortalException e ) {
            throw new ContentProviderException( e );
        }
    }



/**
 * Process the portlet request
 */
    public void process( ServletContext servletContext,
             HttpServletRequest request,
             HttpServletResponse response,
	     IPortletRequestData requestData,
	     IPortletResponseData responseData,
             IPortletWindow portletWindow,
             boolean isAction) throws PortalException {

         // Builds the request, response and session objects, checks the mode and window state, and
         // then calls the portlet once. Every early return first writes error output through
         // generateOutputForException. Action and render differ in the implementation classes, the
         // parameters passed on, the extra attributes and what is copied back.
         PortletSessionImpl session = null;
         CustomRequestWrapper requestWrapper = null;
         CustomResponseWrapper responseWrapper = null;
         PortletRequestImpl portletRequest = null;
         PortletResponseImpl portletResponse = null;
         String portletAppName = portletWindow.getPortletAppName();
         String portletName = portletWindow.getPortletName();

         // Get the IPortletApplication for the corresponding portlet window.
         IPortletApplication portletApplication = m_portletContainer.getPortletApplication( portletAppName );

         // Check whether the portlet supports rendering in the requested mode.
         if( !portletApplication.isModeSuported(portletName, requestData.getContentType(), requestData.getPortletMode()) ) {
               // A mode the portlet does not support for the requested content type is an error
               // carrying the mode and the content type.
               throw new PortalException( Framework.class, "POP.007.0049", new String[] { requestData.getPortletMode().toString(), requestData.getContentType() } );
         }

         // Check if the portlet supports rendering in the requested window state.
         // In case of non-compliance with the current specification set to "normal".
         if( !portletApplication.isStateSupported( requestData.getWindowState() ) ) {
            // The request data itself is changed, so both the request and response initialised
            // below see the normal state.
            requestData.setWindowState(WindowState.NORMAL);
         }

         // The key joins app and portlet name with no separator, e.g. app "a" and portlet "b" give
         // a key ending in "exceptionab"; an exception stored under it on the request turns the
         // call into error output.
         String exception_key = "com.talrero.portal.portletcontainer.exception" + portletAppName + portletName;
         PortletContext portletContext = portletApplication.getPortletContext( portletName );
         session = new PortletSessionImpl();
         requestWrapper = new CustomRequestWrapper( request );
         responseWrapper = new CustomResponseWrapper( response );

         // The request and response implementations match the call kind; the casts further down
         // depend on this pairing.
         if( isAction ) {
            portletRequest = new ActionRequestImpl(request);
            portletResponse = new ActionResponseImpl(response);
         } else {
            portletRequest = new RenderRequestImpl(request);
            portletResponse = new RenderResponseImpl(response);
         }

         // Ties the portlet session to the HTTP session, the portlet context, the window URI and
         // the application name.
         session.init( request.getSession(), portletContext, portletWindow.getWindowURI(), portletAppName );

         requestWrapper.init( request, portletWindow.getWindowURI() );

         responseWrapper.init( response );

         PortletApp portletApp = portletApplication.getPortletApp();
         PortletType portletType = portletApplication.getPortletType(portletName);
         portletRequest.init( requestWrapper,
                              portalContext,
                              portletContext,
                              session,
                              portletType,
                              requestData,
                              portletWindow,
                              portletApp.getSecurityConstraints(),
                              portletApp.getUserAttributes(),
                              portletApp.getCustomPortletModes(),
                              portletApp.getCustomWindowStates(),
                              portletApplication.getRoles(),
                              m_portletContainer.getSupportedContent() );

         // Request data values are copied into request attributes so the portlet can read the user
         // info, the request ID and the "wmp_ks" and "wmp_rs" parameters.
         portletRequest.setAttribute( "javax.portlet.userinfo", requestData.getUserAttributes() );
         portletRequest.setAttribute( "rid", requestData.getRequestID() );
         portletRequest.setAttribute( "wmp_ks", requestData.getParameters().get( "wmp_ks" ) );
         portletRequest.setAttribute( "wmp_rs", requestData.getParameters().get( "wmp_rs" ) );
         portletRequest.setAttribute( "portletProvider", new PortletProviderImpl( requestData ));

         // Records the current window's URI in the portlet session under "portletURI".
         session.setAttribute( "portletURI", requestData.getPortletWindow().toString() );
 
         RestfulURLBuilder builder = null;
         try {
             // A MalformedURLException from building the RESTful URL builder is rethrown as a
             // PortalException.
             builder = RestfulURLBuilder.getInstance(request);
         } catch (MalformedURLException e) {
             throw new PortalException(e);
         }

         portletResponse.init( responseWrapper,
                               responseData,
                               portletAppName,
                               portletApplication.getPortletApp().getCustomWindowStates(),
                               portletWindow.getWindowURI(), 
                               requestData, 
                               portletType,
                               request.isSecure(),
                               m_portletContainer.getSupportedContent(),
                               Collections.enumeration( portletApplication.getWindowStates() ),
                               builder );

         // The request data must be IActionRequestData for actions and IRenderRequestData for
         // renders, or these casts throw ClassCastException.
         if( isAction ) {
            ((ActionRequestImpl) portletRequest).init( ((IActionRequestData) requestData).getActionParameters() );
            portletRequest.setAttribute( "wmp_ta", requestData.getParameters().get( "wmp_ta" ) );
            portletRequest.setAttribute( "wmp_ax", requestData.getParameters().get( "wmp_ax" ) );
            portletRequest.setAttribute( "wmp_tv", requestData.getParameters().get( "wmp_tv" ) );
         } else {
            ((RenderRequestImpl) portletRequest).init( ((IRenderRequestData) requestData).getRenderParameters(),
                                                       ((IRenderRequestData) requestData).isUpdateCache() );
            portletRequest.setAttribute( "wmp_tv", requestData.getParameters().get( "wmp_tv" ) );
         }

         boolean isBroken = false;
         boolean isAvailable = true;
         boolean isDestroyed = false;

         if( isDestroyed ) {
           logger.debug("Portlet is destroyed");
           generateOutputForException( portletRequest, isAction, null, responseData );
           return;
         }

         // Also sends the call to error output when an exception is already stored on the request
         // under this portlet's key.
         if( isBroken || !isAvailable || portletRequest.getAttribute( exception_key ) != null ) {
           logger.debug("Portlet is borken, not available or the request contains an associated error");
           generateOutputForException( portletRequest, isAction, exception_key, responseData );
           return;
         }

         // get the portlet object
         Portlet portlet = null;
         try {
             // If the portlet cannot be obtained, the exception is stored under the key and then
             // shown as error output, so the caller gets a message rather than an exception.
             portlet = portletApplication.getPortlet( portletName );
         } catch( PortletException e ) {
             logger.debug( "Unable to get portlet :  " + portletName, e );
             portletRequest.setAttribute( exception_key, e );
             generateOutputForException( portletRequest, isAction, exception_key, responseData );
             return;
         }

         // invoke the portlet (action or render)
         try {
             if( isAction ) {
               // Action output is not cached by the response wrapper.
               responseWrapper.setCacheOutput( false );
               if( logger.isDebugEnabled() )
                   logger.debug( "Invoking action on portlet: " + portletWindow.getWindowURI() );
               portlet.processAction((ActionRequest)portletRequest,(ActionResponse)portletResponse);
               // A redirect issued by the portlet during its action is passed back as the
               // "_redirect" property of the response data.
               if( ((ActionResponseImpl) portletResponse).isSendRedirectAlreadyOccured() ) {
                 String location = ((ActionResponseImpl) portletResponse).getLocation();
                 if( logger.isDebugEnabled() )
                     logger.debug( "Redirecting after portlet action to: " + location );
                 responseData.addProperty( "_redirect", location );
               }
             } else {
               if( logger.isDebugEnabled() )
                   logger.debug( "Rendering portlet: " + portletWindow.getWindowURI() );
               portlet.render( (RenderRequest)portletRequest, (RenderResponse)portletResponse );
               // Flushed before the content is read, so buffered output is included.
               responseWrapper.flushBuffer();
               ((IRenderResponseData) responseData).setContent( responseWrapper.getPortletContent() );
               // A title is copied only when the request data holds one.
               if( ((IRenderRequestData) requestData).getTitle() != null ) {
                  ((IRenderResponseData) responseData).setTitle( ((IRenderRequestData) requestData).getTitle() );
               }
             }

             // After either call, the preferences map goes into the response data and into a
             // request attribute named "preferences" followed by the window URI.
             PortletPreferences preferences = portletRequest.getPreferences();
             Map<String,String[]> preferenceMap = preferences.getMap();
             responseData.setPreferences( preferenceMap );
             request.setAttribute("preferences" + portletWindow.getWindowURI().toString(), preferenceMap);
         } catch( Throwable e ) {
            // Every throwable, errors included, goes to the global error handler first and is then
            // rethrown wrapped as a PortalException.
            GlobalErrorException.handleGlobalErrorException(e);
            throw new PortalException( e );
         }
    }

    /**
     * A null key selects the localized "destroyed" messages. Otherwise the exception stored under
     * the key is shown through its toString, or a localized problem message when none is stored.
     * Actions get only a property holding the localized output; renders get the title and the
     * content.
     */
    private void generateOutputForException(PortletRequestImpl request,
        boolean isAction, String key, IPortletResponseData output ) {

        String prop_key = "";
        String prop_output = "";
        String title = "";
        String content = "";
        if( key == null ) {
            prop_key = "com.talrero.portal.portletcontainer.destroyed";
            prop_output = PortalSystem.localizeMessage( Framework.class, "POP.007.0050", null, true );
            title = PortalSystem.localizeMessage( Framework.class, "portlet.destroyed.title", null, false );
            content = PortalSystem.localizeMessage( Framework.class, "portlet.unavailable.content", null, false );         
        } else {
            Throwable e = (Throwable) request.getAttribute( key );
            prop_key = "com.talrero.portal.portletcontainer.exception";
            prop_output = PortalSystem.localizeMessage( Framework.class, "POP.007.0051", null, true );
            title = PortalSystem.localizeMessage( Framework.class, "portlet.exception.title", null, false );
            if( e != null ) {
                content = e.toString();
                if( content == null ) {
                    content = prop_output;
                }
            } else {
                content = PortalSystem.localizeMessage( Framework.class, "portlet.problem.content", null, false );
            }
        }

        if( isAction )
                output.addProperty( prop_key, prop_output );
        else {
            ((IRenderResponseData) output).setTitle( title );
            ((IRenderResponseData) output).setContent( content.toCharArray() );
        }
    }

    /**
     * Looks up the named application and returns the bundle for the given portlet and locale.
     */
    public ResourceBundle getBundle( String portletAppName, String portletName, Locale locale ) {
        // Get the IPortletApplication for the corresponding portlet window.
        IPortletApplication portletApplication = m_portletContainer.getPortletApplication( portletAppName );
        return portletApplication.getResourceBundle( portletName, locale);
    }
}
