/*
 * Drains the whole Reader into a string once at construction, encodes it with the system encoding,
 * and serves those bytes.
 */
package com.talrero.rtl.io;

import com.talrero.caf.common.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;

/**
 * Provides InputStream API to Reader objects.<br>
 * 
 */
public class InputStreamAdapter extends ByteArrayInputStream
{
  public InputStreamAdapter(Reader reader) throws IOException
  {
    super(StringTools.loadStringFromReader(reader).getBytes(StringTools.SYSTEM_ENCODING));
  }
}
