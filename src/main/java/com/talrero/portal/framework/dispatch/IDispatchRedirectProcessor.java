package com.talrero.portal.framework.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is the redirector resoltuion model for a single request.<P>
 *
 *
 */
public interface IDispatchRedirectProcessor extends IHandler 
{
    /**
     * Process the redirect for the request.
     *
     * @param request Used for getting parameters/user info.
     * @param response Used for putting reply information.
     * @exception PortalException An exception occurred.
     * @see com.talrero.portal.framework.IHandler
     */
    public void processRedirect(HttpServletRequest request,HttpServletResponse response)
        throws PortalException; 

}
