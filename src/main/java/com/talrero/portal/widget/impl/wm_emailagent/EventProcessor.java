/*
 * Turns subscription and digest delivery events into notification emails. For a subscription
 * event, each subscription is widened into its affected principals. Each principal is
 * reinitialized and checked for permission against the event's things, and the approved addresses
 * are grouped into one ThingNotificationEmail per locale string. notify then formats and sends
 * every group. A digest event yields a single mail for the subscriber, built from a head, one
 * section per source event and a foot. Headers and bodies always come from the target thing's
 * ISubscribableMechanics, and the services looked up in the constructor are shared by all methods.
 */
package com.talrero.portal.widget.impl.wm_emailagent;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.event.beans.EmailAddressResolver;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.InitializePrincipal;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.event.IPortal3ThingsEvent;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.mech.subscription.ISubscribableMechanics;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.delivery.IDigestDeliveryEvent;
import com.talrero.portal.service.notification.delivery.INotificationSourceEvent;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.notification.delivery.impl.SubscriptionDeliveryEvent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PathUtil;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EventProcessor {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Resolved once in the constructor and reused for every event this instance handles.
	 */
	private IMetaContext m_metaContext=null;
	private ISubscriptionService m_subscriptionService=null;
	private IDirSystem m_dirSystem=null;
	private IMechanicsManager m_mechManager=null;
	private IMetaManager m_metaMgr=null;

	/**
	 * Order matters: the default meta context comes from m_metaMgr, and the subscription service
	 * comes from that context.
	 */
	EventProcessor() {
		m_metaMgr=PortalSystem.getComponentProvider(IMetaManager.class);
		m_dirSystem=PortalSystem.getComponentProvider(IDirSystem.class);
		m_metaContext=m_metaMgr.getDefaultContext();
		m_subscriptionService=m_metaContext.getSubscriptionService();
		m_mechManager=PortalSystem.getComponentProvider(IMechanicsManager.class);
	}
	
	// Process a subscription delivery event, prepare appropriate emails
	// and send them out
	public void processEvent(ISubscriptionDeliveryEvent event) {
		if(logger.isDebugEnabled())logger.debug("get event "+event);
		List<IThingID> subscriptions=event.getSubscriptions();
		List<IThingID> criterias=event.getAppCriterias();
		// Keyed by Locale.toString() and filled by addSubscriber, so all approved principals
		// sharing a locale end up as recipients of one mail for the whole event.
		Map<String, ThingNotificationEmail> subscribers=new HashMap<String, ThingNotificationEmail>();
		// The criteria list is read by the same index as the subscriptions, so it must be at
		// least as long. A shorter list throws IndexOutOfBoundsException, which the
		// PortalException catch does not handle. A PortalException on one subscription is logged
		// and the rest are still processed.
		for(int i=0;i<subscriptions.size();++i) {
			try {
				IThingID criterionID=criterias.get(i);
				IThingID subID=subscriptions.get(i);
				ISubscription sub=m_subscriptionService.getSubscription(subID);
				// Skip subscriptions without the email bit or with any of the high-byte mode bits set
				if((sub.getDeliveryModes()&1)==0 || 
					(sub.getDeliveryModes()&0xff00)!=0)continue;
				IThingID subscriberPrincipalID=sub.getSubscriber().getID();
				// The set always holds the subscriber itself, plus users added when the subscriber
				// is a role or group.
				Set<IThingID> affectedPrincipals=getAffectedPrincipals(subscriberPrincipalID, event);
				if(logger.isDebugEnabled())logger.debug("affectedPrincipals: "+ListTools.collectionToString(affectedPrincipals));
				
                for(IThingID principal : affectedPrincipals) {
                    // processPrincipal adds the principal's addresses to subscribers only when no
                    // checked item denies delivery.
                    if(!processPrincipal(subscribers, principal,event, criterionID)) continue;
                }
			}
			catch(PortalException e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Sending happens once, after every subscription is processed, so each locale group yields
		// one mail.
		if (subscribers.size()>0) notify(subscribers,event);
	}

	// Revise possible affected principals according to subscriptionPrincipalThing, assignedToList and delegatedToList
	private Set<IThingID> getAffectedPrincipals(IThingID subscriptionPrincipalThing, 
			ISubscriptionDeliveryEvent event) throws PortalException {
		Set<IThingID> result = new HashSet<IThingID>();
		// The subscriber stays in the result even when it is a role or group, so the role or group
		// address itself can also be resolved later.
		result.add(subscriptionPrincipalThing);
		IDirPrincipal subscriptionPrincipal=(IDirPrincipal) m_dirSystem.lookup(subscriptionPrincipalThing);
		if (subscriptionPrincipal instanceof IDirRole ||
		    subscriptionPrincipal instanceof IDirGroup) {
			// Get all member users of the subscription principal
			Set<IURI> assignees = new HashSet<IURI>();
			// result is passed in directly, so the users this call collects land in the same set
			// that is returned.
			DirMechanicsUtils.getUsersFromPrincipal(subscriptionPrincipalThing, result);
			assignees.addAll(event.getAssignedToList());
			// If the subscription principal is itself an assignee, no assignee or delegate is
			// added individually; only otherwise are assignees and delegates tested for
			// membership.
			if (!assignees.contains(subscriptionPrincipalThing)) {
				assignees.addAll(event.getDelegatedToList());
				// Check which assignees and delegates are accepted as members of the subscription principal
				for (IURI each: assignees) {
					IDirPrincipal dirPrincipal = (IDirPrincipal)m_dirSystem.lookup(each);
					if (DirMechanicsUtils.acceptAsMember(dirPrincipal, subscriptionPrincipal)) {
						// Add the member users
						result.add(dirPrincipal.getDirectoryPrincipalID());
					}
				}
			}
		}
		return result;
	}
	
	// Reinitialize the principal associated with the specified directory URI
	// to be called before invoking canDeliverToUser
	private void reinit__user(IThingID principalUri) throws PortalException {
		// Runs under an admin context rather than the user's own.
		ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
		IContext ctx = ContextFactory.acquireAdminContext();
		InitializePrincipal command = (InitializePrincipal)commandManager.getCommand(ctx, "initializePrincipal");
		IDirPrincipal principal = (IDirPrincipal)m_dirSystem.lookup(principalUri);
		if (principal != null) {
			// The command takes a directory URI, so the principal is looked up to translate the
			// thing ID. An unknown principal is only logged and the caller continues with its
			// permission checks.
			IURI uri = principal.getDirectoryURI();
			command.initializePrincipal(ctx, uri);
		} else {
			logger.warn("The subscribed user couldn't be initialized: " + principalUri);
		}

	}	 
	// Check principal permission and add it to *subscribers* if permission is verified.
	private boolean processPrincipal(
	   Map<String, ThingNotificationEmail> subscribers,
	   IThingID principalID, ISubscriptionDeliveryEvent event, IThingID criterionID) throws PortalException {
		if(logger.isDebugEnabled())logger.debug("processPrincipal "+principalID+"\nsubscribers: "+subscribers+"\nevent: "+ event+"\ncriterionID: "+criterionID);
		IThingID[] idList=null;
		IPortalEvent sourceEvent=event.getSourceEvent();
		// The things checked depend on the event shape; for example, a three-thing event checks
		// containee, source container and destination container.
		if(sourceEvent instanceof IPortal3ThingsEvent) {
			IPortal3ThingsEvent event3=(IPortal3ThingsEvent)sourceEvent;
			idList=new IThingID[]{event3.getContaineeID(), event3.getSrcContainerID(), event3.getDstContainerID()};
		}
		else if(sourceEvent instanceof IPortal2ThingsEvent) {
			IPortal2ThingsEvent event2=(IPortal2ThingsEvent)sourceEvent;
			idList=new IThingID[]{event2.getContaineeID(), event2.getContainerID()};
		}	
		else {
			idList=new IThingID[] {sourceEvent.getThingId()};
		}
		// A single denial drops the principal. Items whose mechanics are not subscribable, or that
		// are skipped by the state test, count as allowed.
		boolean noAccess=false;
		// Reinitialize the user before verifying the subscription and evaluating access rights
		reinit__user(principalID);
		for(int j=0;j<idList.length;++j) {
			IThingID itemID=idList[j];
			// Only items in state 1 are checked for delivery permission
			if(itemID.getThing().getState()!=1)continue;
			IMechanics mech=m_mechManager.getMechanics(itemID);
			if(mech instanceof ISubscribableMechanics) {
				ISubscribableMechanics subMech=(ISubscribableMechanics)mech;
				if(!subMech.canDeliverToPrincipal(principalID, itemID, criterionID, event)) {
					noAccess=true;
					break;
				}
			}
		}
		if(noAccess)return false;
		// Whichever items were checked, the mail is keyed to the event's own thing ID.
		IThingID sourceID=sourceEvent.getThingId();
		addSubscriber(subscribers, sourceID, criterionID, sourceEvent, principalID);
		return true;
	}
	
	// Process an email digest event, prepare email and send it out
	public void processEvent(IDigestDeliveryEvent event) {
		if(logger.isDebugEnabled())logger.debug("EmailAgent: get event "+event);
		
		try {
			// The subscription's resource becomes the mail source. Unlike the subscription path,
			// recipients are only the subscriber's own resolved addresses, with no role or group
			// expansion and no permission check.
			ISubscription sub = m_subscriptionService.getSubscription(event.getSubscriptionID());
			IThingID sourceID = sub.getResource();
			IDirPrincipal principal = (IDirPrincipal)m_dirSystem.lookup(sub.getSubscriber().getID());
			if (principal == null) return;
			String[] emails = EmailAddressResolver.getPrincipalEmails(principal.getURI());
			if (emails == null || emails.length == 0) return;
			// One locale, the subscriber's, is used for every address in this mail.
			Locale messageLocale = evaluateLocale(principal.getDirectoryPrincipalID());
			ThingNotificationEmail mail = new ThingNotificationEmail(null, sourceID, messageLocale);
			for (int i = 0; i < emails.length; ++i)
				if (StringTools.notEmpty(emails[i]))
					mail.addRecipient(emails[i]);
			// Nothing is sent if formatting fails; any exception above is logged and swallowed.
			if (formatEmail(mail, event))
				mail.send();
		}
		catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	private void addSubscriber(Map<String, ThingNotificationEmail> subscribers, 
			IThingID sourceID, 
			IThingID criteriaID, 
			IPortalEvent sourceEvent, 
			IThingID subscriberID) throws PortalException {
		// An unknown principal is skipped silently rather than raising an error.
		IDirPrincipal principal = (IDirPrincipal)m_dirSystem.lookup(subscriberID);
		if (principal == null) return;
		// Get emails and corresponding locales
		Map<String, java.util.Locale> map = getPrincipalEmailsAndLocales(principal.getURI());
		if (map.isEmpty()) return;
		if(logger.isDebugEnabled())logger.debug("addSubscriber: "+principal.getName()+"\nemails: "+map);
		// For example, addresses mapped to en_US and de end up in two mails keyed "en_US" and
		// "de", each created on first use.
		for(Map.Entry<String, java.util.Locale> entry : map.entrySet()) {
			Locale messageLocale = entry.getValue();
			String messageKey = messageLocale.toString();
			ThingNotificationEmail notification = subscribers.get(messageKey);
			// A mail created here keeps the criterion and source of the first principal that
			// reached its locale; later principals only add recipients to it.
			if (notification == null)
				notification = new ThingNotificationEmail(criteriaID, sourceID, messageLocale);
			subscribers.put(messageKey, notification);
			notification.addRecipient(entry.getKey());
		}
	}
	
	private Map<String, Locale> getPrincipalEmailsAndLocales(IURI principalURI) {
		// Starts the recursive collection with an empty map.
		return getPrincipalEmailsAndLocales(principalURI, new HashMap<String, Locale>());
	}

	/**
	 * A non-empty own address stops the search, so the members of a role or group with an address
	 * are not visited. Otherwise roles and groups recurse into their members, accumulating into
	 * the same map. A repeated address keeps the locale from its last put. Exceptions are logged
	 * and the map gathered so far is returned.
	 */
	public Map<String, Locale> getPrincipalEmailsAndLocales(IURI principalURI, Map<String, Locale> map) {
		try {
			IContext context = ContextFactory.acquireContext(true);
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(principalURI);
			String email = null;
			if (principal instanceof IDirRole) {
				IThingID attrProviderThingID = (IThingID)
							PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");
				IBizPolicyManager bizPolicyManager =
							PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy)
							bizPolicyManager.getBizPolicy("principalAttribute");
				// For roles, the address is read from the role attribute map rather than from the
				// principal object.
				email = (String) papBizPolicy.getAttribute(context, principalURI, attrProviderThingID, "email");
			}
			else 
				email = principal.getEmail();
			if (StringTools.notEmpty(email)) {
				map.put(email, evaluateLocale(principal.getDirectoryPrincipalID()));
				return map;
			}
			
			if (principal instanceof IDirRole || principal instanceof IDirGroup) {
				IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IPrincipalBizPolicy principalPolicy = (IPrincipalBizPolicy)
						bpm.getBizPolicy("principal");
				IDirPrincipalList list = principalPolicy.getMembers(context, principal.getDirectoryURI());
				for(int i=0;i<list.size();++i) {
					IDirPrincipal p = list.get(i);
					map = getPrincipalEmailsAndLocales(p.getDirectoryURI(), map);
				}
				return map;
			}
		}
		catch(Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		// Reached when a principal without an address is neither a role nor a group, or after an
		// exception.
		logger.debug("Failed to retrieve e-mail address for principal, name = " + principalURI);
		return map;
	}
	
	// Based on the user's thing ID, create the appropriate context object and then
	// determine the user's locale. For other principal types the context's locale is returned unevaluated.
	public Locale evaluateLocale(IThingID userID) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		IContext context = cp.acquireContext(true);
		// The context is marked authenticated as userID before any locale evaluation, so the
		// evaluation runs for that user.
		context.setAuthentication(true);
		context.setUserID(userID);
		// Only principals of type 5 get their locale evaluated
		if (userID.getTypeID() == 5) {
			context.evaluateLocale();
		}
		return context.getLocale();
	}
	
	public void notify(Map<String, ThingNotificationEmail> mails, INotificationSourceEvent ev) {
		// Iterator.remove drops empty mails from the caller's map during the loop without a
		// ConcurrentModificationException.
		for(Iterator<ThingNotificationEmail> it=mails.values().iterator();it.hasNext();) {
			ThingNotificationEmail mail=it.next();
			if(mail.getRecipientCount()>0) {
				if(formatEmail(mail, ev))mail.send();
			}
			else {
				logger.info("notify, recipient count is zero, notification discarded");
				it.remove();
			}
		}		
	}
	/**
	 * The subscription type is tested first. Any exception, or an unknown event type, yields false
	 * so callers skip sending.
	 */
	private boolean formatEmail(ThingNotificationEmail mail, INotificationSourceEvent event) {
		try {
			if (event instanceof ISubscriptionDeliveryEvent)
				return formatEmail(mail, (ISubscriptionDeliveryEvent) event);
			else if (event instanceof IDigestDeliveryEvent)
				return formatEmail(mail, (IDigestDeliveryEvent) event);
			else
				return false;
		}
		catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * Headers use the email_digest format with no criterion. Unlike the subscription path, bodies
	 * are not trimmed and no current context is set.
	 */
	private boolean formatEmail(ThingNotificationEmail mail, IDigestDeliveryEvent event) throws Exception {
		IThingID sourceID=mail.getSourceID();
		Locale locale = mail.getLocale();
		IMechanics mech=m_mechManager.getMechanics(sourceID);
		if(!(mech instanceof ISubscribableMechanics)) {
			logger.warn("Subscription target "+sourceID+" is not subscribable");
			return false;
		}
		ISubscribableMechanics subsMech=(ISubscribableMechanics)mech;
		String headerFormat = "email_digest";
		Map<String, String> headers = subsMech.generateNotificationHeaders(headerFormat, sourceID, null, event,locale);
		mail.setSubject(headers.get("Subject"));
		mail.setTo(headers.get("To"));
		mail.setFrom(headers.get("From"));
		String textPlainBody = generateDigestContent(subsMech, mail, event, "text/plain");
		mail.setTextbody(textPlainBody);
		String textHtmlBody = generateDigestContent(subsMech, mail, event, "text/html");
		mail.setHtmlbody(textHtmlBody);
		return true;
	}
	
	/**
	 * Writes the source's digest head, then one section per source event rendered by that item's
	 * own mechanics, then the digest foot; for example, three source events give head, up to three
	 * sections, and foot.
	 */
	private String generateDigestContent(ISubscribableMechanics subMech,
			ThingNotificationEmail mail, 
			IDigestDeliveryEvent event, 
			String contentType) throws Exception {
		Writer writer = new StringWriter();
		String contentFormatPrefix = "email_digest";
		subMech.generateNotificationContent(writer, PathUtil.appendPath(contentFormatPrefix,"digest_head"), contentType, mail.getSourceID(), null, event, mail.getLocale());
		List<?> criteriaList = event.getAppCriterias();
		List<?> sourceEvents = event.getSourceEvents();
		for (int i = 0; i < sourceEvents.size(); ++i) {
			// Criteria are read by the same index as source events, so the criteria list must be
			// at least as long.
			IThingID criteriaID = (IThingID)criteriaList.get(i);
			IPortalEvent sourceEvent = (IPortalEvent)sourceEvents.get(i);
			IThingID itemID=sourceEvent.getThingId();
			IMechanics itemMech=m_mechManager.getMechanics(itemID);
			if (itemMech instanceof ISubscribableMechanics) {
				ISubscribableMechanics itemSubMech = (ISubscribableMechanics)itemMech;
				// Each item is wrapped as a single-subscription delivery event, so its mechanics
				// render it exactly as in an ordinary subscription mail.
				itemSubMech.generateNotificationContent(writer, contentFormatPrefix, contentType, itemID, criteriaID, new SubscriptionDeliveryEvent(sourceEvent,Collections.singletonList(event.getSubscriptionID()),Collections.singletonList(criteriaID)), mail.getLocale());
			}
		}
		subMech.generateNotificationContent(writer, PathUtil.appendPath(contentFormatPrefix,"digest_foot"), contentType, mail.getSourceID(), null, event, mail.getLocale());
		return writer.toString();
	}

	private boolean formatEmail(ThingNotificationEmail mail, ISubscriptionDeliveryEvent event) throws PortalException {
		IThingID sourceID=mail.getSourceID();
		IThingID criteriaID=mail.getCriterionID();
		Locale locale = mail.getLocale();
		IMechanics mech=m_mechManager.getMechanics(sourceID);
		if(!(mech instanceof ISubscribableMechanics)) {
			logger.warn("Subscription target "+sourceID+" is not subscribable");
			return false;
		}
		ISubscribableMechanics subsMech=(ISubscribableMechanics)mech;
		String contentFormat="email";
		
        IContextProvider cp=PortalSystem.getComponentProvider(IContextProvider.class);
        // A current context carrying the mail's locale is installed for rendering, and the finally
        // block clears it even when rendering throws.
        IContext context=cp.acquireContext(true);
        context.setLocale(locale);
        cp.setCurrentContext(context);
        
        try {
            Map<String, String> headers=subsMech.generateNotificationHeaders(contentFormat, sourceID, criteriaID, event, locale);
            mail.setSubject(headers.get("Subject"));
            mail.setTo(headers.get("To"));
            mail.setFrom(headers.get("From"));
            
            Writer writer=new StringWriter();
            // Head and foot are rendered with a null event, and only the middle section gets the
            // delivery event; the same three steps repeat for HTML into a fresh writer.
            subsMech.generateNotificationContent(writer, PathUtil.appendPath(contentFormat, "head"), "text/plain", sourceID, criteriaID, null, locale);
            subsMech.generateNotificationContent(writer, contentFormat, "text/plain", sourceID, criteriaID, event, locale);
            subsMech.generateNotificationContent(writer, PathUtil.appendPath(contentFormat, "foot"), "text/plain", sourceID, criteriaID, null, locale);
            mail.setTextbody(trimBody(writer.toString()));

            writer=new StringWriter();
            subsMech.generateNotificationContent(writer, PathUtil.appendPath(contentFormat, "head"), "text/html", sourceID, criteriaID, null, locale);
            subsMech.generateNotificationContent(writer, contentFormat, "text/html", sourceID, criteriaID, event, locale);
            subsMech.generateNotificationContent(writer, PathUtil.appendPath(contentFormat, "foot"), "text/html", sourceID, criteriaID, null, locale);
            mail.setHtmlbody(trimBody(writer.toString()));
            return true;
        }
        finally {
            cp.setCurrentContext(null);
        }
    }
	/**
	 * Strips leading and trailing spaces, tabs, CR and LF, then wraps the text in CRLF. For
	 * example, "  Hi\n" gives start 2 and end 4, so the result is "\r\nHi\r\n", and an
	 * all-whitespace body gives "\r\n\r\n".
	 */
	private String trimBody(String s) {
		StringBuffer b = new StringBuffer(s.length()+4);
		b.append(s);
		int start = 0;
		int end = s.length();
		
		for(;start<end;start++) {
			char ch = s.charAt(start);
			if (ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r')
				break;
		}
		
		for(;start<end;end--) {
			char ch = s.charAt(end-1);
			if (ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r')
				break;
		}
		
		// The end is cut before the start is deleted, so the end index still refers to positions
		// in the original string.
		if (end < s.length()) b.setLength(end);
		if (start > 0) b.delete(0, start);
		
		b.insert(0, "\r\n");
		b.append("\r\n");
		return b.toString();
	}

}
