package com.talrero.rtl.io;

import java.io.InputStream;

/**
 * A helper wrapper class for InputStream objects to
 * limit number of bytes returned from read methods.
 *
 */
public class LimitedInputStream extends com.talrero.caf.common.io.LimitedInputStream
{
  /**
   * Constructor.
   *
   * @param in    the original input stream we wrap here
   * @param limit the limit we have to the bytes passed
   *              by the wrapper.
   */
  public LimitedInputStream(InputStream in, int limit)
  {
    // The limit is an int, so the wrapper cannot cap more bytes than Integer.MAX_VALUE.
    super(in, limit);
  }
}
