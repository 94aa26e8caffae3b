package com.talrero.portal.framework.dispatch;

import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is an execution model for a single request from the view side.
 *
 */
public interface IDispatchHandler extends IHandler
{
    /**
     * The incoming request data for a login event.
     */
    public static final String LOGIN_KEY = "displaylogin";

    /**
     * The incoming request data for an authenticate user (login submit) event.
     */
    public static final String AUTHENTICATE_KEY = "authenticateuser";

    /**
     * The incoming request data for a logout event.
     */
    public static final String LOGOUT_KEY = "logout";

    /**
     * The incoming request data for an error event.
     */
    public static final String ERROR_KEY = "error";

    /**
     * The incoming request data for an aliasId 
     */
    public static final String ALIAS_KEY = "alias";

    /**
     * The incoming request data for a command event.
     */
    public static final String COMMAND_KEY = "command";

    /**
     * An incoming request data object (contains a string) in the request scope that 
     * indicates that a the Dispatch Handler is to operate in 'sys admin' mode instead
     * of browser mode.<p>
     */
    public static final String HANDLE_SYSADMIN = "handlesysadmin";

    /**
     * Nothing needs to be done with the response -- it is already completed.
     */
    public static final int DISP_RESPONSE_NONE = 0;

    /**
     * Redirect the response to a URL.<p>
     */
    public static final int DISP_RESPONSE_REDIRECT = 1;

    /**
     * Forward the response to another JSP.<p>
     */
    public static final int DISP_RESPONSE_FORWARD = 2;

    /**
     * Forward the response to a RAW JSP.<p>
     */
    public static final int DISP_RESPONSE_FORWARD_RAW = 3;

    /**
     * Forward the response to the default GET JSP.<p>
     */
    public static final int DISP_RESPONSE_FORWARD_DEFAULT_GET = 4;

    /**
     * Stream the raw data to the response.<p>
     */
    public static final int DISP_RESPONSE_STREAM = 5;

    /**
     * Forward the response to a portlet.<p>
     */
    public static final int DISP_RESPONSE_PRES = 6;

    /**
     * Execute the handler.
     *
     * @param request Used for getting parameters/user info.
     * @param response Used for putting reply information.
     * @return The type of response that is needed to complete the cycle
     * @exception FrameworkException An exception handling the dispatch
     */
    public int handle(HttpServletRequest request,HttpServletResponse response)
        throws FrameworkException; 

}
