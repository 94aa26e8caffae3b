package com.talrero.caf.faces.render.xsrf;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes and checks anti cross-site request forgery tokens.
 */
public interface IAXSRFTVendingMachine
{
    /**
     * A token for the user of the request.
     */
    public String produceToken(HttpServletRequest request);

    /**
     * A token for the named user.
     */
    public String produceToken(String userName);

    /**
     * Whether the token is valid for the user of the request.
     */
    public boolean acceptToken(HttpServletRequest request, String token);
}
