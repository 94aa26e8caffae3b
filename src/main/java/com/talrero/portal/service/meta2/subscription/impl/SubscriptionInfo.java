/*
 * Holds a subscription's in-memory state: owner, subscriber, resource, status, recursive flag and
 * criteria. Delivery modes live on the subscriber object rather than in this class. Criteria are
 * kept in a CriterionList, which records the IDs of removed criteria in m_criteria_deleted.
 * Subscription.saveCriteria later sends those IDs to the database and empties the list, so
 * removals here take effect on the next save.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.subscription.ISubscriptionInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingBased;
import com.talrero.portal.system.PortalRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SubscriptionInfo extends ThingBased implements ISubscriptionInfo {
	protected IThingID 		m_owner = null;
	protected ISubscriber	m_subscriber = null;
	protected IThingID		m_source = null; // resource
	protected ArrayList<ICriterion>	m_criteria = null;
	protected ArrayList<Integer>	m_criteria_deleted = null; // criterion IDs deleted;
	protected int			m_status = 0;
	protected boolean		m_recursive = false;
	
	public SubscriptionInfo() {
		super();
		init();
	}

	public SubscriptionInfo(IThingID thingID) {
		super(thingID);
		init();
	}

	public void init() {
		m_source = null;
		// Every instance starts with a non-null subscriber, criteria list and deleted-ID list, so
		// the other methods can use them directly.
		m_subscriber = new Subscriber();
		m_criteria = new CriterionList(this);
		m_criteria_deleted = new ArrayList<Integer>();
		m_recursive = false;
	}


	public void setDeliveryModes(int mode) throws MetaException {
		m_subscriber.setDeliveryModes(mode);
	}

	public int getDeliveryModes() throws MetaException {
		return m_subscriber.getDeliveryModes();
	}

	
	public boolean isRecursive() {
		return m_recursive;
	}
	
	public void setRecursive(boolean recursive) {
		m_recursive = recursive;
		}

	public int getStatus() throws MetaException {
		return m_status;
	}

	public void setStatus(int status) throws MetaException {
		m_status = status;
	}

	public IThingID getOwner() throws MetaException {
		return m_owner;
	}

	public void setOwner(IThingID owner) throws MetaException {
		m_owner = owner;
	}

	public IThingID getResource() throws MetaException {
		return m_source;
	}
	
	public void setResource(IThingID other) throws MetaException {
		if (m_source == other) {
			return;
		}
		m_source = other;
	}

	public ISubscriber getSubscriber() throws MetaException{
		return m_subscriber;
		}


	
	public void setSubscriber(ISubscriber subscriber) throws MetaException {
		if (m_subscriber == subscriber) {
			return;
		}
		// A different subscriber is copied into a new Subscriber rather than kept by reference;
		// the same reference is left unchanged.
		m_subscriber = new Subscriber(subscriber);
	}


	public List<ICriterion> getCriteriaList() {
		return m_criteria;
		}	
	
	protected List<Integer> getCriteriaDeleted() {
		return m_criteria_deleted;
	}

	public void setCriteriaIDs(IThingIDList list) throws MetaException {
		if (list == null) return;
		// Clearing goes through CriterionList.clear, which records each existing criterion's ID
		// for deletion before the new ones are added.
		m_criteria.clear();
		int size = list.getList().size();	
		for (int i = 0; i < size; ++i) {	
			IThingID tid = list.getThingID( i );
			Criterion criterion = new Criterion( tid.getMetaContext() );
			criterion.load(tid);
			m_criteria.add(criterion);
			}
		}

	public boolean hasCriterion(ICriterion criterion) {
		if (criterion == null ) return false;
		if (m_criteria != null) {
			Iterator<ICriterion> i = m_criteria.iterator();
			while (i.hasNext()) {
				if (criterion.equals(i.next())) return true;
				}
			}
		return false;
		}	

	public boolean hasCriterion(IThingID criterionID) {
		if (m_criteria != null) {
			Iterator<ICriterion> i = m_criteria.iterator();
			while(i.hasNext()) {
				ICriterion criterion = i.next();
				// Compares ids by value using equals.
				if (criterionID == criterion.getAppCriterionID()
						|| (criterionID != null && criterionID.equals(criterion.getAppCriterionID()))) return true;
				}
			}
		return false;
		}

	/**
	 * Returns the application criterion ID of the last equal criterion, or null if none matches.
	 * For example, with two equal entries whose IDs are A and B, the result is B.
	 */
	public IThingID findCriterion(ICriterion criterion) {
		IThingID id = null;
		if (m_criteria != null) {
			Iterator<ICriterion> i = m_criteria.iterator();
			while (i.hasNext()) {
				ICriterion current = i.next();
				if (criterion.equals(current)) id = current.getAppCriterionID();
				}
			}
		return id;
		}


	  // extract list of criterion IDs
	protected int[] makeIDList(List<ICriterion> list) {
		// The IDs come out in list order; unsaved criteria contribute 0.
		int[] result = new int[list.size()];
		Iterator<ICriterion> it = list.iterator();
		int i = 0;
		while (it.hasNext()) {
			ICriterion crit = it.next();
			result[i++] = crit.getCriterionID();
			}
		return result;
		}	
	
	protected void markDeleted(Object o) {
		m_criteria_deleted.add(new Integer(((ICriterion)o).getCriterionID()));
	}

	/**
	 * Criteria removed through this list are recorded in the parent's deleted list. Adding records
	 * nothing, and bulk removals throw, so no removal can bypass that record.
	 */
	public class CriterionList extends ArrayList<ICriterion> {
		private static final long serialVersionUID = -396684705240466417L;
		SubscriptionInfo m_parent = null;
		
		public CriterionList(SubscriptionInfo parent) {
			m_parent = parent;
		}
		
		@Override
		public ICriterion remove(int i) {
			ICriterion result = super.remove(i);
			// remove(int) always records the removed criterion, while remove(Object) records it
			// only when it was present.
			m_parent.markDeleted(result);
			return result;
		}
		
		@Override
		public boolean remove(Object o) {
			boolean result = super.remove(o);
			if (result) {
				// object removed, mark it as deleted
				m_parent.markDeleted(o);
			}
			return result;
		}
		
		@Override
		public void clear() {
			Iterator<ICriterion> it = this.iterator();
			while (it.hasNext()) {
				m_parent.markDeleted(it.next());
			}
			super.clear();
		}
		
		@Override
		public boolean removeAll(Collection<?> c) {
			throw PortalRuntimeException.notImplemented("removeAll");
		}

		@Override
		public boolean retainAll(Collection<?> c) {
			throw PortalRuntimeException.notImplemented("retainAll");
		}

		public void removeRangeAll(int start, int finish) {
			throw PortalRuntimeException.notImplemented("removeRangeAll");
		}
	}	
}
