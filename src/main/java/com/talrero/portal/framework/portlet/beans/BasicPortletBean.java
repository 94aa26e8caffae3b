package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portlet.beans.rest.NewRestfulPortletURL;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.framework.session.impl.BrowserBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletTitleBar;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.IPortletURLFactory;
import com.talrero.portal.service.portlet.impl.BasePortletBean;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletLayoutInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.io.ByteAccessStringReader;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.convert.DateConverter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <CODE>BasicPortletBean</CODE> is a portlet bean that portlets can extend.
 * It provides handy features needed by concrete portlets, such as access to
 * the portlet controller, property handling and portlet URL creation.
 */
public class BasicPortletBean extends BasePortletBean implements ICommandBean {

	private static final long serialVersionUID = 5789117466242271552L;

    /**
     * Logger.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    //The default size of the initial buffer used by the <code>StringBuffer</code>
    // that is used in <code>getContent</code> method.
    protected static final int DEFAULT_BUFFER_SIZE = 512;

    protected transient IPortletController m_portletConrollerBean = null;

    protected transient IPortletMechanics m_portletMechanics = null;

    protected transient IPortletApplication m_portletApplication = null;

    protected Boolean m_isPrePCAPortlet = null;

    public BasicPortletBean() {
        super();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.portlet.impl.BasePortletBean#release()
     */
    public void release() {
        m_portletConrollerBean = null;
        m_portletMechanics = null;
        super.release();
    }

    public Reader getContent() throws IOException, PortalException {
        // A content type of 0 means the portlet has no content; null is returned before the
        // controller is touched, so preRender and postRender never run.
        int contentTypeAsInt = getContentTypeAsInt();

        // Verify if the portlet doesn't have any content.
        if (contentTypeAsInt == 0) {
            return null;
        }

        IPortletController portletController = (IPortletController) getControllerBean();
        String tokenName = null;
        if (!getPortletInfo().isJSR168()) {
            // Narrow down the scope of the content even further only if portlet	is not JSR168
            if (WindowState.MINIMIZED.equals(portletController.getWindowState())) {
                return null;
            }

            // Determine whether the Help mode should be honored: return null if
            // the current command bean doesn't have the helpLayout.
            if (PortletMode.HELP.equals(portletController.getPortletMode())) {
                if (!getControllerInfo().hasLayout("helpLayout")) {
                    return null;
                }

                // Overwrite the current layout with the help one.
                portletController.setLayout("helpLayout");
            }
            
            // The perf token names the layout after any switch to helpLayout above, so help
            // renders are timed under their own name.
            tokenName = "PCA Layout/" + getPortletTypeName() + "/" + getLayout();
        }
        else {
            tokenName = "Render/" + getPortletTypeName();
        }

        //the getRequest() used here is the original from JSP - do not pass the encoded wrapper from REST
        portletController.preRender(getRequest());

		if (m_dumpPortlet) {
			dumpPortlet();
		}

        Reader reader = null;

        // actionEnd sits in a finally block so the timing is closed even when getContentInternal
        // throws; postRender is skipped in that case.
        Object renderToken = PerfUtil.actionInit("Portlet", tokenName);
        PerfUtil.actionStart(renderToken);

        try {
            reader = getContentInternal();
        }
        finally {
         PerfUtil.actionEnd(renderToken);
        }

        if (reader != null) {
            // Any reader other than ByteAccessStringReader is read fully into memory and closed,
            // so callers always get a StringAccessReader they can read again.
            if (!(reader instanceof ByteAccessStringReader)) {
                StringBuffer out = new StringBuffer(DEFAULT_BUFFER_SIZE);
                out.append(StringTools.loadStringFromReader(reader));
                reader.close();

                String content = out.toString();

                reader = new StringAccessReader(content);
            }
        }
        else {
            // Create a new StringAccessReader if the current one is null
            reader = new StringAccessReader("");

        }

        // Call postRender on the portlet controller
        portletController.postRender(getRequest());
        return reader;
    }

    public Object getProperty(String name) {

        Object value = null;

        // Pre-PCA portlets and beans without a controller read only the bean's own property map; a
        // null from the controller also falls through to that map.
        if (usePortletController() && !isPrePCAPortlet()) {
            try {
                if (getControllerBean() != null)
                    value = getControllerBean().getProperty(name);
            } catch (PortalException pe) {
                logger.debug("PortletControllerBean is not available", pe.getMessage());
            }

        }

        if (value == null) {
            value = super.getProperty(name);
        }

        return value;
    }

    public void setProperty(String name, Object value) {
        if (usePortletController() && !isPrePCAPortlet()) {
            try {
                IPortletPropertyInfo portletPropertyInfo = getPortletInfo().getPropertyInfo(name);
                // Only properties whose info reports type 16 are stored on the controller bean;
                // every other property, and any PortalException, goes to the bean's own map.
                if (portletPropertyInfo != null && portletPropertyInfo.getType() == IPortletPropertyInfo.PROPERTY_TYPE_SESSION) {
                    getControllerBean().setProperty(name, value);
                    return;
                }
            } catch (PortalException e) {
                logger.warn(e.getMessage(), e);
            }
        }

        super.setProperty(name, value);
    }

    /**
     * Retrieves the value of property persitedProperty.
     *
     * @return Is the Object of the property; null if the property is not set.
     */
    public Object getPersitedProperty (String name) {
        // Reads the bean's own map directly, bypassing the controller bean that getProperty
        // consults first.
        return m_props.get(name);
    }


    /* (non-Javadoc)
     * @see com.talrero.portal.service.portlet.IPortletBean#getProperties()
     */
    public Map<String,Object> getProperties() {
        // Controller bean properties are applied after the bean's own, so on a duplicate key the
        // controller's value wins.
        HashMap<String,Object> aggProps = new HashMap<String,Object>(super.getProperties());

        try {
            if (usePortletController() && getControllerBean() != null) {
                aggProps.putAll(getControllerBean().getProperties());
            }
            // If we have custom portlet bean (jsr168) and/or deprecated we will not have ControllerBean
        } catch (PortalException pe) {
            logger.debug("PortletControllerBean is not available. Can't load its properties", pe.getMessage());
        }

        return aggProps;
    }

    /**
     * Resolves the finishUrl property, falling back to the default return url.
     */
    public String getFinishUrl() {
        return getPropertyAsString("finishUrl", getDefaultReturnUrl());
    }

    public void setFinishUrl(String url) throws PortalException {
        // Fails with a NullPointerException when no controller bean is available, because
        // getControllerBean may return null.
        getControllerBean().setProperty("finishUrl", url);
    }

    public String getCancelUrl() {
        return getPropertyAsString("cancelUrl", getDefaultReturnUrl());
    }

    public void setCancelUrl(String url) throws PortalException {
        getControllerBean().setProperty("cancelUrl", url);
    }

    /**
     * The result is cached in m_isPrePCAPortlet; a PortalException caches false, so the lookup is
     * never retried for this instance.
     */
    protected boolean isPrePCAPortlet() {
        if (m_isPrePCAPortlet == null) {
            try {
                // A controller type of 0 marks a pre-PCA portlet.
                m_isPrePCAPortlet = new Boolean(getPortletInfo().getControllerInfo().getType() == IPortletControllerInfo.TYPE_NONE);
            } catch (PortalException ex) {
                m_isPrePCAPortlet = Boolean.FALSE;
            }

        }

        return m_isPrePCAPortlet.booleanValue();
    }

    protected String getDefaultReturnUrl() {
        String result = null;
        IPresentationData pd = getPresentationData();
        if (pd != null) {
            // Example: a canonical servlet path "/portal/" and resource ID "abc" give
            // "/portal/abc"; null when no request is available.
            result = pd.getCanonicalServletPath() + pd.getResourceID();
        }
        return result;
    }

    public void cancel() throws PortalException {
        // The return url is taken from cancelUrl, falling back to the default return url when the
        // property is unset.
        getControllerBean().setReturnUrl(getCancelUrl());
    }

    public void _return() throws PortalException {
        getControllerBean().setReturnUrl(getFinishUrl());
    }

    /**
     * Subclasses override this to supply content; the default null becomes an empty reader in
     * getContent.
     */
    protected Reader getContentInternal() throws IOException, PortalException {
        return null;
    }

    protected boolean canReturnContent() {
        return true;
    }

    public void addTitleBarCustomLink(String caption, String controllerMethod, String controllerLayout, String params) throws PortalException {
        // Nothing is added when the portlet has no title bar. A null caption is filled from the
        // method's caption, then from the layout's when still null.
        if (getPortletTitleBar() != null) {
            if (controllerMethod != null) {
                IPortletMethodInfo methodInfo = getControllerInfo().getMethod(controllerMethod);
                if (caption == null) {
                    caption = methodInfo.getCaption();
                }
            }
            if (controllerLayout != null) {
                IPortletLayoutInfo layoutInfo = getControllerInfo().getLayout(controllerLayout);
                if (caption == null) {
                    caption = layoutInfo.getCaption();
                }
            }
    
            String url = null;
            if(getControllerInfo().getType() == IPortletControllerInfo.TYPE_RESTFUL){
            	IPortletURL portletURL = createRenderUrl();
            	portletURL.setPortletMethod(controllerMethod);
            	portletURL.setPortletLayout(controllerLayout);
            	url = portletURL.toString();
            }else{
            	url = PortletControllerHelper.getControllerUrl(getPortletThingID(), controllerMethod, controllerLayout,
        				params, false,
        				true, false); 
            } 
    
            getPortletTitleBar().addCustomLink(caption, url);
        }
    }

    /**
     * Getter method for property layout.
     *
     * @return Value of property layout.
     */
    public String getLayout() throws PortalException {
        if (usePortletController()) {
            return getControllerBean().getLayout();
        }
        // Without a portlet controller the layout is always "widget".
        return "widget";
    }

    /**
     * Returns the info of the current layout, or null if it can't be resolved.
     */
    public IPortletLayoutInfo getLayoutInfo() {
        try {
            return getControllerInfo().getLayout(getLayout());
        } catch (PortalException e) {
            logger.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Determines whether this portlet should produce any content.
     */
    public boolean hasContent() throws PortalException {
        return !getPropertyAsBoolean("noContent", false);
    }

    /**
     * Hook for customizing the portlet's title bar; does nothing by default.
     * @param porletTitleBar
     * @throws PortalException
     */
    @Deprecated
    protected void customizeTitleBar(IPortletTitleBar porletTitleBar) throws PortalException {
    }    

    public IPortletControllerBean getControllerBean() throws PortalException {

        if (usePortletController()) {

            // The controller bean is resolved once and cached until release() or setControllerBean
            // replaces it.
            if (m_portletConrollerBean == null) {
                if (m_context == null) {
                    try {
                        m_context = ContextFactory.acquireContext(getRequest());
                    } catch (PortalException e) {
                        // Without a context no controller bean can be obtained.
                        logger.debug("Cannot obtain controller bean because IContext is not available",e.toString());
                    }
                }

                // Returns null when no context could be acquired; callers that dereference the
                // result must handle that.
                if (m_context == null) {
                    return null;
                }

                IPortletMechanics portletMechanics = getPortletMechanics();

                if(portletMechanics != null) {
                	m_portletConrollerBean = portletMechanics.getPortletController(m_context, getPortletThingID());
                }
            }
            return m_portletConrollerBean;
        }
        return null;
    }

    public void setControllerBean(IPortletController pcb) throws PortalException {
        m_portletConrollerBean = pcb;
    }

    protected PageContext getPageContext() {
        if (m_context == null) {
            return null;
        }
        return (PageContext) m_context.getAttribute("pageContext", IContext.SCOPE_REQUEST);
    }

    /**
     * Obtains the servlet request object via the JSP's page context or, as a
     * fallback, via the PortalServlet static variable. The latter should work
     * in some scenarios, but is not accurate because the request could be something
     * different than the one associated with the current thread.
     */
    protected HttpServletRequest getRequest() {
		// The page context's request is preferred because PortalServlet.getCurrentRequest may not
		// belong to the current thread.
		if (getPageContext() != null) {
			HttpServletRequest request = (HttpServletRequest) getPageContext()
					.getRequest();
			if (request != null) {
				return request;
			}
		}        

        return PortalServlet.getCurrentRequest();
    }

    protected HttpSession getSession() {
        return getRequest().getSession();
    }

    protected IPresentationData getPresentationData() {
        HttpServletRequest request = getRequest();
        if (request != null) {
            return PresentationData.getPresentationData(getRequest());
        } else {
            return null;
        }
    }

    protected IAuthInfo getAuthInfo() {
        return AuthInfo.getAuthInfo(getSession());
    }


    protected void streamContentOut(Reader content) throws IOException {

        // Content is copied and closed only when both a page context and its writer exist;
        // otherwise the reader is left open.
        if (content != null) {
            // If there is any content, it is assumed that it should be
            // written directly to the output stream of the page context.
            PageContext pc = getPageContext();
            if (pc != null) {
                Writer out = pc.getOut();
                if (out != null) {
                    FileUtil.copyWriter(content, out);
                    content.close();
                }
            }
        }
    }


	/**
	 * This method will execute any command and will set the portlets
	 * properties into the new command bean.
	 *
	 * @param commandName
	 *            the name of the command to be executed
	 * @param useOnlySessionBeanProperites
	 *            whether only the controller bean's properties are passed
	 * @return the result of the command.
	 */
    protected Object executeCommand(String commandName, boolean useOnlySessionBeanProperites) throws PortalException {
        ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
        ICommand command = commandManager.getCommand(getPortletContext(), commandName, getURI());
        // Copies are passed so the command bean cannot change the live property maps; the
        // session-only option needs a controller bean.
        Map<String, Object> properties = useOnlySessionBeanProperites ? new HashMap<String, Object>(getControllerBean().getProperties()) : new HashMap<String, Object>(getProperties());
        ICommandBean commandBean = command.createBean(getPortletContext(), properties);
        return command.handle(getPortletContext(), commandBean);
    }

    protected Object executeCommand(String commandName) throws PortalException {
        return executeCommand(commandName, false);
    }

    public String getNamespace() {

        try {

            // For controller type 2 the namespace is the REST param group prefix for this portlet;
            // any failure is logged and the base namespace is used.
            if(getControllerInfo().getType() == IPortletControllerInfo.TYPE_RESTFUL){
            	RestfulURLBuilder.ParamGroupInfo pgi = RestfulURLBuilder.getInstance(getRequest()).getParamGroupsInfo().getGroupInfo(getPortletThingID().toString());
                if(pgi != null)
                	return pgi.getPrefix();
            }
        } catch (Exception e) {
        	logger.warn(e.getMessage(), e);
        }

        return super.getNamespace();

    }

    protected String getDefaultBaseUrl() throws PortalException {
        IPresentationData pd = getPresentationData();
        if (pd != null) {

            IURI uri = PortalSystem.getPortalSystem().acquireURI(pd.getResourceID());

            // Thing IDs get their link from the viewable mechanics; other URIs use servlet path
            // plus resource ID, and with no request the cluster front end URL.
            if (uri instanceof IThingID) {
                IMechanicsManager mm  = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(uri);
                return vm.getLink(uri);
            }

            else {
                StringBuffer baseUrl = new StringBuffer(pd.getCanonicalServletPath());
                baseUrl.append(getPresentationData().getResourceID());
                return baseUrl.toString();
            }
        }
        else {
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
            return cp.getFrontEndUrl().toString();

        }
    }

    /**
     * Utility method for creating an IPortletBeanURL of type action.
     * @throws PortalException
     */
    public IPortletURL createActionUrl() throws PortalException {
        //Delegate to our parent class to keep BC with old - non backwards ported beans that extends BasicPortletBean
        IPortletURL url = super.createActionUrl();
        // Falls back to building the URL locally when the parent class returns none.
        if(url == null) {
            url = createPortletURL("action");
        }

        if(!getPortletInfo().isJSR168()) {
	        // Populate the url's navigational state with the parameters from the controller bean.
	        url.setParameters(new HashMap<>(((IPortletController) getControllerBean()).getNavigationalState()));

	        // Ensure the action passes the controller bean's current layout
	        url.setParameter("pca_p", getLayout());

	        // Ensure that the action doesn't force a pcaPortletLayout param
	        url.setPortletLayout(null);
        }

        // Return the URL
        return url;
    }

    /**
     * Utility method for creating an IPortletBeanURL of type render.
     * @throws PortalException
     */
    public IPortletURL createRenderUrl() throws PortalException {
        //Delegate to our parent class to keep BC with old - non backwards ported beans that extends BasePortletBean
        IPortletURL url = super.createRenderUrl();
        if(url == null) {
            url = createPortletURL("render");
        }

        // Populate the url's navigational state with the parameters from the controller bean.
        IPortletController controller = (IPortletController) getControllerBean();
        url.setParameters(new HashMap<>(controller.getNavigationalState()));

        // Ensure that a the correct pcaPortletLayout param (in bound layout) is set, or it's not set at all.
        if(!getPortletInfo().isJSR168()) {
	        // After an action the URL targets the controller's success layout; otherwise it stays
	        // on the current layout. pca_p is the current layout in both cases.
	        if (!controller.isAction()) {
	            url.setParameter("pca_p", getLayout());
	            url.setPortletLayout(getLayout());
	        }
	        else {
	            url.setParameter("pca_p", getLayout());
	            url.setPortletLayout(controller.getSuccessLayout());
	        }
        }

        // Return the URL
        return url;
    }

    public String encodeURL(String url) {
        // Uses the JSP response for session encoding when present, else the parent's encoding.
        if (getPageContext() != null && getPageContext().getResponse() != null) {
            return ((HttpServletResponse) getPageContext().getResponse()).encodeURL(url);
        } else {
            return super.encodeURL(url);
        }
    }


    protected IPortletMechanics getPortletMechanics() throws PortalException {

        // Resolved once and cached. A proxy yields its wrapped mechanics; when the thing has no
        // portlet mechanics the generic "portlet" mechanics is used, and if that also fails null
        // is cached-free and retried next call.
        if (m_portletMechanics == null) {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IMechanics mechanics = mm.getMechanics(getPortletThingID());
            if (mechanics instanceof IPortletProxyMechanics) {
                m_portletMechanics = ((IPortletProxyMechanics) mechanics).getPortletMechanics();
            } else if (mechanics instanceof IPortletMechanics){
                m_portletMechanics = (IPortletMechanics) mechanics;
            } else {
                mechanics = mm.getMechanics("portlet");
                if(mechanics instanceof IPortletMechanics){
                    m_portletMechanics = (IPortletMechanics) mechanics;
                } else {
                    logger.warn ("PorltetMechanics is not available for: " + getPortletThingID());
                }
            }
        }

        return m_portletMechanics;
    }

    protected IPortletApplication getPortletApplication() throws PortalException {
        // A missing application is only logged, so the cached field stays null and the lookup
        // repeats on each call.
        if (m_portletApplication == null) {
            IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
            IPortletWebManager portletWebManager = webApp.getPortletWebManager();
            IPortletContainer portletContainer = portletWebManager.getPortletContainer(getPortletThingID());

            String portletAppName = getPortletMechanics().getPortletApplicationName(getPortletThingID());
            m_portletApplication = portletContainer.getPortletApplication(portletAppName);

            if (m_portletApplication == null) {
                logger.warn(String.format("BasicPortletBean#getPortletApplication: Unable to locate a registered portlet application for [appname, thingID]: %s, %s", portletAppName, getPortletThingID()));   
            }       
        }

        return m_portletApplication;
    }


    private IPortletURL createPortletURL(String type) throws PortalException {
        try {
            IThingID targetId = getControllerBean().getThingID();
            String portletName = getPortletMechanics().getPortletName(targetId);

            PortletType portletType = null;
            // When the controller targets another portlet, its type comes from that portlet's own
            // container and application.
            if (targetId.equals(getPortletThingID())) {
                portletType = getPortletApplication().getPortletType(portletName);
            } else {
                IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
                IPortletWebManager portletWebManager = webApp.getPortletWebManager();
                IPortletContainer portletContainer = portletWebManager.getPortletContainer(targetId);
                IPortletApplication pa = portletContainer.getPortletApplication(getPortletMechanics().getPortletApplicationName(targetId));
                portletType = pa.getPortletType(portletName);
            }

            BaseLocalPortletURL url = null;
            HttpServletRequest request = getRequest();
            // Create Portlet URL.
            boolean secure = request != null ? request.isSecure() : false;
            if(getControllerInfo().getType() == IPortletControllerInfo.TYPE_RESTFUL){
            	url = new NewRestfulPortletURL(type, getContentType(), portletType.getSupports(), secure,
	                getPortletApplication().getPortletApp().getCustomWindowStates(),
	                Collections.enumeration(getPortletApplication().getWindowStates()),
		                RestfulURLBuilder.getInstance(getRequest()), targetId);
	        } else {
	            url = new SessionPortletURL(type,
	                getContentType(), portletType.getSupports(), secure,
	                getPortletApplication().getPortletApp().getCustomWindowStates(),
	                Collections.enumeration(getPortletApplication().getWindowStates()),
		                RestfulURLBuilder.getInstance(getRequest()), targetId);
            }

            // Set the base url.
            url.setBaseURL(getDefaultBaseUrl());

            IBrowserBean bb = BrowserBean.getBean(getRequest());
            // A 2000-character cap applies for IE and also when the browser is unknown.
            if (bb == null || bb.isType("ie")) {
                // Set max url length for IE.
                url.setMaxUrlLength(RestfulURLBuilder.MAX_URL_LENGTH_IE);
            }

            return url;
        }
        catch (MalformedURLException e) {
            // URL construction errors are wrapped so callers only deal with PortalException.
            throw new PortalException(e);
        }
    }

    public IPortletURLFactory getPortletURLFactory() {
        IWebApplication webApp =
            PortalSystem.getComponentProvider(IWebApplication.class);
        IPortletWebManager manager =  webApp.getPortletWebManager();
        return manager.getPortletURLFactory(getRequest());
    }

    @Deprecated
    protected DateFormat getDateFormatForProperty(String propertyName) throws PortalException {
        return getPortletInfo().getDateFormatForProperty(getPortletContext(), propertyName);
    }

    /**
     * Retrieves the value of the named property as a Date.
     * @param name
     * @throws PortalException
     */
    public Date getPropertyAsDate(String name) throws PortalException {
        return (Date) getPropertyAsType(name, Date.class, new DateConverter(getPortletInfo().getDateFormatForProperty(getPortletContext(), name)));
    }

    public Calendar getPropertyAsCalendar(String name) throws PortalException {
        return (Calendar) getPropertyAsType(name, Calendar.class, new DateConverter(getPortletInfo().getDateFormatForProperty(getPortletContext(), name)));
    }

    /**
     * Formats the given value and saves it to the property map.
     * @param name
     * @param value
     */
    public void setProperty(String name, Date value) {
        try {
            DateFormat dateFormat = getDateFormatForProperty(name);
            // The date is stored as a string in the property's configured format; a
            // PortalException is logged and the property left unchanged.
            setProperty (name, dateFormat.format(value));
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    public void setProperty(String name, Calendar value) {
        try {
            DateFormat dateFormat = getPortletInfo().getDateFormatForProperty(getPortletContext(), name);
            setProperty (name, dateFormat.format(value.getTime()));
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
    }
}
