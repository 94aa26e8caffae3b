/*
 * Service contract for scheduled publishes and their publish targets, and also an IInitializable.
 * addScheduledPublish creates a schedule for a thing and user between two long dates and returns
 * an int schedule ID. The target, listing and lookup methods all take that ID. Schedules can also
 * be listed per queue thing ID, and every operation reports failure through MetaException.
 */
package com.talrero.portal.service.meta2.system.schedpub;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.IInitializable;

public interface ISchedPubService extends IInitializable {
  public abstract int addScheduledPublish(IThingID thingID, IThingID userID, long startDate, long endDate)
      throws MetaException;

  public abstract void removeScheduledPublish(int schedID) throws MetaException;

  public abstract void addPublishTarget(int schedID, IThingID topicID, String aliasName) throws MetaException;

  /**
   * Targets are keyed by schedule ID and topic ID, so the alias name plays no part in removal.
   */
  public abstract void removePublishTarget(int schedID, IThingID topicID) throws MetaException;

  public abstract com.talrero.portal.service.view.IListView<IScheduledPublish> listScheduledPublishes(
      IThingID queueID) throws MetaException;

  public abstract com.talrero.portal.service.view.IListView<IPublishTarget> listPublishTargets(int schedID)
      throws com.talrero.portal.service.meta2.MetaException;

  public abstract IScheduledPublish getScheduledPublishById(int schedID) throws com.talrero.portal.service.meta2.MetaException;

}
