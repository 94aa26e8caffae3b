package com.talrero.portal.bizPolicy.biz.meta.subscription;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/**
 * Subscription management. Every SetSubscription overload takes an int named unused that must
 * still be passed.
 */
public interface ISubscriptionPolicy extends IViewablePolicy {

  /*
   * Subscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param id The thing we are subscribing to 
   * @param sendees The list of received for the subscription
   * @return The thingID of the subscription that was just created
   * @throws BizException on error setting the subscription
   */
  public IThingID SetSubscription(IContext context, IThingID id, int unused, IThingIDList sendees) throws BizException;

  /*
   * Subscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param id The thing we are subscribing to 
   * @param spawn The container to place the subscription in, null will use the user's subscription folder
   * @param sendees The list of received for the subscription
   * @return The thingID of the subscription that was just created
   * @throws BizException on error setting the subscription
   */
  public IThingID SetSubscription(IContext context, IThingID id, IThingID spawn, int unused, IThingIDList sendees) throws BizException;

  /*
   * Subscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param id The thing we are subscribing to 
   * @param sendees The list of received for the subscription
   * @param groupSendees True if the subscription should also include groups of the thing
   * @return The thingID of the subscription that was just created
   * @throws BizException on error setting the subscription
   */
  public IThingID SetSubscription(IContext context, IThingID id, int unused, IThingIDList sendees, boolean groupSendees) throws BizException;

  /*
   * Subscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param id The thing we are subscribing to 
   * @param spawn The container to place the subscription in, null will use the user's subscription folder
   * @param sendees The list of received for the subscription
   * @param groupSendees True if the subscription should also include groups of the thing
   * @return The thingID of the subscription that was just created
   * @throws BizException on error setting the subscription
   */
  public IThingID SetSubscription(IContext context, IThingID id, IThingID spawn, int unused, IThingIDList sendees, boolean groupSendees) throws BizException;

  /*
   * Subscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param id The thing we are subscribing to 
   * @param sendees The list of received for the subscription
   * @return The thingID of the subscription that was just created
   * @throws BizException on error setting the subscription
   */
  public IThingID SetGroupSubscription(IContext context, IThingID group, IThingID id, IThingID spawn, int unused, IThingIDList sendees) throws BizException;

  /*
   * Subscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param id The thing we are subscribing to 
   * @param sendees The list of received for the subscription
   * @return The thingID of the subscription that was just created
   * @throws BizException on error setting the subscription
   */
  public IThingID SetGroupSubscription(IContext context, IThingID group, IThingID id, IThingID spawn, int unused, IThingIDList sendees, boolean groupSendees) throws BizException;

  /**
   * Creates a subscription defined by a criterion rather than a plain thing.
   */
  public IThingID createPortletSubscription(IContext context, IThingID spawn, IThingID id, ICriterion criterion) throws BizException;

  /*
   * UnSubscribe Thing specialty type
   * 
   * @param context The context metadata used in the request
   * @param subscription The subscription to remove
   * @throws BizException on error removing the subscription
   */
  public void unsubscribe(IContext context, IThingID subscription) throws BizException;

  /**
   * Get the specific user's subscription object
   * 
   * @param context The context metadata used in the request
   * @param user the user to find a subscription for
   * @param subscription the subscription
   * @return the user's subscription
   */
  public IThingID getUserSubscription(IContext context, IThingID user, IThingID subscription) throws BizException;

  /*
   * To support app criteria, user needs to have viewTypes and appName in the context.
   */
  public IThingID createAppCriteriaFolder(IContext context, String name, String desc, String owner) throws BizException;

  /**
   * Adds one criterion under a parent folder made by createAppCriteriaFolder; ownerApp names the
   * owning application.
   */
  public IThingID createAppCriterion(IContext context, IThingID parent, String name, String description, String expression, int authorType, String ownerApp)
      throws BizException;
  
  /**
   * Owner is matched against the owner given when the criteria folder was created.
   */
  public IThingIDList getAppCriteria(IContext context, String owner) throws BizException;  

}
