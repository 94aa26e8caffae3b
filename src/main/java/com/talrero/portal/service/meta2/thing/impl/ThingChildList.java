/*
 * Ordered list of child entries belonging to one container thing ID, backed by a java.util.List.
 * Entries are appended with add, read by index, cut into sublists that share the same container,
 * and projected to a plain list of child IDs by getThingIDList.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.thing.IThingChildEntry;
import com.talrero.portal.service.meta2.thing.IThingChildList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.ArrayList;
import java.util.List;

/**
 * The ThingChildList basic implementation for IThingChildList.
 *
 */
public class ThingChildList implements IThingChildList {

  private List<IThingChildEntry> m_list;
  private IThingID m_containerID;

  /**
   * <code>ThingChildList</code>
   *
   * @param container Container ThingID
   */
  public ThingChildList(IThingID container) {
    m_list = new ArrayList<IThingChildEntry>();
    m_containerID = container;
  }

  /**
   * <code>ThingChildList</code>
   *
   * @param list of ThingChildEntry
   * @param containerID Container ThingID
   */
  public ThingChildList(List<IThingChildEntry> list, IThingID containerID) {
    // The given list is kept, not copied, so later changes to it show through this object and the
    // reverse.
    m_list = list;
    m_containerID = containerID;
  }

  /**
   * @see com.talrero.portal.service.meta2.thing.IThingChildList#getContainerID()
   */
  @Override
  public IThingID getContainerID() {
    return m_containerID;
  }

  public List<IThingChildEntry> getList() {
    return m_list;
  }

  /**
   * @see com.talrero.portal.service.meta2.thing.IThingChildList#size()
   */
  @Override
  public int size() {
    return m_list.size();
  }

  public IThingChildList subList(int start, int end) {
    // The result wraps a List.subList view, so it shares entries with this list; start is
    // inclusive, end exclusive, and out-of-range bounds throw IndexOutOfBoundsException.
    return new ThingChildList(m_list.subList(start, end), m_containerID);
  }

  /**
   * @see com.talrero.portal.service.meta2.thing.IThingChildList#get(int)
   */
  @Override
  public IThingChildEntry get(int index) {
    return m_list.get(index);
  }

  public void add(IThingID itemID, int relType) {
    m_list.add(new ThingChildEntry(itemID, relType));
  }

  @Override
  public IThingIDList getThingIDList() {
    int size = m_list.size();
    // Presized to the entry count; IDs come out in list order, with duplicates kept.
    IThingIDList result = new ThingIDList(size);
    for (int i = 0; i < size; i++) {
      IThingChildEntry entry = m_list.get(i);
      result.add(entry.getItemID());
    }
    return result;
  }
}
