package com.talrero.rtl.script.gsp;

import java.io.Reader;

/**
 * Source provider that GSP uses to resolve include directives.
 */
public interface IGSPCompiler
{
  /**
   * To include other GSP source files this method will be called with the given name of the
   * source. It is the callers responsibility to provide the reader if possible or to throw an
   * exception if errors occur.
   *
   * @param file The name of the source file to open
   *
   * @return The reader containing the character stream of the source
   */
  public Reader open( String file ) throws GSPException;

}
