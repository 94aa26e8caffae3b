/*
 * Read-only lookups of subscriptions: each method takes one or more thing ids, answers with an
 * IThingIDList of matching subscriptions, and can fail with a MetaException.
 */
package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/**
 * The Interface ISubscriptionList provides a list of methods to retrieve
 * existing subscriptions.
 *
 */
public interface ISubscriptionList {
  public IThingIDList getSubscriberSubscriptions(IThingID ofromID) throws MetaException;

  public IThingIDList getSubscriberOwnerSubscriptions(IThingID iFromID) throws MetaException;

  /**
   * This overload adds two int filters to the resource id, while the one-argument form below takes
   * the resource id alone.
   */
  public IThingIDList getResourceSubscriptions(IThingID iResID, int ideliverymode, int iresourcetype) throws MetaException;

  public IThingIDList getResourceSubscriptions(IThingID iResID) throws MetaException;

  public IThingIDList getSubscriberSubscriptionsForSource(IThingID ifromid, IThingID itoid) throws MetaException;

  public IThingIDList getGroupSubscriberSubscriptionsForResource(IThingID iGroupID, IThingID iFromID, IThingID iResID) throws MetaException;

  public IThingIDList getGroupOwnerSubscriptions(IThingID iFromID) throws MetaException;
}
