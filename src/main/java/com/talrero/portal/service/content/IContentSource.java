package com.talrero.portal.service.content;

import java.io.InputStream;

/**
 * This interface represents the source of data for this content instance.
 * Several such should exists. E.g. a stream, accessible via a caller-provided(?) stream,
 * a file that lives int he local filesystem accessible via a caller-provided path, 
 * a handle provided by another service (such as one for branch versions) accessible
 * by source-service-private means. In practice there are two branches here: either
 * file (only local flesystem) or a service-dependent remote means. Copying a file
 * from one such location to another is handled intricitly by different apis. 
 *
 */
public interface IContentSource
{
	/**
	 * check_inso_convert asks the source to consider conversion when opening the stream.
	 */
	public InputStream getInputStream(boolean check_inso_convert);
	public String getMimeType();
	/**
	 * Releases resources held by the source.
	 */
	public void release();
}
