/*
 * Connects the faces pub/sub provider interface to the portal's "subscription" business policy,
 * directory system and event system. Callers pass plain string IDs: getURI turns subscription and
 * source IDs into thing IDs, and lookupPrincipal turns principal IDs into directory principal IDs.
 * Subscribe, unsubscribe and lookup calls fall back to the current context's user when no
 * principal is found, and they all go through the policy registered as "subscription".
 * getSubscribers reads the subscription service directly and wraps each directory principal in a
 * model created by class name. publishNotification raises a notification event, and the instance
 * keeps no state between calls.
 */
package com.talrero.portal.bizPolicy.biz.meta.subscription.impl;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.pubsub.impl.IPubSubServiceProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.subscription.ISubscriptionPolicy;
import com.talrero.portal.event.impl.Portal2ThingsNotificationEvent;
import com.talrero.portal.event.impl.PortalEvent;
import com.talrero.portal.event.impl.PortalNotificationEvent;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

public class PubSubServiceProvider implements IPubSubServiceProvider
{
    public PubSubServiceProvider() throws BizException
    {
    }

    @Override
    public boolean isPrincipalSubscribed(String principalID, String principalType, String subscriptionID)
            throws Exception
    {
        // True exactly when a subscription record is found; exceptions from ID resolution or
        // lookup propagate instead of producing false.
        return getSubscriptionObjectID(principalID, principalType, subscriptionID)!=null;
    }

    @Override
    public String getSubscriptionObjectID(String principalID,
                                          String principalType,
                                          String subscriptionID)
    throws Exception
    {
        IContext context = getCurrentContext();

        // If principalID is null or matches nothing, the query silently targets the calling user
        // instead of failing.
        IThingID principalThingID = lookupPrincipal(principalID, principalType);
        if (principalThingID==null)  {
            principalThingID = context.getUserID();
        }

        // getURI throws PortalException for an unresolvable ID, and the cast requires the resolved
        // URI to be a thing ID.
        IThingID sourceID = (IThingID)getURI(subscriptionID);

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        ISubscriptionPolicy subPolicy = (ISubscriptionPolicy)bpm.getBizPolicy("subscription");
        // Null from the policy means this principal has no subscription on this source; otherwise
        // the subscription's thing ID is returned as a string.
        IThingID userSubscription = subPolicy.getUserSubscription(context, principalThingID, sourceID);
        if (userSubscription!=null) {
            return userSubscription.toString();
        }
        return null;
    }

    @Override
    public IPrincipalProvider[] getSubscribers(String subscriptionID) throws Exception
    {
        // A null ID yields an empty array rather than an exception.
        if (subscriptionID==null) {
            return new IPrincipalProvider[0];
        }

        IThingID sourceID = (IThingID)getURI(subscriptionID);
        // The subscription service comes from the source thing's own meta context, not from the
        // default meta context.
        ISubscriptionService ss = sourceID.getMetaContext().getSubscriptionService();
        IThingIDList subsList = ss.getResourceSubscriptions(sourceID);

        List<IPrincipalProvider> result = new ArrayList<IPrincipalProvider>();

        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        for (int i = 0; i < subsList.size(); i++) {
            ISubscription sub = ss.getSubscription(subsList.getThingID(i));
            IThingID subscriberID = sub.getSubscriber().getID();
            IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(subscriberID);

            // createPrincipalModel returns null for a null principal, so subscribers the directory
            // no longer knows are dropped from the result.
            IPrincipalProvider principalModel = createPrincipalModel(principal);
            if (principalModel!=null) {
                result.add(principalModel);
            }
        }

        return result.toArray(new IPrincipalProvider[0]);
    }

    @Override
    public String subscribePrincipal(String principalID,
                                     String principalType,
                                     String subscriptionID)
    throws Exception
    {
        IContext context = getCurrentContext();

        // Same fallback as getSubscriptionObjectID: an unknown or null principal subscribes the
        // calling user.
        IThingID principalThingID = lookupPrincipal(principalID, principalType);
        if (principalThingID==null) {
            principalThingID = context.getUserID();
        }

        IThingID sourceID = (IThingID)getURI(subscriptionID);

        // Each subscription made here carries this one criterion and delivery method 1, with no
        // caller control over either.
        IThingID criteriaID = (IThingID)PortalSystem.getPortalSystem().acquireURI("caf.notification.criteria");
        IThingIDList criteriaList = new ThingIDList();
        criteriaList.add(criteriaID);

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        ISubscriptionPolicy subPolicy = (ISubscriptionPolicy)bpm.getBizPolicy("subscription");
        // This overload reaches the command with isRecursive false.
        IThingID subscription = subPolicy.SetSubscription(context, sourceID, principalThingID, 1, criteriaList);
        return subscription.toString();
    }

    @Override
    public void unsubscribePrincipal(String principalID,
                                     String principalType,
                                     String subscriptionID)
    throws Exception
    {
        IContext context = getCurrentContext();

        IThingID principalThingID = lookupPrincipal(principalID, principalType);
        if (principalThingID==null) {
            principalThingID = context.getUserID();
        }

        IThingID sourceID = (IThingID)getURI(subscriptionID);

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        ISubscriptionPolicy subPolicy = (ISubscriptionPolicy)bpm.getBizPolicy("subscription");
        // If there is no existing subscription, unsubscribing does nothing and raises no error.
        IThingID subID = subPolicy.getUserSubscription(context, principalThingID, sourceID);
        if (subID!=null) {
            subPolicy.unsubscribe(context, subID);
        }
    }

    @Override
    public void publishNotification(String subscriptionID, String sourceID, String subject, String body)
            throws Exception
    {
        IThingID subThingID = (IThingID)getURI(subscriptionID);
        // sourceID is optional; a null value selects the single-thing event below.
        IThingID sourceThingID = sourceID==null ? null : (IThingID)getURI(sourceID);

        // Publish the event
        PortalEvent event;
        if (sourceThingID==null)
        {
            // Both branches pass the same 256 and set body and subject with a null first argument,
            // so the two events differ only in carrying the source thing.
            event = new PortalNotificationEvent(subThingID, 256);
            ((PortalNotificationEvent)event).setBody(null, body);
            ((PortalNotificationEvent)event).setSubject(null, subject);
        } else
        {
            event = new Portal2ThingsNotificationEvent(subThingID, sourceThingID, 256);
            ((Portal2ThingsNotificationEvent)event).setBody(null, body);
            ((Portal2ThingsNotificationEvent)event).setSubject(null, subject);
        }
        // The event is built fully (subject and body set) before it is raised.
        event.raise();
    }

    public String getCurrentUserID() throws Exception
    {
        return getCurrentContext().getUserID().toString();
    }

    protected IContext getCurrentContext() throws PortalException
    {
        IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
        // The context is fetched anew from the component provider on each call; this instance
        // caches none.
        return contextProvider.acquireContext(true);
    }

    /**
     * Tries, in order: the ID as a thing URI; the ID as a URI the directory can look up; each
     * directory service by user code 0 then group code 1; the role system. The first hit wins. A
     * null principalType enables every step, while "user", "group" or "role" limit the last two
     * steps to that kind. For type "group", a non-URI ID is queried only with code 1 in each
     * service, the role step is skipped, and null is returned if nothing matches.
     */
    protected IThingID lookupPrincipal(String principalID, String principalType) throws PortalException
    {
        if (principalID==null) return null;

        IURI userURI = PortalSystem.getPortalSystem().acquireURI(principalID);
        // A string that already names a thing is returned without any directory check.
        if (userURI instanceof IThingID) {
            return (IThingID)userURI;
        }

        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

        if (userURI!=null) {
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(userURI);
            if (dirPrincipal!=null) {
                return dirPrincipal.getDirectoryPrincipalID();
            }
        }

        IThingIDList dirServicesIDs = dirSystem.getDirectoryServices();
        // Services are searched in list order, so an ID present in two directories resolves to the
        // earlier service.
        for (int i=0; i<dirServicesIDs.size();i++) {
            IThingID dirServiceID = dirServicesIDs.getThingID(i);
            IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
            if (principalType==null || "user".equals(principalType)) {
                // 0 = user principal type
                IDirPrincipal principal = dirService.getDirQueryProvider().lookupByID(0, principalID);
                if (principal!=null) {
                    return principal.getDirectoryPrincipalID();
                }
            }
            if (principalType==null || "group".equals(principalType)) {
                // 1 = group principal type
                IDirPrincipal principal = dirService.getDirQueryProvider().lookupByID(1, principalID);
                if (principal!=null) {
                    return principal.getDirectoryPrincipalID();
                }
            }
        }

        // Roles are consulted only after every directory service has failed to match.
        if (principalType==null || "role".equals(principalType)) {
            IDirRole role = dirSystem.getRoleSystem().lookupRoleByID(principalID);
            if (role!=null) {
                return role.getDirectoryPrincipalID();
            }
        }

        return null;
    }


    /**
     * When acquireURI returns null, the ID is treated as a numeric database ID: "42" becomes 42
     * and is converted by the default context's thing-ID service, while "abc" fails parsing and
     * raises PortalException "ID not found: abc".
     */
    protected IURI getURI(String id) throws PortalException
    {
        IURI uri = PortalSystem.getPortalSystem().acquireURI(id);
        if (uri==null)  {
            try {
                int dbID = Integer.parseInt(id);
                return ((IMetaManager)PortalSystem.getMetaProvider()).getDefaultContext().getThingIDService().convertToCurrentFormat(dbID);
            } catch (NumberFormatException e)  {
                throw new PortalException("ID not found: "+id);
            }
        }
        return uri;
    }

    /**
     * Maps type code 0 to UserModel, 2 to RoleModel and 1 to GroupModel, loads the class by name,
     * and sets its principalURI property. Any reflection or property failure is wrapped in
     * PortalException.
     */
    protected static IPrincipalProvider createPrincipalModel(IDirPrincipal principal) throws PortalException
    {
        try {
            if (principal==null) {
                return null;
            }

            Object result = null;
            int principalType = principal.getType();
            // 0 = user, 2 = role, 1 = group
            if (principalType==0)
                result = Class.forName("com.talrero.caf.faces.data.dir.UserModel").newInstance();
            else if (principalType==2)
                result = Class.forName("com.talrero.caf.faces.data.dir.RoleModel").newInstance();
            else if (principalType==1)
                result = Class.forName("com.talrero.caf.faces.data.dir.GroupModel").newInstance();

            ObjectUtil.setProperty(result, "principalURI", principal.getURI());

            return (IPrincipalProvider)result;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }


}
