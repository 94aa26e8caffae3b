/*
 * Compresses the response as it is written instead of buffering it: the base class creates its
 * internal stream lazily, and here that stream is a CompressedOutputStream over the wrapped
 * response's own output stream, which also supplies the reported content length.
 */
package com.talrero.portal.framework.impl;

import com.talrero.rtl.io.CompressedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class CompressionResponse extends BufferedHttpServletResponse
{
    public CompressionResponse(HttpServletResponse response, int compressionLevel)
    {
        super(response);
        // Setting this after super() works because the base constructor never creates the stream.
        this.compressionLevel = compressionLevel;
    }

    public long getContentLength()
    {
        return compressedOut.getCompressedTotalOut();
    }

    @Override
    protected OutputStream createOutputStream(HttpServletResponse response) throws IOException
    {
        compressedOut = new CompressedOutputStream(response.getOutputStream(), compressionLevel);
        return compressedOut;
    }

    private CompressedOutputStream compressedOut;
    private int compressionLevel;
}
