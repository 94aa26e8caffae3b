package com.talrero.rtl.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A gzip stream with a chosen compression level (0-9).
 */
public class GZipOutputStreamEx extends GZIPOutputStream {

    public GZipOutputStreamEx(OutputStream out, int level) throws IOException {
        super(out);
        def.setLevel(level);
    }
}
