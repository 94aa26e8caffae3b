/*
 * Container thing that serves its item count, depth and sub-container flag from a ContainerInfo
 * created on first use. The values are read from the database on first access unless a caller
 * supplied them with putContainerInfo, and invalidate clears both flags so the next read reloads.
 * A change of thing ID is passed on to the info.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IContainer;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;

public class Container extends Thing implements IContainer {

  private static final long serialVersionUID = -3448912306529289280L;

  public Container() {
    ;
  }

  public Container(IThingID thingID) {
    super(thingID);
  }

  /**
   * These fields are transient, so a deserialized container rebuilds its info and reloads it.
   */
  transient ContainerInfo containerInfo = null;
  transient boolean hasContainerInfo = false;
  transient boolean hasContainerInfoPut = false;

  private void getContainerInfo() {
    if (containerInfo == null) {
      containerInfo = new ContainerInfo(thingID);
    }
  }

  private void loadContainerInfo() throws MetaException {
    getContainerInfo();
    // Either flag skips the database read, so values given through putContainerInfo are served as
    // they are.
    if (!hasContainerInfo && !hasContainerInfoPut) {
      containerInfo.loadExtendedInfo();
      hasContainerInfo = true;
    }
  }

  @Override
  public int getDepth() throws MetaException {
    loadContainerInfo();
    return containerInfo.getDepth();
  }

  public boolean hasSubContainers() throws MetaException {
    loadContainerInfo();
    return containerInfo.hasSubContainers();
  }

  public int getCount() throws MetaException {
    loadContainerInfo();
    return containerInfo.getCount();
  }

  public void putContainerInfo(int count, int depth, boolean hasSubContainers) {
    getContainerInfo();
    containerInfo.putContainerInfo(count, depth, hasSubContainers);
    hasContainerInfoPut = true;
  }


  @Override
  public String getPath(String lang, boolean useName) throws MetaException {
    // Containers have no path here; any call throws.
    throw new UnsupportedOperationException("Operation is not supported");
  }

  @Override
  protected void invalidate() {
    // The ContainerInfo object is kept; clearing the flags makes the next read reload it from the
    // database.
    hasContainerInfo = false;
    hasContainerInfoPut = false;
    super.invalidate();
  }

  @Override
  protected void updateThingID(IThingID newID) {
    super.updateThingID(newID);
    // Keeps the info's ID in step; otherwise the next load would query the old ID.
    if (containerInfo != null)
      containerInfo.setThingID(newID);
  }

}
