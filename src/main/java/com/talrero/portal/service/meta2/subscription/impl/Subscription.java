/*
 * Keeps a subscription's state in a SubscriptionInfo and moves it between memory and the database
 * through stored procedures. Each getter and setter calls load() first, which fills m_info once
 * per thingID and marks it loaded with m_hasSubInfo. Setters other than setStatus only change
 * memory until save(), which writes the subscription row and its criteria in one transaction,
 * retrying after deadlocks. add() first obtains a new subscription ID and then calls save(). After
 * a save, and on evict or refresh callbacks, the loaded flag is cleared so the next access reads
 * the database again.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.DeadlockHandler;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Subscription is essentially little more than a proxy for the real info which it keeps in m_info.
 * This is loaded only on a load() and thereafter until flush.
 * Note that a null SubscriptionInfo structure at save means to do nothing.
 */
public class Subscription extends Thing implements ISubscription  {
	private static final long serialVersionUID = -4086359251362852864L;
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	protected boolean				m_hasSubInfo = false; // true once m_info has been loaded
	protected SubscriptionInfo		m_info = null;
	/**
	 * Each instance has its own handler; save() initialises it before the retry loop and passes
	 * each DeadlockException to it.
	 */
	protected DeadlockHandler		m_deadlockHandler;

	public Subscription(IThingID id) {
		super(id);
		m_deadlockHandler = new DeadlockHandler();
	}

	public Subscription() {
		super();

		m_deadlockHandler = new DeadlockHandler();
	}

	public Subscription(ISubscriber subscriber, IThingID resourceID, IThingIDList criteriaIDs) throws MetaException {
		super();

		m_deadlockHandler = new DeadlockHandler();

		// These constructors build m_info themselves, and the setters below call load(), which
		// keeps this fresh m_info only while thingID is null or the info is already marked loaded.
		m_info = new SubscriptionInfo();
		setSubscriber(subscriber);
		setResource(resourceID);
		// setCriteriaIDs replaces the criteria with Criterion objects loaded from each listed ID,
		// and does nothing for a null list.
		setCriteriaIDs(criteriaIDs);
	}

	public Subscription(ISubscriber subscriber, IThingID resourceID, ICriterion customCriterion) throws MetaException {
		super();

		m_deadlockHandler = new DeadlockHandler();

		m_info = new SubscriptionInfo();
		setSubscriber(subscriber);
		setResource(resourceID);
		m_info.getCriteriaList().add(customCriterion);
	}

	public Subscription(ISubscriber subscriber, IThingID resourceID, List<ICriterion> customCriterionList) throws MetaException {
		super();

		m_deadlockHandler = new DeadlockHandler();

		m_info = new SubscriptionInfo();
		setSubscriber(subscriber);
		setResource(resourceID);
		for (int i = 0; i < customCriterionList.size(); ++i) {
			m_info.getCriteriaList().add(customCriterionList.get(i));
			}
	}

	// ••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
	// •••• Interface ISubscription
	// ••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
	
	
	@Override
	public void unsubscribe() throws MetaException {
		// The subscription is removed by destroying the thing that its own thingID resolves to.
		thingID.getThing().destroy();
	}

	public int getStatus() throws MetaException {
		load();
		return m_info.getStatus();
	}

	public IThingID getSubscriptionID() {
		return getThingID();
	}

	@Override
	public void setStatus(int status) throws MetaException {
		load();
		m_info.setStatus(status);
		// Status is the only setter written to the database at once, through updateSubscription;
		// the other setters wait for save().
		updateSubscription();
	}

	public IThingID getResource() throws MetaException {
		load();
		return m_info.getResource();
	}

	@Override
	public ISubscriber getSubscriber() throws MetaException {
		load();
		return m_info.getSubscriber();
	}


	public void setResource(IThingID other) throws MetaException {
		load();
		m_info.setResource(other);

	}

	
	public void setSubscriber(ISubscriber subscriber) throws MetaException {
		load();
		m_info.setSubscriber(subscriber);

	}


	public boolean isRecursive() throws MetaException {
		load();
		return m_info.isRecursive();
	}


	@Override
	public void setRecursive(boolean recursive) throws MetaException {
		load();
		m_info.setRecursive(recursive);
	}

	public IThingID getOwner() throws MetaException {
		load();
		return m_info.getOwner();
	}

	@Override
	public void setOwner(IThingID owner) throws MetaException {
		load();
		m_info.setOwner(owner);
	}

	@Override
	public void setDeliveryModes(int mode) throws MetaException {
		load();
		m_info.setDeliveryModes(mode);
	}
	
	public List<ICriterion> getCriteriaList() throws MetaException {
		load();
		return m_info.getCriteriaList();
	}


	@Override
	public void setCriteriaIDs(IThingIDList list) throws MetaException {
		load();
		m_info.setCriteriaIDs(list);

	}


	public boolean hasCriterion(ICriterion criterion) throws MetaException {
		load();
		return m_info.hasCriterion(criterion);
	}

	
	public boolean hasCriterion(IThingID criterion) throws MetaException {
		load();
		return m_info.hasCriterion(criterion);
	}

	
	public IThingID findCriterion(ICriterion criterion) throws MetaException {
		load();
		return m_info.findCriterion(criterion);
	}
	
	// ••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••
	// •••• Implementation
	// ••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••••



	@Override
	public int getDeliveryModes() throws MetaException {
		load();
		return m_info.getDeliveryModes();
	}

	void load() throws MetaException {
		// Once loaded, m_info is kept, including unsaved changes, until save() or a callback
		// clears the flag.
		if (m_hasSubInfo) return;
		// Without a thingID there is nothing to read, so m_info stays as the constructor built it.
		if (null == thingID) return;
		
		try (
				ISqlWorker worker = mc.createWorker();
			) {
			Object[] params = new Object[] {thingID.getDbID()};
			ResultSet rs = worker.executeQueryProcResult("spSub_load", params);
			// The fresh SubscriptionInfo replaces any previous m_info, so changes that were not
			// saved are lost on a reload.
			m_info = new SubscriptionInfo(getThingID());
			// The owner comes from the thing record, not from the spSub_load result.
			IThingID owner = thingID.getThing().getOwnerID();
			if (owner != null) {
				m_info.setOwner(owner);
			}
			// When spSub_load returns no row, the info keeps only the owner and defaults but is
			// still marked loaded.
			if (rs.next()) {
				m_info.setStatus(rs.getInt(1));
				m_info.m_subscriber.setID( Atomic.createValidThingId( rs, 2, mc ) ); // subscriber
				int xtypeID = rs.getInt(5); // resource xtype
				int dbID = rs.getInt(7);    // resource db id

				// Resource, delivery modes and recursive flag are read only when column 7 holds a
				// positive resource ID; otherwise they keep their defaults.
				if (dbID > 0) {			// => Single resource subscription, load the single resource from the subscription
					IThingID thingID =  Atomic.createValidThingId( xtypeID, dbID, mc );
					m_info.setResource(thingID);
					m_info.setDeliveryModes(rs.getInt(8));
					m_info.setRecursive(rs.getByte(9)==1);
				}	

				loadCriteria(worker);
				}
			m_hasSubInfo = true;
			} catch (SQLException e) {
				// m_info has already been replaced at this point, so the partly filled info stays
				// but the next call loads again.
				m_hasSubInfo = false;
				throw new MetaException(e);
				}
	}

	/**
	 * Appends one Criterion per spSub_Crit_list row. It uses add, not clear, so no IDs are
	 * recorded for deletion. Column 3 is not read.
	 */
	void loadCriteria(ISqlWorker worker) throws MetaException, SQLException {
		Object[] params = new Object[] {this.thingID.getDbID()};								
		ResultSet rs = worker.executeQueryProcResult("spSub_Crit_list", params);
		List<ICriterion> list = m_info.getCriteriaList();
		while(rs.next()) {
			int criterionID = rs.getInt(1);         // "criterion ID"
			int idThingRel = rs.getInt(2);			// "filtered on role " // 0 if not rel-oriented
			int operation = rs.getInt(4);           // "selected operations"
			int appCriterionID = rs.getInt(5);      // "my_criterion"
			int status = rs.getInt(6);				// "Criterion Status"

			Criterion criterion = new Criterion(mc);
			IThingID appCID = Atomic.createValidThingId( "basic", appCriterionID, mc );
			criterion.init(appCID, criterionID, idThingRel, operation, status);
			list.add(criterion);
			}
	}
	



	@Override
	public IThingID save() throws MetaException {
		IThingID result;
		ISqlWorker worker = null;
		// A null m_info means there is nothing to write. It is only an error if the info is
		// flagged as loaded.
		if (m_info == null ) {
			if ( m_hasSubInfo ) {
				throw new MetaException( Service.class, "POP.004.0056" ); // Unexpected save with no data
			}
			return null;
			}
		try {
			worker = mc.createWorker();
			worker.beginTran();
			m_deadlockHandler.initDeadlock();
			// New criteria, which have ID 0, are collected before the first attempt. saveCriteria
			// gives them database IDs, and after a deadlock rollback those IDs must be reset to 0
			// so the retry inserts them again.
			List<ICriterion> added = new ArrayList<ICriterion>();
			if (m_info.getCriteriaList() != null) {
				for (ICriterion c : m_info.getCriteriaList()) {
					if (c.getCriterionID() == 0) added.add(c);
					}
				}
			// The whole subscription and criteria write is repeated until commit succeeds or the
			// deadlock handler stops it by throwing.
			while (true) {
				try {
					saveSubscription(worker);				
					saveCriteria(worker);		// persist the subscription criteria (both new and old ones)
					worker.commitTran();
					break;
					} catch (DeadlockException e) {
						for (ICriterion c : added) {
							c.setCriterionID(0); // rolled back, add again on retry
							}
						m_deadlockHandler.handleDeadlock(e);
						}
				}
			} catch (SQLException e) {
				try {
					worker.rollbackTran();
					} catch (Exception ec) { } // we don't care about rollback exception
				m_hasSubInfo = false;
				throw new MetaException(e);
			} finally {
				// This runs on success and on failure: the loaded flag is cleared and the thing is
				// refreshed, so the next getter reloads from the database.
				m_hasSubInfo = false;
				mc.getThingService().refreshThing(thingID, false);				
				if (worker != null) {
					worker.close();
					}
				}
		result = this.thingID;
		return result;
		}


	public IThingID add(IMetaContext metaContext) throws MetaException {
		IThingID newSubID = null;
		if (m_info == null ) {
			if ( m_hasSubInfo ) {
				throw new MetaException( Service.class, "POP.004.0057" ); // Unexpected add with no data
			}
			return null;
		}
		// The new ID is created from the owner and recursive flag, and it must be set before
		// save(), which writes rows keyed on thingID.
		newSubID = getNewSubscriptionID(m_info.getOwner(), m_info.isRecursive(), metaContext);
		setThingID(newSubID);
		if (logger.isDebugEnabled()) {
			logger.debug("subscription new id="+thingID.getDbID().intValue());
		}
		return save();
		}

	protected void saveSubscription(ISqlWorker worker) throws SQLException, MetaException {
		// The modes sent to spSub_save are taken from the subscriber object. The array order must
		// match the procedure's parameters; the subscriber property ID is always 0.
		int modes = m_info.getSubscriber().getDeliveryModes();
		int subscriber_propID = 0;
		m_info.setDeliveryModes(modes);
		Object[] rgo = new Object[] {
				this.thingID.getDbID(), // dbID of this subscription
				new Integer(m_info.getStatus()), // status
				Atomic.putTypeRef(m_info.getSubscriber().getID()), // subscriber type ref
				Atomic.getDbID(m_info.getSubscriber().getID()), // subscriber dbID
				new Long(subscriber_propID),			          // subscriber property ID
				Atomic.putXTypeRef(m_info.getResource()) ,           // resource xtype ref
				Atomic.putTypeRef(m_info.getResource()),           // resource type ref
				Atomic.getDbID(m_info.getResource()), // resource dbID
				new Integer(modes), // delivery modes
				new Boolean(m_info.isRecursive()) // recursive flag
				};
		worker.executeUpdateProc("spSub_save", rgo);
	}

	protected void saveCriteria(ISqlWorker worker) throws SQLException, MetaException {
		List<ICriterion> criteria = m_info.getCriteriaList();
		int tmpSubscriber_propID = 0;
		boolean bFrom = true; // is criteria "from" subscription
		if (criteria != null) {
			Iterator<ICriterion> i = criteria.iterator();
			while (i.hasNext()) {
				ICriterion criterion = i.next();
				int idCrit = criterion.getCriterionID();
				// A non-zero criterion ID means the row exists and is updated, with the
				// subscription-level fields copied into it. ID 0 means the criterion is inserted.
				if (idCrit != 0) { // save properties of an existing criterion
					Object[] rgo = new Object[] {
							new Integer(idCrit), // criterionID
							new Integer(m_info.getStatus()), // status
							Atomic.putTypeRef(m_info.getSubscriber().getID()), // subscriber type ref
							Atomic.getDbID(m_info.getSubscriber().getID()), // subscriber dbID
							new Long(tmpSubscriber_propID),			          // subscriber property ID
							new Integer (m_info.getDeliveryModes()), // modes
							Atomic.putXTypeRef(m_info.getResource()) ,           // resource xtype ref
							Atomic.putTypeRef(m_info.getResource()),           // resource type ref
							Atomic.getDbID(m_info.getResource()), // resource dbID
							new Integer(0), // filter none;
							new Boolean(bFrom), // fromFlag
							new Integer(criterion.getOperations()), // operations
							new Integer(criterion.getStatus()), // Criterion status
							new Boolean(m_info.isRecursive()), // recursive Flag
							Atomic.getDbID(criterion.getAppCriterionID()) // basic criterion thingID
							};
							worker.executeUpdateProc("spSub_Crit_Update", rgo);
						} else { // Add the criterion and update the criterionID
							Object[] rgo = new Object[] {
									this.thingID.getDbID(), // dbID of this subscription
									new Integer(m_info.getStatus()), // status
									Atomic.putTypeRef(m_info.getSubscriber().getID()), // subscriber type ref
									Atomic.getDbID(m_info.getSubscriber().getID()), // subscriber dbID
									new Long(tmpSubscriber_propID),			          // subscriber property ID
									new Integer (m_info.getDeliveryModes()), // modes
									Atomic.putXTypeRef(m_info.getResource()) ,           // resource xtype ref
									Atomic.putTypeRef(m_info.getResource()),           // resource type ref
									Atomic.getDbID(m_info.getResource()), // resource dbID
									criterion.getPropertyID() == 0 ? ISqlWorker.INTEGER_NULL : new Integer(criterion.getPropertyID()),
									new Boolean( bFrom), // from criteria
									new Integer(criterion.getOperations()), // operations
									new Integer(criterion.getStatus()), // Criterion status
									new Boolean(m_info.isRecursive()), // recursive Flag
									Atomic.getDbID(criterion.getAppCriterionID())
									};
					// Output parameter index 4 returns the new criterion ID. For example, if
					// criteria IDs [12, 0] are saved with deleted [7], row 12 is updated, the new
					// criterion gets the returned ID, and then row 7 is removed.
					int[] rgi = new int[] {4};
					Object[] rgobj = worker.executeQueryProcOut("spSub_Crit_Add", rgo, rgi);
					idCrit = Atomic.getInt(rgobj[0]);
					criterion.setCriterionID(idCrit); // note that not marked dirty
					}
				}
			}
		List<Integer> criteria_deleted = m_info.getCriteriaDeleted();
		if (criteria_deleted != null) {
			Iterator<Integer> i = criteria_deleted.iterator();
			while(i.hasNext()) {
				Object[] rgo = new Object[] {i.next()};
				worker.executeUpdateProc("spSub_Crit_Remove", rgo);
				}
			// The deleted IDs are cleared after removal, so a later save does not remove them
			// again.
			criteria_deleted.clear();
			}
	}


	@Override
	public void evictCallback() {
		super.evictCallback();
		// Clearing the flag makes the next getter or setter reload the info through load().
		m_hasSubInfo = false;
	}
	
    @Override
    public void refreshCallback() {
        super.refreshCallback();
        m_hasSubInfo = false;
    }

	// Save subscription info without recursing into criteria
	// Such as save of valid state, owner, etc
	private void updateSubscription() throws MetaException {
		ISqlWorker worker = null;
		try {
			worker = mc.createWorker();
			// Commits directly on the connection rather than through beginTran and commitTran as
			// save() does, and writes only the subscription row, not its criteria.
			worker.getConnection().setAutoCommit(false);
			saveSubscription(worker);

			worker.getConnection().commit();
			} catch (SQLException e) {
				try {
					worker.getConnection().rollback();
					} catch (Exception ec) { } // we don't care about rollback exception
				m_hasSubInfo = false;
				throw new MetaException(e);
			} finally {
				if (worker != null) {
					worker.close();
					}
				}

	}

	private IThingID getNewSubscriptionID(IThingID ownerID, boolean recursive, IMetaContext metaContext) throws MetaException {
		try (
			ISqlWorker worker = metaContext.createWorker();
		) {
			// Creation time is sent as milliseconds, and a null owner is sent as
			// ISqlWorker.INTEGER_NULL.
			Object[] params= new Object[] {
					BigDecimal.valueOf(System.currentTimeMillis()),  // creationTime
					ownerID == null ? ISqlWorker.INTEGER_NULL :  ownerID.getDbID(), // ownerID
					new Boolean(recursive) // recursive     
					};
			int[] returnTypes = new int[] {
					Types.INTEGER,
					Types.INTEGER
					};
			Object[] rgoRet= worker.executeQueryProcOut("spSub_New", params, returnTypes);
			// spSub_New returns two integers; only the first is used, as the database ID of the
			// new subscription thing.
			return metaContext.getThingIDService().createThingID("subscription", Atomic.getInt(rgoRet[0]));
			}  catch (SQLException e) {
				logger.warn(e.getMessage(), e);
				throw new MetaException(e);
				}
	}

}
