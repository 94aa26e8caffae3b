/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.login;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Base of the login modules. login() collects the credentials (from the shared state when an
 * earlier module stored them, else through the callback handler), stores them in the shared state
 * under SHARED_CREDENTIALS and calls authenticate().
 */
public abstract class SagAbstractLoginModule implements LoginModule
{
	public static final String SHARED_CREDENTIALS = "com.zallador.security.jaas.sagcredentials";

	protected Subject subject;
	protected CallbackHandler callbackHandler;
	protected Map<String, Object> sharedState;
	protected Map<String, ?> options;

	@SuppressWarnings("unchecked")
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options)
	{
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = (Map<String, Object>) sharedState;
		this.options = options;
		initConfiguration();
	}

	protected abstract void initConfiguration();

	protected abstract boolean authenticate(SagCredentials credentials) throws LoginException;

	public boolean login() throws LoginException
	{
		SagCredentials credentials = (SagCredentials) sharedState.get(SHARED_CREDENTIALS);
		if (credentials == null)
		{
			credentials = readCredentials();
			sharedState.put(SHARED_CREDENTIALS, credentials);
		}
		return authenticate(credentials);
	}

	private SagCredentials readCredentials() throws LoginException
	{
		if (callbackHandler == null)
		{
			throw new LoginException("No callback handler to read the credentials");
		}
		NameCallback name = new NameCallback("user name: ");
		PasswordCallback password = new PasswordCallback("password: ", false);
		try
		{
			callbackHandler.handle(new Callback[] { name, password });
		}
		catch (IOException | UnsupportedCallbackException e)
		{
			LoginException le = new LoginException(e.getMessage());
			le.initCause(e);
			throw le;
		}
		SagCredentials credentials = new SagCredentials(name.getName(), password.getPassword());
		password.clearPassword();
		return credentials;
	}

	/**
	 * Nothing to add here; subclasses add their principals and then call this.
	 */
	public boolean commit() throws LoginException
	{
		return true;
	}
}
