package com.talrero.portal.system.sso.saml.idp;

import com.zallador.security.identity.api.IDPConfiguration;
import com.zallador.security.identity.api.KeyProvider;

import java.net.URL;

/**
 * This class will store the configurations information specific to IDP
 */
public class SAMLIdentityProvider extends IDPConfiguration {

	/**
	 * @param identityURL
	 * @param tokenTimeout
	 * @param keyProvider
	 */
	public SAMLIdentityProvider(URL identityURL, long tokenTimeout,
			KeyProvider keyProvider) {
		// All state is held by IDPConfiguration; this class adds nothing to it.
		super(identityURL, tokenTimeout, keyProvider);
	}	

}
