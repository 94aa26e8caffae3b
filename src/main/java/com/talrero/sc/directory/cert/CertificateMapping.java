package com.talrero.sc.directory.cert;

/**
 * The mapping of one certificate (by ID) to the name of the user it authenticates.
 */
public class CertificateMapping
{
	/**
	 * The certificate ID is the item URI; the user name is looked up as a user (TYPE_USER).
	 */
	private final String m_certificateID;
	private final String m_userName;

	public CertificateMapping(String certificateID, String userName)
	{
		m_certificateID = certificateID;
		m_userName = userName;
	}

	public String getCertificateID()
	{
		return m_certificateID;
	}

	public String getUserName()
	{
		return m_userName;
	}
}
