package com.talrero.portal.framework.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is the pre-processing model for a single request.<P>
 *
 *
 */
public interface IDispatchPreProcessor extends IHandler 
{
    /**
     * Pre-process the request.
     *
     * @param request Used for getting parameters/user info.
     * @param response Used for putting reply information.
     * @exception PortalException An exception occurred.
     * @see com.talrero.portal.framework.IHandler
     */
    public void preProcess(HttpServletRequest request,HttpServletResponse response)
        throws PortalException;
}
