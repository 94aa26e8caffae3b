/*
 * Declares a serializable holder for cached presentation bytes with a compression flag, and
 * methods that move those bytes to and from byte streams or to and from character writers and
 * readers.
 */
package com.talrero.portal.mech.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

public interface IPresentationCacheContent extends Serializable
{
	public boolean isCompressed();

	public void setCompressed( boolean aCompressed );

	public byte[] getContent();

	public void setContent( byte [] aBuffer );

	public void write( OutputStream anOutputStream ) throws IOException;

	public void write( Writer anOutputWriter ) throws IOException;

	public void read( InputStream anInputStream ) throws IOException;

	public void read( Reader anInputReader ) throws IOException;
}
