/*
 * Declares a clipboard as a serializable, pooled list of clipboard items that can also create new
 * items from a URI, a parent URI and a secondary flag.
 */
package com.talrero.portal.mech.clipboard;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IPooledObject;

import java.io.Serializable;
import java.util.List;

public interface IClipboard extends List<IClipboardItem>, Serializable, IPooledObject<IClipboardItem>
{
	IClipboardItem newClipboardItem( IURI aURI, IURI aParentURI, boolean aSecondary ) throws PortalException;

	public String getInfo() ;
}
