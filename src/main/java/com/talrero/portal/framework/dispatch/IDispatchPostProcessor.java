package com.talrero.portal.framework.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is the post-processing model for a single request.<P>
 *
 *
 */
public interface IDispatchPostProcessor extends IHandler 
{

    /**
     * Post-process the request.
     *
     * @param request Used for getting parameters/user info.
     * @param response Used for putting reply information.
     * @exception PortalException An exception occurred.
     * @see com.talrero.portal.framework.IHandler
     */
    public void postProcess(HttpServletRequest request,HttpServletResponse response)
        throws PortalException;

}
