package com.talrero.sc.directory.cert;

/**
 * Maps certificates to the users they authenticate.
 */
public interface ICertificateMapper
{
	/**
	 * The mapped user becomes the owner of the certificate item.
	 */
	public void addMapping(CertificateMapping mapping);
}
