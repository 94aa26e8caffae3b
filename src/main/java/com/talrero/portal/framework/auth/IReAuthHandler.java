package com.talrero.portal.framework.auth;

import com.talrero.portal.framework.FrameworkException;

import javax.servlet.http.HttpServletRequest;

 /**
 * @exclude
 */
public interface IReAuthHandler {

    /*
    * Defines whether a re-authentication is required for a particular request
    * @param req HttpServletRequest
    * @return boolean
    * @throws FrameworkException
    */
    public boolean shouldReAuth(HttpServletRequest req) throws FrameworkException;

}
