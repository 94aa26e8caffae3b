/*
 * Pairs a child thing's ID with the integer relation type that links it to its container, as
 * stored in ThingChildList.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingChildEntry;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The ThingChildEntry basic implementation for IThingChildEntry.
 *
 *
 */
public class ThingChildEntry implements IThingChildEntry {
private IThingID    m_itemID;
private int      m_relationID;

public ThingChildEntry( IThingID itemID, int relationID) {
    m_itemID = itemID;
    m_relationID = relationID;
}

/**
 * @see com.talrero.portal.service.meta2.thing.IThingChildEntry#getItemID()
 */
@Override
public IThingID getItemID() {
    return m_itemID;
}

/**
 * @see com.talrero.portal.service.meta2.thing.IThingChildEntry#getRelationID()
 */
@Override
public int getRelationID() {
    return m_relationID;
}

@Override
public String toString()
{
    String name;
    try {
      // Resolving the name goes through the thing itself; a MetaException is folded into the
      // returned text instead of being thrown.
      name = m_itemID.getThing().getName();
    } catch (MetaException exc) {
      name = "UNKNOWN(" + exc.getMessage() + ")";
    }
    return "ThingChildEntry [m_itemID=" + m_itemID + ", m_relationID=" + m_relationID + ", name=" + name + "]";
}
}
