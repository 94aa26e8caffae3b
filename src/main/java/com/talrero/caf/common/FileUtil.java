package com.talrero.caf.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Stream helpers.
 */
public class FileUtil {

    /**
     * Reads the whole stream as text in the platform charset and closes it.
     */
    public static String getContentToString(InputStream in) throws IOException {
        return StringTools.loadStringFromReader(new InputStreamReader(in, Charset.defaultCharset()));
    }
}
