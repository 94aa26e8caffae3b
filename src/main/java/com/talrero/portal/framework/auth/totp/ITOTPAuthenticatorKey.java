package com.talrero.portal.framework.auth.totp;

import java.util.List;

/**
 * Object used by the ITOTPAuthenticator to create Autheniticator informatio
 * and disbse it to the user.
 */
public interface ITOTPAuthenticatorKey
{
    /**
     * Key used by user to create clientId by entering into a TOTP client and
     * hashing this string to uniquely identify the user.
     * @return
     */
    public String getKey();

    /**
     * Scratch codes used incase code generation is not possible.
     * @return
     */
    public List<Integer> getScratchCodes();
    
    /**
     * Used for validation of credentials.
     * @return
     */
    public int getVerificationCode();
}
