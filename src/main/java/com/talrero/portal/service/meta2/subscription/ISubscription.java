package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The Interface ISubscription defines the behaviour of a subscription.
 */
public interface ISubscription extends ISubscriptionInfo {

  /**
   * Creates a persistent subscription with internal data defined
   * in this object.
   *
   * @return the id of the subscription saved.
   */
  IThingID save() throws MetaException;

  /**
   * Creates a persistent subscription with internal data defined
   * in this object.  It allows meta data to be used in generating
   * messages delivered with the subscription.
   *
   * @param context the context of current user of current resource
   * (both subscriber and subscription target can be different from current user).
   *
   * @return the id of the subscription saved.
   */
  IThingID add(IMetaContext context) throws MetaException;

  /**
   * Removes this subscription from persistence. Unlike save() and add(), it returns nothing, so
   * the caller keeps no id for the removed subscription.
   */
  public void unsubscribe() throws MetaException;
}
