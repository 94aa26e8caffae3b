/*
 * Fetches portlet content from the URL held in the "url" property and decodes it with a charset
 * taken from the response's content type, falling back to fixed defaults. When caching is on, the
 * whole response is read into memory, stored as cache data and handed back through an in-memory
 * reader; otherwise the live connection reader is returned. The cache key joins the content type
 * and the URL, so each pair is cached apart.
 */
package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.rtl.io.ByteAccessStringReader;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.util.MimeUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlPortletBean extends CachePortletBean {
    private static final long serialVersionUID = 5852120413224852583L;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public static final String PROPERTY_URL = "url";

	public UrlPortletBean() {
		super();
	}

	public String getUrl() {
		return getPropertyAsString(PROPERTY_URL);
	}

	public void setUrl(String url) {
		setProperty(PROPERTY_URL, url);
	}

	@Override
	protected String getContentKey()
    {
        // For example, content type "text/html" gives the key "text/html|" followed by the URL.
        return getContentType() + "|" + getUrl();
    }
    /**
     * Retrieves the content from the configured URL. When caching is enabled,
     * the content is read fully and stored as cache data.
     *
     * @return Reader
     */
    @Override
    protected Reader getContentInternal()
            throws IOException, PortalException
    {
        // Gets the resource URL from the instanceData
        String requestUrl = getUrl();

        if ( logger.isDebugEnabled() )
            logger.debug("UrlWidget: getContentInternal from URL -> "+ requestUrl);

        Object content = null;

        if ( logger.isDebugEnabled() )
            logger.debug("UrlWidget -> getting data from URL. Cache didn't work.", requestUrl);

        URL url = new URL(requestUrl);

        // Ensure that there is path information
        String path = url.getPath();
        // A URL with no path, such as one made of only scheme and host, is rebuilt from its
        // protocol, host and port with "/" as the path.
        if (StringTools.isEmpty(path))
        {
            // Get a new url with a /
            url = new URL(url.getProtocol(),
                          url.getHost(),
                          url.getPort(),
                          "/");
        }

        URLConnection conn = url.openConnection();

        String contentType = conn.getContentType();
        // A missing content type gives an empty charset, which drops into the fallbacks below.
        String charset = (contentType != null)? MimeUtil.getEncoding(contentType): "";
        if ( StringTools.isEmpty(charset) )
        {
            // The "text/html" match is exact, so "text/html;x=y" with no charset gets US-ASCII
            // like any other text type; a missing or non-text content type uses the system
            // encoding.
            if ( contentType != null && contentType.equals("text/html") )
                charset = "ISO-8859-1";
            else if ( contentType != null && contentType.startsWith("text") )
                charset = "US-ASCII";
            else
                charset = StringTools.SYSTEM_ENCODING;
        }

        Reader reader = new InputStreamReader(conn.getInputStream(), charset);

        if (isCacheEnabled())
        {
            // The loaded content may come back as bytes or as a string, so the returned reader is
            // picked to match what was stored.
            content = StringTools.loadStringFromReader( reader );
            setCacheData(content);
            if ( content instanceof byte[] )
                return new ByteAccessStringReader( (byte[])content );
            else
                return new StringAccessReader( (String)content );
        }
        else
            return reader;
    }
}
