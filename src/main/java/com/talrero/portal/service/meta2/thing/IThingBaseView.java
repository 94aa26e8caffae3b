/*
 * Read side of a thing's base data: owner and style IDs, authentication level, versioned flag and
 * state; only the first three declare MetaException.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

public interface IThingBaseView
{

  public abstract IThingID getOwnerID() throws MetaException;
  
  public abstract IThingID getStyleID() throws MetaException;
  
  public abstract int getAuthLevel() throws MetaException;
  
  public boolean getIsVersioned();
  
  public int getState();
}
