package com.talrero.sc.directory.cert;

/**
 * A stored X.509 certificate. The ID is the URI of the certificate item.
 */
public interface ICertificate
{
	public String getID();

	public String getIssuerDN();

	/**
	 * Empty, not null, when the item has no such property.
	 */
	public String getSerialNumber();

	/**
	 * The certificate type, such as "X.509".
	 */
	public String getType();
}
