/*
 * Exposes the ACL items of one thing through getters only, by iterator, list, index or size.
 */
package com.talrero.portal.service.meta2.access;

import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Iterator;
import java.util.List;

public interface IAcl {
	public Iterator<IAclItem> iterator();
	public List<IAclItem> list();
	public int getSize();
	public IThingID getThingID();
	public IAclItem get(int index);
}
