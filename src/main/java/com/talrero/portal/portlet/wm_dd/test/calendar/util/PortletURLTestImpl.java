package com.talrero.portal.portlet.wm_dd.test.calendar.util;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

/**
 * Test implementation of the portlet url that records the values set on it.
 */
public class PortletURLTestImpl implements IPortletURL {

	/**
	 * Every field is public so a test can read back exactly what the code under test set on this
	 * URL.
	 */
	public String m_baseUrl = null;
	public String m_portletMethod = null;
	public String m_portletLayout = null;
	/**
	 * Keys are parameter names; values are whatever was put, a String or a String[], and toString
	 * prints either with toString().
	 */
	public Map<Object, Object> m_parameters = new HashMap<>(16);
	public PortletMode m_portletMode = null;
	public WindowState m_windowState = null;
	public boolean m_secure = false;

	public PortletURLTestImpl(){}

	public PortletURLTestImpl(String baseUrl){
		this();
		this.m_baseUrl = baseUrl;
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#setBaseURL(java.lang.String)
	 */
	public void setBaseURL(String url) throws PortalException {
		this.m_baseUrl = url;
	}

	public void setPortlet(String portlet) throws PortalException {
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#getBaseURL()
	 */

	public String getBaseURL() {
		return this.m_baseUrl;
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#setPortletMethod(java.lang.String)
	 */
	public void setPortletMethod(String pcaMethod) throws PortalException {
		this.m_portletMethod = pcaMethod;
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#setPortletLayout(java.lang.String)
	 */
	public void setPortletLayout(String pcaLayout) throws PortalException {
		this.m_portletLayout = pcaLayout;
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#clearParameters()
	 */
	public void clearParameters() {
		m_parameters.clear();
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#removeParameter(java.lang.String)
	 */
	public void removeParameter(String name) {
		m_parameters.remove(name);
	}

	/**
	 * @see com.talrero.caf.portlet.IPortletURL#removeParameter(java.lang.String, java.lang.String)
	 */
	public void removeParameter(String portletName, String name) {
		// The portlet name is ignored, so this removes the same key as the one-argument form.
		m_parameters.remove(name);
	}

    /**
     * The encodeValue flag is ignored; the value is stored as given.
     */
    public void setParameter(java.lang.String name, java.lang.String value, boolean encodeValue) {
	    m_parameters.put(name, value);
	}

    public void setParameter(java.lang.String name, java.lang.String [] value, boolean encodeValue) {
	    m_parameters.put(name, value);
	}

	public void removeGlobalParameter(String name) {
	}

	@Override
	public IPortletURL addPortletURL(IURI anotherPortlet)
			throws PortalException {
		// Returns a fresh, empty instance that shares no state with this one.
		return new PortletURLTestImpl();
	}

	public void setGlobalParameter(String name, String value) {
	}

	@Override
	public com.talrero.caf.portlet.IPortletURL addPortletURL(String anotherPortlet) throws PortalException {
		return new PortletURLTestImpl();
	}


	@Override
	public void clearState() {
		// Clears only the parameters; base URL, mode, window state and secure flag are kept.
		m_parameters.clear();

	}

	@Override
	public void setTargetAction(String targetAction) {
	}

	@Override
	public void setTargetView(String targetView) {
	}

	@Override
	public void setParameter(String portlet, String name, String value,
			boolean encodeValue) {
	}

	@Override
	public void setParameter(String portlet, String name, String[] value,
			boolean encodeValue) {
	}

	@Override
	public String toString(int type) {
		// The type argument is ignored, so every type gives the same string.
		return this.toString();
	}

	@Override
	public void setAXSRFT(boolean useToken) {
	}

	/**
	 * Sets the portlet window state for the action request
	 *
	 * @param windowState the portlet's state
	 * @throws WindowStateException if the portlet does not support the specified WindowState.
	 */
	@Override
	public void setWindowState(WindowState windowState) throws WindowStateException{
		m_windowState = windowState;
	}

	/**
	 * Sets the portlet mode for the action request.
	 *
	 * @param portletMode the portlet mode.
	 * @throws PortletModeException if the portlet container does not support setting the specified PortletMode for the component.
	 */

	public void setPortletMode(PortletMode portletMode) throws PortletModeException{
		m_portletMode = portletMode;
	}

    public void setParameter(java.lang.String name, java.lang.String value) {
    	m_parameters.put(name, value);
    }

    public void setParameter(java.lang.String name, java.lang.String [] value) {
    	m_parameters.put(name, value);
    }

	/**
	 * Set the parameters from the map, overwriting existing parameters of the same name.
	 * @param parameters The parameters  to set.
	 */
	public void setParameters(Map parameters) {
	    // Existing names are overwritten; a null map throws from putAll.
	    m_parameters.putAll(parameters);
	}

	/**
	 * Store the secure flag.
	 * @param secure The secure parameter value.
	 */
	public void setSecure(boolean secure) throws PortletSecurityException {
	    m_secure = secure;
	}

	public String getPortletNamespace(String portletSymbolicName) throws Exception {
		return null;
	}
	/** (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(256);
		// Starts as '?' and becomes '&' after the first parameter, or at once if the base URL
		// already has a query, e.g. "a?x=1" plus y=2 gives "a?x=1&y=2".
		char amp ='?';
		if (this.m_baseUrl != null){
			buffer.append(this.m_baseUrl);
			// Without a base URL the result begins with '?' directly.
			amp = (m_baseUrl.indexOf("?") != -1) ? '&' : '?';
		}
		Iterator<Map.Entry<Object, Object>> i = m_parameters.entrySet().iterator();
		while (i.hasNext()){
			Map.Entry<Object, Object> entry = i.next();
			// Null keys become "" and are skipped below, so they never reach the output.
			String name = entry.getKey() != null ? entry.getKey().toString() : "";
			// A null value becomes "", so the name is printed as "name=" rather than dropped.
			String value = entry.getValue() != null ? entry.getValue().toString() : "";
			// Entries come out in HashMap iteration order, which is not the order they were set.
			if (name == null || "".equals(name)){
				continue;
			}
			// Names and values are appended without URL encoding.
			buffer.append(amp).append(name);
			if (value != null){
				buffer.append('=').append(value);
			}
			amp = '&';
		}
		return buffer.toString();
	}

}
