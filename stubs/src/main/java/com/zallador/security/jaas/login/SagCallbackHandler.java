/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.login;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers name and password callbacks from the credentials it was given.
 */
public class SagCallbackHandler implements CallbackHandler
{
	private final SagCredentials m_credentials;

	public SagCallbackHandler(SagCredentials credentials)
	{
		m_credentials = credentials;
	}

	public SagCredentials getCredentials()
	{
		return m_credentials;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (Callback callback : callbacks)
		{
			if (callback instanceof NameCallback)
			{
				((NameCallback) callback).setName(m_credentials.getUserName());
			}
			else if (callback instanceof PasswordCallback)
			{
				char[] password = m_credentials.getPassword();
				((PasswordCallback) callback).setPassword(password == null ? null : password.clone());
			}
			else
			{
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
