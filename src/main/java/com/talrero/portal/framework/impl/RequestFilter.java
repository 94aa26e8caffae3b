/*
 * Screens each HTTP request before the rest of the chain. A method outside the configured list
 * gets 405; an allowed request whose URI starts with /favicon.ico gets 404; everything else passes
 * on. init must run first to build the method list, and while the list stays null every method is
 * allowed.
 */
package com.talrero.portal.framework.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that rejects requests with disallowed HTTP methods and requests for the favicon.
 * 
 */
public class RequestFilter implements Filter {
    
    private static final String METHODS_ALLOWED_INIT_PARAM = "methodsAllowed";
    /**
     * Trimmed, upper-cased method names; null means no restriction.
     */
    private List<String> methodsAllowed;

    /**
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
        
    }

    /**
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // The method is upper-cased before the lookup, so "post" matches an entry "POST"; the
        // method check runs before the favicon check.
        if (methodsAllowed == null || methodsAllowed.contains(((HttpServletRequest)request).getMethod().toUpperCase())) {
            if (((HttpServletRequest)request).getRequestURI().startsWith("/favicon.ico")) {
                ((HttpServletResponse)response).sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                
                chain.doFilter(request, response);
            }
        } else {    

            ((HttpServletResponse)response).sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
    }

    /**
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        
        String methodsAllowedStr = filterConfig.getInitParameter(METHODS_ALLOWED_INIT_PARAM);

        // A missing parameter or "*" leaves the list null. An empty string yields a list holding
        // only "", which no real method matches, so every request then gets 405.
        if (methodsAllowedStr != null && !methodsAllowedStr.equals("*")) {

            String[] methodsAllArr = methodsAllowedStr.split(",");
            
            methodsAllowed = new ArrayList<String>();
            
            for (String method: methodsAllArr) {
                
                // For example, " get, Post" becomes [GET, POST].
                methodsAllowed.add(method.trim().toUpperCase());
            }
            
        }
        
    }

}
