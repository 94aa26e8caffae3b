package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.StringTokenizer;

/**
 * <code>SubscriptionCommandBean</code> contains a resource URI which is the object being used in the subscribe operation and a list of delete URIs which are used when performing
 * batch operations such as deleteing, including, or excluding. It is used with the command bean for the unsubscribe command. It is also used with the command bean for the
 * unsubscriptions command.<br>
 * <br>
 * The <code>unsubscribe</code> command is used to remove a single subscription from a subscribable object.
 */
public class SubscriptionCommandBean extends CommandBean {
	/**
	 * The bean carries a single resource to unsubscribe, or a list of ids for batch operations.
	 * The unsubscribe command prefers the list when it is set.
	 */
	private static final long serialVersionUID = 2249477174529763597L;
	protected IThingID m_resourceURI = null;
	protected IThingIDList m_deleteURIs = null;

	/**
	 * Sets resourceURI and deleteURIs to null.
	 */
	@Override
	public void release() {
		// Here the fields are cleared before super.release(), the reverse of the order in the
		// other beans.
		m_resourceURI = null;
		m_deleteURIs = null;
		super.release();
	}

	/**
	 * Gets resourceURI which is the object being used in the subscribe operation.
	 * 
	 * @return resource URI.
	 */
	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	/**
	 * Sets resourceURI which is the object being used in the subscribe operation.
	 * 
	 * @param resourceURI
	 *            resource URI.
	 */
	public void setResourceURI(IThingID resourceURI) {
		m_resourceURI = resourceURI;
	}

	/**
	 * Gets a list of delete URIs which are used when performing batch operations such as deleteing, including, or excluding
	 * 
	 * @return IThingIDList
	 */
	public IThingIDList getDeleteURIs() {
		return m_deleteURIs;
	}

	/**
	 * Sets a list of delete URIs which are used when performing batch operations
	 * 
	 * @param deleteURIs
	 *            delete URIs list.
	 */
	public void setDeleteURIs(IThingIDList deleteURIs) {
		m_deleteURIs = deleteURIs;
	}

	/**
	 * Sets the URIs.
	 * 
	 * @param uri
	 *            sets the items delete URIs.
	 * @throws PortalException
	 */
	public void setUri(String uri) throws PortalException {
		// convert into ids
		StringTokenizer tokens = new StringTokenizer(uri, ",");
		// Each call replaces the list. Empty tokens between commas are skipped.
		m_deleteURIs = new ThingIDList(tokens.countTokens());
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// Each token must resolve to a thing id. Any other URI kind fails this cast with
			// ClassCastException rather than PortalException.
			IThingID id = (IThingID) PortalSystem.getPortalSystem().acquireURI(token);
			m_deleteURIs.add(id);
		}
	}
}
