package com.talrero.portal.framework.auth.totp;

import com.talrero.portal.system.IComponentProvider;

/**
 * Component that holds the TOTP configuration; isTOTPenabled decides whether the TOTP step applies
 * at all, and one met condition is enough.
 */
public interface ITOTPConfigService extends IComponentProvider 
{
    /**
     * Configuration for the cofig server.
     * @return
     */
    public ITOTPConfiguration getConfiguration();
    
    /**
     * Update configuration. 
     */
    public void updateConfiguration( ITOTPConfiguration config );
    
    /**
     * A simple test to see if we need to use TOTP functionality. ONly need one condition met to enable TOTP functionality.
     * @return
     */
    public boolean isTOTPenabled();
}
