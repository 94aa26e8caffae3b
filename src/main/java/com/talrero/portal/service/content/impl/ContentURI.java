package com.talrero.portal.service.content.impl;

import com.talrero.portal.service.content.IContentURI;
import com.talrero.portal.system.URI;

/**
 * The ContentURI class implements content URIs.
 */
public class ContentURI extends URI implements IContentURI 
{
	private static final long serialVersionUID = 5967225566188712365L;
	
	/**
	 * The start of a service type in our URIs.
	 */
	protected static final String SERVICE_TYPE_START = "/content/";

	protected String m_serviceName = null;

	protected String m_localUri = null;

	protected String m_localPath = null;

	protected String m_fileName = null;

	protected String m_fileExtension = null;

	public ContentURI() {
		super(null);
	}

	/**
	 * Releases resources held by this object.
	 */
	@Override
	public void release() {
		m_serviceName = null;
		m_localUri = null;
		m_localPath = null;
		m_fileName = null;
		m_fileExtension = null;
		super.release();
	}

	/**
	 * Initialize the URI stored by this object, prefixing it with the content
	 * service type when it is missing.
	 * 
	 * @param uri
	 *            the given URI
	 */
	@Override
	public void setURI(String uri) {
		// A null or empty URI is passed to the superclass unchanged.
		if (uri != null && uri.length() > 0) {
			if (uri.charAt(0) != '/') {
				// "content/x" gains only a leading slash, while "x" becomes "/content/x".
				if (uri.startsWith("content")) {
					uri = '/' + uri;
				} else {
					uri = SERVICE_TYPE_START + uri;
				}
			} else if (!uri.startsWith(SERVICE_TYPE_START)) {
				// "/foo/bar" becomes "/content/foo/bar"; the buffer size is exactly the length of
				// "/content" plus the URI.
				StringBuffer buf = new StringBuffer(1
						+ "content".length()
						+ uri.length());
				buf.append('/');
				buf.append("content");
				buf.append(uri);
				uri = buf.toString();
			}
		}
		super.setURI(uri);
	}

	/**
	 * Get the content service scheme for this URI. This is the "scheme" for the
	 * content URI. For instance, portal_images in /content/portal_images/...
	 * The scheme is mapped to a service in a service registry such as
	 * ServiceRegistry.
	 * 
	 * @return the content service scheme for this URI
	 */
	@Override
	public String getContentServiceName() {
		// The result is cached. It stays null when no second '/' follows the service name, as in
		// "/content/images".
		if (m_serviceName == null && m_uri != null) {
			int offset = 0;
			if (m_uri.charAt(offset) == '/')
				offset++;
			// The first segment, normally "content", is skipped; the service name runs from the
			// next '/' to the one after it.
			offset = m_uri.indexOf('/', offset);
			if (offset != -1) {
				offset++;
				int end = m_uri.indexOf('/', offset);
				if (end != -1)
					m_serviceName = m_uri.substring(offset, end);
			}
		}
		return m_serviceName;
	}

	/**
	 * Get the name of the file in a content URI such as
	 * ui/preferences/wbez.gif for the URI
	 * /content/portal_images/ui/preferences/wbez.gif The local
	 * URI is the the partial URI following the service name in the URI and
	 * continuing to the last character of the URI.
	 * 
	 * @return the local URI
	 */
	public String getLocalURI() {
		// For "/content/portal_images/ui/a.gif" this yields "ui/a.gif". It stays null when the URI
		// has fewer than two slashes after the leading one.
		if (m_localUri == null && m_uri != null) {
			int offset = 0;
			if (m_uri.charAt(offset) == '/')
				offset++;
			offset = m_uri.indexOf('/', offset);
			if (offset != -1) {
				offset++;
				offset = m_uri.indexOf('/', offset);
				if (offset != -1) {
					offset++;
					m_localUri = m_uri.substring(offset);
				}
			}
		}
		return m_localUri;
	}

	/**
	 * Get the local path for this content file. This is the path starting by
	 * removing the service type and name of file in a content URI. For
	 * instance, for
	 * /content/portal_images/ui/preferences/wbez.gif the path
	 * would be ui/preferences/.
	 * 
	 * @return the local path
	 */
	public String getLocalPath() {
		if (m_localPath == null && m_uri != null) {
			int start = 0;
			if (m_uri.charAt(start) == '/') {
				start++;
			}
			start = m_uri.indexOf('/', start);
			if (start != -1) {
				start++;
				// When no third '/' exists, indexOf returns -1 and the increment turns that into
				// 0; the start > 0 test then yields null when no folder lies under the service.
				start = m_uri.indexOf('/', start);
				start++;
				// end points just past the final '/', so the path keeps its trailing slash, e.g.
				// "ui/preferences/".
				int end = m_uri.lastIndexOf('/') + 1;
				if (start > 0 && start < end)
					m_localPath = m_uri.substring(start, end);
			}
		}
		return m_localPath;
	}

	/**
	 * Get the name of the file referenced by this URI, without its extension.
	 * For instance, for /content/portal_images/images/wbez.gif this method
	 * will return wbez. Returns null if the URI ends with '/'.
	 * 
	 * @return the file name without extension
	 */
	public String getFileName() {
		if (m_fileName == null && m_uri != null) {
			int start = m_uri.lastIndexOf('/') + 1;
			if (start < m_uri.length()) {
				int end = m_uri.lastIndexOf('.');
				// A dot that lies before the final '/' belongs to a directory name, so the whole
				// last segment is taken as the name.
				if (end == -1 || end < start)
					end = m_uri.length();
				m_fileName = m_uri.substring(start, end);
			}
		}
		return m_fileName;
	}

	/**
	 * Get the extension of a URI. Not all URIs contain a file extension. If
	 * such exists, this method will return the extension for the file pointed
	 * to by this object. The extension is the text starting at the last period
	 * in the portion of the URI after the last '/', including the period.
	 * 
	 * @return the extension of the URI.
	 */
	public String getFileExtension() {
		if (m_fileExtension == null && m_uri != null) {
			int lastDotOffset = m_uri.lastIndexOf('.');
			int lastSlashOffset = m_uri.lastIndexOf('/');
			// A dot that lies inside a directory segment is not treated as an extension; the
			// extension keeps its leading period, e.g. ".gif".
			if (lastDotOffset != -1 && lastDotOffset > lastSlashOffset) {
				m_fileExtension = m_uri.substring(lastDotOffset);
			}
		}
		return m_fileExtension;
	}

	/**
	 * Get the mime type for the filename contained by this URI. The resource
	 * associated with the URI contains the data to be delivered when an object
	 * is retrieved given its URI.
	 * 
	 * @return the mime type associated with the file referenced by this object
	 */
	public String getMimeType() {
		if (getFileExtension() == null) {
			return null;
		}
		return com.talrero.rtl.util.MimeUtil
				.getMimeType(getFileExtension());
	} // getMimeType()

	/**
	 * Converts the mime type into a file extension and associates the file
	 * extension with the file in this URI. This method does not rename the
	 * file, it only changes the extension of the file for this URI. For
	 * instance, we can convert a file to be an image.gif to image.jpg, but this
	 * file is not renamed, only its extension in the URI.
	 * 
	 * @assumption the file extension in the URI is the last characters in the
	 *             URI at or after the final '.' and containing no '/'
	 * @param mime
	 *            the mime type to convert to a file extension and associate
	 *            with the file in this URI.
	 */
	public void setMimeType(String mime) {
		// Only the local URI cache is cleared here; the cached service name, path and file name
		// are left as they are.
		m_localUri = null;

		// Retrieve the extension from the mime type.
		m_fileExtension = com.talrero.rtl.util.MimeUtil
				.getMimeExtension(mime);

		// If an extension was found, form a new URI with
		// the new extension, otherwise form a new URI
		// with no extension...
		if (m_fileExtension != null) {
			// lastIndexOf covers the whole URI, so a dot in a directory segment is also found when
			// the file itself has no extension.
			int dotOffset = m_uri.lastIndexOf('.');
			if (dotOffset != -1) {
				// /content/icons/mymime.gif -> /content/icons/mymime.jpg
				m_uri = m_uri.substring(0, dotOffset) + m_fileExtension;
			} else {
				// /content/icons/mymime -> /content/icons/mymime.jpg
				m_uri = m_uri + m_fileExtension;
			}
		} else {
			int dotOffset = m_uri.lastIndexOf('.');
			if (dotOffset != -1) {
				// /content/icons/mymime.ps -> /content/icons/mymime
				m_uri = m_uri.substring(0, dotOffset);
			}
		}
	} // setMimeType()

	/**
	 * Returns the URI as its string representation. The cached local URI is
	 * cleared when no URI is present.
	 * 
	 * @return string representation of the content URI
	 */
	@Override
	public String toString() {
		// Without a URI there can be no local URI.
		if (m_uri == null) {
			// This assignment clears the cached local URI, because m_uri is null on this branch.
			m_localUri = m_uri;
		}
		return super.toString();
	} // toString()

}
