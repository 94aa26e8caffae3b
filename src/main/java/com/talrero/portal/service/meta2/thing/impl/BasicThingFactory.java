/*
 * Creates new things by calling stored procedures and wraps each returned database key in a thing
 * ID made by the meta context's thing ID service. Both public create methods go through the
 * six-argument basicCreate, which chooses between the parented procedure and the bare insert;
 * migration differs only by passing an explicit thing ID. The factory also builds in-memory Thing
 * objects by class name and hands loading of all things of a type to such an instance. It keeps no
 * fields, so nothing is shared between calls.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.util.ObjectUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Basic implementation of IThingFactory that creates things in the database.
 *
 * <b>Synchronization:</b> Completely un-synchronized.
 */
public class BasicThingFactory implements IThingFactory {

  @Override
  public IThingID create(int xtypeID, IThingID parentID, IThingID ownerID, boolean isProtected, IMetaContext mc) throws MetaException {
    // Passes a null thing ID so the database assigns the key; note the argument order differs from
    // this method's own parameters.
    return basicCreate( parentID, null, ownerID, xtypeID, isProtected, mc );
  }

  @Override
  public IThingID createForMigration(int xtypeID, Integer thingID, IThingID parentID, IThingID ownerID, boolean isProtected, IMetaContext mc) throws MetaException {
    // Unlike create, a non-null thingID here forces the parented procedure even when parent and
    // owner are both absent or invalid.
    return basicCreate( parentID, thingID, ownerID, xtypeID, isProtected, mc );
  }

  //--- END OF: IThingFactory

  protected IThingID basicCreate( IThingID parentID, IThingID ownerID, int xtypeID, boolean isProtected, IMetaContext mc ) throws MetaException {
    return basicCreate( parentID, null, ownerID, xtypeID, isProtected, mc );
  }

  /**
   * Uses the parented procedure only when an explicit thing ID is given or the parent or the
   * owner is a valid ID; otherwise it falls back to the bare insert, which records neither.
   */
  protected IThingID basicCreate( IThingID parentID, Integer thingID, IThingID ownerID, int xtypeID, boolean isProtected, IMetaContext mc ) throws MetaException {
    // Example: with thingID null, parentID null and an invalid ownerID, all three tests fail, so
    // spThingNewPar is never called and the bare insert runs instead.
    if ( thingID != null
      || (parentID != null && parentID.isValid())
      || (ownerID != null && ownerID.isValid()) ) {
      int     dbID    = 0;
      mc.getXTypeService().getXTypeTypeID(xtypeID);
      try ( ISqlWorker worker = mc.createWorker(); ) {
        // Current time in epoch milliseconds, wrapped as a BigDecimal for the procedure's time
        // argument.
        BigDecimal  lt  = BigDecimal.valueOf( System.currentTimeMillis() );
        int reltype     = 5;

        Object rgo[] = null;
        // The explicit ID is appended as a seventh argument only in the migration path; otherwise
        // six arguments are sent.
        if (thingID != null)
        {
          rgo = new Object[] { new Integer(xtypeID), Atomic.getDbID(ownerID), lt, Atomic.getDbID(parentID), new Integer(reltype), new Boolean(isProtected), thingID };
        }
        else
        {
          rgo = new Object[] { new Integer(xtypeID), Atomic.getDbID(ownerID), lt, Atomic.getDbID(parentID), new Integer(reltype), new Boolean(isProtected) };
        }

        // A single INTEGER output is registered, and element 0 of the returned array carries the
        // new database key.
        int rgTypes[] = new int[] { Types.INTEGER };
        rgo = worker.executeQueryProcOut("spThingNewPar", rgo, rgTypes);
        dbID = Atomic.getInt(rgo[0]);
      }
      catch (SQLException e) {
        // SQL failures reach callers only as MetaException; the worker is closed by
        // try-with-resources before the exception leaves.
        throw new MetaException(e);
      }
      return mc.getThingIDService().createThingID(xtypeID, dbID);
    } else {
      return basicCreate(xtypeID, isProtected, mc);
    }
  }

  /**
   * Bare insert through spThingNew with a null second argument, used when no parent, owner or
   * explicit ID applies; final, so subclasses cannot replace it.
   */
  final protected IThingID basicCreate(int xtypeID, boolean isProtected, IMetaContext mc) throws MetaException {
    int dbID    = 0;
    try (ISqlWorker worker = mc.createWorker()) {
      BigDecimal lt  = BigDecimal.valueOf(System.currentTimeMillis());

      Object rgo[]  = { new Integer( xtypeID ), ISqlWorker.INTEGER_NULL, lt, new Boolean(isProtected) };
      int[] outTypes = new int[] { Types.INTEGER };
      Object rs_obj[] = worker.executeQueryProcOut("spThingNew", rgo, outTypes);
      dbID = Atomic.getInt(rs_obj[0]);
    }
    catch (SQLException e) {
      throw new MetaException(e);
    }
    return mc.getThingIDService().createThingID(xtypeID, dbID);
  }

  @Override
  public IThing instantiateThing(IThingID thingID) {
    // Always asks newThing for the base Thing class, so an override of newThing must still return
    // a Thing or the cast fails.
    Thing thing = (Thing) newThing(Thing.class.getName());
    thing.setThingID(thingID);
    return thing;
  }
  protected IThing newThing(String classname) {
    return (IThing) ObjectUtil.createObject(classname);
  }
  @Override
  public void loadThings(IXType xtype) throws MetaException{
    // A temporary Thing bound to a fresh ThingID in the type's meta context performs the load;
    // that instance is not returned.
    IThing thing =  instantiateThing(new ThingID(xtype.getThingID().getMetaContext()));
    thing.loadThings(xtype);
  }
 }
