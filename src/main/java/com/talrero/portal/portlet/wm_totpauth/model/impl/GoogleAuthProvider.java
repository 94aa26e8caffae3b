/*
 * Adapts the GoogleAuth library to the portal's ITOTPAuthenticator interface. Each call builds a
 * fresh GoogleAuthenticator from the current configuration, using 30-second time steps and a new
 * CredentialRepository. Through that repository the library stores a user's secret when
 * credentials are created and reads it back when a code is checked.
 */
package com.talrero.portal.portlet.wm_totpauth.model.impl;

import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticator;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticatorKey;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.portlet.wm_totpauth.CredentialRepository;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Google Authenticator TOTP implementation
 *
 */
public class GoogleAuthProvider implements ITOTPAuthenticator {

	private ITOTPConfiguration configuration;

	/**
	 * Rejects a null configuration up front, since every authenticator built later reads its
	 * window size from it.
	 */
	public GoogleAuthProvider(ITOTPConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("Configuration cannot be null!");
		}
		this.configuration = configuration;
	}

	@Override
	public ITOTPAuthenticatorKey createCredentials(String userName) throws Exception {
		GoogleAuthenticator ga = getAuthenticator();
		GoogleAuthenticatorKey key = ga.createCredentials(userName);

		// Wraps the library key so callers see only the portal interface. Each getter reads
		// straight from the library key.
		return new ITOTPAuthenticatorKey() {
			@Override
			public int getVerificationCode() {
				return key.getVerificationCode();
			}

			@Override
			public List<Integer> getScratchCodes() {
				return key.getScratchCodes();
			}

			@Override
			public String getKey() {
				return key.getKey();
			}
		};
	}

	@Override
	public boolean authorize(String userName, int verificationCode) throws Exception {
		GoogleAuthenticator ga = getAuthenticator();
		return ga.authorizeUser(userName, verificationCode);
	}
	
	private GoogleAuthenticator getAuthenticator() throws Exception {
		// falls back to a window of 3 when no positive size is configured
		int windowSize = configuration.getWindowSize() > 0 ? configuration.getWindowSize() : 3;

		GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder gacb = new GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder()
			.setTimeStepSizeInMillis(TimeUnit.SECONDS.toMillis(30))
			.setWindowSize(windowSize);

		GoogleAuthenticator ga = new GoogleAuthenticator(gacb.build());
		ga.setCredentialRepository(new CredentialRepository());
		return ga;
	}

}
