/*
 * Tracks the single container that holds a thing, reading it from spContainers and changing it
 * through the relation insert and remove procedures. Things of type 3 use relation type 6, and all
 * other types use 5. parentID is transient, so it is lost on serialization until the next load.
 * saveExtendedInfo is empty because setParentID writes to the database at once.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingParentInfo;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingParentInfo extends ThingInfoBase implements IThingParentInfo, Serializable
{
  private static final long serialVersionUID = -8506229791725582828L;

  protected transient IThingID parentID;

  public ThingParentInfo(IThingID thingID)
  {
    super(thingID);
  }

  public IThingID getParentID() throws MetaException
  {
    return parentID;
  }

  /**
   * Sets the cached value only, without any database write.
   */
  public void putParentID( IThingID parentID )
  {
    this.parentID = parentID;
  }

  public void setParentID(IThingID parentID) throws MetaException
  {
    // Reloads first so that this.parentID reflects the database, which lets the removal branch
    // remove the correct relation.
    loadExtendedInfo();

    if (parentID == null && this.parentID == null)
    {
      return;
    }

    // thing type 3 uses relation type 6, all others relation type 5
    int relType = thingID.getTypeID() == 3 ? 6 : 5;

    try(ISqlWorker worker = mc.createWorker())
    {
    Object[] params;
    // A parent that fails isValid is handled like null, so any current relation is removed. The
    // argument is then stored as given.
    if (parentID != null && parentID.isValid())
    {
      params = new Object[] { parentID.getDbID(), thingID.getDbID(), new Integer(relType) };
      worker.executeUpdateProc("spRelContainerInsert", params);
    }
    else if (this.parentID != null)
    {
      params = new Object[] { this.parentID.getDbID(), thingID.getDbID(), new Integer(relType) };
      worker.executeUpdateProc("spRemoveRelContainer", params);
    }

      this.parentID = parentID;
    }
    catch(SQLException e)
    {
      throw new MetaException(e);
    }
  }

  public void loadExtendedInfo() throws MetaException
  {
    try(ISqlWorker worker = mc.createWorker())
    {
      // thing type 3 uses relation type 6, all others relation type 5
      final int relation = (thingID.getTypeID() == 3) ? 6 : 5;

      Object[] params = {thingID.getDbID(), new Integer(relation)};
      ResultSet rs = worker.executeQueryProcResult("spContainers", params);
      // Only the first row's container is used.
      if( rs.next() )
      {
        parentID = Atomic.createValidThingId( rs, 1, mc );
      }
      else
      {
        parentID = null;
      }
    }
    catch(SQLException e)
    {
      throw new MetaException(e);
    }
  }

  public void saveExtendedInfo() throws MetaException
  {
  }
} // ThingParentInfo
