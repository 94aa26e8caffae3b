package com.talrero.portal.service.meta2.subscription;

import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.List;

/**
 * The Interface ISubscriptionService provides a set of methods
 * for subscription management in the portal system.
 *
 */
public interface ISubscriptionService extends IMetaComponent, ISubscriptionList {

  /**
   * Subscribes a resource for a subscriber, with all the delivery methods
   * and criteria defined in a subscription.  This may be used by programs
   * to implement a workflow basically to establish a subscription.
   *
   * @param subscriberId the id of the object which requests the subscription.
   * @param deliveryModes the sequence of delivery mode indicated by user choices
   * and subscriber delivery modes.
   * @param resourceId the id of the resource which needs a subscription on.
   * @param criteriaIds the criteriaids for the subscription.
   *
   */
  public IThingID subscribe(IThingID subscriberId, int deliveryModes, IThingID resourceId,
                            IThingIDList criteriaIds) throws MetaException;


  /**
   * Same as the four-argument subscribe, with an added flag that makes the subscription recursive.
   */
  public IThingID subscribe(IThingID subscriberId, int deliveryModes, IThingID resourceId,
                            IThingIDList iCriteria, boolean brecursive) throws MetaException;


  /**
   * Variant taking the subscriber (from), the resource (to) and an explicit owner. Every other
   * subscribe overload takes no owner argument.
   */
  public IThingID subscribe(IThingID iFromID, IThingID iToID, int deliverymodes,
                            IThingID iOwnerID, IThingIDList iCriteria) throws MetaException;

  /**
   * Owner-taking variant with an added recursive flag, so it also covers resources below the
   * target.
   */
  public IThingID subscribe(IThingID iFromID, IThingID iToID, int deliverymodes,
                            IThingID iOwnerID, IThingIDList iCriteria, boolean brecursive) throws MetaException;

  /**
   * Creates a subscription from a portlet's criterion objects rather than stored criterion ids.
   * The single-criterion form differs from the list form below only in taking one criterion.
   */
  public IThingID createPortletSubscription(IThingID iFromID, IThingID iToID,
                                            ICriterion isubCriterion) throws MetaException;

  public IThingID createPortletSubscription(IThingID iFromID, IThingID iToID,
                                            List<ICriterion> isubCriteria) throws MetaException;

  /**
   * Gets an existing subscription based on its id.
   *
   * @param id the id of a subscription.
   *
   * @return the subscription.
   */
  public ISubscription getSubscription(IThingID id) throws MetaException;

  /**
   * Deletes a subscription.  This may be used by programs to delete
   * a subscription.
   *
   * @param id the id of the subscription to delete
   */
  public void unsubscribe(IThingID id) throws MetaException;

  /**
   * Lists the application criteria of one type, selected by a numeric type code.
   */
  public IThingIDList getAppCriteria(int icriteriatype) throws MetaException;

  /**
   * Same lookup, selected by a type name from ICriterionTypeName.
   */
  public IThingIDList getAppCriteria(String icriteriatypename) throws MetaException;

  /**
   * The layout is stored per application criteria folder as a plain string. setAppCriteriaLayout
   * writes it back.
   */
  public String getAppCriteriaLayout(IThingID iappcriterionfolderid) throws MetaException;

  public void setAppCriteriaLayout(IThingID iThingID, String ialayout) throws MetaException;

  /**
   * Creates the folder that groups application criteria. Its id is the folder argument of
   * createAppCriteria and the layout methods.
   */
  public IThingID createAppCriteriaFolder(String iname, String idescription, String ifoldername) throws MetaException;

  /**
   * Creates an application criterion inside an existing folder. The criterion definition is passed
   * as a string, with both a numeric type and a type name.
   */
  public IThingID createAppCriteria(IThingID iappcriteriafolderid, String iname,
                                    String idescription, String icriterion, int iappcriteriatype,
                                    String icriteriaTypeName) throws MetaException;
}
