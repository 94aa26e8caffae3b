/*
 * Holds a presentation cache entry's body as raw bytes. It can copy them out to a stream or
 * writer, and it can fill them by draining a whole stream or reader. Character data is converted
 * with StringTools.SYSTEM_ENCODING in both directions. Compression is only reported: the flag
 * starts false and requesting compression throws.
 */
package com.talrero.portal.mech.cache.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.mech.cache.IPresentationCacheContent;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.system.PortalRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Represents the content of a presentation cache entry.
 */
public class PresentationCacheContent implements IPresentationCacheContent {
	private static final long serialVersionUID = -1680801574149574946L;

	protected boolean	m_isCompressed = false;
	/**
	 * Null until setContent or a read call fills it; both write methods then output nothing.
	 */
	protected byte[]	m_content = null;
	
	public boolean isCompressed() {
		return m_isCompressed;
	}
	/**
	 * Passing false does nothing; passing true throws PortalRuntimeException with message key
	 * "POP.003.0126".
	 */
	public void setCompressed(boolean isCompressed) {
		if (isCompressed) {
			// this is not currently supported
			throw new PortalRuntimeException(Mech.class, "POP.003.0126");
		}
	}
	
	public byte[] getContent() {
		return m_content;
	}
	public void setContent(byte[] content) {
		m_content = content;
	}

	public void write(OutputStream out) throws IOException {
		if (m_content != null) {
			out.write(m_content);
		}
	}
	
	public void write(Writer out) throws IOException {
		if (m_content != null) {
			// Decodes with the same encoding that read(Reader) uses to encode.
			out.write(new String(m_content, StringTools.SYSTEM_ENCODING));
		}
	}

	/**
	 * Reads in 4096-byte chunks and grows the array by copying on each chunk. For example, chunks
	 * of 4096, 4096 and 1808 bytes give arrays of 4096, 8192 and finally 10000 bytes.
	 */
	public void read(InputStream in) throws IOException {
		byte[]	buf = new byte[4096];
		int		len = in.read(buf);
		
		// An immediately empty stream leaves a zero-length array, not null.
		m_content = new byte[len == -1 ? 0 : len];
		System.arraycopy(buf, 0, m_content, 0, m_content.length);
		
		// Skips a second read once the first has already reported end of stream.
		if (len != -1) {
			len = in.read(buf);
		}
		while (len != -1) {
			byte[]	temp = new byte[m_content.length + len];
			
			System.arraycopy(m_content, 0, temp, 0, m_content.length);
			System.arraycopy(buf, 0, temp, m_content.length, len);
			m_content = temp;
			
			len = in.read(buf);
		}
	}
	
	/**
	 * Works like read(InputStream), except that each 4096-char chunk is encoded to bytes before it
	 * is appended.
	 */
	public void read(Reader in) throws IOException {
		char[]	buf = new char[4096];
		int		len = in.read(buf);
		
		m_content = len == -1 ? new byte[0] : String.valueOf(buf, 0, len).getBytes(StringTools.SYSTEM_ENCODING);
		
		if (len != -1) {
			len = in.read(buf);
		}
		while (len != -1) {
			byte[]	bytes = String.valueOf(buf, 0, len).getBytes(StringTools.SYSTEM_ENCODING);
			byte[]	temp = new byte[m_content.length + bytes.length];
			
			System.arraycopy(m_content, 0, temp, 0, m_content.length);
			System.arraycopy(bytes, 0, temp, m_content.length, bytes.length);
			m_content = temp;
			
			len = in.read(buf);
		}
	}
}
