package com.talrero.caf.wsclient.saml;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the security artifacts and SAML assertions web service calls are authenticated with.
 */
public interface IArtifactFactory
{
    /**
     * An artifact for the current user.
     */
    public String getArtifact();

    public String getAssertion();

    public String getAssertion(int samlVersion);

    public String getAssertion(String user);

    public String getAssertion(String user, int samlVersion);

    public String getAssertion(String user, int samlVersion, boolean encode);

    public String getAssertion(String user, String[] groups, Map<String, String> roles);

    public String getAssertion(String user, String[] groups, Map<String, String> roles, Map<String, String> attributes);

    /**
     * The user an assertion is valid for; null when it is not valid.
     */
    public String validateAssertion(String assertion);

    public String getAssociatedUser();

    public Map<String, String> validateSAMLResponse(HttpServletRequest request, String samlRespParamName);
}
