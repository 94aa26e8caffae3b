/*
 * One child of a container: the child's ID and its relation ID.
 */
package com.talrero.portal.service.meta2.thing;

public interface IThingChildEntry
{
  public IThingID getItemID();
  
  public int getRelationID();
}
