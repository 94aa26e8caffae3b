package com.talrero.rtl.io;

import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Output stream which compresses the streamed data using gzip compression.
 * <li>
 * This class is not thread safe.
 */
public class CompressedOutputStream extends GZipOutputStreamEx
{
    protected static final String COMPRESSION_LEVEL = "rtl.io.compressedstream.compression";
    protected static final int COMPRESSION_LEVEL_DEFAULT = 3;
    /**
     * -1 means not yet read from the system property.
     */
    protected static int compressionLevel = -1;

    /**
     * Get default compression level. Obtained once from system properties.
     */
    protected static int getCompressionLevel()
    {
        // There is no locking, so two threads racing here may both parse the property; both store
        // the same value.
        if (compressionLevel == -1)
        {
            // A missing or unparsable property falls back to level 3.
            compressionLevel = StringTools.parseIntDef(System.getProperty(COMPRESSION_LEVEL), COMPRESSION_LEVEL_DEFAULT);
            Logger logger = LoggerFactory.getLogger(CompressedOutputStream.class);
            logger.debug("CompressedOutputStream -> Using compression level: " + compressionLevel);
        }
        return compressionLevel;
    }

    /**
     * Count output compressed bytes.
     */
    protected long _compOut = 0;

    /**
     * Count output uncompressed bytes.
     */
    protected long _totalOut = 0;

    /**
     * A one-byte scratch buffer shared by calls to write(int); this is one reason the stream is
     * not thread-safe.
     */
    private byte[] _b = new byte[1];

    /**
     * Construct a compressed output stream which wraps an out stream.
     *
     * @param out
     * @throws IOException
     */
    public CompressedOutputStream(OutputStream out) throws IOException
    {
        super(out, getCompressionLevel());
    }

    /**
     * Construct a compressed output stream which wraps an out stream.
     *
     * @param out
     * @param compression level of compression
     * @throws IOException
     */
    public CompressedOutputStream(OutputStream out, int compression) throws IOException
    {
        super(out, compression);
    }

    public void write(int b) throws IOException
    {
        // Only the low eight bits of the int are written, following the OutputStream contract.
        _b[0] = (byte) (b & 0xff);
        write(_b, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        // The deflater's counters are sampled before and after the write, so each call adds only
        // its own share. For example, totals moving from 100 to 160 add 60.
        long compBegin = def.getTotalOut();
        long begin = def.getTotalIn();
        super.write(b, off, len);
        _compOut += def.getTotalOut() - compBegin;
        _totalOut += def.getTotalIn() - begin;
    }

    public void flush() throws IOException
    {
        super.flush();
    }

    /**
     * Compressed output emitted while finishing, such as the trailing deflate data, is counted as
     * well.
     */
    public void finish() throws IOException
    {
        long compBegin = def.getTotalOut();
        long begin = def.getTotalIn();
        super.finish();
        _compOut += def.getTotalOut() - compBegin;
        _totalOut += def.getTotalIn() - begin;
    }

    /**
     * Get total compressed bytes.
     */
    public long getCompressedTotalOut()
    {
        return _compOut;
    }

    /**
     * Get total uncompressed bytes.
     */
    public long getUncompressedTotalOut()
    {
        return _totalOut;
    }

    /**
     * Calls finish first so the trailer is written, then frees the deflater's native memory, then
     * closes the wrapped stream. Writing after this is no longer possible.
     */
    public void close() throws IOException
    {
        finish();
        def.end();
        out.close();
    }
}
