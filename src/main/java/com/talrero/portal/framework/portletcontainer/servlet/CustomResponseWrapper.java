package com.talrero.portal.framework.portletcontainer.servlet;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response a portlet renders into. By default the output is captured, through either the
 * writer or the output stream, and handed to the portal as the portlet content
 * (getPortletContent); with caching turned off (actions) the output goes straight to the wrapped
 * response.
 */
public class CustomResponseWrapper extends HttpServletResponseWrapper {

	/**
	 * init turns caching back on, so a reused wrapper never keeps pass-through mode.
	 */
	protected boolean m_cacheOutput = true;

	protected CharArrayWriter m_chars;
	protected PrintWriter m_writer;

	protected ByteArrayOutputStream m_bytes;
	protected ServletOutputStream m_outputStream;

	public CustomResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	/**
	 * Wraps the given response and drops any captured output.
	 */
	public void init(HttpServletResponse response) {
		// Buffers are dropped, not cleared; getWriter and getOutputStream create fresh ones on
		// their next call.
		setResponse(response);
		m_cacheOutput = true;
		m_chars = null;
		m_writer = null;
		m_bytes = null;
		m_outputStream = null;
	}

	public void setCacheOutput(boolean cacheOutput) {
		m_cacheOutput = cacheOutput;
	}

	public boolean isCacheOutput() {
		return m_cacheOutput;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (!m_cacheOutput) {
			return super.getWriter();
		}
		// One writer per init, so every getWriter call appends to the same buffer.
		if (m_writer == null) {
			m_chars = new CharArrayWriter(1024);
			m_writer = new PrintWriter(m_chars);
		}
		return m_writer;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (!m_cacheOutput) {
			return super.getOutputStream();
		}
		if (m_outputStream == null) {
			m_bytes = new ByteArrayOutputStream(1024);
			m_outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) {
					m_bytes.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					m_bytes.write(b, off, len);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
					// The in-memory stream is always ready, so the listener is called at once; an
					// IOException it throws goes to its own onError.
					try {
						writeListener.onWritePossible();
					} catch (IOException e) {
						writeListener.onError(e);
					}
				}
			};
		}
		return m_outputStream;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (m_writer != null) {
			m_writer.flush();
		}
		// With caching on, nothing reaches the wrapped response.
		if (!m_cacheOutput) {
			super.flushBuffer();
		}
	}

	@Override
	public void resetBuffer() {
		if (m_chars != null) {
			m_chars.reset();
		}
		if (m_bytes != null) {
			m_bytes.reset();
		}
		if (!m_cacheOutput) {
			super.resetBuffer();
		}
	}

	@Override
	public void reset() {
		resetBuffer();
		super.reset();
	}

	/**
	 * The captured output: the text written to the writer followed by the bytes written to the
	 * output stream, decoded with the response's character encoding.
	 */
	public char[] getPortletContent() throws IOException {
		// Without this flush, text still held by the PrintWriter would be left out.
		if (m_writer != null) {
			m_writer.flush();
		}
		StringBuilder content = new StringBuilder();
		if (m_chars != null) {
			content.append(m_chars.toCharArray());
		}
		// Writer text always comes before stream bytes, whatever order they were written in.
		if (m_bytes != null && m_bytes.size() > 0) {
			String encoding = getCharacterEncoding();
			try {
				// ISO-8859-1 is used when the response reports no encoding or the JVM does not
				// support the one named.
				content.append(m_bytes.toString(encoding != null ? encoding : "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				content.append(m_bytes.toString("ISO-8859-1"));
			}
		}
		char[] result = new char[content.length()];
		content.getChars(0, content.length(), result, 0);
		return result;
	}
}
