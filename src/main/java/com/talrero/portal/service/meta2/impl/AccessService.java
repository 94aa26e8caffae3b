/*
 * Checks and manages access rights on things by calling database stored procedures through an
 * ISqlWorker taken from the bound meta context. Read methods first hand the call to the access
 * service of the thing's own meta context when that context differs from this one. Write methods
 * run in one transaction inside a retry loop: DeadlockHandler either lets the loop run again or
 * ends it with an exception. Recursive writes wrap their work between spAceBatchCreateRecursive
 * and spAceBatchDestroy. After a successful commit, the affected things are refreshed in the thing
 * service. Activation casts the bound context to MetaContext and registers this service with it,
 * so the context reference must already be bound.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IAcl;
import com.talrero.portal.service.meta2.access.IAclItem;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.access.impl.Ace;
import com.talrero.portal.service.meta2.access.impl.Acl;
import com.talrero.portal.service.meta2.access.impl.AclItem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.PerfUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The component is published under both interfaces and is tied to the meta context named
 * "default". It is immediate, so it activates as soon as its reference is satisfied rather than on
 * first use.
 */
@Component(service = { IAccessService.class, IMetaComponent.class }, property = { //
                "name:String=Access Service" //$NON-NLS-1$
                , "metaContext:String=default" //$NON-NLS-1$
}, immediate = true)
public class AccessService extends MetaComponent implements IAccessService {
	private Logger                                        logger                                    = LoggerFactory.getLogger(this.getClass());
	// This stored procedure is used by getAccess and returns the user's rights as one VARCHAR
	// output value.
	private static final String SP_MODEL_AUTH_RESTRICTIVE = "spAuthorizeRestrict"; //$NON-NLS-1$
	// The field is static, so every instance shares one value. In this class it is only written by
	// setAccessModel and only read by getAccessModel.
	private static int                                    m_accessmodel                             = 0;
	// There is one handler per service, but its try counter is thread-local, so write methods
	// running on different threads keep separate retry counts.
	protected DeadlockHandler                             m_dlh                                     = new DeadlockHandler();

	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IMetaContext(name=default)");
		}
		setMetaContext(metaContext);
	}

	protected void unbindMetaContext(IMetaContext metaContext) {
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IMetaContext(name=default)");
		}
		setMetaContext(null);
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
		((MetaContext) getMetaContext()).setAccessService(this);
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
		init(data, "services");
	}

	@Override
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}
		((MetaContext) getMetaContext()).setAccessService(null);
		this.shutdown();
	}

	public boolean checkAccess(IThingID thingID, IThingID userID, IRightSet rightSet) throws MetaException {
		// True when the returned set contains every requested right.
		return getAccess(thingID, userID, rightSet).hasAllRights(rightSet);
	}

	// A null or empty list, or a missing or invalid user, gives null rather than an empty array.
	// Otherwise each id costs one stored-procedure call for all rights, and result[i] matches
	// thingIDs[i]. For example, ids [A,B] where only A grants every requested right give
	// [true,false].
	public boolean[] filterList(IThingIDList thingIDs, IThingID userID, IRightSet rightSet) throws MetaException {
		if (thingIDs == null || thingIDs.size() == 0 || userID == null || !userID.isValid()) {
			return null;
		}

		boolean[] result = new boolean[thingIDs.size()];
		for (int i = 0; i < thingIDs.size(); i++) {
			IThingID thingID = thingIDs.getThingID(i);
			IRightSet checkRightSet = getAccess(thingID, userID, IAccessRight.ALL_RIGHTS);
			result[i] = checkRightSet.hasAllRights(rightSet);
		}
		return result;
	}

	public IRightSet[] getAccessList(IThingIDList thingIDs, IThingID userID) throws MetaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSecurityRealm(IThingID thingID, IThingID policyObjectID, boolean fRecursive) throws MetaException {
		setSecurityRealm(thingID, policyObjectID, fRecursive, false);
	}

	@Override
	public void setSecurityRealm(IThingID thingID, IThingID policyObjectID, boolean fRecursive, boolean disableOverwrite) throws MetaException {
		checkThingID(thingID);

		ISqlWorker w = null;
		String updateStoredProc = (fRecursive ? "spPolicyBatchSet" : "spPolicySet");
		try {
			w = getMetaContext().createWorker();
			Object[] batchParams = { thingID.getDbID() };

			w.beginTran();
			// The per-thread try count is reset so that retries left over from an earlier
			// operation on this thread are not counted against this one.
			m_dlh.initDeadlock();
			while (true) {
				try {
					if (fRecursive) {
						w.executeUpdateProc("spAceBatchCreateRecursive", batchParams);
					}

					Object[] params = { thingID.getDbID(), policyObjectID.getDbID(), disableOverwrite };
					w.executeUpdateProc(updateStoredProc, params);

					if (fRecursive) {
						w.executeUpdateProc("spAceBatchDestroy", batchParams);
					}
					w.commitTran();
					break;
				} catch (DeadlockException e) {
					// The handler returns normally, which makes the loop run the whole body again,
					// or it throws once its retry limit is reached.
					m_dlh.handleDeadlock(e);
				}
			}
		} catch (SQLException e) {
			try {
				// On a non-deadlock SQL failure the transaction is rolled back and the error is
				// wrapped. A failure during the rollback is only logged, so the original error is
				// the one that propagates.
				w.rollbackTran();
			} catch (SQLException e1) {
				logger.warn(e1.getMessage(), e1);
			}
			throw new MetaException(e);
		} finally {
			if (w != null)
				w.close();
		}
		// These lines are reached only after a commit, because every failure leaves the method
		// first. Both the thing and its parent are refreshed.
		IThingService ts = getMetaContext().getThingService();
		ts.refreshThing(thingID, true);
		ts.refreshThing(thingID.getThing().getParentID(), true);
	}

	@Override
	public IThingID getSecurityRealm(IThingID itemID) throws MetaException {
		try {
			ISqlWorker w = mc.createWorker();
			try {
				Object[] params = { itemID.getDbID() };
				int[] out_types = { java.sql.Types.INTEGER };

				Object[] ret = w.executeQueryProcOut("spPolicy", params, out_types);
				int policyID = Atomic.getInt(ret[0]);
				if (policyID == 0) {
					return null;
				}
				return itemID.getMetaContext().getThingIDService().convertToCurrentFormat(policyID);
			} finally {
				if (w != null)
					w.close();
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		}
	}

	@Override
	public IThingIDList listSecurityRealmObjects(IThingID securityRealmID) throws MetaException {
		// The objects assigned to the realm are listed through spPolicyListObjects in the realm's
		// own meta context, with 0 and -1 as the paging arguments.
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[] { securityRealmID.getDbID() }, "spPolicyListObjects", securityRealmID.getMetaContext());
	}

	@Override
	public void removeSecurityRealm(IThingID thingID, boolean fRecursive) throws MetaException {
		checkThingID(thingID);

		ISqlWorker w = null;
		String updateStoredProc = (fRecursive ? "spPolicyBatchRemove" : "spPolicyRemove");

		try {
			w = getMetaContext().createWorker();
			Object[] batchParams = { thingID.getDbID() };

			w.getConnection().setAutoCommit(false); // begin tran
			m_dlh.initDeadlock();
			while (true) {
				try {
					if (fRecursive)
						w.executeUpdateProc("spAceBatchCreateRecursive", batchParams);

					Object[] params = { thingID.getDbID() };
					w.executeUpdateProc(updateStoredProc, params);

					if (fRecursive)
						w.executeUpdateProc("spAceBatchDestroy", batchParams);

					w.getConnection().commit(); // commit tran
					break;
				} catch (DeadlockException e) {
					m_dlh.handleDeadlock(e);
				}
			}
		} catch (SQLException e) {
			try {
				w.getConnection().rollback(); // rollback tran
			} catch (SQLException e1) {
				logger.warn(e1.getMessage(), e1);
			}
			throw new MetaException(e);
		} finally {
			if (w != null)
				w.close();
		}

		IThingService ts = getMetaContext().getThingService();
		ts.refreshThing(thingID, true);
		ts.refreshThing(thingID.getThing().getParentID(), true);
	}

	@Override
	public IRightSet getAccess(IThingID thingID, IThingID userID, IRightSet rightSet) throws MetaException {
		if (mc != thingID.getMetaContext()) {
			return thingID.getMetaContext().getAccessService().getAccess(thingID, userID, rightSet);
		}

		PerfUtil.actionStart(MetaSystem.perf_Acl_Check);
		// The id returned by checkUserID replaces the one passed in, and the replacement is what
		// gets sent to the procedure.
		userID = checkUserID(userID);

		IRightSet rights = IAccessRight.NO_RIGHTS;
		try {
			ISqlWorker w = mc.createWorker();
			try {
				Object[] params = { thingID.getDbID(), userID.getDbID() };
				int[] out_types = { java.sql.Types.VARCHAR };

				params = w.executeQueryProcOut(SP_MODEL_AUTH_RESTRICTIVE, params, out_types);
				rights = new RightSet((String) params[0]);
			} finally {
				if (w != null)
					w.close();
			}
		} catch (SQLException e) {
			// A database failure is logged and reported as NO_RIGHTS rather than thrown, so to
			// callers an error looks the same as a denial.
			logger.warn(e.getMessage(), e);
			// TODO: throw e?!
			return IAccessRight.NO_RIGHTS;
		} finally {
			PerfUtil.actionEnd(MetaSystem.perf_Acl_Check);
		}

		return rights;
	}

	public int getAccessModel() throws MetaException {
		return m_accessmodel;
	}

	@Override
	public HashMap<IThingID, IAce> getAcl(IThingID thingID) throws MetaException {
		if (mc != thingID.getMetaContext()) {
			return thingID.getMetaContext().getAccessService().getAcl(thingID);
		}
		HashMap<IThingID, IAce> hm = new HashMap<IThingID, IAce>();

		try {
			ISqlWorker w = mc.createWorker();
			try {
				Object[] params = { thingID.getDbID() };
				ResultSet rs = w.executeQueryProcResult("spAcl", params);

				for (; rs.next();) {
					IThingID id = Atomic.createValidThingId(rs, 1, getMetaContext());
					String granted = Atomic.getString(rs, 3, "");
					String denied = Atomic.getString(rs, 4, "");
					// ACE exclusive rights may be null
					String exclusive = Atomic.getString(rs, 5, "");
					IAce ace = newAce(id, new RightSet(granted), new RightSet(denied), new RightSet(exclusive));
					hm.put(id, ace);
				}
			} finally {
				if (w != null)
					w.close();
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		}

		return hm;
	}

	@Override
	public IAcl getAclView(IThingID thingID) throws MetaException {
		if (mc != thingID.getMetaContext()) {
			return thingID.getMetaContext().getAccessService().getAclView(thingID);
		}

		try {
			ISqlWorker w = mc.createWorker();
			try {
				Object[] params = { thingID.getDbID() };
				ResultSet rs = w.executeQueryProcResult("spAclView", params);

				List<IAclItem> list = new ArrayList<IAclItem>();
				for (; rs.next();) {
					IThingID id = Atomic.createValidThingId(rs, 1, getMetaContext());
					String granted = Atomic.getString(rs, 3, "");
					String denied = Atomic.getString(rs, 4, "");
					// ACE exclusive rights may be null
					String exclusive = Atomic.getString(rs, 5, "");
					IAce ace = newAce(id, new RightSet(granted), new RightSet(denied), new RightSet(exclusive));
					String name = id.getThing().getName();
					IAclItem aclItem = new AclItem(ace, name);
					list.add(aclItem);
				}

				Locale currentLocale = getGlobalProvider().getDefaultLocale();

				Collections.sort(list, new AclItemComparator(currentLocale));
				return new Acl(list, thingID);
			} finally {
				if (w != null)
					w.close();
			}
		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		}
	}

	@Override
	public IRightSet getAllRights() {
		return IAccessRight.ALL_RIGHTS;
	}

	@Override
	public IRightSet getDelegatable(IThingID thingID, IThingID userID, IRightSet rightSet) throws MetaException {
		if (mc != thingID.getMetaContext())
			return thingID.getMetaContext().getAccessService().getDelegatable(thingID, userID, rightSet);

		PerfUtil.actionStart(MetaSystem.perf_Acl_Check);
		userID = checkUserID(userID);

		IRightSet rights = IAccessRight.NO_RIGHTS;

		try {
			ISqlWorker w = mc.createWorker();
			try {
				Object[] params = { thingID.getDbID(), userID.getDbID() };
				int[] out_types = { java.sql.Types.VARCHAR };

				params = w.executeQueryProcOut("spAuthorizeDlgt", params, out_types);
				rights = new RightSet((String) params[0]);
			} finally {
				if (w != null)
					w.close();
			}
		} catch (SQLException e) {
			throw new MetaException(e);
		} finally {
			PerfUtil.actionEnd(MetaSystem.perf_Acl_Check);
		}

		return rights;
	}

	@Override
	public IAce newAce(IThingID principalID, IRightSet grantedRights, IRightSet deniedRights, IRightSet exclusiveRights) {
		return new Ace(principalID, grantedRights, deniedRights, exclusiveRights);
	}

	@Override
	public void removeAces(IThingID thingID, Collection<IAce> aces, boolean fRecursive) throws MetaException {
		if (aces == null)
			return;

		checkThingID(thingID);

		ISqlWorker w = null;
		Iterator<IAce> aceIterator = aces.iterator();
		Object[] batchParams = { thingID.getDbID() };
		String removeAceProcName = (fRecursive ? "spAceBatchRemove" : "spRemoveAce");

		try {
			w = getMetaContext().createWorker();
			w.getConnection().setAutoCommit(false); // begin tran

			m_dlh.initDeadlock();
			while (true) {
				try {
					if (fRecursive)
						w.executeUpdateProc("spAceBatchCreateRecursive", batchParams);

					// A fresh iterator is taken on every pass so that a retry after a deadlock
					// removes all ACEs again from the first one.
					aceIterator = aces.iterator();
					while (aceIterator.hasNext()) {
						IAce ace = aceIterator.next();
						checkThingID(ace.getPrincipalID());

						Object[] params = { thingID.getDbID(), ace.getPrincipalID().getDbID() };
						w.executeUpdateProc(removeAceProcName, params);
					}

					if (fRecursive)
						w.executeUpdateProc("spAceBatchDestroy", batchParams);
					w.getConnection().commit(); // commit tran
					break;
				} catch (DeadlockException e) {
					m_dlh.handleDeadlock(e);
				}
			}
		} catch (SQLException e) {
			try {
				w.getConnection().rollback(); // rollback tran
			} catch (SQLException e1) {
				logger.warn(e1.getMessage(), e1);
			}
			logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		} finally {
			if (w != null)
				w.close();
		}
	}

	public void setAccessModel(int model) throws MetaException {
		m_accessmodel = model;
	}

	@Override
	public void setAces(IThingID thingID, Collection<IAce> aces, boolean fRecursive) throws MetaException {
		if (aces == null) {
			return;
		}
		checkThingID(thingID);

		ISqlWorker w = null;
		Iterator<IAce> aceIterator = aces.iterator();
		String updateStoredProc = (fRecursive ? "spAceBatchAddUpdate" : "spAceAddUpdate");
		boolean extTran = DataManager.isInTran();

		try {
			w = getMetaContext().createWorker();
			Object[] batchParams = { thingID.getDbID() };

			w.beginTran();
			if (!extTran) {
				m_dlh.initDeadlock();
			}
			while (true) {
				try {
					if (fRecursive) {
						w.executeUpdateProc("spAceBatchCreateRecursive", batchParams);
					}

					aceIterator = aces.iterator();
					while (aceIterator.hasNext()) {
						IAce ace = aceIterator.next();

						// The principal's type id is passed as the third procedure argument,
						// alongside the principal's database id.
						Integer principaltypeID = new Integer(ace.getPrincipalID().getTypeID());
						checkThingID(ace.getPrincipalID());

						// last parameter: explicit empty delegatable rights
						Object[] params = { thingID.getDbID(), ace.getPrincipalID().getDbID(), principaltypeID, ace.getGrantedRights().toString(), ace.getDeniedRights().toString(), ace.getExclusiveRights().toString(),
								"" };
						w.executeUpdateProc(updateStoredProc, params);
						// cache
						getMetaContext().getThingService().refreshThing(ace.getPrincipalID(), true);
					}
					if (fRecursive) {
						w.executeUpdateProc("spAceBatchDestroy", batchParams);
					}
					w.commitTran();
					break;
				} catch (DeadlockException e) {
					// The rollback runs before both rethrowing and retrying, so a retry starts
					// from a clean transaction.
					w.rollbackTran();
					if (extTran) {
						throw e;
					}
					m_dlh.handleDeadlock(e);
				}
			}
		} catch (SQLException e) {
			try {
				w.rollbackTran();
			} catch (SQLException e1) {
				logger.warn(e1.getMessage(), e1);
			}
			throw new MetaException(e);
		} finally {
			Optional.ofNullable(w).ifPresent(ISqlWorker::close);
		}

		IThingService ts = getMetaContext().getThingService();
		ts.refreshThing(thingID, true);
		ts.refreshThing(thingID.getThing().getParentID(), true);
	}

	// Principals are sorted by type id in descending order, and then by name using a locale
	// collator.
	static class AclItemComparator implements Comparator<IAclItem> {
		Collator m_collator = null;

		public AclItemComparator(Locale locale) {
			m_collator = Collator.getInstance(locale);
		}

		@Override
		public int compare(IAclItem acl1, IAclItem acl2) {
			// order by type desc, cn asc
			int type1 = acl1.getAce().getPrincipalID().getTypeID();
			int type2 = acl2.getAce().getPrincipalID().getTypeID();
			if (type1 != type2) {
				// For example, type1=3 and type2=1 give -(3-1) = -2, so the item with type 3 comes
				// first.
				return -(type1 - type2);
			}
			// prevent NullPointer
			String cn1 = acl1.getCN() != null ? acl1.getCN() : "zz"; //$NON-NLS-1$
			String cn2 = acl2.getCN() != null ? acl2.getCN() : "zz"; //$NON-NLS-1$

			// compare by collator
			return m_collator.compare(cn1, cn2);
		}
	}

}
