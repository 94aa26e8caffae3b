package com.talrero.portal.framework.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resolves which IDispatchHandler serves a request. setHandlerResources must run first so the
 * request carries a handler choice, either the command when one is present or else the event
 * handler. resolveHandler then looks up appName in the supplied event map.
 */
public interface IDispatchResolver extends IHandler 
{
    /**
     * This method sets the handler for the scoped request to either the command
     * (if there is one) or the event handler (if there isn't).
     * @param request MUST contain an internal event pair or a command pair for
     *        which this dispatch resolver can find a handler (it can miss).
     * @param response Not used.
     * @throws PortalException Thrown if the resolver couldn't find the right
     *         handler.
     *
     */
    public void setHandlerResources(HttpServletRequest request,HttpServletResponse response)
        throws PortalException;

    /**
     * Return the resolved dispatch handler for the incoming state.
     *
     * @param appName Used to hash into the event map and register name to get the handler
     * @param eventHandlerMap The events and their handlers
     * @param request Used for getting parameters/user info.
     * @param response Used for putting reply information.
     * @return The dispatch handler
     * @exception PortalException An exception occurred.
     * @see com.talrero.portal.framework.IHandler
     */
    public IDispatchHandler resolveHandler(HttpServletRequest request,HttpServletResponse response,String appName,Map<String,IDispatchHandler> eventHandlerMap)
        throws PortalException;

}
