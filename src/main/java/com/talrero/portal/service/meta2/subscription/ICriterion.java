package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The Interface ICriterion represents a criterion in the subscription
 * system.
 *
 */
public interface ICriterion extends ICriterionInfo {

  /**
   * Sets the properties string representation of a criterion.
   * For a basic criterion type, this is the name of the property as
   * stored in a DASet object.
   *
   * @param properties the property definition string.
   *
   * @throws MetaException
   */
  void setProperty(String properties) throws MetaException;

  /**
   * Sets the property id for a basic criterion.
   *
   * @param propertyID the property id for a basic criterion.
   *
   * @throws MetaException
   */
  void setPropertyID(int propertyID) throws MetaException;

  /**
   * Sets the operations as an int.
   *
   * @param ops the ops
   */
  void setOperations(int ops);

  /**
   * Sets the status (enabled, disabled, etc.)
   * of a criterion.  Users can use the code in {@link com.talrero.portal.service.meta2.subscription.ISubscriptionInfo}
   * to set the status of a criterion.
   *
   * Status currently defined:
   * <ul>
   *   <li>ISubscriptionInfo.ENABLED
   *   <li>ISubscriptionInfo.DISABLED_BY_USER
   *   <li>ISubscriptionInfo.DISABLED_BY_SYSTEM
   * </ul>
   *
   * @param status a status of a criterion.
   */
  void setStatus(int status);

  /**
   * Gets the criterion id.
   *
   * @return a criterion id of the criterion in a subscription.
   */
  int getCriterionID();

  /**
   * Sets the criterion id.
   *
   * @param id a id of the criterion to be set.
   */
  void setCriterionID(int id);

  /**
   * Sets the id which binds all the criteria which are for one portlet, one Topic widget, etc.
   *
   * @param icriterionid id which binds all the criteria in a subscription.
   */
  void setAppCriterionID(IThingID icriterionid);
}
