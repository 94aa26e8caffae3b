/*
 * Supplies the user name to which the secret-based token machine ties its tokens. When
 * PortalServlet reports a current request, the name comes from the portal IContext acquired for
 * it. Otherwise it falls back in turn to the auth info in the existing session, then the
 * container's remote user, then the guest user of the directory system. A PortalException from
 * these lookups is rethrown as a FacesException.
 */
package com.talrero.portal.framework.dispatch.util;

import com.talrero.caf.faces.render.xsrf.SecretBasedAXSRFTVendingMachine;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.system.PortalSystem;

import javax.faces.FacesException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for the Portal server. It uses IContext to get current user.
 */
public class PortalSecretBasedAXSRFTVendingMachine extends SecretBasedAXSRFTVendingMachine
{

	//-------------------------------------------------------

	private Logger logger = LoggerFactory.getLogger ( getClass () );

	//-------------------------------------------------------

	@Override
	protected String getUser (HttpServletRequest request)
	{
		try
		{
			String result = null;

			{
				// When PortalServlet has a current request, that request is used and the request
				// argument is ignored.
				HttpServletRequest currentRequest = PortalServlet.getCurrentRequest ();

				if (currentRequest == null)
				{
					// getSession(false) avoids creating a session just to look up the user; with
					// no session there is no auth info and the fallbacks below apply.
					HttpSession session = request.getSession ( false );
					IAuthInfo authInfo = session == null ? null : AuthInfo.getAuthInfo (session);
					if (authInfo != null)
					{
						result = authInfo.getUserName ();
					}
					// no auth info: use the container's remote user, or the guest user if there is none
					else if (request.getRemoteUser () == null)
					{
						IMechanicsManager mm = PortalSystem.getComponentProvider ( IMechanicsManager.class );
						// The guest user is found through the mechanics registered under the name
						// "directorysystem" in the portal's mechanics manager.
						IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) mm.getMechanics ( "directorysystem" );
						result = directoryMechanics.getGuestUser ().getName ();
					}
					else
						result = request.getRemoteUser ();
				}
				else
				{
					IContext ctx = ContextFactory.acquireContext (currentRequest);
					result = ctx.getUserName ();
				}
			}

			logger.trace ( "PortalSecret...getUser(), result = " + result );

			return result;
		}
		catch (PortalException ex)
		{
			// The overridden getUser cannot declare the checked PortalException, so it is wrapped
			// in the unchecked FacesException.
			throw new FacesException ( ex );
		}
	}

	//-------------------------------------------------------

}

//-------------------------------------------------------
