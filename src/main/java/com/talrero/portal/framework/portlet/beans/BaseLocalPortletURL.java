/*
 * Builds portlet URLs that carry state for several portlets at once, keeping each portlet's
 * parameters in a RestfulURLBuilder group keyed by portlet URI string. A top-level URL (no parent)
 * owns the builder plus a map of child URLs made by addPortletURL for other portlets; each child
 * works on a clone of the builder and starts from its portlet's group. The multi-portlet setters
 * route by URI: this URL's own portlet goes to its own parameters, a registered child receives the
 * call, and anything else is written straight into a builder group. processOtherPortletUrls later
 * copies each child's parameters, mode, state, method, layout and target data back into the
 * owner's builder groups.
 */
package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.beans.rest.NewRestfulPortletURL;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.portletapi.BasePortletURL;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletURLImpl;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.util.obj.impl.IteratorEnumeration;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletURL;
import javax.portlet.WindowState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a more complete implementation of javax.portlet.PortletURL
 * <br>
 * It allows creation of encoded URLs to other portlets in the portal and
 * compliant with the JSR168 specification
 */
public abstract class BaseLocalPortletURL extends BasePortletURL implements
		IPooledObject<PortletURL> {
	/**
	 * Created per runtime class, so subclasses log under their own name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Set only by the child constructor; when non-null, setBaseURL and addPortletURL do nothing
	 * and clearState leaves the builder and children alone.
	 */
	protected IPortletURL m_parent = null;
	/**
	 * Created lazily by addPortletURL and keyed by target portlet URI; processOtherPortletUrls
	 * casts every value to BaseLocalPortletURL.
	 */
	protected Map<IURI, IPortletURL> m_otherPortletUrls = null;
	/**
	 * Holds one parameter group per portlet URI string; setBaseURL replaces it with a new builder
	 * when the query string has parameters.
	 */
	protected RestfulURLBuilder m_urlBuilder = null;
	/**
	 * Defaults to 4000 and is changed through setMaxUrlLength.
	 */
	protected int m_maxUrlLength = 4000;
	private IObjectPool<PortletURL> m_pool = null;

	/**
     * Creates a URL working on a copy of the given URL builder
     *
     */
    public BaseLocalPortletURL(String type, String markup,
    	List<SupportsType> supports, boolean isCurrentlySecured,
    	List<CustomWindowStateType> customWindowStates,
    	Enumeration<WindowState> supportedWindowState, RestfulURLBuilder urlBuilder, IURI portlet)
    {
		super(type, markup, supports, isCurrentlySecured, customWindowStates,
			supportedWindowState);

		try
		{
			// Works on a clone so that edits made through this URL go to a separate builder object
			// from the one passed in.
			m_urlBuilder = (RestfulURLBuilder) urlBuilder.clone();
		}
		catch(CloneNotSupportedException e)
		{
			//NA
		}
		m_portlet = portlet;
    }

    public BaseLocalPortletURL(IURI portlet, BaseLocalPortletURL parent) throws PortalException
    {
    	// Every child starts as a "render" URL with the parent's content type, security flag,
    	// supports and window states; the last three are replaced below once the target's portlet
    	// application is found.
    	this("render", parent.m_contentType, parent.m_supports,
						parent.m_isCurrentlySecured,
						parent.m_customWindowStates,
						parent.m_supportedWindowState, parent.m_urlBuilder, portlet);
    	m_parent = parent;
		//Take this portlet's parameters from the parent's URL builder
    	setParameters(new HashMap(parent.m_urlBuilder.getParameterMap(m_portlet.toString())));

    	// The unprefixed-parameters URI has no portlet container; for it construction stops here
    	// and keeps the parent's capabilities, while any other portlet without a container is an
    	// error.
    	IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
    	IPortletContainer portletContainer = webApplication.getPortletWebManager().getPortletContainer(portlet);
    	if(portletContainer == null)
    		if(IPortletURL.UNPREFIXED_PARAMETERS_URI.toString().equals(portlet.toString()))
    			return;
    		else
    			throw new PortalException(Framework.class, "POP.007.0075", new Object[]{portlet.toString()});
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IMechanics vm = mm.getMechanics(portlet);
		IPortletMechanics pm = null;
		// Both direct portlet mechanics and proxies wrapping them can give the application and
		// portlet names; any other mechanics gets the same error code as a missing container.
		if(vm instanceof IPortletMechanics)
			pm = (IPortletMechanics)vm;
		else if(vm instanceof IPortletProxyMechanics)
			pm = ((IPortletProxyMechanics)vm).getPortletMechanics();
		else
			throw new PortalException(Framework.class, "POP.007.0075", new Object[]{portlet.toString()});
		String portletAppName = pm.getPortletApplicationName(portlet);
		String portletName = pm.getPortletName(portlet);
    	IPortletApplication pa = portletContainer.getPortletApplication(portletAppName);
    	if(pa == null)
    		throw new PortalException(Framework.class, "POP.007.0074", new Object[]{portletAppName});

    	// Replaces the inherited capabilities with those the target portlet's application
    	// declares.
    	m_supports = pa.getPortletType(portletName).getSupports();
	    m_customWindowStates = pa.getPortletApp().getCustomWindowStates();
	    m_supportedWindowState = new IteratorEnumeration<WindowState>(pa.getWindowStates().iterator());
    }

	public IURI getPortlet()
    {
    	return m_portlet;
    }

	@Override
	public List<String> getPortlets() {
		// Lists the URI of every builder group in the builder's order, then adds this URL's own
		// portlet if it has no group, e.g. groups [A, B] and own portlet C give [A, B, C].
		List<String> result = new ArrayList<String>();
		RestfulURLBuilder.ParamGroupsInfo groups = m_urlBuilder.getParamGroupsInfo();
		Iterator<RestfulURLBuilder.ParamGroupInfo> it = groups.iterator();
		while (it.hasNext()) {
			RestfulURLBuilder.ParamGroupInfo group = it.next();
			result.add(group.getUri());
		}

		if (!result.contains(m_portlet.toString()))
			result.add(m_portlet.toString());

		return result;
	}

	@Override
	public String getPortletNamespace(String portlet) throws Exception
	{
		// Returns null when the string resolves to no portal URI.
		IURI portletUri = PortalSystem.getPortalSystem().acquireURI(portlet);
		if (portletUri == null)
			return null;

		return RestfulURLBuilder.getPortletNamespace(portletUri);
	}

	@Override
	public void setParameter(String portlet, String name, String value, boolean encodeValue) {
		try {
			IURI portletUri = null;
			// "sh" is never resolved, so portletUri stays null, matches neither this portlet nor a
			// child key (addPortletURL rejects null keys), and the value is written into the
			// builder under the literal string; an empty portlet name targets this URL's own
			// parameters.
			if (!"sh".equals(portlet))
				portletUri = PortalSystem.getPortalSystem().acquireURI(portlet);
			if (StringTools.isEmpty(portlet) || m_portlet.equals(portletUri))
				setParameter(name, value, encodeValue);
			else if (m_otherPortletUrls != null && m_otherPortletUrls.containsKey(portletUri)) {
				IPortletURL portletUrl = m_otherPortletUrls.get(portletUri);
				portletUrl.setParameter(name, value, encodeValue);
			}
			else
				m_urlBuilder.setParameter(portlet, name, value, encodeValue);
		}
		catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
	public void removeParameter(String portlet, String name) {
		try {
			IURI portletUri = null;
			if (!"sh".equals(portlet))
				portletUri = PortalSystem.getPortalSystem().acquireURI(portlet);
			// Same routing as setParameter, with a null check on m_portlet because release clears
			// it.
			if (StringTools.isEmpty(portlet) || (m_portlet != null && m_portlet.equals(portletUri)))
				removeParameter(name);
			else if (m_otherPortletUrls != null && m_otherPortletUrls.containsKey(portletUri)) {
				IPortletURL portletUrl = m_otherPortletUrls.get(portletUri);
				portletUrl.removeParameter(name);
			}
			else
				m_urlBuilder.removeParameter(portlet, name);
		}
		catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
	public void setParameter(String portlet, String name, String[] value, boolean encodeValue) {
		try {
			// Unlike the single-value form there is no "sh" or empty-name shortcut; a name that
			// resolves to no URI makes the call a no-op.
			IURI portletUri = PortalSystem.getPortalSystem().acquireURI(portlet);
			if (portletUri == null)
				return;
			if (portletUri.equals(m_portlet))
				setParameter(name, value, encodeValue);
			else if (m_otherPortletUrls != null && m_otherPortletUrls.containsKey(portletUri)) {
				IPortletURL portletUrl = m_otherPortletUrls.get(portletUri);
				portletUrl.setParameter(name, value, encodeValue);
			}
			else
				m_urlBuilder.setParameter(portlet, name, value, encodeValue);
		}
		catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
    public void setBaseURL(String url) throws PortalException {
    	// Only the owning URL holds a base URL; children ignore the call.
    	if(m_parent != null)
    		return;

    	if(url != null){
    		// Splits at the first '?': e.g. "/p/page?a=1" sets base URL "/p/page" and parses "a=1"
    		// into the parameter map.
    		int i = url.indexOf('?');

	    	try {
	    		if(i >= 0){
		    		Map temp = new HashMap();
					StringTools.parseParameters(url, i + 1, temp);

					// Entries are decoded in place: String values via setValue, String[] values
					// element by element, skipping null elements.
					Map state = new HashMap(temp);
					if(state.size() > 0){
						Iterator it = state.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry entry = (Map.Entry)it.next();
							if(entry.getValue() instanceof String){
								if(entry.getValue() != null){
									entry.setValue(URLEncoder.encoder().decode((String)entry.getValue()));
								}
							}
							else if(entry.getValue() instanceof String[]){
								String[] values = (String[])entry.getValue();
								for(int k = 0; k < values.length; k++){
									if(values[k] != null)
										values[k]=URLEncoder.encoder().decode(values[k]);
								}
							}

						}
						// The builder is replaced only when the query yields parameters, so
						// "/p/page?" keeps the current builder but still strips the '?';
						// resetStateFromParameters runs after the swap so it sees the new builder.
						m_urlBuilder = new RestfulURLBuilder(state);
						resetStateFromParameters();
					}
					super.setBaseURL(url.substring(0, i));
	    		}
	    		else
	    			super.setBaseURL(url);
	    	} catch (Exception e) {
	    		// Any failure, including decoding, reaches callers as a PortalException.
	    		throw new PortalException(e);
	    	}
    }
	}

	@Override
	public IPortletURL addPortletURL(IURI anotherPortlet) throws PortalException
	{
		// Children return null; asking for this URL's own portlet returns this, and an existing
		// child is reused, so repeated calls give the same object.
		if(m_parent != null)
			return null;

		if(anotherPortlet == null)
			throw new NullPointerException("addPortletURL(null)");
		if(anotherPortlet.equals(m_portlet))
			return this;
		if(m_otherPortletUrls == null)
			m_otherPortletUrls = new HashMap<IURI, IPortletURL>();
		IPortletURL portletURL = m_otherPortletUrls.get(anotherPortlet);
		if(portletURL == null)
		{
			boolean restful = false;
			boolean jsr168 = false;

			// The unprefixed-parameters URI skips the lookup and counts as restful, non-JSR168; a
			// portlet with no info stays non-restful.
			if(!anotherPortlet.equals(IPortletURL.UNPREFIXED_PARAMETERS_URI))
			{
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(anotherPortlet);
				IPortletInfo portletInfo = null;
				if(vm instanceof IPortletMechanics)
					portletInfo = ((IPortletMechanics)vm).getPortletInfo(anotherPortlet);
				else if(vm instanceof IPortletProxyMechanics)
					portletInfo = ((IPortletProxyMechanics)vm).getPortletMechanics().getPortletInfo(anotherPortlet);
				if(portletInfo != null)
				{
					// controller type 2 marks a restful controller
					restful = portletInfo.getControllerInfo().getType() == IPortletControllerInfo.TYPE_RESTFUL;
					jsr168 = portletInfo.isJSR168();
				}
			}
			else
				restful = true;

			// Restful and JSR168 gives PortletURLImpl, restful only gives NewRestfulPortletURL,
			// anything else SessionPortletURL; each receives this as its parent.
			if(restful)
				if(jsr168)
					portletURL = new PortletURLImpl(anotherPortlet, this);
				else
					portletURL = new NewRestfulPortletURL(anotherPortlet, this);
			else
				portletURL = new SessionPortletURL(anotherPortlet, this);

			m_otherPortletUrls.put(anotherPortlet, portletURL);
		}
		return portletURL;
	}

	@Override
	public void clearState()
	{
		// The base state is always cleared; the builder and children are cleared only by the
		// owning URL.
		super.clearState();
		if(m_parent != null)
			return;

		m_urlBuilder.clear();
		if(m_otherPortletUrls != null)
			m_otherPortletUrls.clear();
	}

	@Override
	public String toString(int type)
	{
		return null;
	}

	/**
	 * Removes the parameters group for the given uri
	 * @param uri
	 */
	public void clearUrlBuilderParameters(String uri)
	{
		// Drops the whole builder group for this URI string, not single parameters.
		m_urlBuilder.removeParamGroup(uri);
	}

	/**
	 * @see com.talrero.portal.framework.portletcontainer.portletapi.BasePortletURL#clearParameters()
	 */
	@Override
	public void clearParameters()
	{
		// Mode and window state survive the clear, e.g. {wmp_pm: edit, foo: 1} becomes {wmp_pm:
		// edit}.
		Object pm = m_parameters.get("wmp_pm");
		Object ws = m_parameters.get("wmp_ws");
		super.clearParameters();
		if (pm != null)
			m_parameters.put("wmp_pm", pm);
		if (ws != null)
			m_parameters.put("wmp_ws", ws);
	}

	public void setMaxUrlLength(int length)
	{
		m_maxUrlLength = length;
	}

	/**
	 * Callers must invoke this only after addPortletURL has created the child map; children are
	 * written into the builder in the map's iteration order.
	 */
	protected void processOtherPortletUrls()
	{
		Iterator<IPortletURL> portletUrls = m_otherPortletUrls.values().iterator();
		while(portletUrls.hasNext())
		{
			BaseLocalPortletURL url = (BaseLocalPortletURL)portletUrls.next();
			String uri = url.getPortlet().toString();

			// Resets the child's group to empty first, so parameters removed from the child do not
			// linger in the builder.
			m_urlBuilder.setParameterMap(uri, new HashMap<String, Object>());
			// Encoded parameters are written with encoding on and unencoded ones with encoding
			// off, keeping the child's choice.
			Iterator<String>it = url.getParameters().keySet().iterator();
			while(it.hasNext())
			{
				String name = it.next();
				Object value = url.getParameter(name);
				if(value instanceof String)
					m_urlBuilder.setParameter(uri, name, (String)value, true);
				else if(value instanceof String[])
					m_urlBuilder.setParameter(uri, name, (String[])value, true);
			}
			Iterator<String> unencodedIt = url.getUnencodedParameters().keySet().iterator();
			while (unencodedIt.hasNext()) {
				String name = unencodedIt.next();
				Object value = url.getUnencodedParameters().get(name);
				if (value instanceof String)
					m_urlBuilder.setParameter(uri, name, (String)value, false);
				else if (value instanceof String[])
					m_urlBuilder.setParameter(uri, name, (String[])value, false);

			}
			if(url.getPortletMethod() != null)
			{
				//detect macro in braces, which is left unencoded
				boolean isMacro =   url.getPortletMethod().startsWith("{") && url.getPortletMethod().endsWith("}");
				m_urlBuilder.setParameter(uri, "pca_m", url.getPortletMethod(), !isMacro);
			}
			else
				m_urlBuilder.removeParameter(uri, "pca_m");

			if(url.getPortletLayout() != null)
			{
				//detect macro in braces, which is left unencoded
				boolean isMacro =   url.getPortletLayout().startsWith("{") && url.getPortletLayout().endsWith("}");
				m_urlBuilder.setParameter(uri, "pca_l", url.getPortletLayout(), !isMacro);
			}
			else
				m_urlBuilder.removeParameter(uri, "pca_l");

			// Mode "view" and state "normal" are removed rather than written, keeping them
			// implicit in the URL.
			if(url.getRequiredPortletMode() != null && !url.getRequiredPortletMode().toString().equals("view"))
				m_urlBuilder.setParameter(uri, "wmp_pm", url.getRequiredPortletMode().toString());
			else
				m_urlBuilder.removeParameter(uri, "wmp_pm");

			if(url.getRequiredWindowState() != null && !url.getRequiredWindowState().toString().equals("normal"))
				m_urlBuilder.setParameter(uri, "wmp_ws", url.getRequiredWindowState().toString());
			else
				m_urlBuilder.removeParameter(uri, "wmp_ws");


			// A token is added only when a target action exists, has no '#' and the child asks for
			// one; otherwise a stale "wmp_ax" is removed.
			boolean axsrft = false;
			String targetAction = url.getTargetAction();
			if(targetAction != null)
			{
				m_urlBuilder.setParameter(uri, "wmp_ta", targetAction);
				if(targetAction.indexOf('#') == -1 && url.isAxsrft())
					axsrft = true;
			}
			else
				m_urlBuilder.removeParameter(uri, "wmp_ta");

			if(axsrft)
			{
		        // The token is produced for the request currently being served.
		        m_urlBuilder.setParameter(uri, "wmp_ax", AXSRFTVendingMachineFactory.getUnit().produceToken(PortalServlet.getCurrentRequest()));
			}
		    else
		    	m_urlBuilder.removeParameter(uri, "wmp_ax");

			if(url.getTargetView() != null)
				m_urlBuilder.setParameter(uri, "wmp_tv", url.getTargetView());
			else
				m_urlBuilder.removeParameter(uri, "wmp_tv");
		}
	}

	@Override
	public void release() {
		// Clears the URL state and references held by this instance; m_pool is kept so the object
		// can still be returned to its pool.
		m_urlBuilder = null;
		m_portlet = null;
		m_otherPortletUrls = null;
		m_parameters = null;
		m_baseUrl = null;
		m_servletPath = null;
		m_parent = null;
	}

	@Override
	public IObjectPool<PortletURL> getPool() {
		return m_pool;
	}

	@Override
	public void setPool(IObjectPool<PortletURL> pool) {
		m_pool = pool;
	}

}
