package com.talrero.portal.bizPolicy.command.dir;

/**
 * A login name that may carry a Windows domain prefix, as in "SALES\jdoe". The user name is the
 * part after the backslash; the domain is given in DN form, so "sales.example" becomes
 * "DC=sales,DC=example", ready to be matched against the end of a user's DN.
 */
public class DomainUser
{
	private final String m_userName;
	private final String m_domain;
	private final boolean m_domainPrefixExist;

	public DomainUser(String domainUserName)
	{
		// A null name gives index -1, so the user name stays null and no domain is set.
		int index = (domainUserName == null) ? -1 : domainUserName.indexOf('\\');
		// Only a backslash after at least one character splits off a domain.
		if (index > 0)
		{
			m_userName = domainUserName.substring(index + 1);
			m_domain = toDN(domainUserName.substring(0, index));
			m_domainPrefixExist = true;
		}
		else
		{
			// a leading backslash carries an empty domain, which is ignored
			m_userName = (index == 0) ? domainUserName.substring(1) : domainUserName;
			m_domain = null;
			m_domainPrefixExist = false;
		}
	}

	private static String toDN(String domain)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : domain.split("\\."))
		{
			// Empty labels are skipped, so "sales..example" still gives "DC=sales,DC=example".
			if (part.length() > 0)
			{
				if (sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append("DC=").append(part);
			}
		}
		return sb.toString();
	}

	public String getUserName()
	{
		return m_userName;
	}

	/**
	 * The domain in DN form, or null when the name had no domain prefix.
	 */
	public String getDomain()
	{
		return m_domain;
	}

	public boolean isDomainPrefixExist()
	{
		return m_domainPrefixExist;
	}
}
