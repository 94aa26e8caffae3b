/*
 * Keeps a thing's creation time, last-modified time and last modifier's ID, read through
 * spGetThingDates and written through spSetThingDates. setModified stamps the current time and
 * saves at once, and the partialSave flag makes that save send null in place of the creation date.
 * setModified and saveExtendedInfo are both synchronized on the instance, so the flag and the
 * fields it governs change together.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingDateInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

/**
 * IThing information on dates.
 *
 */
public class ThingDateInfo extends ThingInfoBase implements IThingDateInfo, Serializable {
  /**
   * Set by setModified and cleared after a successful save; while true, a save sends null for the
   * creation date.
   */
  private boolean partialSave;
  private static final long serialVersionUID = -8548835268623616534L;
  Time      creationDate;
  Time      lastModifiedDate;
  IThingID  lastModifiedByID;

  public ThingDateInfo( IThingID thingID ) {
    super( thingID );
  }

  public Time getCreationDate() throws MetaException {
    return creationDate;
  }

  /**
   * Memory-only; nothing is written to the database.
   */
  public void putDates( Time creationDate, Time lastModifiedDate ) {
    this.creationDate     = creationDate;
    this.lastModifiedDate = lastModifiedDate;
  }

  public Time getLastModifiedDate() throws MetaException {
    return lastModifiedDate;
  }

  public void setModified() throws MetaException  {
    // No modifier is recorded, so the save sends ISqlWorker.INTEGER_NULL for it.
    setModified( null );
  }

  public synchronized void setModified( IThingID userID ) throws MetaException {
    lastModifiedDate = new Time( System.currentTimeMillis() );
    lastModifiedByID = userID;
    this.partialSave = true;

    saveExtendedInfo();

  }

  @Override
  public void loadExtendedInfo() throws MetaException {
    try ( ISqlWorker worker = mc.createWorker() ) {
      // Both dates come back as NUMERIC outputs and are turned into Time values by Atomic; the
      // modifier comes back as an integer.
      Object rgo[] = worker.executeQueryProcOut("spGetThingDates", new Object[] {thingID.getDbID()}, new int[] {Types.NUMERIC, Types.NUMERIC, Types.INTEGER});
      creationDate     = Atomic.getTime(rgo[0]);
      lastModifiedDate = Atomic.getTime(rgo[1]);
      // A key of zero or below means no modifier and leaves lastModifiedByID null; a positive key
      // is converted by the thing ID service.
      int modifiedByID = Atomic.getInt(rgo[2], 0);
      // convert the stored ID to the current thing ID format
      if (modifiedByID <= 0) {
        lastModifiedByID = null;
      }
      else
      {
        lastModifiedByID = mc.getThingIDService().convertToCurrentFormat(modifiedByID);
      }
    }
    catch (SQLException e) {
      throw new MetaException(e);
    }
  }

  @Override
  public synchronized void saveExtendedInfo() throws MetaException {
    // Takes the meta context from the thing ID rather than from the inherited mc.
    try (ISqlWorker worker = thingID.getMetaContext().createWorker() ) {
      // Example: right after setModified, partialSave is true, so the first argument is null even
      // when creationDate is set; after a plain load it is sent as epoch milliseconds.
      Object rgo[] = new Object[] {
          (creationDate == null || partialSave ? null : BigDecimal.valueOf( creationDate.getTime() )),
          BigDecimal.valueOf( lastModifiedDate.getTime() ),
          (lastModifiedByID != null ? lastModifiedByID.getDbID() : ISqlWorker.INTEGER_NULL),
          thingID.getDbID()
      };
      worker.executeUpdateProc("spSetThingDates", rgo);
      // Reached only when the update succeeds; on SQLException partialSave stays true.
      this.partialSave = false;
    }
    catch (SQLException e) {
      throw new MetaException(e);
    }
  }
}
