/*
 * URI of stored content that also exposes the content service name, a local URI and path, and the
 * file name, extension and mime type.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.system.IURI;

public interface IContentURI extends IURI
{
	public String getContentServiceName();
	public String getLocalURI();
	public String getLocalPath();
	public String getFileName();
	public String getFileExtension();
	public String getMimeType();
	
}
