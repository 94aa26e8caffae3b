/*
 * Supplies each user's TOTP shared secret to the googleauth library by reading it from a directory
 * attribute. On first use, when no secret is stored, it creates credentials through the configured
 * provider and writes the new secret back through saveUserCredentials. Errors are logged rather
 * than thrown, so callers only ever see a secret or null.
 */
package com.talrero.portal.portlet.wm_totpauth;

import com.warrenstrange.googleauth.ICredentialRepository;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticator;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticatorKey;
import com.talrero.sc.directory.DirectoryException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialRepository implements ICredentialRepository
{
    private static Logger logger = LoggerFactory.getLogger(CredentialRepository.class);

    @Override
    public String getSecretKey(String userName)
    {
        String secret = null;

        try
        {
            secret = TotpUtil.getUserAttribute(userName, TotpConstants.ATTR_TOTP_SECRET);
            // A missing or empty attribute means the user has no secret yet, so this lookup enrols
            // the user by generating one.
            if (StringTools.isEmpty(secret))
            {
                ITOTPAuthenticator provider = TotpManger.getInstance().getProvider();
                ITOTPAuthenticatorKey key = provider.createCredentials(userName);
                secret = key.getKey();
                // The verification and scratch codes are passed on, but saveUserCredentials stores
                // only the secret key.
                int validationCode = key.getVerificationCode();
                List<Integer> scratchCodes = key.getScratchCodes();
                // saving user credentials
                saveUserCredentials(userName, secret, validationCode, scratchCodes);
            }
        } catch (Exception e)
        {
            // Any failure lands here, and the method returns whatever secret it had at that point,
            // which is null if the attribute read or provider call failed.
            logger.warn(String.format("Cannot find TOTP secret for prinipal %s", userName), e);
        }

        return secret;

    }

    @Override
    public void saveUserCredentials(String userName, String secretKey, int validationCode, List<Integer> scratchCodes)
    {
        try
        {
            TotpUtil.setUserAttribute(userName, TotpConstants.ATTR_TOTP_SECRET, secretKey);
        } catch (DirectoryException e)
        {
            logger.warn(String.format("Cannot update TOTP shared secret for prinipal %s", userName), e);
        }
    }
}
