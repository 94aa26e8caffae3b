package com.talrero.portal.mech.access;

import com.talrero.portal.PortalException;

public interface IAuthScheme {
    /**
     * Names the IAuthChallengeResponse class that getAuthChallengeResponse supplies.
     */
    public void setChallengeResponseClassName(String challengeResponseClassName) throws PortalException;
    public String getChallengeResponseClassName() throws PortalException;
    /**
     * When hasRedirect is true, redirectURI gives the target of the redirect.
     */
    public void setHasRedirect(boolean hasRedirect) throws PortalException;
    public boolean getHasRedirect() throws PortalException;
    public void setRedirectURI(String redirectURI) throws PortalException;
    public String getRedirectURI() throws PortalException;
    public void setAuthSchemeLevel(int authSchemeLevel) throws PortalException;
    public int getAuthSchemeLevel() throws PortalException;
    /**
     * @return The Authentication Scheme name like NTLM, Basic,Kerbos etc.
     */
    public String getName() throws PortalException;
    
    /**
     * @return Authentication Scheme order hint. 
     */
    public int getAuthSchemeOrderHint() throws PortalException;
    /**
     * The order hint sets this scheme's place relative to the other schemes.
     */
    public void setAuthSchemeOrderHint(final int authSchemeOrderHint) throws PortalException;
    
    /**
     * @return An instance of IAuthChallengeResponse that corresponds to this authentication scheme like
     * NTLMChallengeResponse, BasicChallengeResponse etc.
     */
    public IAuthChallengeResponse getAuthChallengeResponse() throws PortalException;
}
