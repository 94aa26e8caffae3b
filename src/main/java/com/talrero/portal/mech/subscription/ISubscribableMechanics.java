package com.talrero.portal.mech.subscription;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.notification.delivery.INotificationSourceEvent;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Subscription and notification operations of a viewable mechanics. Permission checks come in
 * pairs: can* returns a boolean, check* throws PortalAccessException on denial.
 */
public interface ISubscribableMechanics
			extends IViewableMechanics
{
	/**
	 * Header keys expected in the map returned by generateNotificationHeaders.
	 */
	public static final String HEADER_SUBJECT = "Subject";
	public static final String HEADER_TO = "To";
	public static final String HEADER_FROM = "From";
	/**
	 * Values passed as the format argument of generateNotificationContent and
	 * generateNotificationHeaders. The digest variants are separate values, not a flag added to
	 * the base format.
	 */
	public static final String CONTENT_FORMAT_EMAIL = "email";
	public static final String CONTENT_FORMAT_PORTAL_INBOX = "portalinbox";
	public static final String CONTENT_FORMAT_EMAIL_DIGEST = "email_digest";
	public static final String CONTENT_FORMAT_PORTAL_INBOX_DIGEST = "portalinbox_digest";
	
	/*******************************************************************************************************
	 * checkPermission "Facade" methods.
	 * 
	 * These methods wrap the checkAccess calls into meaningful methods to avoid confusion of the permission
	 * really being checked.
	***/
	
	/**
	 * Returns true if the subscription can be viewed, false otherwise.
	 * 
	 * @param portletUri The portlet URI.
	 * @param userId The user ID.
	 * @param params The portlet parameters.
	 * @param subscriptionId The subscription ID.
	 * 
	 * @return true If the subscription can be viewed, false otherwise.
	**/
	public boolean canViewSubscription(IURI portletUri, IThingID userId, Map<?, ?> params, IThingID subscriptionId) throws PortalException;
	
	/**
	 * Checks view permission for a subscription.
	 *
	 * @param userId The user ID.
	 * @param sourceId Typically Thing ID of the portlet.
	 * @param params The portlet parameters.
	 * @param subscriptionId The subscription ID.
	 * 
	 * @throws PortalAccessException If the user does not have access to the requested view, an exception is thrown.
	 * @throws PortalException A general exception.
	**/
	@Deprecated
	public void checkViewSubscription(IThingID userId, IThingID sourceId, Map<?, ?> params, IThingID subscriptionId) 
			throws PortalException, PortalAccessException;
	
	/**
	 * Checks view permission for a subscription.
	 *
	 * @param portletUri The portlet URI.
	 * @param userId The user ID.
	 * @param params The portlet parameters.
	 * @param subscriptionId The subscription ID.
	 * 
	 * @throws PortalAccessException If the user does not have access to the requested view, an exception is thrown.
	 * @throws PortalException A general exception.
	**/
	public void checkViewSubscription(IURI portletUri, IThingID userId, Map<?, ?> params, IThingID subscriptionId) 
			throws PortalException, PortalAccessException;
	
	/**
	 * Returns true if the given user has access to view a list of subscriptions.
	 * 
	 * @param portletUri The portlet URI.
	 * @param userId The user ID.
	 * @param params The portlet parameters.
	 * 
	 * @return true If the user has permission to view a list of subscriptions, false otherwise.
	**/
	public boolean canListSubscriptions(IURI portletUri, IThingID userId, Map<?, ?> params) throws PortalException;
	
	/**
	 * A check to see if the given user has view permission for a list of subscriptions.
	 *
	 * @param portletUri The URI of the portlet.
	 * @param userId The user ID.
	 * @param params Portlet parameters.
	 * 
	 * @throws PortalAccessException If the user does not have access to the requested
	 * list of subscriptions, an exception is thrown.
	 * @throws PortalException A general exception.
	**/
	public void checkListSubscriptions(IURI portletUri, IThingID userId, Map<?, ?> params) throws PortalException, PortalAccessException;
	
	/**
	 * Returns true if the given user has permission to edit subscription(s), false otherwise.
	 * 
	 * @param portletUri The portlet URI.
	 * @param userId The user ID.
	 * 
	 * @return true if the subscription can be edited, false otherwise.
	**/
	public boolean canEditSubscription(IURI portletUri, IThingID userId) throws PortalException;
	
	/**
	 * A check to see whether the given user can edit subscription(s).
	 * 
	 * @param portletUri The portlet URI.
	 * @param subscriptionId The ID of the subscription.
	 */
	public void checkEditSubscription(IURI portletUri, IThingID subscriptionId) throws PortalException, PortalAccessException;
	
	/*******************************************************************************************************
	 * Event methods 
	 */
	
	/**
	 * Fires a get subscription event.
	 * 
	 * @param userId The user ID.
	 * @param subscriptionId The subscription ID.
	 * @param level The level.
	 * 
	 * @throws PortalException If someone attempts to fire the event on an object that they do not have permission
	 * to access.
	 */
	public void fireGetSubscriptionEvent(IThingID userId, IThingID subscriptionId, int level) 
			throws PortalException;
	
	/**
	 * Fires a view subscription event.
	 * 
	 * @param userId The user ID.
	 * @param subscriptionId The subscription ID.
	 * @param level The level.
	 * @throws PortalException
	 */
	public void fireViewSubscriptionEvent(IThingID userId, IThingID subscriptionId, int level) 
			throws PortalException;
	
	/**
	 * Fires a set subscription event.
	 * @param userId The user ID.
	 * @param subscriptionId The subscription ID.
	 * @param level The level.
	 * @throws PortalException
	 */
	public void fireSetSubscriptionEvent(IThingID userId, IThingID subscriptionId, int level) 
			throws PortalException;
	
	/**
	 * Fires an unsubscribe event.
	 * 
	 * @param userId The user ID.
	 * @param subscriptionId The subscription ID.
	 * @param level The level.
	 * 
	 * @throws PortalException
	 */
	public void fireUnsubscribeEvent(IThingID userId, IThingID subscriptionId, int level) 
			throws PortalException;
	
	/**
	 * Fires a get app criterion event.
	 * 
	 * @param appName The application name.
	 * @param userId The user ID.
	 * @param level The level.
	 * @throws PortalException
	 */
	public void fireGetAppCriteriaEvent(String appName, IThingID userId, int level) 
			throws PortalException;
	
	/*******************************************************************************************************
	 * Subscription
	 * methods.
	***/
	
	/**
	 * Creates a portlet subscription with the mechanics.
	 * 
	 * @param userId The user ID.
	 * @param viewId The ID of the view to subscribe to.
	 * @param criterion The criterion to add to the new subscription.
	 * @return The ID of the new subscription.
	 * @throws PortalException
	 */
	public IThingID createPortletSubscription(IThingID userId, IThingID viewId, ICriterion criterion) throws PortalException;
	
	/**
	 * Creates a portlet subscription with the mechanics.
	 * 
	 * @param userId The user ID.
	 * @param viewId The ID of the view to subscribe to.
	 * @param criteria The criteria to add to the new subscription.
	 * @return The ID of the new subscription.
	 * @throws PortalException
	 */
	public IThingID createPortletSubscription(IThingID userId, IThingID viewId, List<ICriterion> criteria) throws PortalException;	
	
	/**
	 * Gets the subscription for a given user.
	 * 
	 * @param userId The user ID.
	 * @param viewId The ID of the view to subscribe to.
	 * @return The subscription.
	 * @throws PortalException
	 */
	public IThingID getSubscription(IThingID userId, IThingID viewId) throws PortalException;
	
	/**
	 * Gets the group subscription for a given user.
	 * 
	 * @param creatorId The IThingID of the person who is creating the subscription.
	 * @param subjectId The IThingID of the person the subscription relates to.
	 * @param viewId The ID of the view to subscribe to.
	 * @return The subscription ID.
	 * @throws PortalException
	 */
	public IThingID getGroupSubscription(IThingID creatorId, IThingID subjectId, IThingID viewId) 
			throws PortalException;
	
	/**
	 * Adds the view as a target for the subscription. If the user does not have a subscription a new one will
	 * be created. If they already have one it will be replaced. In either case the enabled state will be set
	 * to true.
	 * @param userId The user ID.
	 * @param viewId The ID of the view to subscribe to.
	 * 
	 * @return The ID of the subscription which was set.
	 * 
	 * @throws PortalException
	 */
	public IThingID setSubscription(IThingID userId, IThingID viewId, int source, IThingIDList targets) throws PortalException;
	
	/**
	 * Adds the view as a target for the subscription. If the user does not have a subscription a new one will
	 * be created. If they already have one it will be replaced.
	 * @param userId The user ID.
	 * @param viewId The ID of the view to subscribe to.
	 * 
	 * @return The ID of the subscription which was set.
	 * 
	 * @throws PortalException
	 */
	public IThingID setSubscription(IThingID userId, IThingID viewId, int source, IThingIDList targets, boolean enable) throws PortalException;
	
	/**
	 * Adds the view as a target for the subscription. If the user does not have a subscription a new one will
	 * be created. If they already have one it will be replaced. In either case the enabled state will be set
	 * to true.
	 * 
	 * @param creatorId The IThingID of the person who is creating the subscription.
	 * @param subjectId The IThingID of the person the subscription relates to.
	 * @param viewId The ID of the view to subscribe to.
	 * 
	 * @return The IThingID of the subscription which was set.
	 * 
	 * @throws PortalException
	 */
	public IThingID setGroupSubscription(IThingID creatorId, IThingID subjectId, IThingID viewId, int source, IThingIDList targets) 
			throws PortalException;
	
	/**
	 * Adds the view as a target for the subscription. If the user does not have a subscription a new one will
	 * be created. If they already have one it will be replaced.
	 * 
	 * @param creatorId The IThingID of the person who is creating the subscription.
	 * @param subjectId The IThingID of the person the subscription relates to.
	 * @param viewId The ID of the view to subscribe to.
	 * 
	 * @return The ID of the subscription which was set.
	 * 
	 * @throws PortalException
	 */
	public IThingID setGroupSubscription(IThingID creatorId, IThingID subjectId, IThingID viewId, int source, IThingIDList targets, boolean enable) 
			throws PortalException;
		
	/**
	 * Enables all subscriptions that the user has to the indicated item.
	 * 
	 * @param ownerId The ID of the user to enable subscriptions on.
	 * @param itemId The ID of the item to enable subscriptions for.
	 * 
	 * @throws PortalException
	 */
	public void enable(IThingID ownerId, IThingID itemId) throws PortalException;
	
	/**
	 * Enables all subscriptions to the indicated item.
	 * 
	 * @param itemId The ID of the item to enable subscriptions for.
	 * 
	 * @throws PortalException
	 */
	public void enable(IThingID itemId) throws PortalException;
	
	/**
	 * Disables all subscriptions the user has to the given item.
	 * 
	 * @param ownerId The owner of the subscription to disable.
	 * @param itemId The ID of the item to disable.
	 * 
	 * @throws PortalException
	 */
	public void disable(IThingID ownerId, IThingID itemId) throws PortalException;
	
	/**
	 * Disables all subscriptions to the given item.
	 * 
	 * @param itemId The ID of the item to disable.
	 * 
	 * @throws PortalException
	 */
	public void disable(IThingID itemId) throws PortalException;
	
	/**
	 * Disables all subscriptions the user has to the given item. This marks the subscriptions as disabled by the
	 * system so that they can later be re-enabled in the same way.
	 * 
	 * @param ownerId The owner of the subscription to disable.
	 * @param itemId The ID of the item to disable.
	 * 
	 * @throws PortalException
	 */
	public void disableBySystem(IThingID ownerId, IThingID itemId) throws PortalException;
	
	/**
	 * Disables all subscriptions to the given item. This marks the subscriptions as disabled by the
	 * system so that they can later be re-enabled in the same way.
	 * 
	 * @param itemId The ID of the item to disable.
	 * 
	 * @throws PortalException
	 */
	public void disableBySystem(IThingID itemId) throws PortalException;
	
	/**
	 * Unsubscribes the user from all subscriptions regarding the indicated item.
	 * 
	 * @param ownerId The owner the subscription will be removed from.
	 * @param itemId The item that ownerId is no longer interested in.
	 * 
	 * @throws PortalException
	 */
	public void unsubscribe(IThingID ownerId, IThingID itemId) throws PortalException;
	
	/**
	 * Deletes the given subscriptions.
	 * 
	 * @param subscriptionId The Subscription IThingID to delete.
	 * 
	 * @throws PortalException
	 */
	public void unsubscribe(IThingID subscriptionId) throws PortalException;
	
	/**
	 * Creates a view from a subscription ID.
	 * 
	 * @param portletUri The portlet URI.
	 * @param subscriptionId The subscription ID.
	 * 
	 * @return The view.
	**/
	public IView viewSubscription(IURI portletUri, IThingID subscriptionId) throws PortalException;
	
	/**
	 * Returns a list of subscriptions for a given user.
	 * 
	 * @param userId The user ID.
	 * @param offset The offset.
	 * @param count The count.
	 * 
	 * @throws PortalException
	 */
	public IListView<IView> listSubscriptions(IThingID userId, int offset, int count) throws PortalException;
	
	/**
	 * Returns a list of subscriptions for a given item.
	 * 
	 * @param userId The user ID.
	 * @param viewId The view ID.
	 * @param offset The offset.
	 * @param count The count.
	 * 
	 * @throws PortalException
	 */
	public IListView<IView> listSubscriptions(IThingID userId, IThingID viewId, int offset, int count) throws PortalException;
	
	/*******************************************************************************************************
	 * Application Criteria
	 * methods.
	***/
	/**
	 * Creates an application criterion folder.
	 * 
	 * @param appName The application name.
	 * @param folderName The folder name.
	 * @param description The description.
	 * @return The ID of the new folder.
	 * @throws PortalException
	 */
	public IThingID createAppCriteriaFolder(String appName, String folderName, String description) throws PortalException;
	
	/**
	 * Creates the criteria selection.
	 *
	 * If a criteria parent is specified, then this is assumed to be an update. If it is not, and there
	 * is an existing criteria with that ID, then an even more unique one is generated.
	 * 
	 * @param appName The application name.
	 * @param criterionName The criterion name.
	 * @param criterionDesc The criterion description.
	 * @param criterionValue The criterion value.
	 * @param criterionType The criterion type.
	 * @param criteriaParent The criterion parent.
	 * @return The ID of the new criterion.
	 * @throws PortalException
	 */
	public IThingID createAppCriteria(IThingID appName, String criterionName, String criterionDesc, String criterionValue, int criterionType, String criteriaParent) throws PortalException;
	
	/**
	 * Gets a list of application criteria.
	 * 
	 * @param appName The application name.
	 * @return List of application criteria.
	 * @throws PortalException
	 */
	public IThingIDList getAppCriteria(String appName) throws PortalException;
	
	/*******************************************************************************************************
	 * Notifications
	 * methods.
	***/
	/**
	 * Checks if the provided user can receive notifications based on the notification event.
	 * 
	 * @param portletUri The portlet URI (of the subscription), or null if not known.
	 * @param userUri The URI of the user who would receive the notification
	 * @param subscriptionId The subscription that will be notifying the user
	 * @param testEvent The event being sent to the user.
	 * 
	 * @return true if the user is allowed to receive notification, false otherwise.
	 * @throws PortalException
	 */
	public boolean canDeliverToPrincipal(IURI portletUri, IURI userUri, IThingID subscriptionId, INotificationSourceEvent testEvent) 
			throws PortalException;
	
	/**
	 * Generates the content based on the notification.
	 * 
	 * @param out Where to write the content to.
	 * @param format The content format.
	 * @param uri The uri.
	 * @param callerUri The caller URI.
	 * @param subscriptionId The subscription ID.
	 * @param notifyEvent The notification event.
	 * @param locale The locale.
	 * 
	 * @throws PortalException
	 */
	public void generateNotificationContent(Writer out, String format, 
			String uri, IURI callerUri, IThingID subscriptionId, 
			INotificationSourceEvent notifyEvent, Locale locale) 
			throws PortalException;
	
	/**
	 * Generates the headers for the notification.
	 * 
	 * @param format The content format.
	 * @param calledUri The called URI.
	 * @param subscriptionId The subscription ID.
	 * @param notifyEvent The notification event.
	 * @param locale The locale.
	 * @return The headers as a map.
	 * @throws PortalException
	 */
	public Map<String, String> generateNotificationHeaders(String format, 
			IURI calledUri, IThingID subscriptionId, 
			INotificationSourceEvent notifyEvent, Locale locale) 
			throws PortalException;
}
