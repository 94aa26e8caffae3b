package com.talrero.rtl.io;

import com.talrero.rtl.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Miscellaneous input/output operations
 *
 */
public class IOUtil
{
	protected static boolean s_doubleByteEncodingInitialized = false;
	protected static boolean s_doubleByteEncoding = false;

	protected static final int CHUNK_SIZE = 1024;
	protected static final String TLS_CHUNK_IN_BUFFER = "tls_chunk_in_buffer";
	protected static final String TLS_CHUNK_OUT_BUFFER = "tls_chunk_out_buffer";
	
	public static boolean useDoubleByteEncoding()
	{
		if (!s_doubleByteEncodingInitialized)
		{
			s_doubleByteEncodingInitialized = true;
			//
			//	The system property "file.encoding" decides whether strings are written
			//	with one or two bytes per char. It is looked up only once.
			//
			String fileEncoding = System.getProperty("file.encoding", "ASCII");
			// Every encoding except these three single-byte names is written with two bytes per
			// char. The names are compared exactly.
			s_doubleByteEncoding = !(
				fileEncoding.equals("ASCII") || 
				fileEncoding.equals("Cp1252") || 
				fileEncoding.equals("ISO8859_1")
			);
		}
		return s_doubleByteEncoding;
	}

	/**
	 * Write the content of a string, without any length prefix
	 * @param out
	 * @param s
	 * @param doubleByte
	 * @return Bytes count
	 * @throws IOException
	 */
	public static int writeString(OutputStream out, String s, boolean doubleByte) throws IOException
	{
		// A null string writes nothing and returns 0.
		int len = (s != null) ? s.length() : 0;
		
		if (doubleByte) {
			for (int i=0; i<len; i++) {
				char c = s.charAt(i);
				// Big-endian: the high byte first, then the low byte.
				out.write(c >>> 8);
				out.write(c & 0xFF);
			}
		}
		else {
			for (int i=0; i<len; i++) {
				char c = s.charAt(i);
				// Single-byte mode drops the high byte, so chars above 0xFF are lost.
				out.write(c & 0xFF);
			}
		}
		return doubleByte ? len * 2 : len;
	}

	/**
	 * Reads a string written by writeString, up to the end of the stream.
	 * @param in
	 * @param doubleByte
	 * @return Reconstructed String.
	 * @throws IOException
	 */
	public static String readString(InputStream in, boolean doubleByte) throws IOException
	{
		// writeString writes no length prefix, so the string runs to the end of the stream;
		// available() is only an estimate and is not used.
		char[] chunkOutBuffer = getTLSOutChunkBuffer();
		StringBuffer buffer = new StringBuffer();
		int read = 0;
		while ((read = readChunk(in, doubleByte, getTLSInChunkBuffer(), chunkOutBuffer, 0)) > 0)
		{
			buffer.append(chunkOutBuffer, 0, read);
		}
		return buffer.toString();
	}

	/**
	 * Generate the content of a string, including an encoding flag byte and a 2-byte length prefix
	 * @param out
	 * @param s
	 * @return Bytes count
	 * @throws IOException
	 */
	public static int serializeString(OutputStream out, String s) throws IOException
	{
		boolean db = useDoubleByteEncoding();
		int len = (s != null) ? s.length() : 0;
		
		// The layout is one flag byte (2 or 1), then a 16-bit big-endian char count, then the
		// chars. For example, "ab" in single-byte mode is 01 00 02 61 62, which is 5 bytes.
		out.write(db ? 2 : 1);
		// Only the low 16 bits of the length fit. Strings longer than 65535 chars get a truncated
		// length while all of their chars are still written.
		out.write(len >>> 8);
		out.write(len & 0xFF);
		
		if (db) {
			for (int i=0; i<len; i++) {
				char c = s.charAt(i);
				out.write(c >>> 8);
				out.write(c & 0xFF);
			}
		}
		else {
			for (int i=0; i<len; i++) {
				char c = s.charAt(i);
				out.write(c & 0xFF);
			}
		}
		return db ? len * 2 + 3 : len + 3;
	}

	/**
	 * Reads a string written by serializeString.
	 * @param in
	 * @return Read string
	 * @throws IOException
	 */
	public static String deserializeString(InputStream in) throws IOException
	{
		boolean db = in.read() == 2;
		// At end of stream, read() returns -1, and that -1 is folded into the length here.
		int len = (in.read() << 8) + in.read();

		return _readString(in, db, len);
	}

	/**
	 * @param in
	 * @param db
	 * @param len
	 * @return Read string
	 * @throws IOException
	 */
	protected static String _readString(InputStream in, boolean db, int len) throws IOException
	{
		byte[] chunkInBuffer = getTLSInChunkBuffer();
		char[] chunkOutBuffer = getTLSOutChunkBuffer();

		StringBuffer buffer = new StringBuffer(len);
		int read = 0;
		// The request is given in bytes (chars × 2 in two-byte mode). Reading stops when the
		// stream returns no more data.
		while (len > 0 && (read = readChunk(in, db, chunkInBuffer, chunkOutBuffer, len * (db ? 2 : 1))) > 0)
		{
			buffer.append(chunkOutBuffer, 0, read);
			len -= read;
		}
		return buffer.toString();
	}
	
	/**
	 * Read a chunk of data from <code>is</code> stream.
	 * <li> Method is used repetitively to reconstruct a string.
	 * <li> If (<code>len</code> == 0) up to the entire chunk buffer
	 *   <code>chunkIn</code> is read.
	 * @param is
	 * @param doubleByte
	 * @param chunkIn
	 * @param chunkOut
	 * @param len
	 * @return Chars count
	 * @throws IOException
	 */
	protected static int readChunk(InputStream is, boolean doubleByte,
		byte[] chunkIn, char[] chunkOut, int len)
		throws IOException
	{
		int result = 0;

		int max = Math.min(chunkIn.length, chunkOut.length * (doubleByte ? 2 : 1));
		if (len == 0)
			result = is.read(chunkIn, 0, max);
		else
			result = is.read(chunkIn, 0, Math.min(len, max));

		if (doubleByte && result > 0 && (result & 1) != 0) {
			int extra = is.read();
			if (extra < 0)
				result--;
			else
				chunkIn[result++] = (byte)extra;
		}

		int inIndex = 0;
		int outIndex = 0;

		if (doubleByte) {
			// The bytes are consumed in pairs. An odd count is completed with one more byte, or
			// the unpaired byte is dropped at end of stream.
			while (inIndex < result) {
				byte b1 = chunkIn[inIndex++];
				byte b2 = chunkIn[inIndex++];
				chunkOut[outIndex++] = (char)(((char)(b1 << 8)) + (b2 & 0xFF));
			}
		}
		else {
			while (inIndex < result) {
				chunkOut[outIndex++] = (char)(chunkIn[inIndex++] & 0xFF);
			}
		}
		return outIndex;
	}

	/**
	 * @return Input chunk buffer, initialized once per thread
	 */
	protected static byte[] getTLSInChunkBuffer() {
		byte[] result = (byte[])ThreadUtil.getTLS(TLS_CHUNK_IN_BUFFER);
		if (result == null) {
			// The per-thread buffer is sized from the global encoding setting. A two-byte read on
			// a single-byte thread still works, but it fills at most CHUNK_SIZE/2 chars per chunk.
			result = new byte[CHUNK_SIZE * (useDoubleByteEncoding() ? 2 : 1)];
			ThreadUtil.putTLS(TLS_CHUNK_IN_BUFFER, result);
		}
		return result;
	}

	/**
	 * @return output chunk buffer, initialized once per thread
	 */
	protected static char[] getTLSOutChunkBuffer() {
		char[] result = (char[])ThreadUtil.getTLS(TLS_CHUNK_OUT_BUFFER);
		if (result == null) {
			result = new char[CHUNK_SIZE];
			ThreadUtil.putTLS(TLS_CHUNK_OUT_BUFFER, result);
		}
		return result;
	}
}
