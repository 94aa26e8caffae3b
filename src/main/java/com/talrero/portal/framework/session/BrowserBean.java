/*
 * Wraps whatever browser bean the presentation manager returns for a request in a Serializable
 * delegate, stores that wrapper in the session-scoped context under IBrowserBean.id, and returns
 * it. Construction goes only through getBean because the constructor is private. Every interface
 * method forwards straight to the wrapped bean, so all browser behaviour comes from the
 * presentation manager's bean.
 */
package com.talrero.portal.framework.session;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/*
 * Serializable wrapper that delegates to the presentation manager's browser bean.
 */
public class BrowserBean implements IBrowserBean, Serializable {

    private static final long serialVersionUID = 8640304167147951090L;
    /**
     * The delegate. It is not transient, so Java serialization of the wrapper also serializes it,
     * and that requires its runtime class to be serializable as well.
     */
    IBrowserBean wrapped;

    /**
     * Constructor is private, as bean creation is handled by helper method.
     * @param arg
     */
    private BrowserBean(IBrowserBean arg) {
        this.wrapped = arg;
    }

    /**
     * Allows the bean to be initialized
     * 
     * @param request
     * @return browser bean created/cached
     */
    public static IBrowserBean getBean(HttpServletRequest request) {
        try {
            IPresentationManager pm = PortalSystem
                    .getComponentProvider(IPresentationManager.class);
            IBrowserBean browserBean = pm.getBrowserBean(request);
            // If the manager already hands back a wrapper, it is returned as is. This avoids a
            // wrapper around a wrapper and skips the context write below.
            if (browserBean instanceof BrowserBean) {
                return (BrowserBean) browserBean;
            }
            BrowserBean wrapper = new BrowserBean(browserBean);
            IContextProvider cp = PortalSystem
                    .getComponentProvider(IContextProvider.class);
            IContext context = cp.acquireContext(request);
            // Session scope keeps the wrapper under the key "browser" beyond the current request.
            context.setAttribute(IBrowserBean.id, wrapper, IContext.SCOPE_SESSION);
            return wrapper;
        } catch (PortalException e) {
            // PortalException is checked, so it is rethrown as a RuntimeException to keep getBean
            // free of a throws clause.
            throw new RuntimeException(e);
        }
    }
    @Override
    public void setUserAgent(String agent) {
        wrapped.setUserAgent(agent);
    }

    @Override
    public boolean isType(String type) {
        return wrapped.isType(type);
    }

    @Override
    public String getType() {
        return wrapped.getType();
    }

    @Override
    public void setType(String type) {
        wrapped.setType(type);
    }

    @Override
    public String getClientOS() {
        return wrapped.getClientOS();
    }

    @Override
    public void setClientOS(String clientOs) {
        wrapped.setClientOS(clientOs);
    }

    @Override
    public String getSessionState() {
        return wrapped.getSessionState();
    }

}
