/*
 * Contract for the component that takes each servlet request and response from its start through
 * to the reply. It normalizes the request URI, works out the method name and hands the request to
 * method handling or error handling, or it forwards, redirects, streams or presents the result. As
 * an IComponentProvider, it is itself a provider component.
 */
package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.error.IExceptionBean;
import com.talrero.portal.system.IComponentProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implemented by the DispatchManager class and performs the initial dispatching of a request based on the url
 */
public interface IDispatchManager extends IComponentProvider {

    // The key whose value will contain the alias value attribute
    public static final String ALIAS_VALUE_ATTR_KEY = "portal.alias.value";
    /**
     * Lowercase method names; DEFAULT_METHOD is the default one.
     */
    public static final String DEFAULT_METHOD = "get";
    public static final String POST_METHOD = "post";

    public String getRequestedMethod(HttpServletRequest request, boolean doPresentation) throws PortalException;

    public String getNormalizedRequestURI(HttpServletRequest request);

    /**
     * Overload with a detectAliases flag; ALIAS_VALUE_ATTR_KEY names the key for the alias value.
     */
    public String getNormalizedRequestURI(HttpServletRequest request, boolean detectAliases);

    public void handleDispatch(HttpServletRequest request, HttpServletResponse response) throws PortalException;

    public void handleMethod(HttpServletRequest request, HttpServletResponse response, String method)
            throws PortalException;

    public void handleError(HttpServletRequest request, HttpServletResponse response, IExceptionBean error)
            throws PortalException;

    /**
     * resourceType is a plain int; this interface defines no constants for it.
     */
    public void forward(HttpServletRequest request, HttpServletResponse response, int resourceType)
            throws PortalException;

    public void redirect(HttpServletRequest request, HttpServletResponse response) throws PortalException;

    public void stream(HttpServletRequest request, HttpServletResponse response) throws PortalException;

    public void pres(HttpServletRequest request, HttpServletResponse response) throws PortalException;
}
