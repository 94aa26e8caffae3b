/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.websso;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates web SSO contexts from "websso.*" configuration maps.
 */
public class WebSsoConfigContextFactory
{
	public static WebSsoConfigContext createWebSsoConfigContext(Map<String, Object> config)
	{
		return new WebSsoConfigContext(new HashMap<String, Object>(config));
	}
}
