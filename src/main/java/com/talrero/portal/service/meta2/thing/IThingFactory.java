/*
 * Creates things from an extended type ID, owner and style, optionally as proxies, and returns
 * only the new ID. instantiateThing turns such an ID into an IThing. createForMigration differs
 * from create by taking a caller-supplied Integer database ID.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.type.IXType;

public interface IThingFactory
{
  public IThingID create(int xTypeID, IThingID ownerID, IThingID styleID, boolean asProxy, IMetaContext mctx) throws MetaException;

  public IThingID createForMigration(int xTypeID, Integer dbID, IThingID ownerID, IThingID styleID, boolean asProxy, IMetaContext mctx) throws MetaException;
  
  public IThing instantiateThing(IThingID thingID);

  public void loadThings(IXType xType) throws MetaException;
}
