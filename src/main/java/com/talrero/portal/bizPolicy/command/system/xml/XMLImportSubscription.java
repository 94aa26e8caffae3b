/*
 * Turns a subscription element into a subscription on the parent item for the directory principal
 * looked up from the element. The delivery attribute is folded into a bit set of modes. The
 * criteria attribute is matched by localized name against the criteria the subscription policy
 * offers for the parent's type, with the notification criteria added when requested. The result
 * goes to ISubscriptionPolicy.SetSubscription together with the recursive flag. A principal that
 * cannot be found skips the element, while a non-thing parent, a missing delivery or criteria
 * attribute, or no matching criteria raises PortalException.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.subscription.ISubscriptionPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@Component(
	service      = {ICommand.class},
	immediate    = true,
	property = {
		"name:String=xmlImport",
		"type:String=subscription",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}
)
public class XMLImportSubscription extends XMLImport {

    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	/** Method deactivate.
	 */
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	private Logger logger = LoggerFactory.getLogger(getClass());
	public XMLImportSubscription() {
	}

	// sub element for each subscription.
	public static final String DELIVERY = "delivery";
	public static final String CRITERIA = "criteria";
	public static final String RECURSIVE = "recursive";

	/**
	 * PUBLIC ENUM: Delivery modes must match the ISubscriptionPolicy.
	 * delivery modes in the element attribute
	 */
	public static final String DELIVERY_PORTAL = "portal"; 
	public static final String DELIVERY_EMAIL = "email";
	public static final String DELIVERY_IM = "im";

	/**
	 * PUBLIC ENUM: Criteria modes must match the ISubscriptionPolicy.
	 * distinct criteria suitable for subscription names
	 * in the criteria element attribute
	 */
	public static final String CRITERIA_ADDED     = "added";
	public static final String CRITERIA_MOVED     = "moved";
	public static final String CRITERIA_REMOVED   = "removed";
	public static final String CRITERIA_DELETED   = "deleted";
	public static final String CRITERIA_MODIFIED  = "modified";	

	protected IURI importNode(IContext ctx
			, Element configElem
			, IURI parent 
			, List<IURI> uriList) throws BizException, PortalException, PortalAccessException 
	{
		// Subscriptions attach to a thing, so a parent that is not an IThingID is rejected before
		// any attribute is read.
		if (!(parent instanceof IThingID)) {
			throw new PortalException(BizPolicy.class, "POP.002.0085", new Object[] {
					parent.toString()
			});
		}
		IThingID parentID = (IThingID)parent;
		IThingID principalID = null;
		try {
			// A failed principal lookup does not abort the import: the uid attribute is logged and
			// null is returned instead of the parent, skipping this element.
			IDirPrincipal dirPrincipal = lookupPrincipalByUID(ctx, configElem);
			principalID = dirPrincipal.getDirectoryPrincipalID();
		} catch (PortalException e) {
			logger.warn(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0087", new Object[] {
					configElem.getAttribute( "uid")
			},  true));
			return null; //skip this object.
		}
		int deliveryModes = 0;				// The set of delivery modes as bit values

		String deliveryCSV = configElem.getAttribute(DELIVERY);
		if (StringTools.isEmpty(deliveryCSV)) {
			throw new PortalException(BizPolicy.class, "POP.002.0089");
		}

		// The mode list is broken up into individual modes.
		// Each individual mode adds to the mode bit values.
		String[] criteria, delivery = StringTools.getArrayFromCsvString(deliveryCSV);
		// Each recognized mode contributes its bit (portal 2, email 1, im 0x10), and unrecognized
		// names are ignored without error; for example, delivery="portal, email" gives 3 and
		// delivery="email,im" gives 0x11.
		for (int index = 0; index < delivery.length; index++) {
			if (DELIVERY_PORTAL.equals(delivery[index].trim())) {
				deliveryModes += 2;
			} else if (DELIVERY_EMAIL.equals(delivery[index].trim())) {
				deliveryModes += 1;
			} else if (DELIVERY_IM.equals(delivery[index].trim())) {
				deliveryModes |= 0x10;
			}
		}

		// get a list of desired subscriptions.
		// the element is a CSV list of filters
		String criteriaCSV = configElem.getAttribute(CRITERIA);		
		if (StringTools.isEmpty( criteriaCSV)) {
			throw new PortalException(BizPolicy.class, "POP.002.0090");
		}
		criteria = StringTools.getArrayFromCsvString(criteriaCSV);
		// An attribute that splits into no entries is rejected with the same message as an empty
		// one.
		if (criteria.length == 0) {
			throw new PortalException(BizPolicy.class, "POP.002.0090");
		}

		String recursiveString = configElem.getAttribute(RECURSIVE);
		// Only the text true, in any case, enables recursion; an absent attribute reads as an
		// empty string from the DOM and gives false.
		boolean recursive = "true".equalsIgnoreCase(recursiveString);

	    IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);		
		ISubscriptionPolicy subscriptionPolicy = (ISubscriptionPolicy)bizPolicyManager.getBizPolicy("subscription");
		String typeName = parentID.getMetaContext().getTypeService().getTypeName(parentID.getTypeID());
		// The criteria offered by the policy are looked up by the type name of the parent item.
		IThingIDList thingIDList = subscriptionPolicy.getAppCriteria(ctx, typeName);
		List<IThingID> criteriaList = new ArrayList<IThingID>();
		if (thingIDList.size() > 0) {
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			Iterator<IThingID> it = thingIDList.getList().iterator();
			while (it.hasNext()) {
				IThingID thingID = it.next();
				// Names are read in the language of the portal system locale and must equal a
				// trimmed CSV entry exactly; for example, criteria=" added, moved" selects the
				// criteria named added and moved.
				String name = thingID.getThing().getName(gp.getPortalSystemLocale().getLanguage());
				boolean found = false;
				for (int index = 0; index < criteria.length; index++) {
					// Matching is by the whole localized name in the system locale.
					if (name.equals(criteria[index].trim())) {
						found = true;
						break;
					}
				}
				if (found)
					criteriaList.add(thingID);
			}
		}
		// see if criteria is the workFlow subscription
		for (int index = 0; index < criteria.length; index++) {
			// This is a substring test against the fixed name, so the full name or any part of it,
			// such as notification, adds the notification criteria, and the break adds it at most
			// once.
			if ( "caf.notification.criteria".indexOf(criteria[index].trim()) != -1) {
				// we have the notification criteria, add its topic
				IURI cafNotifCriteria = PortalSystem.getPortalSystem().acquireURI( "caf.notification.criteria");
				// The notification criteria is added only when its URI resolves to a thing.
				if (cafNotifCriteria instanceof IThingID)
					criteriaList.add((IThingID)cafNotifCriteria);
				break;
			}
		}

		// Entries that match nothing are dropped without notice as long as at least one matched;
		// only an empty result raises the error, which quotes the type name and the original CSV.
		if (criteriaList.isEmpty()) {
			throw new PortalException(BizPolicy.class, "POP.002.0091", new Object[] {
					typeName, criteriaCSV
			});
		}

		// make the actual subscription using the subscription policy.
		subscriptionPolicy.SetSubscription(
				ctx
				, parentID
				, principalID
				, deliveryModes
				, new ThingIDList(criteriaList)
				, recursive);
		return parent;
	}
}
