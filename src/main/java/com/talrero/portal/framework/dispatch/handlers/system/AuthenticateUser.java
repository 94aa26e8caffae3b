/*
 * Handles authenticate-user requests by passing them to the challenge response of the auth scheme
 * that guards the current resource. If that scheme has no challenge response, the default scheme's
 * is used. When both new-password and confirm-password are posted, only the "sysadmin" domain user
 * may continue. Any other user gets an error recorded and is sent back to the current URL. A
 * sysadmin with a pending error gets a session flag and continues to the challenge, and a sysadmin
 * without one is redirected to the site root.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(property = {"name:String=authenticateuser", "category:String=system", "authLevel:String=anonymous", "layout:String=/ui/portlets/wm_login/widget.jsp"}, service = IDispatchHandler.class, immediate = true)
@SuppressWarnings("squid:S1172")
public class AuthenticateUser extends DefaultHandler
{
    @Override
    @Activate
    protected void activate(Map<String, Object> bean) throws InitializationException
    {
        super.activate(bean);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException
    {
        try
        {
            IContext context = ContextFactory.acquireContext(request);
            IURI currentResource = context.getCurrentResource();
            // The auth scheme is chosen per resource by the access mechanics, so different
            // resources can use different login challenges.
            IAuthScheme authScheme = getAccessMechanics().getAuthSchemeForResource(currentResource);

            IAuthChallengeResponse authChallengeResponse = authScheme.getAuthChallengeResponse();

            // fall back to the default auth scheme's challenge response
            if (authChallengeResponse == null)
            {
                // If there is no default scheme either, authChallengeResponse stays null.
                IAuthScheme defaultAuthScheme = getAccessMechanics().getDefaultAuthScheme();

                if (defaultAuthScheme != null)
                {
                    authChallengeResponse = defaultAuthScheme.getAuthChallengeResponse();
                }
            }

            // A password change is recognised only when both fields are present, and either one
            // alone counts as an ordinary login.
            boolean newPassParamsPresent = request.getParameter("new-password") != null && request.getParameter("confirm-password") != null;
            // The sysadmin check compares the domain user name held in the session's auth info.
            boolean isSysAdmin = "sysadmin".equals(AuthInfo.getAuthInfo(request.getSession()).getDomainUserName());
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IErrorManager errorManager = webApplication.getErrorManager();

            // Only a non-sysadmin reaches this branch. The rejection is stored as the context's
            // exception bean, wrapping a portal message key, and then the user is redirected back
            // so the current page can show it.
            if (newPassParamsPresent && !isSysAdmin)
            {
                // return error message for resource
                errorManager.getExceptionBean(context).setException(new UnsupportedOperationException(new PortalException(Framework.class, "POP.007.0009")));

                return redirectToCurrentUrl(request);
            }
            // If the sysadmin's attempt already left an error, the session is marked and the
            // challenge response renders again.
            if (isSysAdmin && newPassParamsPresent && errorManager.hasExceptionBean(context))
            {
                //just store isSysAdmin attribute
                request.getSession().setAttribute("isSysAdmin", Boolean.TRUE);
            }
            else if (newPassParamsPresent)
            {
                // Reached only by a sysadmin with no pending error, who is sent to the site root.
                return redirectToURL(request, "/");
            }
            // All remaining cases, including every request without the password fields, go to the
            // selected challenge response.
            return authChallengeResponse.handle(request, response);
        }
        catch (PortalException e)
        {
            // The checked portal failure is wrapped to match the declared FrameworkException.
            throw new FrameworkException(e);
        }
    }
}
