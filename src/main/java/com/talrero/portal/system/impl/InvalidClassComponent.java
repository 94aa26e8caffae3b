/*
 * Acts as a placeholder component that fills the mechanics, business-policy, command and
 * dispatch-handler roles when a configured component class cannot be used. Lifecycle and accessor
 * methods do nothing or return null, so it passes through initialization and lookup unnoticed.
 * Either `handle` overload reports the problem by throwing `UnsupportedOperationException` with
 * the class name taken from the inherited component data.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.FrameworkInitException;
import com.talrero.portal.framework.IHandler;
import com.talrero.portal.framework.IHandlerBean;
import com.talrero.portal.framework.IManager;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * This class extends BasicMechanics and implements all of the 'Mechanics' interfaces as no operation
 * This allows handling of invalid configuration files inside of the HttpDispatcherServlet without breaking
 * class type contracts in the servlet. Handling a request throws an error naming the missing component class.
*/
public class InvalidClassComponent extends BasicMechanics implements IBizPolicy, ICommand, IDispatchHandler, IHandler {
    /**
     * Empty body: no exception is raised, so access checks on this placeholder never reject.
     */
    public void hasAccess(IContext context) throws PortalException, PortalAccessException, BizException {
    }

    public ICommandBean createBean(IContext context, Map properties) throws BizException {
        return null;
    }

    public Class<?> getReturnType() {
        return null;
    }

    /**
     * Looks up the configured class name only to put it in the message. If the lookup itself
     * fails, the `PortalException` is wrapped as a `BizException` instead.
     */
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        String componentClassName;
        try {
            componentClassName = getComponentData().getComponentClassName();
        } catch (PortalException e) {
            throw new BizException(e, "Invalid");
        }
        throw new UnsupportedOperationException("The component class was missing: " + componentClassName);
    }

    /**
     * Same reporting as the command `handle`, but a failed lookup is wrapped in
     * `FrameworkException` to fit the servlet dispatch signature.
     */
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        String componentClassName;
        try {
            componentClassName = getComponentData().getComponentClassName();
        } catch (PortalException e) {
            throw new FrameworkException(e);
        }
        throw new UnsupportedOperationException("The component class was missing: " + componentClassName);
    }

    public void initialize(IManager manager, Element configElem, String name) throws FrameworkInitException {
    }

    public void postInitialize() throws InitializationException {
    }

    public Element getConfigElem() {
        return null;
    }

    public String getName() {
        return null;
    }

    public Object getPerfToken() {
        return null;
    }

    public IHandlerBean getHandlerBean() throws FrameworkException {
        return null;
    }

}
