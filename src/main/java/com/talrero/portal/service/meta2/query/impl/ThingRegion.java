/*
 * Holds the result of a ThingFinder search: the start ID kept by ThingBased, the flat list of
 * directly reached IDs, and the second-step lists, each keyed by its base ID. Both lists are
 * stored as passed.
 */
package com.talrero.portal.service.meta2.query.impl;

import com.talrero.portal.service.meta2.query.IThingRegion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingBased;

import java.util.List;

public class ThingRegion extends ThingBased implements IThingRegion {
  IThingIDList m_things;
  List<IThingIDList> m_related;

  public ThingRegion(IThingID thingID, IThingIDList things, List<IThingIDList> related) {
    super(thingID);
    this.thingID = thingID;
    m_things = things;
    m_related = related;
  }

  @Override
  public IThingIDList getThings() {
    return m_things;
  }

  @Override
  public List<IThingIDList> getRelated() {
    return m_related;
  }
}
