/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.login;

/**
 * The user name, password and domain given at login.
 */
public class SagCredentials
{
	private String m_userName;
	private char[] m_password;
	private String m_domainName;

	public SagCredentials()
	{
	}

	public SagCredentials(String userName, char[] password)
	{
		m_userName = userName;
		m_password = password;
	}

	public String getUserName()
	{
		return m_userName;
	}

	public void setUserName(String userName)
	{
		m_userName = userName;
	}

	public char[] getPassword()
	{
		return m_password;
	}

	public void setPassword(char[] password)
	{
		m_password = password;
	}

	public String getDomainName()
	{
		return m_domainName;
	}

	public void setDomainName(String domainName)
	{
		m_domainName = domainName;
	}
}
