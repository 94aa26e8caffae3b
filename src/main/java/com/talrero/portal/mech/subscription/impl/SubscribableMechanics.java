package com.talrero.portal.mech.subscription.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.event.IPortalNotificationEvent;
import com.talrero.portal.event.system.impl.CriterionEvent;
import com.talrero.portal.event.system.impl.SubscriptionEvent;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.subscription.ISubscribableMechanics;
import com.talrero.portal.mech.subscription.NotificationHelper;
import com.talrero.portal.mech.view.impl.ViewableMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.notification.delivery.INotificationSourceEvent;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.mail.MailUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Implementation of the subscribable mechanics.
 */
@Component(service = { ISubscribableMechanics.class, IMechanics.class }, property = {
    "name:String=subscribable",
    "category:String=subscription"
}, immediate = true)
public class SubscribableMechanics extends ViewableMechanics implements ISubscribableMechanics {
    
    // The override delegates unchanged; it carries the Declarative Services annotation so this
    // component's lifecycle calls reach the superclass.
    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    // The override delegates unchanged; it marks the deactivation method for this component.
    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Checks if the specified user can view the subscription.
     *
     * @param  pageId The URI of the item for which the subscription is checked.
     * @param  userId The URI of the user for which permissions are checked.
     * @param  capabilities The capabilities for which permissions are checked.
     * @param  subscriberId The URI of the subscription owner.
     * @see #canViewSubscription
     */
    @Deprecated
    public void checkViewSubscription(
        IThingID pageId, IThingID userId, Map<?, ?> capabilities, IThingID subscriberId
    ) throws PortalException, PortalAccessException {
        // The cast to IURI selects the IURI overload below; without it, overload resolution would
        // pick this same IThingID method again and recurse until the stack overflows.
        checkViewSubscription((IURI)pageId, userId, capabilities, subscriberId);
    }

    /**
     * Checks if the specified user can view the subscription.
     *
     * @param  itemId The URI of the item for which the subscription is checked.
     * @param  userId The URI of the user for which permissions are checked.
     * @param  capabilities The capabilities for which permissions are checked.
     * @param  subscriberId The URI of the subscription owner.
     * @return <code>true</code> if the user is the subscriber; <code>false</code> otherwise.
     */
    public boolean canViewSubscription(
        IURI itemId, IThingID userId, Map<?, ?> capabilities, IThingID subscriberId
    ) throws PortalException {
        // Only the subscriber may view the subscription. The item and capabilities are not
        // consulted, and userId must be non-null.
        return userId.equals(subscriberId);
    }

    /**
     * Checks if the specified user can view the subscription.
     *
     * @param  itemId The URI of the item for which the subscription is checked.
     * @param  userId The URI of the user for which permissions are checked.
     * @param  capabilities The capabilities for which permissions are checked.
     * @param  subscriberId The URI of the subscription owner.
     * @see #canViewSubscription
     */
    public void checkViewSubscription(
        IURI itemId, IThingID userId, Map<?, ?> capabilities, IThingID subscriberId
    ) throws PortalException, PortalAccessException {
        if ( !canViewSubscription(itemId, userId, capabilities, subscriberId) )
        {
            // The item is cast to IThingID to build the exception, so an itemId that is not an
            // IThingID fails with ClassCastException instead of an access exception.
            throw new PortalAccessException(Mech.class, "POP.003.0111", userId, (IThingID)itemId);
        }
    }

    
    /**
     * Checks if the specified user can list the subscriptions for the specified item.
     *
     * @param  itemId The URI of the item for which the subscriptions are checked.
     * @param  userId The URI of the user for which permissions are checked.
     * @param  capabilities The capabilities for which permissions are checked.
     * @return <code>true</code> if the user can list; <code>false</code> if the
     *      user cannot.
     */
    public boolean canListSubscriptions(
        IURI itemId, IThingID userId, Map<?, ?> capabilities
    ) throws PortalException {
        // With this implementation checkListSubscriptions always throws, because listing is
        // refused for every user and item.
        return false;
    }

    /**
     * Checks if the specified user can list the subscriptions for the specified item.
     *
     * @param  itemId The URI of the item for which the subscriptions are checked.
     * @param  userId The URI of the user for which permissions are checked.
     * @param  capabilities The capabilities for which permissions are checked.
     */
    public void checkListSubscriptions(
        IURI itemId, IThingID userId, Map<?, ?> capabilities
    ) throws PortalException, PortalAccessException {
        if ( !canListSubscriptions(itemId, userId, capabilities) ) {
            throw new PortalAccessException(Mech.class, "POP.003.0112", userId, (IThingID)itemId);
        }
    }

    /**
     * Checks if the specified user can edit the item.
     *
     * @param  itemId The URI of the item.
     * @param  userId The URI of the user for which permissions are checked.
     */
    public boolean canEditSubscription(
        IURI itemId, IThingID userId
    ) throws PortalException {
        // With this implementation checkEditSubscription never throws, because editing is granted
        // for every user and item.
        return true;
    }

    /**
     * Checks if the specified user can edit the item.
     *
     * @param  itemId The URI of the item.
     * @param  userId The URI of the user for which permissions are checked.
     */
    @Override
    public void checkEditSubscription(
        IURI itemId, IThingID userId
    ) throws PortalException, PortalAccessException {
        if ( !canEditSubscription(itemId, userId) ) {
            throw new PortalAccessException(Mech.class, "POP.003.0113", userId, (IThingID)itemId);
        }
    }

    /**
     * Raises the get subscription operation event.
     * 
     * @param subscriptionId the subscription for that the event is raised
     * @param userId the user performing the operation
     * @param status the execution status.
     */
    @Override
    public void fireGetSubscriptionEvent(IThingID subscriptionId, IThingID userId, int status) throws PortalException {
        // The same operation code, 8196, is also raised by fireGetAppCriteriaEvent, but with a
        // CriterionEvent.
        final int operation = 8196;

        SubscriptionEvent event = new SubscriptionEvent(userId, subscriptionId, operation);
        
        event.raise();
    }

    /**
     * Raises the view subscription operation event.
     * 
     * @param subscriptionId the subscription for that the event is raised
     * @param userId the user performing the operation
     * @param status the execution status.
     */
    public void fireViewSubscriptionEvent(IThingID subscriptionId, IThingID userId, int status) throws PortalException {
        final int operation = 8195;

        SubscriptionEvent event = new SubscriptionEvent(userId, subscriptionId, operation);
        
        event.raise();
    }

    /**
     * Raises the set subscription operation event.
     * 
     * @param subscriptionId the subscription for that the event is raised
     * @param userId the user performing the operation
     * @param status the execution status.
     */
    @Override
    public void fireSetSubscriptionEvent(IThingID subscriptionId, IThingID userId, int status) throws PortalException {
        final int operation = 8193;

        SubscriptionEvent event = new SubscriptionEvent(userId, subscriptionId, operation);
        
        event.raise();
    }

    /**
     * Raises the unsubscribe operation event.
     * 
     * @param subscriptionId the subscription for that the event is raised
     * @param userId the user performing the operation
     * @param status the execution status.
     */
    @Override
    public void fireUnsubscribeEvent(IThingID subscriptionId, IThingID userId, int status) throws PortalException {
        final int operation = 8194;

        SubscriptionEvent event = new SubscriptionEvent(userId, subscriptionId, operation);
        
        event.raise();
    }

    /**
     * Raises the get criteria event.
     * 
     * @param criteriaFolderName the criteria folder for that the event is raised
     * @param userId the user performing the operation
     * @param status the execution status.
     */
    @Override
    public void fireGetAppCriteriaEvent(String criteriaFolderName, IThingID userId, int status) throws PortalException {
        // The same operation code as fireGetSubscriptionEvent; the event type is what tells the
        // two apart.
        final int operation = 8196;

        CriterionEvent event = new CriterionEvent(userId, criteriaFolderName, operation);
        
        event.raise();
    }

    /**
     * Creates a subscription.
     * @param source       the source of the subscription (coordinates in the source portal)
     * @param criterion    the criterion of the subscription.
     */
    @Override
    public IThingID createPortletSubscription(IThingID subscriberPortlet, IThingID source, ICriterion criterion) throws PortalException {
        
        // The subscription service comes from the source's meta context, so the subscription is
        // created in the context the source belongs to.
        ISubscriptionService subService = source.getMetaContext().getSubscriptionService();
        
        return subService.createPortletSubscription(subscriberPortlet, source, criterion);

    }

    /**
     * Creates a subscription.
     * @param source       the source of the subscription (coordinates in the source portal)
     * @param criteria     the list of criterion of the subscription.
     */
    public IThingID createPortletSubscription(IThingID subscriberPortlet, IThingID source, List<ICriterion> criteria) throws PortalException {
        
        ISubscriptionService subService = source.getMetaContext().getSubscriptionService();
        
        return subService.createPortletSubscription(subscriberPortlet, source, criteria);

    }
    

    /**
     * Gets the subscription by item.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.
     * @param subscriberID The subscription owner.
     */
    @Override
    public IThingID getSubscription(IThingID itemId, IThingID subscriberID) throws PortalException {
        
        ISubscriptionService subService = itemId.getMetaContext().getSubscriptionService();
        
        IThingIDList sublist = subService.getSubscriberSubscriptionsForSource(subscriberID, itemId);

        IThingID subID = null;
        // When the service returns several subscriptions, only the first is used. An empty or null
        // inner list gives null, which callers treat as "no subscription".
        if (sublist.getList() != null && sublist.getList().size() > 0) {

            // The first entry is the one setSubscription will update.
            subID = sublist.getThingID(0);            
        }

        return subID;
    }

    /**
     * Gets the group subscription by item.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.     
     * @param subscriberID The subscriber.
     * @param ownerID The subscription owner.
     */
    @Override
    public IThingID getGroupSubscription(IThingID itemId, IThingID subscriberID, IThingID ownerID) throws PortalException {
        ISubscriptionService subService = itemId.getMetaContext().getSubscriptionService();
        
        IThingIDList sublist = subService.getGroupSubscriberSubscriptionsForResource(ownerID,subscriberID, itemId);

        IThingID subID = null;
        if (sublist.getList() != null && sublist.getList().size() > 0) {
            // The first entry is the one setGroupSubscription will update.
            subID = sublist.getThingID(0);            
        }

        return subID;
    }
    
    
    /**
     * Creates or replaces existed subscription.
     * 
     * @param itemID The URI of the item for which the subscription is set.     
     * @param userID The subscriber.
     * @param deliveryMethods Flags field which tells means for subscription delivery.
     * @param criteria list of criterions.
     */
    public IThingID setSubscription(IThingID itemID, IThingID userID, int deliveryMethods, IThingIDList criteria) throws PortalException {
        return setSubscription(itemID, userID, deliveryMethods, criteria, false);
    }

    /**
     * Creates or replaces existed subscription.
     * 
     * @param itemID The URI of the item for which the subscription is set.     
     * @param userID The subscriber.
     * @param deliveryMethods Flags field which tells means for subscription delivery.
     * @param criteria list of criterions.
     * @param isRecursive the recursive flag of the subscription.
     */
    @Override
    public IThingID setSubscription(IThingID itemID, IThingID userID, int deliveryMethods, IThingIDList criteria, boolean isRecursive) throws PortalException {
        
        ISubscriptionService subserv = itemID.getMetaContext().getSubscriptionService();
        // Lookup and update go through getSubscription, so only the first matching subscription is
        // changed. The criteria, delivery modes and recursive flag are all replaced, not merged.
        IThingID subID = getSubscription(itemID, userID);
        
        // Updating in place keeps the existing subscription ID. Only when none exists is a new ID
        // created by subscribe.
        if (subID != null) { // update the existing subscription
            ISubscription sub = subserv.getSubscription(subID);

            sub.setCriteriaIDs(criteria);
            sub.setDeliveryModes(deliveryMethods);
            sub.setRecursive(isRecursive);
            sub.save();
            
        } else {
            subID = subserv.subscribe(userID, deliveryMethods, itemID, criteria, isRecursive);
        }
        
        return subID;
    }
    
    /**
     * Creates or replaces existed group subscription.
     * 
     * @param itemId The URI of the item for which the subscription is set.     
     * @param ownerId The owner user ID.
     * @param groupId The subscribed group.
     * @param deliveryMethods Flags field which tells means for subscription delivery.
     * @param criteria list of criterions.
     */
    public IThingID setGroupSubscription(IThingID itemId, IThingID ownerId, IThingID groupId, int deliveryMethods, IThingIDList criteria) throws PortalException {
        return setGroupSubscription(itemId, ownerId, groupId, deliveryMethods, criteria, false);
    }
    
    /**
     * Creates or replaces existed group subscription.
     * 
     * @param itemID The URI of the item for which the subscription is set.     
     * @param ownerID The owner user ID.
     * @param groupID The subscribed group.
     * @param deliveryMethods Flags field which tells means for subscription delivery.
     * @param criteria list of criterions.
     * @param isRecursive the recursive flag of the subscription.
     */
    @Override
    public IThingID setGroupSubscription(IThingID itemID, IThingID ownerID, IThingID groupID, int deliveryMethods, IThingIDList criteria, boolean isRecursive) throws PortalException {
        
        ISubscriptionService subserv = itemID.getMetaContext().getSubscriptionService();
        
        // The group is passed in the subscriber position and the owner in the owner position,
        // matching the parameter order of getGroupSubscription.
        IThingID subID = getGroupSubscription(itemID, groupID, ownerID);        

        if (subID != null) { // update the existing subscription
            ISubscription sub = subserv.getSubscription(subID);
            
            sub.setCriteriaIDs(criteria);
            sub.setDeliveryModes(deliveryMethods);
            // The owner is written again even though it was part of the lookup, so the saved
            // record always carries the owner passed in.
            sub.setOwner(ownerID);
            sub.setRecursive(isRecursive);
            sub.save();
            
        } else {
            subID = subserv.subscribe(ownerID, groupID, deliveryMethods, itemID, criteria, isRecursive);
        }
        
        return subID;
    }

    /**
     * Enables the subscriptions for the specified item.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.     
     * @param subscriberId The URI of the subscriber.
     */
    public void enable(IThingID itemId, IThingID subscriberId) throws PortalException {
        
        ISubscriptionService ss = itemId.getMetaContext().getSubscriptionService();
        // The list is fetched once before the loop, and each entry is resolved to its subscription
        // by ID.
        IThingIDList subs = ss.getSubscriberSubscriptionsForSource(subscriberId, itemId);

        // Unlike getSubscription, this changes every subscription the subscriber has on the item.
        // A null list is a no-op.
        if (subs != null) {
            for (int i=0; i<subs.size(); i++) {
                ISubscription sub = ss.getSubscription(subs.getThingID(i));
                // Status 0 is the value both enable methods write; disable writes 1 and
                // disableBySystem writes 2. Keep the three in step if the values change.
                sub.setStatus(0);
            }
        }
    }

    /**
     * Enables the subscription.
     * 
     * @param subscriptionId The URI of the subscription.
     */
    @Override
    public void enable(IThingID subscriptionId) throws PortalException {
        
        ISubscriptionService ss = subscriptionId.getMetaContext().getSubscriptionService();
        ISubscription sub = ss.getSubscription(subscriptionId);

        sub.setStatus(0);
    }

    /**
     * Disables the subscriptions for the specified item.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.     
     * @param subscriberId The URI of the subscriber.
     */
    public void disable(IThingID itemId, IThingID subscriberId) throws PortalException {
        
        ISubscriptionService ss = itemId.getMetaContext().getSubscriptionService();
        IThingIDList subs = ss.getSubscriberSubscriptionsForSource(subscriberId, itemId);

        if (subs != null) {
            for (int i=0; i<subs.size(); i++) {
                ISubscription sub = ss.getSubscription(subs.getThingID(i));
                // Status 1 marks a user-initiated disable, distinct from the status 2 that
                // disableBySystem writes.
                sub.setStatus(1);
            }
        }
    }

    /**
     * Disables the subscription.
     * 
     * @param subscriptionId The URI of the subscription.
     */
    @Override
    public void disable(IThingID subscriptionId) throws PortalException {
        
        ISubscriptionService ss = subscriptionId.getMetaContext().getSubscriptionService();
        ISubscription sub = ss.getSubscription(subscriptionId);

        sub.setStatus(1);
    }

    /**
     * Disables the subscriptions for the specified item on behalf of the system.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.     
     * @param subscriberId The URI of the subscriber.
     */
    public void disableBySystem(IThingID itemId, IThingID subscriberId) throws PortalException {
        
        ISubscriptionService ss = itemId.getMetaContext().getSubscriptionService();
        IThingIDList subs = ss.getSubscriberSubscriptionsForSource(subscriberId, itemId);

        if (subs != null) {
            for (int i=0; i<subs.size(); i++) {
                ISubscription sub = ss.getSubscription(subs.getThingID(i));
                // Status 2 separates a system-initiated disable from the user-initiated status 1.
                sub.setStatus(2);
            }
        }
    }

    /**
     * Disables the subscription on behalf of the system.
     * 
     * @param subscriptionId The URI of the subscription.
     */
    public void disableBySystem(IThingID subscriptionId) throws PortalException {
        
        ISubscriptionService ss = subscriptionId.getMetaContext().getSubscriptionService();
        ISubscription sub = ss.getSubscription(subscriptionId);

        sub.setStatus(2);
    }

    /**
     * Unsubscribes the subscriptions for the specified item.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.     
     * @param subscriberId The URI of the subscriber.
     */
    public void unsubscribe(IThingID itemId, IThingID subscriberId) throws PortalException {
        
        ISubscriptionService ss = itemId.getMetaContext().getSubscriptionService();
        IThingIDList subs = ss.getSubscriberSubscriptionsForSource(subscriberId, itemId);

        if (subs != null) {
            for (int i=0; i<subs.size(); i++) {
                // Each listed subscription is removed by ID, so every subscription the subscriber
                // has on the item goes, not only the first.
                ss.unsubscribe(subs.getThingID(i));
            }
        }
    }

    /**
     * Unsubscribes the subscription.
     * 
     * @param subscriptionID The URI of the subscription.
     */
    @Override
    public void unsubscribe(IThingID subscriptionID) throws PortalException {
        ISubscriptionService subService = subscriptionID.getMetaContext().getSubscriptionService();
        subService.unsubscribe(subscriptionID);
    }

    
    /**
     * Views the subscription for the specified item; not supported, always returns <code>null</code>.
     * 
     * @param itemId The URI of the item for which the subscription are retrieved.     
     * @param subscriberId The subscription owner.
     */
    public IView viewSubscription(IURI itemId, IThingID subscriberId) throws PortalException {
        return null;
    }    

    /**
     * Lists subscriptions; not supported, always returns <code>null</code>.
     */
    public IListView<IView> listSubscriptions(IThingID subscriberId, int fromIndex, int length) throws PortalException {
        return null;
    }

    /**
     * Lists subscriptions; not supported, always returns <code>null</code>.
     */
    public IListView<IView> listSubscriptions(IThingID subscriberId, IThingID ownerId, int fromIndex, int length) throws PortalException {
        return null;
    }

    /**
     * Creates a folder for criteria.
     * 
     * @param name the property's name of the folder.
     * @param layout the property's searchLayout of the folder.
     * @param description the property's description of the folder.
     * @return IThingID the new folder id.
     */
    @Override
    public IThingID createAppCriteriaFolder(String name, String layout, String description) throws PortalException {
        IThingID folderID = null;
        
        try {
            // No ID is at hand to supply a meta context, so the default context of the meta
            // manager is used.
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
            
            ISubscriptionService subservice = metaContext.getSubscriptionService();

            folderID = subservice.createAppCriteriaFolder(name, layout, description);
            
            return folderID;
        } catch (MetaException e) {
            // MetaException is rewrapped so callers see only PortalException.
            throw new PortalException(e);
        } 
    }

    /**
     * Creates an application criterion.
     * 
     * @param appCriteriaFolderID The application criteria folder id.
     * @param criterionName The criterion name.
     * @param criterionInfo The criterion info.
     * @param operationName The operation name.
     * @param operationCode The operation code.
     * @param property The property of the criterion.
     * @return IThingID the new application criterion ID.
     */
    @Override
    public IThingID createAppCriteria(IThingID appCriteriaFolderID, String criterionName, 
    		String criterionInfo, String operationName, int operationCode, String property) throws PortalException {
        IThingID critID = null;
        
        try {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
            
            ISubscriptionService subservice = metaContext.getSubscriptionService();

            critID = subservice.createAppCriteria(appCriteriaFolderID, criterionName, criterionInfo, 
            		operationName, operationCode, property);
            
            return critID;
        } catch (MetaException e) {
            throw new PortalException(e);
        } 
    }
    
    /**
     * Gets the application criteria.
     * 
     * @param criteriaFolderName The criteria folder name.
     * @return IThingIDList the application criteria list.
     */
    @Override
    public IThingIDList getAppCriteria(String criteriaFolderName) throws PortalException {
        IThingIDList critIDs = null;
        
        try {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
            
            ISubscriptionService subservice = metaContext.getSubscriptionService();

            critIDs = subservice.getAppCriteria(criteriaFolderName);
            
            return critIDs;
        } catch (MetaException e) {
            throw new PortalException(e);
        } 
    }
    
    /**
     * Checks if a notification for the target can be delivered to the principal,
     * using the access mechanics of the target.
     * @param principalURI the URI of the principal checked.
     * @param targetURI   the URI of subscription target.
     * @param criteriaID the URI of the criterion trying to be applied.
     * @param event    the event providing extra data.
     * @return <code>true</code> if the principal has right 0 on the target.
     */
    public boolean canDeliverToPrincipal(IURI principalURI, IURI targetURI,
        IThingID criteriaID, INotificationSourceEvent event) throws PortalException
    {
        IAccessMechanics mechanics = 
            (IAccessMechanics)getManager().getMechanics((IThingID)targetURI);
        
        // Both URIs are cast to IThingID, and the target's mechanics must implement
        // IAccessMechanics; otherwise a ClassCastException is thrown, not false.
        return mechanics.getAccessEx((IThingID)targetURI, (IThingID)principalURI).hasRight(0);
    }

    /**
     * Writes the notification content, taken from the event body if available,
     * otherwise rendered from a template.
     */
    public void generateNotificationContent(
        Writer content, String contentFormat, String contentType,
        IURI targetId, IThingID criteriaID, INotificationSourceEvent event, Locale locale
    ) throws PortalException {
        // A source event that carries its own body bypasses the template entirely. Any other event
        // falls through to template rendering.
        if ( event instanceof ISubscriptionDeliveryEvent ) {
            IPortalEvent portalEvent = 
                ((ISubscriptionDeliveryEvent)event).getSourceEvent();
            
            if ( portalEvent instanceof IPortalNotificationEvent ) {
                String body = ((IPortalNotificationEvent)portalEvent).getBody(locale);
                
                try {
                    content.write(body);
                    // Returning here skips the template lookup below, so content is never written
                    // twice.
                    return;
                }
                catch (IOException e) {
                    throw new PortalException(e);
                }
            }
        }
        
        String template = getNotificationContentTemplate(
            contentFormat, contentType, targetId, criteriaID, event
        );

        // The template path is resolved for the locale before rendering. The subject template in
        // generateNotificationHeaders is rendered without this step.
        template = getGlobalProvider().getResourceLoader().getResourceLocation(template, locale);

        renderTemplate(content, template, event, locale);
    }

    /**
     * Builds the "From" and "Subject" headers of the notification.
     */
    public Map<String, String> generateNotificationHeaders(
        String contentFormat, IURI targetId, IThingID criteriaID,
        INotificationSourceEvent event, Locale locale
    ) throws PortalException {
        Map<String, String> result = new HashMap<String, String>();
        
        // The sender is formatted as "name <address>" from the two mail properties, so a name N
        // and an address A give "N <A>".
        String sender = new StringBuffer(256)
            .append(MailUtil.getEmailProperty("dcs.email.from"))
            .append(" <")
            .append(MailUtil.getEmailProperty("dcs.email.address"))
            .append(">")
            .toString();
        
        result.put("From", sender);
        
        String subject = null;
        
        if ( event instanceof ISubscriptionDeliveryEvent ) {
            IPortalEvent portalEvent = event != null
                ? ((ISubscriptionDeliveryEvent)event).getSourceEvent()
                : null;
            
            if ( portalEvent instanceof IPortalNotificationEvent ) {
                subject = ((IPortalNotificationEvent)portalEvent).getSubject(locale);
            }
        }

        // The template fallback applies both when the source event is not a notification event and
        // when it returns a null subject.
        if ( subject == null )
        {
            String subjectTemplate = getNotificationHeaderTemplate(
                contentFormat, "Subject", targetId, criteriaID, event
            );
            
            Writer subjectWriter = new StringWriter();
            
            // The subject template path is passed to the renderer as built, with no locale
            // resolution through the resource loader.
            renderTemplate(subjectWriter, subjectTemplate, event, locale);
            
            subject = subjectWriter.toString();
        }
        
        result.put("Subject", subject);
        
        return result;
    }
    
    /**
     * Returns the path to the template to render content of the notification email.
     * 
     * @param contentFormat The format of the content.
     * @param contentType The type of the content.
     * @param targetID The URI of the target object.
     * @param criteriaID The URI of the criteria.
     * @param event The notification event.
     * @return The path to the template to render content of the notification email.
     */
    protected String getNotificationContentTemplate(
        String contentFormat, String contentType, IURI targetID, 
        IThingID criteriaID, INotificationSourceEvent event
    ) {
        // Slashes and commas in the content type are mapped to '_', which keeps a MIME type such
        // as "text/html" from adding extra segments to the template path.
        contentType = StringTools.replaceChars(contentType, "/,", '_');
        
        String operation = event instanceof ISubscriptionDeliveryEvent
            ? ((ISubscriptionDeliveryEvent)event).getSourceEvent().getOperationTemplateName() 
            : null;
        
        // Worked example: content type "text/html", format "html" and operation "create" give
        // "/ui/portlets/wm_notificationcontent/text_html/html/create".
        String result = new StringBuffer(256)
            .append("/ui/portlets/wm_notificationcontent/")
            .append(contentType)
            .append("/")
            .append(contentFormat)
            .toString();
        
        // A null or empty operation name leaves the path at type/format, with no trailing
        // separator.
        if ( StringTools.notEmpty(operation) ) {
            result = new StringBuffer(256)
                .append(result)
                .append("/")
                .append(operation)
                .toString();
        }
        
        return result;
    }
    
    /**
     * Returns the path to the template to render email headers.
     * 
     * @param contentFormat The format of the content.
     * @param headerName The name of the header.
     * @param targetID The URI of the target object.
     * @param criteriaID The URI of the criteria.
     * @param event The notification event.
     * @return The path to the template to render email headers.
     */
    protected String getNotificationHeaderTemplate(
        String contentFormat, String headerName, IURI targetID, 
        IThingID criteriaID, INotificationSourceEvent event
    ) {
        String operation = event instanceof ISubscriptionDeliveryEvent
            ? ((ISubscriptionDeliveryEvent)event).getSourceEvent().getOperationTemplateName() 
            : null;
        
        // Only null is replaced here, so an empty operation name yields a path ending in "/". When
        // the name is null, the header name appears twice: "Subject" with format "html" gives
        // "/ui/portlets/wm_notificationcontent/headers/subject/html/subject".
        if ( operation == null ) {
            operation = headerName.toLowerCase();
        }
        
        String result = new StringBuffer(256)
            .append("/ui/portlets/wm_notificationcontent/")
            .append("headers/")
            .append(headerName.toLowerCase())
            .append("/")
            .append(contentFormat)
            .append("/")
            .append(operation)
            .toString();
        
        return result;
    }
    
    /**
     * Renders specified template.
     * 
     * @param output The output to render to.
     * @param template The path to the template.
     * @param event The notification event.
     * @param locale The locale.
     */
    protected void renderTemplate(
        Writer output, String template, INotificationSourceEvent event, Locale locale
    ) throws PortalException {
        IWebApplication webApp = 
            PortalSystem.getComponentProvider(IWebApplication.class);
        
        // The renderer is looked up by the component name "Nbsp" and cast, so a component
        // registered under that name must be a Nbsp.
        Nbsp renderer = (Nbsp)webApp.getPresManager().getComponent("Nbsp");
        
        Map<String, Object> params = new HashMap<String, Object>();
        
        // The keys "helper", "event" and "out" are the names templates use to reach these values.
        // Renaming a key breaks existing templates.
        params.put("helper", new NotificationHelper(event, locale));
        params.put("event", event);
        params.put("out", output);

        try {
            renderer.render(template, output, params, locale);
        }
        catch (Exception e) {
            // Any rendering failure, checked or unchecked, surfaces as PortalException.
            throw new PortalException(e);
        }
    }
}
