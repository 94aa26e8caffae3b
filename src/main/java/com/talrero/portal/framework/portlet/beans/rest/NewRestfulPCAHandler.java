/*
 * Handles a RESTful portal request in two passes: it first pushes each parameter group from the
 * RestfulURLBuilder onto the controller of the matching portlet, then resolves the target portlet
 * through the "executePortletMethod" command. When that portlet's controller type is 2 and the
 * request's global parameters carry wmp_type=action, it builds an ActionRequestData, has the
 * portlet container process the action, stores the returned render parameters back into the
 * builder, and answers with a redirect. Otherwise control falls through to the inherited
 * DefaultHandler.handle. Malformed-URL and portal exceptions are rethrown as FrameworkException.
 */
package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.caf.common.MutableInt;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.framework.portletcontainer.portletapi.ActionRequestData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewRestfulPCAHandler
    extends DefaultHandler
{
    public int handle(
        HttpServletRequest request,
        HttpServletResponse response )
        throws FrameworkException
    {
        try
        {
            // Get the services we need
            IMechanicsManager mechanicsManager = (IMechanicsManager)
                PortalSystem.getMechanicsProvider();
            // The context's user ID selects the per-user portlet bean, both in the navigation loop
            // and when the action request is built.
            IContext context = ContextFactory.acquireContext( request );

            // Set all navigational state
            RestfulURLBuilder builder =
                RestfulURLBuilder.getInstance( request );
            // Navigational state is applied to every group before the target is looked at, so
            // controllers of all portlets named in the URL get their parameters even when no
            // action runs or no target exists.
            Iterator<RestfulURLBuilder.ParamGroupInfo> it = builder
                .getParamGroupsInfo().iterator();
            while( it.hasNext() )
            {
                RestfulURLBuilder.ParamGroupInfo gi = it.next();

                // Ignore navigation state for portlets
                // that don't have any navigation state that
                // are part of the referrer URL
                if( "".equals( gi.getUri() ) )
                {
                    // An empty URI marks a group with no portlet of its own, such as the global
                    // group that holds wmp_type, so it has no controller to update.
                    continue;
                }

                IURI uri = PortalSystem.getPortalSystem()
                    .acquireURI( gi.getUri() );
                // A URI that cannot be resolved is skipped silently rather than failing the whole
                // request.
                if( uri != null )
                {
                    IPortletMechanics portletMechanics = (IPortletMechanics)
                        mechanicsManager.getMechanics( uri );
                    // The bean fetched here is the one for the current user, and its controller is
                    // cast to IPortletController without a check.
                    IPortletBean pb = portletMechanics.getPortletBean(
                        uri, context.getUserID() );
                    ((IPortletController)pb.getControllerBean())
                        .setNavigationalState( gi.getParameterMap() );
                }
            }

            // Do we have a target URI?
            String componentUri = builder.getTargetUri();
            // NO! Then there is nothing to do...
            if( componentUri == null )
            {
                // Without a target URI only the navigation state set above takes effect, and the
                // default handler produces the response.
                return super.handle( request, response );
            }
            IURI uri = PortalSystem.getPortalSystem().acquireURI( componentUri );
            // NO! Then there is nothing to do...
            if( uri == null )
            {
                return super.handle( request, response );
            }

            /// XXX performance optimize this!
            ICommandManager cm =
                PortalSystem.getComponentProvider( ICommandManager.class );
            // A null command is treated as an error for this URI, not as a reason to fall back to
            // default handling.
            ICommand command = cm.getCommand(
                context, "executePortletMethod", uri );
            if( command == null )
            {
                throw new FrameworkException(
                    Framework.class,
                    "POP.007.0007",
                    new Object [] { uri.toString() } );
            }
            Map<String, Object> parameters = new HashMap<String, Object>();
            // The "resourceURI" entry tells the command which portlet's bean to create, and the
            // result is then used as an IPortletBean.
            parameters.put( "resourceURI", componentUri );
            ICommandBean commandBean = command.createBean( context, parameters );
            IPortletBean portletBean = (IPortletBean)commandBean;
            // If we are not an action portlet, simply allow the
            // default handler to take over
            if( portletBean.getPortletInfo().getControllerInfo().getType()
                != 2 )
            {
                return super.handle( request, response );
            }

            // The value stays null unless the action branch runs, and null means the default
            // handler produces the response at the end.
            String redirectURL = null;

            IPortletContainer portletContainer = ((IWebApplication)
                PortalSystem.getWebAppProvider()).getPortletWebManager()
                    .getPortletContainer(uri);
            // Check to see if this was an execute action
            IPortletMechanics portletMechanics =
                (IPortletMechanics)mechanicsManager.getMechanics( uri );
            String portletAppName =
                portletMechanics.getPortletApplicationName( uri );
            String portletName = portletMechanics.getPortletName( uri );

            // Process the execute action if that is just what we need to do
            boolean isAction = "action".equals(
                builder.getParameter( "", "wmp_type" ) );
            // wmp_type is read from the group keyed by the empty string, not from the target
            // portlet's own group.
            if( isAction )
            {
                // Create data
                ActionRequestData requestData = new ActionRequestData();
                requestData.setPortletApp( portletAppName );
                requestData.setPortletName( portletName );
                requestData.setPortletWindow( uri );
                requestData.setUser( context.getUserID() );
                // Action parameters come only from the group keyed by this portlet's URI string.
                requestData.setActionParameters(
                    builder.getParameterMap( uri.toString()) );
                requestData.setPortletBeanProperties(
                    portletBean.getProperties() );

                // Figure out if Request ID applies
                MutableInt rid = (MutableInt)request.getAttribute( "rid" );
                MutableInt previousRid = (MutableInt)
                    request.getAttribute( "previous_rid" );
                // Only when both attributes are present is the current rid overwritten with the
                // previous value and passed as the request ID. Otherwise the action carries no
                // request ID.
                if( rid != null && previousRid != null )
                {
                    rid.setValue( previousRid.getValue() );
                    requestData.setRequestID( rid.toString() );
                }

                // Process the action request
                IActionResponseData responseData = portletContainer
                    .processPortletAction( request, response, requestData );

                // Set the parameters of this portlet so the next portlet
                // in the request can get its parameters
                builder.setParameterMap( uri.toString(),
                    new HashMap<>( responseData
                        .getRenderParameters() ) );

                // Grab the redirect if there is one
                redirectURL = (String)responseData
                    .getProperties().get( "_redirect" );
                // A "_redirect" property set by the portlet wins. Otherwise a render URL of the
                // same bean is used, so a processed action always sets a redirect URL here.
                if( redirectURL == null )
                {
                    // Build up the redirect URL
                    IPortletURL portletURL =
                        portletBean.createRenderUrl();
                    redirectURL = portletURL.toString();
                }
            }

            // Do we need to redirect?
            if( redirectURL != null )
            {
                // The value from the inherited redirectToURL becomes this handler's result, and
                // super.handle is not called.
                return redirectToURL( request, redirectURL );
            }

            int result = super.handle( request, response );

            return result;
        }
        catch( MalformedURLException malformedURLException )
        {
            // Both checked failures are wrapped so callers only see FrameworkException.
            throw new FrameworkException( malformedURLException );
        }
        catch( PortalException e )
        {
            throw new FrameworkException( e );
        }
    }
}
