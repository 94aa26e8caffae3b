package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/**
 * The Interface ISubscriber provides an interface to subscribers
 * such as channels, portlets, or plug-ins, and possibly to users
 */
public interface ISubscriber {

  /**
   * Sets the delivery modes allowed by a subscriber, in case
   * if the user's choices cannot be met by the subscriber.
   * The definition of delivery modes can be found in {@link com.talrero.portal.service.meta2.subscription.ISubscriptionInfo ISubscriptionInfo}
   *
   * @param modes The modes allowed.
   */
  void setDeliveryModes(int modes);

  /**
   * Gets the delivery modes allowed by a subscriber, in case
   * if the user's choices cannot be met by the subscriber.
   * The definition of delivery modes can be found in {@link com.talrero.portal.service.meta2.subscription.ISubscriptionInfo ISubscriptionInfo}
   *
   * @return the modes allowed.
   */
  int getDeliveryModes();

  /**
   * Sets the id of a subscriber.
   *
   * @param id the id of the subscriber.
   */
  void setID(IThingID id);

  /**
   * Gets the id of a subscriber.
   *
   * @return the id of the subscriber.
   */
  IThingID getID();

  /**
   * Gets the subscriptions created by the subscriber.
   *
   * @return the subscriptions created by the subscriber.
   */
  IThingIDList getSubscriptions() throws MetaException;
}
