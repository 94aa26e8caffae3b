package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PerfUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Properties;

public class ThingIDService extends MetaComponent implements IThingIDService {

  protected IThingID invalidID;
  protected Properties renamedXTypeNames = null;

  @Override
public void init(IComponentData cd, String initStatePhase)
      throws InitializationException {
    super.init(cd, initStatePhase);
    try {
      // A failure to read the rename table aborts initialization.
      renamedXTypeNames = FileUtil.loadPropertiesFile("config:/renamedXTypes.properties");
    } catch (IOException e) {
      throw InitializationException.reuseOrWrap(e, 1);
    }
  }

  @Override
  public IThingID convertToCurrentFormat(int id) {

    // Strip out the new id bit flag if it exists.

    id = id & NEWIDDBMASK;

    // Lookup the id in the cache. If found, return it.

    IThingID iid = mc.getThingService().getThingIDFromDbID(id);
    if (iid != null)
      return iid;

    // Not cached: use the sproc to look the id up in the database.

    try {

      try (ISqlWorker w = mc.createWorker()) {
        ResultSet rs = w.executeQueryProcResult("spThingID", new Object[] {new Integer(id)});
        if (rs.next()) {
          iid = Atomic.createValidThingId(rs, 1, mc);
          mc.getThingService().cacheThingID(iid);
          return iid;
        }
      }
    }

    catch (Exception x) {}

    // The id was not found or the lookup failed.

    return null;
  }

  @Override
public IThingID createThingID(String uri) {
    if (uri == null)
      return null;

    // Segment 3 holds the numeric object id and segment 2 the xtype name; a missing or empty
    // segment yields null instead of an invalid id.
    String oid = StringTools.getSegment(uri, "/", 3);
    if ((oid == null) || (oid.length() < 1))
      return null;

    // Convert the xtype name into a xtype id.

    String xtype = StringTools.getSegment(uri, "/", 2);
    if ((xtype == null) || (xtype.length() < 1))
      return null;

    int xid = mc.getXTypeService().getXTypeID(xtype);
    // Only on a lookup result of 0 is the renamed-xtype table consulted; if no mapping exists the
    // lookup repeats with the same name, so xid can stay 0.
    if (xid == 0 && renamedXTypeNames != null) {
      String mappedName = renamedXTypeNames.getProperty(xtype);
      if (StringTools.notEmpty(mappedName))
        xtype = mappedName;
      xid = mc.getXTypeService().getXTypeID(xtype);
    }


    int id = -1;
    try {
      id = Integer.parseInt(oid);
    } catch (Exception ex) {
      return null;
    }

    IThingID thingID = mc.getThingService().getThingIDFromDbID(id);
    if (thingID != null) {
      // A cached id whose xtype differs from the one named in the uri is refused rather than
      // returned, so a uri cannot reach a thing through the wrong type segment.
      if (thingID.getXTypeID() != xid)
        return null;
      return thingID;
    }
    thingID = convertToCurrentFormat(id);
    if (thingID != null && thingID.getXTypeID() != xid)
      return null;
    return thingID;
  }

  @Override
public IThingID createThingID(int xid, int id) {

    // Perform thing cache lookup. If not found, construct a new
    // handle and cache it.
    IThingID thingID = mc.getThingService().getThingIDFromDbID(id);
    // A cached handle is reused only when its xtype matches; otherwise a fresh handle replaces the
    // cache entry.
    if (thingID != null && thingID.getXTypeID() == xid)
      return thingID;

    IXTypeService xs = mc.getXTypeService();
    if (xs.isValidXType(xid)) {
      thingID = new ThingID(mc, Integer.valueOf(id), xid, xs.getXTypeTypeID(xid));
      mc.getThingService().cacheThingID(thingID);
      return thingID;
    }

    // An unknown xtype yields the shared invalid id rather than null.
    return mc.getThingIDService().invalidID();
  }


  @Override
public IThingID createThingID(String xtypeName, int id)
  {
    int xtypeID = mc.getXTypeService().getXTypeID(xtypeName);
    return createThingID(xtypeID, id);
  }


  /**
   * Examine the supplied boolean values and return a Meta2 integer state construct.
   */

  @Override
public int getState(boolean inactive, boolean deleted)
  {
    // Active and not deleted gives 1, inactive adds 1, deleted adds 2; both flags give 4.
    return 1 + (inactive ? 1 : 0) +
        (deleted ? 2 : 0);
  }


  /**
   * Create an empty thing id list and pass back to service caller.
   */

  @Override
public IThingIDList createThingIDList(int capacity)
  {
    return new ThingIDList(capacity);
  }


  /**
   * Create an empty thing id list with a default capacity.
   */

  @Override
public IThingIDList createThingIDList()
  {
    return new ThingIDList();
  }


  /**
   * Create an empty thing id and pass back to service caller.
   */

  protected IThingID createThingID()
  {
    PerfUtil.actionStart(MetaSystem.perf_ThingID_Create);
    try
    {
    	return new ThingID(mc);
    }
    finally
    {
    	PerfUtil.actionEnd(MetaSystem.perf_ThingID_Create);
    }
  }


  @Override
public IThingID invalidID() {
    if (invalidID == null)
      invalidID = createThingID();
    // Replaces the cached invalid id if it has become valid, so callers always receive one whose
    // isValid() is false.
    if (invalidID.isValid())
      invalidID = createThingID();
    return invalidID;
  }
  
  private static final int NEWIDBIT      =  0x80000000;
  private static final int NEWIDDBMASK      =  0x7FFFFFFF;

}
