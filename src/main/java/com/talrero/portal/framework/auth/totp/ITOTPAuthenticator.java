package com.talrero.portal.framework.auth.totp;

/**
 * Contract for issuing a user's TOTP credentials and later checking a passcode against them. A
 * false from authorize means the code was rejected, while an Exception signals a failure to check
 * at all.
 */
public interface ITOTPAuthenticator
{
    /** 
     * When first creating your secret key, it's important to allow a window of verification codes to be 
     * considered as a "success".
     */
    public static final int DEFAULT_WINDOW_SIZE = 3;

    
    /**
     * How long in seconds should a code be allowed to be used.
     */
    public static final int DEFAULT_TIME_STEP_SIZE = 30;
    
    /**
     * Create credentials to be used in authorize
     * @param user
     * @return
     * @throws Exception
     */
    public ITOTPAuthenticatorKey createCredentials( String user ) throws Exception;
    
    /**
     * Determine if all other conditions have been met and, finally, was a valid code used..
     * @param user
     * @param passcode
     * @return
     * @throws Exception
     */
    public boolean authorize( String user, int passcode ) throws Exception;
    
}
