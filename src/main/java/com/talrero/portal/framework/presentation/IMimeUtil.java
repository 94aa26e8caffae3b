/*
 * Declares content-type helpers: deriving a content type from a location, splitting a content type
 * into MIME type and encoding, replacing or stripping the encoding, and classifying MIME types as
 * compressed or streaming.
 */
package com.talrero.portal.framework.presentation;

public abstract interface IMimeUtil
{
  public abstract String getContentTypeFromLocation(String location);

  public abstract String getMimeType(String contentType);

  public abstract String getEncoding(String contentType);

  public abstract String setEncoding(String contentType, String encoding);

  public abstract String getMimeExtension(String mimeType);

  public abstract boolean isCompressed(String mimeType);

  public abstract boolean isStreaming(String mimeType);

  public abstract String stripEncoding(String contentType);
}
