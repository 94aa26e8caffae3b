/*
 * Carries the addToTopics parameters: the resource URI and the list of topic folder IDs that
 * AddToTopics.createBean fills from the topicID property. release runs the inherited release and
 * then clears both fields.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

public class AddToTopicsBean extends CommandBean {

	
	private static final long serialVersionUID = -6709808630577534762L;

	/**
	 * AddToTopics.handle casts this value to IThingID, so whatever is set here must also implement
	 * IThingID.
	 */
	protected IURI m_resourceURI;
	
	public IThingIDList getTopicIDList() {
		return m_topicIDList;
	}

	public void setTopicIDList(IThingIDList idList) {
		m_topicIDList = idList;
	}

	protected IThingIDList m_topicIDList;
	
	@Override
	public void release() {
		super.release();
		m_resourceURI = null;
		m_topicIDList = null;
	}

	public IURI getResourceURI() {
		return m_resourceURI;
	}

	public void setResourceURI(IURI resourceURI) {
		m_resourceURI = resourceURI;
	}
	
	
	
}
