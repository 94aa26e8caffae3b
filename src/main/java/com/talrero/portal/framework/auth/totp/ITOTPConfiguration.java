package com.talrero.portal.framework.auth.totp;

import java.util.List;

/**
 * TOTP settings for a user, including the client id, the codes, the enabled flag, the window size
 * and the service and role names. Most getters throw, so a read can fail even when the setters
 * took plain values.
 */
public interface ITOTPConfiguration
{
    
    /**
     * Get the serialized TOTP data.
     * @return
     * @throws Exception
     */
    public String getClientId() throws Exception;

    /**
     * Set TOTP ID if one is received
     * @param clientId
     */
    public void setClientId( String clientId );
    
    /**
     * Obtains validation code from TOTP stored data
     * 
     * @return
     * @throws Exception
     */
    public int getValidationCode() throws Exception;
    
    /**
     * Obtains any scratch codes for user.
     * @return
     * @throws Exception
     */
    public List<Integer> getScratchCodes() throws Exception;
    
    /**
     * Determine if TOTP is enabled.
     * @return
     * @throws Exception
     */
    public boolean enabled() throws Exception;
    
    /**
     * Set to enable functionality.
     * @param enabled
     */
    public void setServiceEnabled( boolean enabled );
    
    /**
     * Check this each time you use a code. The is a +/- window on this so a smaller number is better.
     */
    public int getWindowSize() throws Exception;
    
    /**
     * Set the sync window size so it's not the default.
     * @param windowSize
     */
    public void setSyncWindowSize( int windowSize );
    
    /**
     * What is the userserivce name that will cary this informaiton.
     * @return
     */
    public String getUserServiceName() throws Exception;
    
    /**
     * Set if a custom name is desired
     * @param totpKey
     */
    public void setTotpServiceName( String totpKey );
    
    /**
     * Role name tied to TOTP; the setter stores it for getRoleName to return.
     */
    public void setRoleName( String roleName );

    /**
     * May throw, unlike the setter, so callers must handle a failed read.
     */
    public String getRoleName() throws Exception;

    
    /**
     * If there are any sub objects, clone them as well.
     *
     * @return Object
     */
    public Object clone() throws CloneNotSupportedException;
}
