package com.talrero.rtl.io;

import java.io.IOException;

/**
 * Highly Optimized IO couple
 */
public interface IFastOutputIO
{
	/**
	 * This is to be called from external parties
	 * Optimized (fast) equivalent of java.io.PrintWriter.write(java.lang.String s, int off, int len)
	 * @param s
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	public void write(String s, int off, int len) throws IOException;

	/**
	 * This is to be called from external parties
	 * Optimized (fast) equivalent of java.io.PrintWriter.write(char[] cbuf, int off, int len)
	 * @param cbuf
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	public void write(char[] cbuf, int off, int len) throws IOException;

	/**
	 * This is to be called from external parties
	 * Optimized (fast) equivalent of java.io.PrintWriter.write(int c)
	 * @param c
	 * @throws IOException
	 */
	public void write(int c) throws IOException;

	/**
	 * This is to be called from external parties
	 * Optimized (fast) write of a byte array range
	 * @param b
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	public void write(byte[] b, int off, int len) throws IOException;

	/**
	 * Optimized (fast) equivalent of java.io.PrintWriter.flush()
	 * @throws IOException
	 */
	public void flush() throws IOException;

	/**
	 * This is to be called from external parties
	 * Optimized (fast) equivalent of java.io.PrintWriter.close()
	 * @throws IOException
	 */
	public void close() throws IOException;

}
