package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;
import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.portal.system.pool.impl.SelfCleaningObjectPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* LDAP connection pool.
*/
public class LdapConnectionPool extends SelfCleaningObjectPool<LdapConnectionHolder> {

	/**
	 * libraryMode picks which logger gets check-in messages: the class logger in library mode, the
	 * "directory" logger otherwise.
	 */
	private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "ldapdirsvc" });
	private Logger dirLogger = LoggerFactory.getLogger("directory");

	boolean libraryMode = System.getProperties().containsKey("com.talrero.library.mode");

	public LdapConnectionPool(String poolName) {
		super(poolName);
	}

	public void initialize(IPooledObjectManager<LdapConnectionHolder> pooledObjectManager, Map<String, Object> config) {
		super.initialize(pooledObjectManager, config);
	}

	/**
	 * Checks in the given connection holder. An expired holder is removed from the
	 * checked out pool and destroyed instead of being returned to the pool.
	 * 
	 * @see com.talrero.portal.system.pool.impl.SelfCleaningObjectPool#checkIn(java.lang.Object)
	 */
	public void checkIn(LdapConnectionHolder ldapConnectHolder) {
		if (ldapConnectHolder.getPagingCookie() != null) {
			String s = "check in Ldap Connection: (" + ldapConnectHolder.getLdapConnection() + "): hashCode = " + ldapConnectHolder.getLdapConnection().hashCode() + " with Ldap Paging Cookie " + ldapConnectHolder.getPagingCookie().hashCode();
			if (libraryMode) {
				logger.debug(s);
			} else {
				dirLogger.debug(s);
			}
		}
		// An expired holder is taken out of the checked-out pool under the pool lock and
		// destroyed, not returned to idle.
		if (getManager().isExpired(ldapConnectHolder)) {
			synchronized (this) {
				if (getCheckedOutPool() != null) {
					getCheckedOutPool().remove(ldapConnectHolder);
				}
			}
			getManager().destroy(ldapConnectHolder);
		} else {
			super.checkIn(ldapConnectHolder);
		}
	}
	
	/**
	 * Checks out a connection holder without a paging cookie. Holders that carry a
	 * paging cookie are put back into the idle pool.
	 *
	 * @see com.talrero.portal.system.pool.impl.SelfCleaningObjectPool#checkOut()
	 */
	public LdapConnectionHolder checkOut() {
		List<LdapConnectionHolder> checkInList = new ArrayList<LdapConnectionHolder>();
		int retry = 0;
		LdapConnectionHolder object = null;
		// just loop through all available conn to see if one exists
		// with null paging cookie
		while (retry < this.getMaxSize()) {
			retry++;
			object = super.checkOut();
			if (object != null && object instanceof LdapConnectionHolder) {
				LdapConnectionHolder ldapConnectHolder = object;
				if (null == ldapConnectHolder.getPagingCookie()) {
					LDAPConnection connection = object.getLdapConnection();
					dirLogger.debug("Re-use Ldap Connection: (" + connection + "): hashCode = " + connection.hashCode() + " with NO Ldap Paging Cookie ");
					// new request with null cookie, definitely can re-use this pooled LDAP connection
					break;
				} else {
					// Holders with a cookie are held aside so a later paged request can find its
					// connection again.
					checkInList.add(object);
					object = null;
				}
			}
		}
		// put back the conns not being used for request with null paging cookie
		for (Iterator<LdapConnectionHolder> i = checkInList.iterator(); i.hasNext();) {
			LdapConnectionHolder obj = i.next();
			// Set-aside holders go straight back to the idle queue without a check-in, so the
			// expiry check is skipped for them.
			getIdlePool().offer(obj);
		}
		if (null == object) {
			// If every holder tried had a cookie, one more checkout is made, which may return one
			// of those holders just put back.
			object = super.checkOut();
		}
		return object;
		
	}

	/**
	 * If the given paging cookie belongs to a LdapConnectionHolder that's 
	 * currently in the idle pool, this object will be checked out. Otherwise
	 * a connection is checked out and the paging cookie is set on it.
	 * 
	 * @param pagingCookie the paging cookie of the query, or null for a new query
	 * @return the checked out connection holder, or null if none is available
	 */
	public LdapConnectionHolder checkOut(LdapPagingCookie pagingCookie) {
		
		if (null == pagingCookie) {
			// request is for new query, so use new connection
			return super.checkOut();
		}
		
		
		LdapConnectionHolder connectToCheckOut = null; // connection with same cookie found
		
		List<Object> returnToPool = new ArrayList<Object>(getIdlePool().size());
		
		for(Iterator<LdapConnectionHolder> it = getIdlePool().iterator(); it.hasNext(); ) {
			Object obj = it.next();
			// Only the first holder whose cookie is equal is chosen; all others, including further
			// matches, stay idle.
			if (null == connectToCheckOut && obj != null && obj instanceof LdapConnectionHolder && pagingCookie.equals(((LdapConnectionHolder)obj).getPagingCookie())) {
				connectToCheckOut = (LdapConnectionHolder)obj;
			} else {
				returnToPool.add(obj);
			}
		}
		
		if (null != connectToCheckOut && !getIdlePool().remove(connectToCheckOut)) {
			// another caller took this holder from the idle pool in the meantime
			connectToCheckOut = null;
		}
		
		if (null == connectToCheckOut) {
			// no matching paging cookie found
			// new request with cookie that is not matching, so use new connection
			connectToCheckOut = super.checkOut();
			// Returns null when the pool cannot provide a connection.
			if (connectToCheckOut == null) {
				return null;
			} else {
				// A cookie that matches no idle holder is attached to a newly checked-out
				// connection.
				connectToCheckOut.setPagingCookie(pagingCookie);
			}
		} else {
			// Moved from idle to checked out by hand with its age reset, so a paged query is not
			// expired mid-way.
			connectToCheckOut.resetAge(); // reset the age of the connection
			getCheckedOutPool().offer(connectToCheckOut);
			
			LDAPConnection connection = connectToCheckOut.getLdapConnection();
			dirLogger.debug("Re-use Ldap Connection: (" + connection + "): hashCode = " + connection.hashCode() + " with Ldap Paging Cookie " + pagingCookie.hashCode());
		}
		
		return connectToCheckOut;
	}

	/**
	 * Removes given connection from both idle and checked out pools and destroys the connection.
	 * 
	 * @param conn the connection holder to remove
	 */
	public void remove(LdapConnectionHolder conn) {
		getIdlePool().remove(conn);
		getCheckedOutPool().remove(conn);
		getManager().destroy(conn);
	}
}
