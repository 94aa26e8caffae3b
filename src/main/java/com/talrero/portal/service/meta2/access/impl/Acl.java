/*
 * Holds a caller-supplied list of ACL items with the ID of their thing; the list reference itself
 * is kept, so later changes to it show in every accessor.
 */
package com.talrero.portal.service.meta2.access.impl;

import com.talrero.portal.service.meta2.access.IAcl;
import com.talrero.portal.service.meta2.access.IAclItem;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Iterator;
import java.util.List;

/**
* The default implementation of <code>IAcl</code>.
*/
public class Acl implements IAcl
{

    private List<IAclItem> m_list;
    
    private IThingID m_thingID;
    
    public Acl(List<IAclItem> list, IThingID thingID)
    {
        m_list = list;
        m_thingID = thingID;
    }
    
    public Iterator<IAclItem> iterator()
    {
        return m_list.iterator();
    }
    
    public List<IAclItem> list()
    {
        return m_list;
    }
    
    public int getSize()
    {
        return m_list.size();
    }
    
    public IThingID getThingID()
    {
        return m_thingID;
    }
    
    /**
     * Index is zero-based; out-of-range values fail as List.get does.
     */
    public IAclItem get(int item)
    {
        return m_list.get(item);
    }
    
}
