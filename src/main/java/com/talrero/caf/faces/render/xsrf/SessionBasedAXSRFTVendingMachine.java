package com.talrero.caf.faces.render.xsrf;

import java.security.SecureRandom;
import java.util.Base64;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Tokens kept in the HTTP session: one random token per session, created on first use. A token
 * is accepted when it equals the token of the request's session. A token for a user name alone
 * (no request) is taken from the current faces request.
 */
public class SessionBasedAXSRFTVendingMachine implements IAXSRFTVendingMachine
{
    public static final String SESSION_ATTR = "com.talrero.caf.faces.render.xsrf.AXSRFT";

    /**
     * One generator serves all sessions. SecureRandom may be used by several threads at once.
     */
    private final SecureRandom m_random = new SecureRandom();

    /**
     * The request of the given faces context.
     */
    protected HttpServletRequest getRequest(FacesContext context)
    {
        if (context == null || context.getExternalContext() == null)
            return null;
        Object request = context.getExternalContext().getRequest();
        return request instanceof HttpServletRequest ? (HttpServletRequest)request : null;
    }

    public String produceToken(HttpServletRequest request)
    {
        if (request == null)
            return null;
        // Creates the session when needed, so producing a token starts a session.
        HttpSession session = request.getSession(true);
        // The lock keeps two concurrent requests from storing different tokens, where the first
        // one handed out would later be rejected.
        synchronized (session)
        {
            String token = (String)session.getAttribute(SESSION_ATTR);
            if (token == null)
            {
                // 24 random bytes give 32 URL-safe Base64 characters with no padding.
                byte[] bytes = new byte[24];
                m_random.nextBytes(bytes);
                token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                session.setAttribute(SESSION_ATTR, token);
            }
            return token;
        }
    }

    public String produceToken(String userName)
    {
        HttpServletRequest request = getRequest(FacesContext.getCurrentInstance());
        // No token when a different user is logged in. A null name or an anonymous request is
        // allowed through.
        if (request == null || (userName != null && request.getRemoteUser() != null && !userName.equals(request.getRemoteUser())))
            return null;
        return produceToken(request);
    }

    public boolean acceptToken(HttpServletRequest request, String token)
    {
        if (request == null || token == null)
            return false;
        // No session is created here. Without a session no token was issued, so nothing can match.
        HttpSession session = request.getSession(false);
        if (session == null)
            return false;
        return AXSRFTUtils.tokensEqual(token, (String)session.getAttribute(SESSION_ATTR));
    }
}
