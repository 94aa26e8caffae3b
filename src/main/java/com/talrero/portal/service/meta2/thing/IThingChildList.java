/*
 * Indexed list of child entries under one container ID, with sublisting and an accessor returning
 * an IThingIDList.
 */
package com.talrero.portal.service.meta2.thing;

import java.util.List;

public interface IThingChildList
{

  public IThingID getContainerID();
  
  public IThingIDList getThingIDList();
  
  public List<IThingChildEntry> getList();
  
  public int size();
  
  public IThingChildList subList(int fromIndex, int toIndex);
  
  public IThingChildEntry get(int index);
}
