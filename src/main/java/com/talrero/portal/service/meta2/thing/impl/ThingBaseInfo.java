/*
 * Holds a thing's owner, style, authorization level, state and versioned flag, read from the
 * database through spThingBasics and written through spThingBasicsSave. loadExtendedInfo fills all
 * five fields using the put methods, which change only memory, while setThingInfo assigns owner,
 * style and level and then saves at once. Only owner, authorization level and style are written
 * back; state and the versioned flag are never saved by this class.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingBaseInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Basic implementation of IThingBaseInfo.
 *
 */
public class ThingBaseInfo extends ThingInfoBase implements IThingBaseInfo, Serializable {
  private static final long serialVersionUID = 7394497369373975653L;
  IThingID  ownerID;
  IThingID  styleID;
  int authLevel;
  int state;
  boolean isVersioned;

  public ThingBaseInfo(IThingID thingID) {
    super(thingID);
  }

  public int getAuthLevel() throws MetaException {
    return authLevel;
  }

  public IThingID getOwnerID() throws MetaException {
    return ownerID;
  }

  public IThingID getStyleID() throws MetaException {
    return styleID;
  }

  /**
   * Memory-only update used while loading; unlike setThingInfo it writes nothing to the database.
   */
  public void putThingInfo(IThingID ownerID, IThingID styleID, int authLevel) {
    this.ownerID = ownerID;
    this.styleID = styleID;
    this.authLevel = authLevel;
  }

  public void setThingInfo(IThingID ownerID, IThingID styleID, int authLevel) throws MetaException {
    this.ownerID = ownerID;
    this.styleID = styleID;
    this.authLevel = authLevel;
    this.saveExtendedInfo();
  }

  @Override
  public void loadExtendedInfo() throws MetaException {
    try (ISqlWorker worker = mc.createWorker()) {
      // The thing's database key is the only input argument passed to the procedure.
      Object[] rgo = new Object[]
      { thingID.getDbID() };
      int[] outTypes = new int[]
      {
          Types.INTEGER,
          Types.INTEGER,
          Types.BIT,
          Types.BIT,
          Types.BIT,
          Types.INTEGER,
          Types.INTEGER,
          Types.BIT,
          Types.BIT,
          Types.BIT,
          Types.INTEGER,
          Types.INTEGER,
          Types.INTEGER
      };

      // The returned array is read by output position, so the indexes below depend on the order of
      // outTypes.
      rgo = worker.executeQueryProcOut("spThingBasics", rgo, outTypes);

      boolean isVersioned = Atomic.getBoolean(rgo[2]);
      boolean isInactive = Atomic.getBoolean(rgo[3]);
      boolean isDeleted = Atomic.getBoolean(rgo[4]);
      int ownerXType = Atomic.getInt(rgo[5]);
      int ownerID = Atomic.getInt(rgo[6]);
      int aclLevel = Atomic.getInt(rgo[10]);

      // Style is rebuilt from the type and key at outputs 11 and 12, and owner from outputs 5 and
      // 6 on the next line.
      IThingID styleID = Atomic.createValidThingId(Atomic.getInt(rgo[11]), Atomic.getInt(rgo[12]), mc);

      putThingInfo(Atomic.createValidThingId(ownerXType, ownerID, mc), styleID, aclLevel);
      // The inactive and deleted flags are folded into one state value by the thing ID service.
      putState(mc.getThingIDService().getState(isInactive, isDeleted));
      putIsVersioned(isVersioned);
    }
    catch (SQLException exc) {
      // Drops the cached entry for this thing before rethrowing, so a failed load does not leave
      // it in the cache.
      mc.getThingService().flushCache(thingID);
      throw new MetaException(exc);
    }
  }

  @Override
  public void saveExtendedInfo() throws MetaException {
    // take the meta context from the thing ID
    mc = thingID.getMetaContext();
    try (ISqlWorker worker = mc.createWorker()) {
      // A null style is sent as ISqlWorker.INTEGER_NULL, while the owner goes through
      // Atomic.getDbID.
      Object[] rgo = new Object[] {
        thingID.getDbID(),
        Atomic.getDbID(ownerID),
        new Integer(authLevel),
        styleID == null ? ISqlWorker.INTEGER_NULL : styleID.getDbID()
      };

      worker.executeUpdateProc("spThingBasicsSave", rgo);
    }
    catch (SQLException e) {
      throw new MetaException(e);
    } finally {
      // Runs whether or not the save succeeded, so the cached thing is refreshed even after an SQL
      // failure.
      mc.getThingService().refreshThing(thingID, false);
    }
  }

  public void putIsVersioned(boolean isVersioned) {
      this.isVersioned = isVersioned;
  }

  public void putState(int state) {
      this.state = state;
  }

  public boolean getIsVersioned() {
      return isVersioned;
  }

  public int getState() {
      return state;
  }
}
