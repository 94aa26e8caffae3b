package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The Interface ICriterionInfo defines the members of a criterion.
 *
 * A criterion is a filtering rule for deciding if a change to a resource
 * should be delivered to a subscriber
 */
public interface ICriterionInfo {

  /**
   * Gets the property expression.  For an event criterion,
   * it is the event name.  For a basic criterion, it is the property name,
   * such as the name of a property as stored in a DASet object.
   *
   * @return the property expression.
   */
  String getProperty();


  /**
   * Gets the property id user can be monitored.
   * For a basic criterion, the property id defines the property
   * to be monitored.
   *
   * No effect for event criteria.
   *
   * @return the property id
   */
  int getPropertyID();

  /**
   * Gets the operation(s) of a resource to be monitored.
   *
   * For a basic criterion,  the operation states whether
   * the property attribute's specified in {@link #getPropertyID() getPropertyID}
   * are removed or added/changed.
   *
   * @return the ops
   */
  int getOperations();


  /**
   * Gets the status (enabled, disabled, etc.)
   * of a criterion.  In a subscription criterion, the status may be set by a user.
   * For example, a user may disable a criterion by editing the subscription.
   * The status is defined in {@link com.talrero.portal.service.meta2.subscription.ISubscriptionInfo}
   *
   * Currently defined status:
   * <ul>
   *   <li>ISubscriptionInfo.ENABLED
   *   <li>ISubscriptionInfo.DISABLED_BY_USER
   *   <li>ISubscriptionInfo.DISABLED_BY_SYSTEM
   * </ul>
   *
   * @return the status
   */
  int getStatus();

  /**
   * Gets the id which binds all the criteria which are for one portlet, one Topic widget, etc.
   *
   * @return the appCriterionID
   */
  IThingID getAppCriterionID();
}
