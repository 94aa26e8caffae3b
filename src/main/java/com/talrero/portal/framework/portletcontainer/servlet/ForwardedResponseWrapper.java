/*
 * Wraps a servlet response so that the stream and writer it hands out pass flush and close to the
 * underlying output only after at least one write has gone through them. Each getter creates its
 * wrapper on first use and returns that same instance afterwards, so one written flag covers every
 * write made through this response. A forwarded target that writes nothing can therefore flush or
 * close without committing or closing the real response output.
 */
package com.talrero.portal.framework.portletcontainer.servlet;

import com.talrero.caf.faces.context.inproc.ServletOutputStreamWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This wrapper only flushes or closes the inner output when something was actually written to it.
 */
public class ForwardedResponseWrapper extends HttpServletResponseWrapper {

	// --- The stream used by getOutputStream, if any.
	protected ServletOutputStream m_outputStream;

	// --- The PrintWriter implementation used by getWriter, if any.
	protected PrintWriter m_writer;

	public ForwardedResponseWrapper(HttpServletResponse wrapped) {
		super(wrapped);
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (m_outputStream == null) {
			// Created once and reused, so the written flag stays accurate across repeated
			// getOutputStream calls.
			m_outputStream = new ForwardedOutputStream(super.getOutputStream());
		}
		return m_outputStream;
	}

	public PrintWriter getWriter() throws IOException {
		if (m_writer == null) {
			m_writer = new ForwardedWriter(super.getWriter());
		}
		return m_writer;
	}

	/**
	 * OutputStream implementation.
	 */
	public static class ForwardedOutputStream extends ServletOutputStreamWrapper {

		public ForwardedOutputStream(OutputStream wrapped) {
			super(wrapped);
		}

		/**
		 * A close on an untouched stream is dropped, which leaves the inner stream open for
		 * whoever did the forward.
		 */
		public void close() throws IOException {
			if (m_written) {
				super.close();
			}
		}

		public void flush() throws IOException {
			if (m_written) {
				super.flush();
			}
		}

		public void write(byte[] buffer, int offset, int length) throws IOException {
			// The flag is set before delegating, so it is already true even if the inner write
			// throws.
			m_written = true;
			super.write(buffer, offset, length);
		}

		public void write(byte[] buffer) throws IOException {
			m_written = true;
			super.write(buffer);
		}

		public void write(int value) throws IOException {
			m_written = true;
			super.write(value);
		}

		/**
		 * Starts false and is never reset; once it is true, flush and close always delegate.
		 */
		protected boolean m_written;
	}

	/**
	 * PrintWriter implementation.
	 */
	public static class ForwardedWriter extends PrintWriter {

		public ForwardedWriter(Writer wrapped) {
			super(wrapped);
		}

		/**
		 * Mirrors the stream wrapper: close and flush do nothing until one of the write overloads
		 * below has run.
		 */
		public void close() {
			if (m_written) {
				super.close();
			}
		}

		public void flush() {
			if (m_written) {
				super.flush();
			}
		}

		public void write(char[] buf, int off, int len) {
			m_written = true;
			super.write(buf, off, len);
		}

		public void write(char[] buf) {
			m_written = true;
			super.write(buf);
		}

		public void write(int character) {
			m_written = true;
			super.write(character);
		}

		public void write(String str, int off, int len) {
			m_written = true;
			super.write(str, off, len);
		}

		public void write(String str) {
			m_written = true;
			super.write(str);
		}

		protected boolean m_written;
	}
}
