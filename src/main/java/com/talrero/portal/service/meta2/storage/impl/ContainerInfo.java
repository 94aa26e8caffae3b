/*
 * Holds a container's item count, depth and whether it has sub-containers, defaulting to 0, 0 and
 * false. loadExtendedInfo fills them from the spGetContainerInfo stored procedure, keyed by the
 * thing's database ID, while putContainerInfo sets them directly. Saving writes nothing.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IContainerInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;

public class ContainerInfo extends ThingInfoBase implements IContainerInfo {

  int count = 0;
  int depth = 0;
  boolean hasSubContainers = false;

  public ContainerInfo(IThingID thingID) {
    super(thingID);
  }

  public int getCount() throws MetaException {
    return count;
  }

  public int getDepth() throws MetaException {
    return depth;
  }

  public boolean hasSubContainers() throws MetaException {
    return hasSubContainers;
  }

  @Override
  public void saveExtendedInfo() throws MetaException {
  }

  @Override
  public void loadExtendedInfo() throws MetaException {
    // The worker is closed by try-with-resources, and SQL errors are rethrown as MetaException.
    try (ISqlWorker worker = mc.createWorker()) {
      Object[] args = new Object[1];
      args[0] = thingID.getDbID();

      // The returned array follows the order of the declared output types: index 0 is the bit for
      // sub-containers, 1 the count and 2 the depth, so reordering the types would swap count and
      // depth.
      args = worker.executeQueryProcOut("spGetContainerInfo", args, new int[] { Types.BIT, Types.INTEGER, Types.INTEGER });

      hasSubContainers = Atomic.getBoolean(args[0]);
      count = Atomic.getInt(args[1]);
      depth = Atomic.getInt(args[2]);
    } catch (SQLException sqlEx) {
		throw new MetaException(sqlEx);
	}
  }

  public void putContainerInfo(int count, int depth, boolean hasSubContainers) {
    this.count = count;
    this.depth = depth;
    this.hasSubContainers = hasSubContainers;
  }
}
