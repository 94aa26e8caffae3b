/*
 * Mutable, request-scoped data for one portlet call: target application and portlet, window URI,
 * mode, window state, content type, user, parameters, state and context. IActionRequestData and
 * IRenderRequestData extend it with action and render data.
 */
package com.talrero.portal.framework.portletcontainer;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.portlet.IPortletURLFactory;
import com.talrero.portal.system.IURI;

import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

public interface IPortletRequestData
{

    public String getPortletApp();

    public void setPortletApp(String portletApp);

    public String getPortletName();

    public void setPortletName(String portletName);

    /**
     * The window is identified here only by URI; IPortletApplication.getPortletWindow turns this
     * request data into the full IPortletWindow.
     */
    public IURI getPortletWindow();

    public void setPortletWindow(IURI portletWindow);

    public PortletMode getPortletMode();

    public void setPortletMode(PortletMode portletMode);

    public WindowState getWindowState();

    public void setWindowState(WindowState windowState);

    public String getContentType();

    public void setContentType(String contentType);

    public IURI getUser();

    public void setUser(IURI user);

    public String getBaseURL();

    public void setBaseURL(String baseURL);

    public Map<String,Object> getUserAttributes();

    public void setUserAttributes(Map<String,Object> userAttributes);

    /**
     * Flag for whether portlet state travels with the client; the state itself is the byte array
     * below.
     */
    public boolean isStateSaveOnClient();

    public void setStateSaveOnClient(boolean stateSaveOnClient);

    public byte[] getPortletState();

    public void setPortletState(byte[] portletState);

    public IPortletURLFactory getPortletURLFactory();

    public void setPortletURLFactory(IPortletURLFactory portletURLFactory);

    /**
     * Values are typed as Object, so callers must not assume String or String[] entries.
     */
    public Map<String,Object> getParameters();

    public void setParameters(Map<String,Object> parameters);

    public String getRequestID();

    public void setRequestID(String requestID);

    /**
     * Bean properties are kept in a separate map from the request parameters above.
     */
    public Map<String,Object> getPortletBeanProperties();

    public void setPortletBeanProperties(Map<String,Object> portletBeanProperties);

    public IContext getContext();

    public void setContext(IContext context);

}
