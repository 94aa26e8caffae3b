/*
 * Creates content things: the base creation makes the thing, then a link row is added through the
 * spAddUpdateLink stored procedure with the thing's database ID, DEFAULT_URI and null.
 * instantiateThing wraps an ID in a new Content, and getXType looks up the xtype registered as
 * "content".
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;

public class ContentFactory extends BasicThingFactory {

  @Override
  public IThingID create(int xtypeID, IThingID parentID, IThingID ownerID, boolean isProtected, IMetaContext mc) throws MetaException {
    IThingID thingID = basicCreate(parentID, ownerID, xtypeID, isProtected, mc);
    localCreate(thingID);

    return thingID;
  }

  /**
   * Passed as the second spAddUpdateLink argument; being null, every new row gets null in that
   * position.
   */
  protected static final String DEFAULT_URI = null;

  protected void localCreate(IThingID thingID) throws MetaException {
    try (ISqlWorker worker = thingID.getMetaContext().createWorker()) {
      worker.executeUpdateProc("spAddUpdateLink", new Object[] { thingID.getDbID(), DEFAULT_URI, null });
    } catch (SQLException sqlEx) {
		throw new MetaException(sqlEx);
	}
  }

  @Override
  public IThing instantiateThing(IThingID thingID) {
    // newThing builds the object from the class name, and the cast requires it to produce a
    // Content.
    Content content = (Content)newThing(Content.class.getName());
    content.setThingID(thingID);
    return content;
  }

  public int getXType(IMetaContext mc) {
    return mc.getXTypeService().getXTypeID("content");
  }

}
