package com.talrero.sc.directory.cert;

import java.util.List;

/**
 * Lists and deletes the stored certificates and gives access to their user mappings.
 */
public interface ICertificateManager
{
	public List<ICertificate> listCertificates();

	/**
	 * An ID that does not name a thing throws DirectoryException.
	 */
	public void deleteCertificate(String certificateID);

	public ICertificateMapper getCertificateMapper();
}
