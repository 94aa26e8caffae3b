package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.List;

/**
 * The Interface ISubscriptionInfo lists basic concepts used in
 * the subscription system.
 *
 */
public interface ISubscriptionInfo {

  /*
     * bit map definitions - used for both delivery modes and delivery types
     */
  public final static int EMAIL_DELIVERY = 0x0001;
  /**
   * Delivery type flags occupy the low byte (DELIVERY_TYPE_MASK). Each is a single bit, so modes
   * combine with OR, e.g. EMAIL_DELIVERY | PORTAL_DELIVERY = 0x0003.
   */
  public final static int PORTAL_DELIVERY = 0x0002;
  public final static int THING_DELIVERY = 0x0004;
  public final static int HTTP_DELIVERY = 0x0008;
  public final static int IM_DELIVERY = 0x0010;
  /**
   * Masking with 0x00ff keeps only the delivery types and drops digest bits, e.g. 0x0101 & 0x00ff
   * = 0x0001 (email only).
   */
  public final static int DELIVERY_TYPE_MASK = 0x00ff;

  /**
   * Digest flags live in the second byte, so they never overlap a delivery type and can be OR-ed
   * with one, e.g. EMAIL_DELIVERY | DAILY_DELIVERY = 0x0101.
   */
  public final static int DAILY_DELIVERY = 0x0100;
  public final static int WEEKLY_DELIVERY = 0x0200;
  /**
   * Masking with 0xff00 keeps only digest bits, e.g. 0x0201 & 0xff00 = 0x0200 (weekly). A result
   * of zero means no digest flag is set.
   */
  public final static int DIGEST_DELIVERY_MASK = 0xff00;

  // status
  public final static int ENABLED = 0x0000;
  /**
   * Status values are a separate code space from delivery modes. DISABLED_BY_USER shares the value
   * 0x0001 with EMAIL_DELIVERY, so a status must never be tested against delivery masks.
   */
  public final static int DISABLED_BY_USER = 0x0001;
  /**
   * ENABLED is zero, so any nonzero status means the subscription is disabled for some reason.
   */
  public final static int DISABLED_BY_SYSTEM = 0x0002;

  /**
   * Gets the status of a subscription.
   *
   * @return the status
   */
  int getStatus() throws MetaException;

  /**
   * Sets the subscription status to indicate the subscription is being used,
   * or disabled by the user or the system.
   * The statuses are defined as:
   * <ul>
   * <li>ISubscriptionInfo.ENABLED meaning the subscription is enabled and
   * still being used.
   * <li>DISABLED_BY_USER meaning the subscription is disabled by the user, or
   * <li>DISABLED_BY_SYSTEM meaning the subscription is disabled due to system
   * errors.
   * </ul>
   *
   * @param status The status to be set.
   */
  void setStatus(int status) throws MetaException;

  /**
   * Gets the resource which being subscribed to. If a group is being monitored
   * by the subscription, this method returns the id of the group.
   *
   * @return the id of the resource.
   */
  IThingID getResource() throws MetaException;

  /**
   * Gets the subscriber of this subscription.
   *
   * @return the subscriber
   */
  ISubscriber getSubscriber() throws MetaException;

  /**
   * Sets the resource being subscribed to.
   * The resource is a Portal object, such as a topic or portlet.
   *
   * @param id The id of a resource.
   */
  void setResource(IThingID id) throws MetaException;

  /**
   * Sets a subscriber in a subscription. The subscriber is the smallest unit
   * who can be notified by the subscription. It can be a channel, a portlet,
   * or a plug-in handling e-mail communications but may represent more than one user.
   *
   * @param subscriber The new subscriber value
   */
  void setSubscriber(ISubscriber subscriber) throws MetaException;

  /**
   * Gets the criteria used in the subscription.
   *
   * @return the criteria list
   */
  List<ICriterion> getCriteriaList() throws MetaException;


  /**
   * Provides a list of criterion id(s) for this subscription.
   *
   * @param ids the criteriaids to be set
   */
  void setCriteriaIDs(IThingIDList ids) throws MetaException;

  /**
   * Gets the owner of the subscription.   The owner is an user who created the subscription.
   *
   * @return the owner of a subscription
   */
  IThingID getOwner() throws MetaException;

  /**
   * Sets the owner of the subscription. The owner is an user who created the subscription.
   *
   * @param id the id of the owner of the subscription.
   */
  void setOwner(IThingID id) throws MetaException;

  /**
   * Determines if the subscription has the same criterion as the given one.
   *
   * @param icriterion the criterion
   *
   * @return true if the subscription has the criterion
   */
  boolean hasCriterion(ICriterion icriterion) throws MetaException;

  /**
   * Same test as the criterion overload, but it matches by the criterion's id instead of its
   * contents.
   */
  boolean hasCriterion(IThingID ocriterionid) throws MetaException;

  /**
   * Returns the id of the matching criterion in this subscription, in contrast to hasCriterion,
   * which only reports whether one exists.
   */
  IThingID findCriterion(ICriterion icriterion) throws MetaException;

  /**
   * Sets the delivery modes for the subscription.  The subscriber can
   * specify how to deliver the notification. The mode defined in
   * ISubscriptionInfo can be combined for multiple delivery methods.
   *
   * @param ideliveryModes the possible values are the constants defined in <code>ISubscriptionInfo</code>:
   * <ul>
   * <li>EMAIL_DELIVERY
   * <li>PORTAL_DELIVERY
   * <li>THING_DELIVERY
   * <li>HTTP_DELIVERY
   * <li>IM_DELIVERY
   * <li>DAILY_DELIVERY
   * <li>WEEKLY_DELIVERY
   * </ul>
   */
  void setDeliveryModes(int ideliveryModes) throws MetaException;

  /**
   * Gets the delivery modes for the subscription.  The subscriber can
   * specify how to deliver the notification. The mode defined in
   * ISubscriptionInfo can be combined for multiple delivery methods.
   * @return The values of the delivery types defined allowed to use for a channel or portlet.
   *         The value is a combination of <code>ISubscriptionInfo.*_DELIVERY</code>
   *
   */
  int getDeliveryModes() throws MetaException;

  /**
   * Whether the subscription also covers resources beneath the subscribed resource, as set through
   * setRecursive or the recursive subscribe overloads.
   */
  boolean isRecursive() throws MetaException;

  void setRecursive(boolean brecursive) throws MetaException;
}
