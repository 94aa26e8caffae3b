/*
 * Writable content source: besides the inherited stream, mime type and release, it holds a length,
 * a thing ID and an insoConvert flag. Each has a setter, so a store from createContent can be
 * filled before it is bound.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.service.meta2.thing.IThingID;

import java.io.InputStream;

public interface IContentStore extends IContentSource
{
	public void setInputStream(InputStream stream);	
	public void setMimeType(String mime_type);

	public long getLength();
	public void setLength(long length);

	public IThingID getThingId();
	public void setThingId(IThingID this_thing_ID);
	
	public boolean getInsoConvert();
	public void setInsoConvert(boolean _insoConvert);
}
