package com.talrero.portal.system;

import com.talrero.portal.PortalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic IURI: keeps the string form in m_uri and splits it into '/'-separated segments on demand.
 * A leading and a trailing '/' do not count as segments, so "/meta/default/x" and "meta/default/x/"
 * both have the segments meta, default and x.
 */
public class URI implements IURI
{
	private static final long serialVersionUID = -2914035532465309146L;

	protected String m_uri;

	/** Segments of m_segmentsSource; rebuilt whenever the string form changes. */
	private transient String[] m_segments;
	/**
	 * Compared by reference in segments(), so the cache is reused only while toString returns the
	 * same String object.
	 */
	private transient String m_segmentsSource;

	public URI()
	{
		super();
	}

	public URI(String uri)
	{
		super();
		setURI(uri);
	}

	public void initialize(String uri) throws PortalException
	{
		setURI(uri);
	}

	/**
	 * Replaces the string form of this URI.
	 */
	public void setURI(String uri)
	{
		m_uri = uri;
		m_segments = null;
		m_segmentsSource = null;
	}

	/**
	 * Clears this URI so the object can be reused.
	 */
	public void release()
	{
		setURI(null);
	}

	public String getServiceName()
	{
		return getSegment(0);
	}

	public String getSegment(int segment)
	{
		String[] segments = segments();
		if (segment < 0 || segment >= segments.length)
			return null;
		return segments[segment];
	}

	public String getSegments(int start, int end)
	{
		String[] segments = segments();
		// Out-of-range bounds are clamped, so getSegments(start) works with Integer.MAX_VALUE. A
		// start past the end gives an empty string.
		if (start < 0)
			start = 0;
		if (end >= segments.length)
			end = segments.length - 1;
		StringBuilder sb = new StringBuilder();
		for (int i = start; i <= end; i++) {
			if (i > start)
				sb.append('/');
			sb.append(segments[i]);
		}
		return sb.toString();
	}

	public String getSegments(int start)
	{
		return getSegments(start, Integer.MAX_VALUE);
	}

	public int getSize()
	{
		return segments().length;
	}

	/**
	 * Splits the current string form; subclasses may build it lazily in toString.
	 */
	private String[] segments()
	{
		String uri = toString();
		// Any new String, even an equal one, causes a re-split. An unchanged one reuses the cache.
		if (m_segments == null || uri != m_segmentsSource) {
			List<String> list = new ArrayList<String>();
			if (uri != null) {
				int start = uri.startsWith("/") ? 1 : 0;
				// Drops a single trailing '/'. Example: "/a/b/" gives start 1 and length 4, so the
				// segments are a and b. For "/" the length stays 1 and there are no segments.
				int length = uri.endsWith("/") && uri.length() > start ? uri.length() - 1 : uri.length();
				while (start < length) {
					int end = uri.indexOf('/', start);
					if (end == -1 || end > length)
						end = length;
					// Inner doubled slashes are kept as empty segments, so "a//b" gives a, "" and
					// b.
					list.add(uri.substring(start, end));
					start = end + 1;
				}
			}
			m_segments = list.toArray(new String[list.size()]);
			m_segmentsSource = uri;
		}
		return m_segments;
	}

	public Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: the clone shares the cached segments array, which this class never
		// modifies in place.
		return super.clone();
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof IURI))
			return false;
		String s = toString();
		// Equal to any IURI with the same string form, whatever its class.
		return s == null ? o.toString() == null : s.equals(o.toString());
	}

	public int hashCode()
	{
		String s = toString();
		return s == null ? 0 : s.hashCode();
	}

	public String toString()
	{
		return m_uri;
	}
}
