/*
 * Servlet used only for its lifecycle: its service method always throws. init takes the
 * BayeuxServer that CometD stores in the servlet context and installs MwsSecurityPolicy. It then
 * opens a handshaken local session, registers this servlet as an OpenAjax event listener, and
 * configures the SOAP monitor channel. At handshake, the policy copies an authenticated user's
 * directory URI onto the Bayeux session. The channel's authorizer reads that URI to allow
 * subscription only for admin-role members, and it grants publishing only to local sessions.
 * onEvent publishes each event through the local session, so the session must be handshaken before
 * the listener is registered, and destroy undoes these steps in reverse.
 */
package com.talrero.portal.framework.impl;

import com.talrero.event.IOpenAjaxEvent;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webservices.SOAPMonitorData;
import com.talrero.rtl.event.IEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.cometd.bayeux.ChannelId;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.bayeux.server.Authorizer;
import org.cometd.bayeux.server.BayeuxContext;
import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ConfigurableServerChannel;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.DefaultSecurityPolicy;
import org.eclipse.jetty.util.ajax.JSON;
import org.eclipse.jetty.util.ajax.JSONObjectConvertor;
import org.eclipse.jetty.util.ajax.JSONPojoConvertor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the Bayeux security policy and the SOAP monitor channel, and publishes OpenAjax events
 * to the matching Bayeux channels.
 */
public class BayeuxInitializer extends GenericServlet implements IOpenAjaxEvent.IListener
{

  /* ------------------------------------------------------------ */

	private static final long serialVersionUID = 3100864447864505648L;

	private Logger	logger	= LoggerFactory.getLogger ( getClass () );

  /* ------------------------------------------------------------ */

  private static final String ATTR_USER_DIRECTORY_URI = "userDirectoryURI";

  /* ------------------------------------------------------------ */

  private BayeuxServer bayeux = null;
  /**
   * All event publishing goes through this server-side session, which the channel authorizer
   * treats as the only source allowed to publish.
   */
  private LocalSession localSession;

  /* ------------------------------------------------------------ */

  /* (non-Javadoc)
   * @see javax.servlet.GenericServlet#init()
   */
  @Override
  public void init () throws ServletException
  {
    bayeux = (BayeuxServer) getServletContext().getAttribute ("org.cometd.bayeux");

		bayeux.setSecurityPolicy ( new MwsSecurityPolicy () );

    // Registers a Jetty JSON convertor for IEvent so event objects placed in published messages
    // can be serialized.
    JSON.registerConvertor (IEvent.class, new JSONObjectConvertor (false));

    localSession = bayeux.newLocalSession ( "OpenAjaxServer" );
    // The policy admits local sessions unconditionally, so this handshake does not depend on any
    // HTTP session.
    localSession.handshake ();

    IOpenAjaxEvent.Listeners.add ( this );

    // The initializer runs only when this call actually creates the channel.
    bayeux.createChannelIfAbsent("/openajax/wm_mws_diagnostics/soapmonitor", new ConfigurableServerChannel.Initializer() {
        public void configureChannel(
            ConfigurableServerChannel channel) {

          channel.addListener ( new ServerChannel.SubscriptionListener () {

          	@Override
						public void subscribed (ServerSession session, ServerChannel channel, ServerMessage message)
						{
							// SOAPMonitorData.SUBSCRIBER_COUNT is a shared atomic counter, raised
							// once for each subscription to this channel.
							int count = SOAPMonitorData.SUBSCRIBER_COUNT.incrementAndGet ();

							if (logger.isDebugEnabled ())
								logger.debug ( "Subscribed SOAPMonitor channel; current subscribers: " + count );
						}

          	@Override
						public void unsubscribed (ServerSession session, ServerChannel channel, ServerMessage message)
						{
          		//ensure that the counter isn't overwritten by another thread
          		synchronized (BayeuxInitializer.class)
          		{
          			// The counter is decremented only while it is above zero, so unsubscribe
          			// events alone cannot drive it negative. The check and the decrement happen
          			// together under the class lock.
          			if (SOAPMonitorData.SUBSCRIBER_COUNT.get () > 0)
          			{
          				int count = SOAPMonitorData.SUBSCRIBER_COUNT.decrementAndGet ();

          				if (logger.isDebugEnabled ())
          					logger.debug ( "Un-subscribed SOAPMonitor channel; current subscribers: " + count );
          			}
          		}
						}
          });

          channel.addAuthorizer ( new Authorizer ()
          {
						@Override
						public Result authorize (Operation operation, ChannelId channel, ServerSession session,
							ServerMessage message)
						{
							// Operations other than publish and subscribe keep ignore, so this
							// authorizer neither grants nor denies them.
							Result result = Result.ignore ();

							switch (operation)
							{
  							case PUBLISH:
  								// Only server-side local sessions, such as localSession above, may
  								// publish; any remote client is denied.
  								if (session.isLocalSession ())
  									result = Result.grant ();
  								else
  									result = Result.deny ( "Publish only allowed from local clients" );
  								break;

  							case SUBSCRIBE:
  							  // Check roles
  								boolean isUserInRole = false;
  								// The attribute is set in MwsSecurityPolicy.canHandshake. It is
  								// absent when the user was not authenticated or the URI lookup
  								// failed, and in that case subscription is denied.
  								Object value = session.getAttribute ( ATTR_USER_DIRECTORY_URI );
  								if (value instanceof IURI) {
										IURI userDirectoryURI = (IURI) value;

										// Get the admin role from the role system
										IDirSystem dirSystem = PortalSystem.getComponentProvider ( IDirSystem.class );
										IRoleSystem roleSystem = dirSystem.getRoleSystem ();
										try
										{
											// The first check is membership in the role system's
											// admin role, asked of that role's own provider. A
											// missing role or provider leaves the result false.
											IDirRole dirRole = roleSystem.getAdminRole ();
											if (dirRole != null)
											{
												IRoleProvider provider = roleSystem.getRoleProviderFromThing ( dirRole.getRoleProviderID () );
												if (provider != null)
												{
													isUserInRole = provider.isMemberOfRole ( userDirectoryURI, dirRole );
												}
											}

											// If that fails, we'll try a specific role (e.g. for the Fabric)
											if (!isUserInRole)
											{
												// The second check uses the role URI acquired by
												// this name, and only when it resolves to an
												// IThingID that the role system can map to a role.
												IURI webmAdminRoleThingID = PortalSystem.getPortalSystem ().acquireURI ( "role.webm.apps.fabric.admin" );
												if (webmAdminRoleThingID instanceof IThingID)
												{
													dirRole = roleSystem.getRoleFromThing ( (IThingID)webmAdminRoleThingID );
													if (dirRole != null)
													{
														IRoleProvider provider = roleSystem.getRoleProviderFromThing ( dirRole.getRoleProviderID () );
														if (provider != null)
														{
															isUserInRole = provider.isMemberOfRole ( userDirectoryURI, dirRole );
														}
													}
												}
											}
										}
										catch (PortalException px)
										{
											// The PortalException is logged, and the decision uses
											// whatever isUserInRole held when it was thrown.
											logger.warn(px.getMessage(), px);
                    }
  								}
  								if (isUserInRole)
  									result = Result.grant ();
  								else
  									result = Result.deny ( "Not a member of an Admin Role" );
  								break;

								default:
								  break;
							}

							return (result);
						}// authorize()

          });

        }// configureChannel()
      });

	}// init()

  /* ------------------------------------------------------------ */

  /* (non-Javadoc)
   * @see javax.servlet.GenericServlet#destroy()
   */
  @Override
  public void destroy()
  {
    // The listener is removed before the session disconnects, so no event is published through a
    // disconnected session.
    IOpenAjaxEvent.Listeners.remove ( this );
    localSession.disconnect ();
    bayeux = null;
    localSession = null;
    super.destroy ();
  }

  /* ------------------------------------------------------------ */

  /* (non-Javadoc)
   * @see com.talrero.event.IOpenAjaxEvent.IListener#onEvent(com.talrero.rtl.event.IEvent)
   */
  public void onEvent (IEvent ev)
  {
		// The cast requires that every event delivered to this listener is an IOpenAjaxEvent.
		IOpenAjaxEvent oae = (IOpenAjaxEvent) ev;
    Map<String,Object> output = new HashMap<String,Object> ();
    output.put ( "eventName", oae.getEventName () );
    Object eventBody = oae.getEventBody ();
    output.put ( "eventBody", eventBody );
    // A body that cannot convert itself gets a POJO convertor registered for its runtime class, so
    // Jetty JSON serializes it from its getters.
    if (!(eventBody instanceof JSON.Convertible))
    {
      JSON.registerConvertor ( eventBody.getClass (), new JSONPojoConvertor ( eventBody.getClass (), false ) );
    }

    // Dots in the event name become path separators. For example, "wm_mws_diagnostics.soapmonitor"
    // maps to "/openajax/wm_mws_diagnostics/soapmonitor", the channel configured in init.
    String channelSuffix = oae.getEventName ().replace('.', '/');
    ClientSessionChannel channel = localSession.getChannel ( "/openajax/" + channelSuffix );

    // If the local session returns no channel, the event is dropped.
    if (channel != null)
    {
    	channel.publish ( output );
    }
  }

  /* ------------------------------------------------------------ */

  /* (non-Javadoc)
   * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
   */
  public void service (ServletRequest request, ServletResponse response) throws ServletException, IOException
  {
    throw new ServletException ();
  }

	//-------------------------------------------------------

	private static class MwsSecurityPolicy extends DefaultSecurityPolicy
	{
		private Logger logger = LoggerFactory.getLogger ( getClass () );

		@Override
		public boolean canHandshake (BayeuxServer server, ServerSession session, ServerMessage message)
		{
			if (session.isLocalSession ())
				return true;

			BayeuxContext context = server.getContext ();
			// The portal's auth info is read from the HTTP session that belongs to the handshake
			// request.
			IAuthInfo authInfo = (IAuthInfo) context.getHttpSessionAttribute ( "authInfo" );
			if (authInfo != null && authInfo.isAuthenticated ())
			{
				try
				{
					IURI userDirectoryURI = authInfo.getUserDirectoryURI ();
					if (userDirectoryURI != null)
						session.setAttribute ( ATTR_USER_DIRECTORY_URI, userDirectoryURI );
				}
				catch (PortalException px)
				{
					logger.warn(px.getMessage(), px);
				}
			}

			// Every handshake is allowed. Authentication only decides whether the directory URI is
			// stored, and that URI is checked later at subscribe time.
			return true;
		}// canHandshake()

	}// end class MwsSecurityPolicy

	//-------------------------------------------------------

}// end class BayeuxInitializer
