/*
 * Pairs a subscriber's thing ID with a delivery-modes value; the copy constructor takes both from
 * another ISubscriber. getSubscriptions passes the subscriber's database ID to a paged stored
 * procedure through ResultSetUtil and returns the resulting list of thing IDs.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.ResultSetUtil;

public class Subscriber implements ISubscriber {
   /**
    * Without constructor arguments, delivery modes start at 0 and the ID at null; getSubscriptions
    * dereferences the ID, so one must be set before it is called.
    */
   int m_deliveryModes = 0;
   IThingID m_id = null;

   public Subscriber() {
   }

   public Subscriber(IThingID id) {
      this.m_id = id;
   }

   public Subscriber(IThingID id, int deliveryModes) {
      this.m_id = id;
      this.m_deliveryModes = deliveryModes;
   }

   public Subscriber(ISubscriber subscriber) {
      this.setID(subscriber.getID());
      this.m_deliveryModes = subscriber.getDeliveryModes();
   }

   @Override
   public void setDeliveryModes(int deliveryModes) {
      this.m_deliveryModes = deliveryModes;
   }

   @Override
   public int getDeliveryModes() {
      return this.m_deliveryModes;
   }

   @Override
   public void setID(IThingID id) {
      this.m_id = id;
   }

   @Override
   public IThingID getID() {
      return this.m_id;
   }

   public IThingIDList getSubscriptions() throws MetaException {
      // The meta context is taken from the ID itself, so the subscriber does not have to hold one.
      return ResultSetUtil.basicPagedThingList(0, -1, new Object[]{this.m_id.getDbID()}, "spSub_SbrSub_list", this.m_id.getMetaContext());
   }
}
