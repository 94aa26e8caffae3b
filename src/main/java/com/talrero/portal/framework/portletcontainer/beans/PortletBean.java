/*
 * Renders a portlet through the portal's portlet container, and sends it user actions, on behalf
 * of a page bean built on CachePortletBean. processRequest and invokeAction each look up the
 * portlet application and portlet name from the portlet mechanics and fill a request-data object
 * with them. That object also gets the user, the user attributes, the window state and mode, and
 * the keep/reset state flags, and is then handed to the container. getUserAttributes resolves the
 * portlet's declared user attributes through directory and principal-attribute policies and caches
 * them on the controller bean. The last render request is kept so that later action and render
 * URLs come from its URL factory.
 */
package com.talrero.portal.framework.portletcontainer.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.servlet.NoPartialAjaxRequestWrapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.beans.CachePortletBean;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IRenderResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.ActionRequestData;
import com.talrero.portal.framework.portletcontainer.portletapi.RenderRequestData;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesPropertyBag;
import com.talrero.portal.framework.portletcontainer.servlet.CustomResponseWrapper;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.schema.portletapp.NameType;
import com.talrero.portal.schema.portletapp.UserAttributeType;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IProxyThingID;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.ICafPortalAppUserAttribute;
import com.talrero.rtl.error.GlobalErrorException;
import com.talrero.rtl.io.ByteAccessStringReader;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.IPropertyBag;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Derived from CachePortletBean, but uses its own content generation logic.
 */
public class PortletBean extends CachePortletBean implements IProxyThingID
{

	private static final long serialVersionUID = 1L;

	private Logger logger = LoggerFactory.getLogger(getClass());	
	/**
	 * Set by each processRequest call and cleared by release; while set, createActionUrl and
	 * createRenderUrl build URLs from its URL factory instead of the inherited ones.
	 */
	private RenderRequestData m_renderRequestData = null;
	
	/**
	 * When set, processRequest passes its string form to the portlet as the render parameter
	 * "caf_proxyThingID".
	 */
	private IThingID proxyThingID = null;

    @Override
	public void release()
	{
		// Clears both per-use fields before the base class releases its own state, so a reused
		// bean never carries the previous render's URL factory or proxy ID.
		m_renderRequestData = null;
		proxyThingID = null;
		super.release();
	}

    /**
     * Generates the content with processRequest; the result is stored with setCacheData only when
     * caching is enabled, and the returned reader is then built over the stored value.
     */
    @Override
    protected Reader getContentInternal() throws IOException, PortalException
    {
		Object cachedJspContent = null;

		if (cachedJspContent == null)
		{
			Reader generatedReader = processRequest();
			// With caching off, the generated reader is returned unread, so its content is not
			// copied into a string or bytes.
			if (!isCacheEnabled()) return generatedReader;

			// A null reader is stored as an empty string, so a StringAccessReader over "" is
			// returned rather than null.
			if (generatedReader == null)
			{
				cachedJspContent = "";
			}
			else
			{
				cachedJspContent = StringTools.loadStringFromReader(generatedReader)
						.getBytes(StringTools.SYSTEM_ENCODING);
			}

			// The cache holds either a String or a byte array in the system encoding; the
			// instanceof check below picks the matching reader.
			setCacheData(cachedJspContent);
		}

		if (cachedJspContent instanceof byte[])
			return new ByteAccessStringReader((byte[]) cachedJspContent);
		else
			return new StringAccessReader((String) cachedJspContent);
    }

	/**
	 * Get the portlet container.
	 * @return The portlet container.
	 */
	private IPortletContainer getPortletContainer()
	{
		IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
		return webApp.getPortletContainer();
	}

	/**
	 * Make a portlet type name.
	 * @param portletApp The portlet application id.
	 * @param portletName The portlet name.
	 * @return The portlet type name.
	 */
	public static String makePortletTypeName(String portletApp, String portletName)
	{
		// Only the portlet name is trimmed; for example ("MyApp", " Inbox ") gives
		// "myapp___inbox".
		return portletApp.toLowerCase() + "___" + portletName.trim().toLowerCase();
	}

	/**
	 * Builds a fresh RenderRequestData, stores it in m_renderRequestData, renders the portlet
	 * through the container and returns a reader over the content. Any failure in the container is
	 * wrapped in a PortalException, and the timing action is closed in every case.
	 */
	protected Reader processRequest() throws IOException, PortalException
    {
		Object processRequestToken = PerfUtil.actionInit("Portlet", "ProcessRequest/" + getPortletTypeName()); 
		try
		{
			PerfUtil.actionStart(processRequestToken);
			
			HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
			HttpServletResponse response = (HttpServletResponse)getPageContext().getResponse();

            // Get the portlet application name and the portlet name.
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(getPortletThingID());
			String portletApp = pm.getPortletApplicationName(getPortletThingID());
			String portletName = pm.getPortletName(getPortletThingID());

			IPresentationData presentationData = PresentationData.getPresentationData(request);

			IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());
			
	        String baseUri = getDefaultBaseUrl();
	        
			// Controller bean properties serve as the portlet's render parameters; they are only
			// applied when non-null.
			Map<String, Object> renderParameters = getControllerBean().getProperties();
	
			// Create the request data.
			m_renderRequestData = new RenderRequestData();
			IRenderResponseData renderResponseData = null;
	
			// Load the request object.
			m_renderRequestData.setContext(getPortletContext());
			m_renderRequestData.setPortletApp(portletApp);
			m_renderRequestData.setPortletName(portletName);
			m_renderRequestData.setBaseURL(baseUri);
	
			// Set the render parameters if any.
			if (renderParameters != null)
			{
				m_renderRequestData.setRenderParameters(renderParameters);
			}

			m_renderRequestData.setPortletWindow(getPortletThingID());
			m_renderRequestData.setUser(authInfo != null ? authInfo.getUserID() : null);
			m_renderRequestData.setUserAttributes(getUserAttributes());

			// Falls back to "text/html" when the presentation data gives no MIME type.
			m_renderRequestData.setContentType(
					presentationData.getMimeType() == null ? "text/html" : presentationData.getMimeType());
			m_renderRequestData.setUpdateCache(false);
			m_renderRequestData.setWindowState(getControllerBean().getWindowState());
			m_renderRequestData.setPortletMode(getControllerBean().getPortletMode());
			m_renderRequestData.setPortletURLFactory(getPortletURLFactory());
			
			m_renderRequestData.setRequestID(getRequestID());
			m_renderRequestData.setPortletBeanProperties(getProperties());
			
	
			// Copy request parameters.
			Map<String, Object> parameters = m_renderRequestData.getParameters();
			// The parameters of a new request-data object are copied into a mutable HashMap, or an
			// empty one is made if there are none, so the puts below never change a shared map.
			if (parameters != null)
				parameters = new HashMap<String, Object>(parameters);
			else
				parameters = new HashMap<String, Object>();
			
			// The servlet parameters "sh.wmp_ks" and "sh.wmp_rs" are passed to the portlet as
			// "wmp_ks" (keep state) and "wmp_rs" (reset state), keeping their request values.
			Object keepState = request.getParameter("sh.wmp_ks");
			if (keepState != null)
			{
				parameters.put("wmp_ks", keepState);
			}

			Object resetState = request.getParameter("sh.wmp_rs");
			if (resetState != null)
			{
				parameters.put("wmp_rs", resetState);
			}
			
			if (proxyThingID != null)
			{
				parameters.put("caf_proxyThingID", proxyThingID.toString());
			}
			
			
		    if (keepState == null && resetState == null)
		    {
				// Apply the configured expire policy when no state flag was requested
				String expirePolicy = getPortletExpirePolicy();
				// "expire" forces a state reset and "do_not_expire" forces keep-state; any other
				// value, or null when no policy map exists, adds neither flag.
				if ("expire".equals(expirePolicy))
				{
					parameters.put("wmp_rs", Boolean.TRUE);
				}
				if ("do_not_expire".equals(expirePolicy))
				{
					parameters.put("wmp_ks", Boolean.TRUE);
				}
		    }

			m_renderRequestData.setParameters(parameters);

			String portletContent = null;

			// Render the portlet.
			try
			{
				// Content the container returns as null ends up as an empty string, so the
				// returned reader is never null.
				renderResponseData = getPortletContainer().renderPortlet(request, response, m_renderRequestData);
				if (renderResponseData.getContent() != null)
					portletContent = new String(renderResponseData.getContent());
			}
			catch (Throwable ex)
			{
				// The throwable first goes to the global error handler, then is rethrown as a
				// PortalException so callers see a single exception type.
				GlobalErrorException.handleGlobalErrorException(ex);
				throw new PortalException(ex);
			}

			if (portletContent == null) portletContent = "";
	
			// Done.
			return new StringAccessReader(portletContent);
		}
		finally
		{
			// Runs on success and on failure, so each actionInit/actionStart pair is always ended.
			PerfUtil.actionEnd(processRequestToken);
		}
	}
   	
	/**
	 * Reads a request-scoped map from portlet thing ID to policy name; returns null when the map
	 * is absent or has no entry for this portlet.
	 */
	@SuppressWarnings({ "unchecked" })
	public String getPortletExpirePolicy() throws PortalException
	{
		Map<IThingID, String> m = (Map<IThingID,String>)getPortletContext().getAttribute("beanExpirePolicy", IContext.SCOPE_REQUEST);
		if (m == null) return null;
		return m.get(getPortletThingID());
	}

	/**
	 * Returns the request-scoped "rid" attribute as a string, or null when it is not set.
	 */
	public String getRequestID() throws PortalException
	{
		Object requestId = getPortletContext().getAttribute("rid", IContext.SCOPE_REQUEST);
		if (requestId != null)
			return requestId.toString();
		return null;
	}

	
	/**
	 * Sends an action to the portlet through the container, using the current servlet request and
	 * a CustomResponseWrapper around the current response. Unlike rendering, the request data is
	 * marked as authorized to change state, and only the explicit keep/reset flags are copied,
	 * with no expire policy. The action name is exposed as the request attribute "wmp_ta" only
	 * while the container runs.
	 */
	public void invokeAction(String action) throws PortalException
	{
		Object actionToken = PerfUtil.actionInit("Portlet", "Action/" + getPortletTypeName() + "/" + action); 
		PerfUtil.actionStart(actionToken);
		
		// Obtain the request and response objects.
		HttpServletRequest request = PortalServlet.getCurrentRequest();
		HttpServletResponse response = PortalServlet.getCurrentResponse();
		
		// Check whether request is a Partial Faces Ajax request
		if ("partial/ajax".equals(request.getHeader("Faces-Request")))
		{
			// Wrap request
			request = new NoPartialAjaxRequestWrapper(request);
			// Add attribute
			request.setAttribute(String.format("%s$Is-Partial-Faces-Request", getURI().toString()), Boolean.TRUE);
		}
		
		// The container gets this wrapper instead of the raw response.
		CustomResponseWrapper responseWrapper = new CustomResponseWrapper(response);
		responseWrapper.init(response);
		
        // Get the portlet application name and the portlet name.
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(getPortletThingID());
		String portletApp = pm.getPortletApplicationName(getPortletThingID());
		String portletName = pm.getPortletName(getPortletThingID());

		IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());
		
        String baseUri = getDefaultBaseUrl(); 
        

		// Create the request data.
		ActionRequestData actionRequestData = new ActionRequestData();

		// Load the request object.
		actionRequestData.setContext(getPortletContext());
		actionRequestData.setPortletApp(portletApp);
		actionRequestData.setPortletName(portletName);
		actionRequestData.setBaseURL(baseUri);
		actionRequestData.setPortletWindow(getPortletThingID());
		actionRequestData.setUser(authInfo != null ? authInfo.getUserID() : null);
		actionRequestData.setUserAttributes(getUserAttributes());
		actionRequestData.setWindowState(getControllerBean().getWindowState());
		actionRequestData.setPortletMode(getControllerBean().getPortletMode());
		// Only the action path sets this flag; render requests leave it unset.
		actionRequestData.setStateChangeAuthorized(true);
		actionRequestData.setPortletURLFactory(getPortletURLFactory());
		
		actionRequestData.setRequestID(getRequestID());
		actionRequestData.setPortletBeanProperties(getProperties());
		

		// Copy request parameters.
		Map<String, Object> parameters = actionRequestData.getParameters();
		// Same copy-then-add pattern as in processRequest, so the new request data's own map is
		// left untouched.
		if (parameters != null)
			parameters = new HashMap<String, Object>(parameters);
		else
			parameters = new HashMap<String, Object>();

		Object keepState = request.getParameter("sh.wmp_ks");
		if (keepState != null)
		{
			parameters.put("wmp_ks", keepState);
		}

		Object resetState = request.getParameter("sh.wmp_rs");
		if (resetState != null)
		{
			parameters.put("wmp_rs", resetState);
		}
		
		actionRequestData.setParameters(parameters);

		// The previous "wmp_ta" value is saved so that the finally block can restore it, or remove
		// the attribute if there was none, leaving the request as it was for later processing.
		Object oldAction = request.getAttribute("wmp_ta");
		try
		{
			// A null action removes the attribute rather than storing null.
			if (action != null)
				request.setAttribute("wmp_ta", action);
			else
				request.removeAttribute("wmp_ta");
			
			// Process action .
			getPortletContainer().processPortletAction(request, responseWrapper, actionRequestData);
		}
		catch (Throwable ex)
		{
			throw new PortalException(ex);
		}
		finally
		{
			// Restoration happens even when the container throws, and the timing action is ended
			// here as well.
			if (oldAction != null)
				request.setAttribute("wmp_ta", oldAction);
			else
				request.removeAttribute("wmp_ta");
			PerfUtil.actionEnd(actionToken);
		}
	}

	/**
	 * Returns the user-info map cached on the controller bean under "javax.portlet.userinfo". On
	 * the first call, every user attribute declared by the portlet application is resolved; on
	 * later calls only entries named "user.default.time_zone" are resolved again. For example,
	 * with "user.name" and "user.default.time_zone" declared and a cached map present, only the
	 * time zone is looked up and "user.name" keeps its cached value.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getUserAttributes() throws PortalException
	{
		IContext context = getPortletContext();
    	Map<String, Object> userAttributes = (Map<String, Object>)getControllerBean().getProperty("javax.portlet.userinfo");
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IPortletMechanics pm = (IPortletMechanics)mm.getMechanics(getPortletThingID());
    	String portletAppName = pm.getPortletApplicationName(getPortletThingID());
    	IPortletApplication portletApp = 
    		getPortletContainer().getPortletApplication(portletAppName);
    	List<UserAttributeType> userAttrList = portletApp.getPortletApp().getUserAttributes();
    	List<UserAttributeType> updateUserAttrList;
    	boolean updateAttributes = false;
    	
    	// No cached map means a full resolve of all declared attributes.
    	if (userAttributes == null)
    	{
    		updateUserAttrList = userAttrList;
    	}
    	else
    	{
    		updateUserAttrList = new ArrayList<UserAttributeType>();
    		Iterator<UserAttributeType> userAttrListIterator = userAttrList.iterator();
    		
    		while (userAttrListIterator.hasNext())
    		{
    			UserAttributeType userAttributeType = userAttrListIterator.next();
    			
    			NameType nameType = userAttributeType.getName();
    			
    			// Re-resolving the time zone entry also sets updateAttributes, so the changed map
    			// is written back to the controller bean.
    			if ((nameType != null) && (nameType.getValue().equals("user.default.time_zone")))
    			{
					updateUserAttrList.add(userAttributeType);
					updateAttributes = true;
    			}
    		}
    	}
    	
    	if ((userAttributes == null) || updateAttributes)
    	{
    		if (userAttributes == null)
    		{
    			userAttributes = new HashMap<String, Object>();
    			updateAttributes = true;
    		}
        	// If no attributes need resolving, the map is saved as it is, possibly empty.
        	if (!updateUserAttrList.isEmpty())
        	{
	    		IBizPolicyManager bizPolicyManager = 
					PortalSystem.getComponentProvider(IBizPolicyManager.class);
	    		IPrincipalAttributeBizPolicy papBizPolicy = 
	    			(IPrincipalAttributeBizPolicy)bizPolicyManager.getBizPolicy("principalAttribute");
				IWebApplication webAppProvider = 
					PortalSystem.getComponentProvider(IWebApplication.class);
				IWebAppRuntimeConfigManager configMgr = webAppProvider.getWebAppRuntimeConfigManager();
				ICafAppConfig cafAppConfig = 
					configMgr.getCafAppConfig(portletAppName);
	
				// Without CAF configuration nothing is resolved, but a newly created empty map is
				// still stored below.
				if (cafAppConfig == null)
				{
					logger.warn("No CAF Application configuration available");
				}
				else
				{
					Iterator<UserAttributeType> it = updateUserAttrList.iterator();
					
					while (it.hasNext())
					{
						UserAttributeType userAttrType = it.next();
						String userAttrKey = userAttrType.getName().getValue();
						
						Object resolvedValue = null;
						
						ICafPortalAppUserAttribute userAttrMapping =
							cafAppConfig.getCafPortletAppConfig().getLogicalUserAttribute(userAttrKey);
						
						// Unmapped attributes resolve to null
						if (userAttrMapping != null && !StringTools.isEmpty(userAttrMapping.getPortalAttributeName()))
						{
							IThingID providerThingID = null;
							
							// A provider URI that fails to resolve is logged and treated like no
							// provider, so the directory lookup below is used instead.
							if (!StringTools.isEmpty(userAttrMapping.getPortalAttributeProviderURI()))
							{
								providerThingID = 
									(IThingID)PortalSystem.getPortalSystem().acquireURI(
											userAttrMapping.getPortalAttributeProviderURI());
								
								if (providerThingID == null)
								{
									logger.warn("Mapped Provider ID '" + userAttrMapping.getPortalAttributeProviderURI() + 
											"' is not valid for attribute '" + userAttrKey + "'.");
								}
							}
							
							String attrName = userAttrMapping.getPortalAttributeName();
							
							// Without a provider, the logical attribute name is translated through
							// the user's directory service attribute map; names missing from that
							// map are used unchanged.
							if (providerThingID == null)
							{
								IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
								IDirPrincipal prin = (IDirPrincipal)dirSystem.lookup(context.getUserID());
								IThingID serviceID = prin.getDirectoryServiceThingID();
								IDirService dirService = dirSystem.getDirectoryServiceFromThingID(serviceID);
								String realProp = dirService.getDirConfig().getCommonUserAttributeMap().get(attrName);
								
								if (realProp != null)
								{
									attrName = realProp;
								}
							}
							resolvedValue =
								papBizPolicy.getAttribute(context, context.getUserDirectoryURI(), providerThingID, attrName);
						}
						
						// Unmapped attributes are stored with a null value, so each declared key
						// is still present in the map.
						userAttributes.put(userAttrKey, resolvedValue);
					}
				}
        	}
			// The map is written back to the controller bean only when it was created or an
			// attribute was re-resolved.
			if (updateAttributes)
			{
				getControllerBean().setProperty("javax.portlet.userinfo", userAttributes);
			}
    	}
		return userAttributes;
	}

	/**
	 * Uses the URL factory of the last render request when there is one; otherwise uses the
	 * inherited URL creation. createRenderUrl follows the same rule.
	 */
	@Override
	public IPortletURL createActionUrl() throws PortalException
	{
		if ((m_renderRequestData == null) || (m_renderRequestData.getPortletURLFactory() == null))
			return super.createActionUrl();
		else
			return m_renderRequestData.getPortletURLFactory().createPortletURL("action");
	}

	@Override
	public IPortletURL createRenderUrl() throws PortalException
	{
		if ((m_renderRequestData == null) || (m_renderRequestData.getPortletURLFactory() == null))
			return super.createRenderUrl();
		else
			return m_renderRequestData.getPortletURLFactory().createPortletURL("render");
	}

	@Override
	public void setProperty(String name, Object value)
	{
		m_props.put(name, value);
	}

	@Override
	public void load(String storage) throws IOException
	{
		if (storage == null)
			return;
		// Storage starting with "<" is read as portlet preferences into a property bag; any other
		// text goes to the inherited loader, and null is ignored.
		if (storage.startsWith("<"))
		{
			IPropertyBag p = new PortletPreferencesPropertyBag();
			p.load(storage);
			try
			{
				setProperties(p.getProperties());
			}
			catch (PortalException e)
			{
				// PortalException is turned into an IOException to match this method's signature;
				// only the message is kept.
				throw new IOException(e.getMessage());
			}
		}
		else
		{
			super.load(storage);
		}
	}

	/**
	 * Used by processRequest, which forwards it as "caf_proxyThingID" when it is non-null.
	 */
	public IThingID getProxyThingID() throws PortalException {
		return proxyThingID;
	}

	public void setProxyThingID(IThingID thingID) throws PortalException {
		this.proxyThingID = thingID;
	}
}
