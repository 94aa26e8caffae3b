package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.StringTokenizer;

/**
 * <code>SetSubscriptionCommandBean</code> contains the Resource URI and User ID and Criteria IDs.It is used with the command bean for the setSubscription command. It is also used
 * with the command bean for the setSubscriptions command.<br>
 * <br>
 * The <code>setSubscription</code> command is used to add a subscription to a subscribable object. If a setting exists then the current deliver methods are added to this setting.<br>
 * <br>
 * The <code>setSubscriptions</code> command is used to add subscriptions to a subscribable object. If a setting exists then the current deliver methods are added to this setting.
 */
public class SetSubscriptionCommandBean extends CommandBean {
	/**
	 * All fields default to null, 0 or false. release() restores these defaults so a pooled bean
	 * can be reused.
	 */
	private static final long serialVersionUID = 5289073358321082256L;
	protected IThingID m_resourceURI = null;
	protected IThingID m_user = null;
	protected IThingIDList m_criteria = null;
	protected int m_deliveryMethods = 0;
	protected IThingIDList m_subscribeURIs = null;
	protected boolean m_recursive = false;

	/**
	 * Resets all properties to default (null) values.
	 */
	@Override
	public void release() {
		super.release();
		m_resourceURI = null;
		m_user = null;
		m_criteria = null;
		m_deliveryMethods = 0;
		m_subscribeURIs = null;
		m_recursive = false;
	}

	/**
	 * Gets the resource URIs. The URIs represent the resource items that will be subscribed to.
	 * 
	 * @return The URIs of the resource.
	 */
	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	/**
	 * Sets the resource URIs. The URIs represent the resource items that will be subscribed to.
	 * 
	 * @param resourceURI
	 *            The URIs of the resource.
	 */
	public void setResourceURI(IThingID resourceURI) {
		m_resourceURI = resourceURI;
	}

	/**
	 * Gets the criteria URIs. The URIs represent the criteria of the subscription.
	 * 
	 * @return The URIs of the criteria.
	 */
	public IThingIDList getCriteriaIDs() {
		return m_criteria;
	}

	/**
	 * Sets the criteria URIs. The URIs represent the criteria of the subscription.
	 * 
	 * @param criteria
	 *            The URIs of the criteria.
	 */
	public void setCriteriaIDs(IThingIDList criteria) {
		m_criteria = criteria;
	}

	/**
	 * Sets the criteria for the subscription.
	 * 
	 * @param criteria
	 *            sets the URIs of search criteria.
	 */
	public void setCriteria(String criteria) {
		// Any previous criteria are cleared first, so a null argument leaves no criteria.
		m_criteria = null;
		if (criteria != null) {
			// The ids are built in the system default meta context with type "basic", because the
			// bean has no item to take a context from. An entry that is not an integer throws
			// NumberFormatException.
			IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
			IMetaContext metaContext = metaManager.getDefaultContext();
			String[] critIDArrays = StringTools.getArrayFromCsvString(criteria);
			m_criteria = new ThingIDList(critIDArrays.length);
			for (int index = 0; index < critIDArrays.length; index++) {
				String val = critIDArrays[index];
				IThingID critid = Atomic.createValidThingId("basic", Integer.parseInt(val.trim()), metaContext);
				m_criteria.add(critid);
			}
		}
	}

	/**
	 * Gets the user ID of the subscriber
	 * 
	 * @return The user ID.
	 */
	public IThingID getUser() {
		return m_user;
	}

	/**
	 * Sets the user ID of the subscriber
	 * 
	 * @param user
	 *            The user ID.
	 */
	public void setUser(IThingID user) {
		m_user = user;
	}

	/**
	 * Gets the delivery methods of the subscription. These represent how the subscrber will be notified of subscribed events.
	 * 
	 * @return The delivery methods for the subscription.
	 */
	public int getDeliveryMethods() {
		return m_deliveryMethods;
	}

	/**
	 * Sets the delivery methods of the subscription. These represent how the subscrber will be notified of subscribed events.
	 * 
	 * @param methods
	 *            The delivery methods for the subscription.
	 */
	public void setDeliveryMethod(int methods) {
		m_deliveryMethods = methods;
	}

	/**
	 * Sets the delivery methods for the subscription.
	 * 
	 * @param methods
	 *            comma separated delivery method flags, combined with bitwise or
	 */
	public void setMethods(String methods) {
		// The values are ORed together into one bit set, for example "1,4" gives 5. The old value
		// is reset first, so repeated calls do not accumulate.
		String[] deliveryModes = StringTools.getArrayFromCsvString(methods);
		m_deliveryMethods = 0;
		for (int index = 0; index < deliveryModes.length; index++) {
			String val = deliveryModes[index];
			m_deliveryMethods |= Integer.parseInt(val.trim());
		}
	}

	/**
	 * Gets the Subscriber URIs. The URIs represent those who will be subscribed.
	 * 
	 * @return The URIs of the Subscribers.
	 */
	public IThingIDList getSubscribeURIs() {
		return m_subscribeURIs;
	}

	/**
	 * Sets the Subscriber URIs. The URIs represent those who will be subscribed.
	 * 
	 * @param subscribeURIs
	 *            The URIs of the Subscribers.
	 */
	public void setSubscribeURIs(IThingIDList subscribeURIs) {
		m_subscribeURIs = subscribeURIs;
	}

	/**
	 * Sets the subscribers.
	 * 
	 * @param uri
	 *            sets the subscriber URIs.
	 * @throws PortalException
	 */
	public void setSubscribers(String uri) throws PortalException {
		// Empty tokens are skipped by StringTokenizer. The list is replaced, not appended to, on
		// each call.
		StringTokenizer tokens = new StringTokenizer(uri, ",");
		m_subscribeURIs = new ThingIDList(tokens.countTokens());
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			IThingID id = null;
			IURI u = PortalSystem.getPortalSystem().acquireURI(token);
			// A URI that is already a thing id is used as it is. Otherwise it is looked up as a
			// directory principal and that principal's id is used.
			if (u instanceof IThingID) {
				id = (IThingID) u;
			} else {
				IDirPrincipal dirPrincipal = (IDirPrincipal) PortalSystem.getPortalSystem().lookup(u);
				id = dirPrincipal.getDirectoryPrincipalID();
			}
			m_subscribeURIs.add(id);
		}
	}

	/**
	 * returns true (default is false) if the command should go recursive.
	 * 
	 * @return true or false. Default false
	 */
	public boolean isRecursive() {
		return m_recursive;
	}

	/**
	 * sets the subscriptions recursive if true (default is false).
	 * 
	 * @param recursive
	 */
	public void setRecursive(boolean recursive) {
		m_recursive = recursive;
	}
}
