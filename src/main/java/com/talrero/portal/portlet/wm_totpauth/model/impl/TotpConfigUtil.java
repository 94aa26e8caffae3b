package com.talrero.portal.portlet.wm_totpauth.model.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.totp.ITOTPConfigService;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.system.PortalSystem;

public class TotpConfigUtil {

	/**
	 * The provider lookup is cached for all callers.
	 */
	private static ITOTPConfigService configService;

	/**
	 * Convenience method for obtaining the TOTP configuration
	 * 
	 * @return A class implementing the {@link ITOTPConfiguration} interface
	 * @throws PortalException In case of errors
	 */
	public static ITOTPConfiguration getTotpConfiguration() throws PortalException {
		// The provider is looked up again on each call while none has been found. Without one, the
		// method returns null.
		if(configService==null)
			configService = PortalSystem.getComponentProvider(ITOTPConfigService.class);
		if(configService!=null)
			return configService.getConfiguration();
		return null;
	}
}
