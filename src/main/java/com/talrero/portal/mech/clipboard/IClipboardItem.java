/*
 * Declares one serializable, pooled clipboard entry: the object's URI, the container it came from,
 * whether it is a reference, and whether it was copied or cut.
 */
package com.talrero.portal.mech.clipboard;

import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IPooledObject;

import java.io.Serializable;

public interface IClipboardItem extends IPooledObject<IClipboardItem>, Serializable
{
	public static final int ACTION_COPY	= 0;
	public static final int ACTION_CUT	= 1;

	public int getAction() ;

	public void setAction( int aCopyMethod ) ;

	public boolean isReference() ;

	public void setReference( boolean aReference ) ;

	public IURI getURI() ;

	public void setURI( IURI aURI ) ;

	public IURI getOrigContainerURI() ;

	public void setOrigContainerURI( IURI origContainerURI ) ;
}
