/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.websso;

/**
 * Options of one authentication request: the binding used to send it, the index of the assertion
 * consumer service the response should go to, and the relay state.
 */
public class WebSsoOptionsDto
{
	private final String m_binding;
	private Integer m_assertionConsumerIndex;
	private String m_relayState;

	private WebSsoOptionsDto(String binding)
	{
		m_binding = binding;
	}

	public static WebSsoOptionsDto newInstance(String binding)
	{
		return new WebSsoOptionsDto(binding);
	}

	public String getBinding()
	{
		return m_binding;
	}

	public Integer getAssertionConsumerIndex()
	{
		return m_assertionConsumerIndex;
	}

	public void setAssertionConsumerIndex(Integer index)
	{
		m_assertionConsumerIndex = index;
	}

	public String getRelayState()
	{
		return m_relayState;
	}

	public void setRelayState(String relayState)
	{
		m_relayState = relayState;
	}
}
