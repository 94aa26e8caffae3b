/*
 * Holds the per-request data passed along for one portlet invocation: window, application and
 * portlet names, mode, window state, content type, user, base URL, parameters, state bytes and
 * related maps. Each value is set and read through plain accessors that store and return the given
 * references, so the maps and the byte array are shared with callers rather than copied. Only the
 * content type and parameter accessors add logic. toString renders most fields as a multi-line
 * text dump.
 */
package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.service.portlet.IPortletURLFactory;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.impl.StringArrayIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

public class PortletRequestData implements IPortletRequestData {

    private IURI m_portletWindow;
    private PortletMode m_portletMode; //current mode
    private WindowState m_windowState;
    private String m_contentType;
    private IURI m_user;
    private String m_baseURL;
    private Map<String, Object> m_userAttributes;
    private boolean m_stateSaveOnClient = false;
    private byte[] m_portletState;
    private String m_portletApp;
    private String m_portletName;
    private IPortletURLFactory m_portletURLFactory;
    private Map<String, Object> m_parameters;
    private String m_requestID;
    private Map<String, Object> m_portletBeanProperties;
    private IContext m_context;

    public String getPortletApp() {
        return m_portletApp;
    }

    public void setPortletApp(String portletApp) {
        m_portletApp = portletApp;
    }

    public String getPortletName() {
        return m_portletName;
    }

    public void setPortletName(String portletName) {
        m_portletName = portletName;
    }

    public IURI getPortletWindow() {
        return m_portletWindow;
    }

    public void setPortletWindow(IURI portletWindow) {
        m_portletWindow = portletWindow;
    }

    public PortletMode getPortletMode() {
        return m_portletMode;
    }

    public void setPortletMode(PortletMode portletMode) {
        m_portletMode = portletMode;
    }

    public WindowState getWindowState() {
        return m_windowState;
    }

    public void setWindowState(WindowState windowState) {
        m_windowState = windowState;
    }

    public String getContentType() {
        return m_contentType;
    }

    /**
     * Keeps only the part before the first ';', dropping any parameters: "text/html;
     * charset=UTF-8" is stored as "text/html". Text before the ';' is not trimmed, so "text/html
     * ;q=1" keeps a trailing space. A null argument is ignored and leaves the previous value in
     * place. A string starting with ';' (index 0) is stored unchanged, because the cut needs index
     * > 0.
     */
    public void setContentType(String contentType) {
        if (contentType != null) {
            int index = contentType.indexOf(";");
            if (index > 0) {
                m_contentType = contentType.substring(0, index);
            } else {
                m_contentType = contentType;
            }
        }
    }

    public IURI getUser() {
        return m_user;
    }

    public void setUser(IURI user) {
        m_user = user;
    }

    public String getBaseURL() {
        return m_baseURL;
    }

    public void setBaseURL(String baseURL) {
        m_baseURL = baseURL;
    }

    public Map<String, Object> getUserAttributes() {
        return m_userAttributes;
    }

    public void setUserAttributes(Map<String, Object> userAttributes) {
        m_userAttributes = userAttributes;
    }

    public boolean isStateSaveOnClient() {
        return m_stateSaveOnClient;
    }

    public void setStateSaveOnClient(boolean stateSaveOnClient) {
        m_stateSaveOnClient = stateSaveOnClient;
    }

    public byte[] getPortletState() {
        return m_portletState;
    }

    public void setPortletState(byte[] portletState) {
        m_portletState = portletState;
    }

    public IPortletURLFactory getPortletURLFactory() {
        return m_portletURLFactory;
    }

    public void setPortletURLFactory(IPortletURLFactory portletURLFactory) {
        m_portletURLFactory = portletURLFactory;
    }

    /**
     * Creates an empty HashMap on the first read when none was set, so callers always get a map
     * they can add to. That map stays stored, and setParameters(null) clears it only until the
     * next read.
     */
    public Map<String, Object> getParameters() {

        if (m_parameters == null) {
            m_parameters = new HashMap<String, Object>();
        }
        return m_parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        m_parameters = parameters;
    }

    public String getRequestID() {
        return m_requestID;
    }

    public void setRequestID(String requestID) {
        m_requestID = requestID;
    }

    public Map<String, Object> getPortletBeanProperties() {
        return m_portletBeanProperties;
    }

    public void setPortletBeanProperties(Map<String, Object> portletBeanProperties) {
        m_portletBeanProperties = portletBeanProperties;
    }

    public IContext getContext() {
        return m_context;
    }

    public void setContext(IContext context) {
        m_context = context;
    }

    /**
     * Builds a newline-separated dump of the identity fields, parameters, content type, base URL
     * and URL factory; the context, user attributes, bean properties and state bytes are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(128);
        sb.append(" uri: ").append(m_portletWindow).append('\n');
        sb.append(" app: ").append(m_portletApp).append('\n');
        sb.append(" portlet: ").append(m_portletName).append('\n');
        sb.append(" user: ").append(m_user).append('\n');
        sb.append(" mode: ").append(m_portletMode).append('\n');
        sb.append(" state: ").append(m_windowState).append('\n');
        sb.append(" requestID: ").append(m_requestID).append('\n');
        // Reads the field directly rather than through getParameters, so printing never creates
        // the lazy map; each parameter gets its own line.
        if (m_parameters != null && ! m_parameters.isEmpty()) {
            Iterator<Map.Entry<String, Object>> it = m_parameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                sb.append(" param [").append(entry.getKey()).append("]: ");
                // Each value produced by StringArrayIterator is followed by " | ", so values a and
                // b print as "a | b | ".
                Iterator<String> valueIt = new StringArrayIterator(entry.getValue());
                while (valueIt.hasNext()) {
                    sb.append(valueIt.next()).append(" | ");
                }
                sb.append('\n');
            }
        }
        sb.append(" mime: ").append(m_contentType).append('\n');
        sb.append(" baseurl: ").append(m_baseURL).append('\n');
        // Prints the factory's class name, or "default" when no factory was set.
        sb.append(" factory: ").append(m_portletURLFactory != null ? m_portletURLFactory.getClass().getName() : "default").append('\n');
        return sb.toString();
    }

}
