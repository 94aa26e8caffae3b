/*
 * Serves characters decoded from a byte array. Decoding is deferred to the first ready or read
 * call, which builds a StringReader over the bytes in the current encoding. All later reads use
 * that reader.
 */
package com.talrero.rtl.io;

import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An access to a byte array consumed as String using specified charset
 */
public class ByteAccessStringReader extends StringAccessReader {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private String m_encoding = StringTools.SYSTEM_ENCODING;
	private StringReader m_childReader = null;
	private byte[] m_bytes;

	public ByteAccessStringReader(byte[] bytes) {
		// The superclass gets empty content because reads are routed to the child reader.
		super("");
		m_bytes = bytes;
	}

	public byte[] getBytes() {
		return m_bytes;
	}

	public boolean ready() throws IOException {
		initChildReader();
		return m_childReader.ready();
	}

	public int read() throws IOException {
		initChildReader();
		return m_childReader.read();
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		initChildReader();
		return m_childReader.read(cbuf, off, len);
	}

	public String getEncoding() {
		return m_encoding;
	}

	/**
	 * Only takes effect before the first read or ready call, since the child reader is built once
	 * and then kept.
	 */
	public void setEncoding(String m_encoding) {
		this.m_encoding = m_encoding;
	}
	
	/**
	 * An unknown encoding name is logged and rethrown as IOException, so it shows up on the first
	 * read.
	 */
	private void initChildReader() throws IOException {
		try {
			if (m_childReader == null)
				m_childReader = new StringReader(new String(m_bytes, m_encoding));
		}
		catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}
	
}
