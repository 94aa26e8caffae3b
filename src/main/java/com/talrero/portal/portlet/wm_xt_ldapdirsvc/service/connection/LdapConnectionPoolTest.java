package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.dir.AuthenticateUser;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirServiceBaseTest;

import java.util.HashMap;
import java.util.Map;

/**
 * These tests need a live directory and rely on pool settings of max 2 connections and a 100
 * second idle timeout with 30 second cleanup.
 */
public class LdapConnectionPoolTest extends LdapDirServiceBaseTest {
	public static final String USER_NAME = "testuser1";
	public static final String USER_PASSWORD = "password";
	
	public static final String INVALID_USER = "testuser2";
	public static final String INVALID_PASSWORD = "guess";

    private LdapPooledObjectManager poolManager;
    private LdapConnectionPool ldapPool;
    
	public LdapConnectionPoolTest(String name) {
		super(name);
	}
	
	/**
	 * Initializes each test case
	 */
	protected void setUp() throws Exception {
		super.setUp();
		
	    // Pool managers config
	    Map<String,Object> config = new HashMap<String,Object>();
	    // Values are given as strings; the pool and manager read them from this map.
	    config.put("pool.size.init", "1");
		
		config.put("pool.size.min", "1");
		config.put("pool.size.max", "2");
		config.put("pool.cleanup.period", "30");
		config.put("pool.timeout.idle", "100");
	    // Gets LDAP service instance from LDAP directory service
	    poolManager = new LdapPooledObjectManager(ldapService);
	    poolManager.initialize(config);

	    // Creates target LDAP connection pool
	    ldapPool = new LdapConnectionPool("testing ldap connection pool");
	    ldapPool.initialize(poolManager, config);
	}
	
	/**
	 * Cleans up after each test case
	 */
	protected void tearDown() throws Exception {
	    // Uninitializes pool
	    ldapPool.uninitialize();
	    poolManager.uninitialize();
	    
	    super.tearDown();
	}
	
	/**
	 * Tests should check out the same connections in short period of time,
	 * if the old connection is not expired.
	 */
	public void testShouldCheckOutSameConnectionsIfOldConnectionIsNotExpired() 
			throws Exception {
	    // Gets a LDAP object from pool
	    LdapConnectionHolder holder1 = getConnection();
	    LdapConnectionHolder holder2 = getConnection();
	    assertFalse(poolManager.isExpired(holder1));
	    assertFalse(poolManager.isExpired(holder2));
	    // With max size 2, two checkouts must give two distinct connections.
	    assertNotSame(holder1.getLdapConnection(), holder2.getLdapConnection());

	    // Check in conn1
	    ldapPool.checkIn(holder1);
	    // Check in conn2
	    ldapPool.checkIn(holder2);
	    
	    // Gets a LDAP object from pool
	    LdapConnectionHolder holder3 = getConnection();
	    LdapConnectionHolder holder4 = getConnection();
	    assertFalse(poolManager.isExpired(holder3));
	    assertFalse(poolManager.isExpired(holder4));
	    // Only the identity of the reused connections is checked, not which one comes out first.
	    if (holder1.getLdapConnection() != holder3.getLdapConnection()) {
		    assertSame(holder2.getLdapConnection(), holder3.getLdapConnection());
	    }
	    if (holder1.getLdapConnection() != holder4.getLdapConnection()) {
		    assertSame(holder2.getLdapConnection(), holder4.getLdapConnection());
	    }
	}

	/**
	 * Tests should check out the same connections in short period of time,
	 * if clean up is run before the old connection is not expired.
	 */
	public void testShouldCheckOutSameConnectionsIfCleanUpIsRunBeforeOldConnectionIsNotExpired() 
			throws Exception {
	    // Gets a LDAP object from pool
	    LdapConnectionHolder holder1 = getConnection();
	    LdapConnectionHolder holder2 = getConnection();
	    assertFalse(poolManager.isExpired(holder1));
	    assertFalse(poolManager.isExpired(holder2));
	    assertNotSame(holder1.getLdapConnection(), holder2.getLdapConnection());

	    // Check in conn1
	    ldapPool.checkIn(holder1);
	    // Check in conn2
	    ldapPool.checkIn(holder2);
	    assertEquals(2, ldapPool.getIdleSize());
	    // Sleeps for less than max idle time
	    Thread.sleep(80000);
	    
	    // Gets a LDAP object from pool
	    LdapConnectionHolder holder3 = getConnection();
	    LdapConnectionHolder holder4 = getConnection();
	    assertFalse(poolManager.isExpired(holder3));
	    assertFalse(poolManager.isExpired(holder4));
	    if (holder1.getLdapConnection() != holder3.getLdapConnection()) {
		    assertSame(holder2.getLdapConnection(), holder3.getLdapConnection());
	    }
	    if (holder1.getLdapConnection() != holder4.getLdapConnection()) {
		    assertSame(holder2.getLdapConnection(), holder4.getLdapConnection());
	    }
	}

	/**
	 * Tests should check out the new connections in short period of time,
	 * if the old connection is expired.
	 */
	public void testShouldCheckOutNewConnectionsIfOldConnectionIsExpired() 
			throws Exception {
	    // Gets a LDAP object from pool
	    LdapConnectionHolder holder1 = getConnection();
	    LdapConnectionHolder holder2 = getConnection();
	    assertFalse(poolManager.isExpired(holder1));
	    assertFalse(poolManager.isExpired(holder2));
	    assertNotSame(holder1.getLdapConnection(), holder2.getLdapConnection());

	    // Sleeps for more than max idle time
	    Thread.sleep(120000);
	    assertTrue(poolManager.isExpired(holder1));
	    assertTrue(poolManager.isExpired(holder2));
	    
	    assertEquals(0, ldapPool.getIdleSize());
	    // Check in conn1
	    ldapPool.checkIn(holder1);
	    // Check in conn2
	    ldapPool.checkIn(holder2);

	    // Wait so that the cleanup task (period 30 sec) has run before the following checks
	    Thread.sleep(40000);
	    // Expired holders are destroyed on check-in, so the one idle connection is presumably one
	    // the cleanup task recreated to keep the minimum size of 1.
	    assertEquals(1, ldapPool.getIdleSize());
	    
	    // Gets a LDAP object from pool
	    LdapConnectionHolder holder3 = getConnection();
	    LdapConnectionHolder holder4 = getConnection();
	    // Every connection handed out after expiry must be new, never one of the destroyed ones.
	    assertNotSame(holder1.getLdapConnection(), holder3.getLdapConnection());
	    assertNotSame(holder2.getLdapConnection(), holder3.getLdapConnection());
	    assertNotSame(holder1.getLdapConnection(), holder4.getLdapConnection());
	    assertNotSame(holder2.getLdapConnection(), holder4.getLdapConnection());
	    assertFalse(poolManager.isExpired(holder3));
	    assertFalse(poolManager.isExpired(holder4));
	}

	 /**
     * Tests authenticateUser with valid credentials.
     */
    public void testAuthenticateUser() throws Exception {
      AuthenticateUser authUser = getCommand();

      assertNotNull(authUser.authenticateUser(acquireAdminContext(), USER_NAME, USER_PASSWORD));
    }
  

    public void testAuthenticateUser2() throws Exception {
      try {
    	  AuthenticateUser authUser = getCommand();
        authUser.authenticateUser(acquireAdminContext(), INVALID_USER, INVALID_PASSWORD);
        fail("Authentication exception expected");
      } catch (Exception e) {
        // Bad credentials must show up as a PortalException, not as some other exception type.
        assertTrue(e instanceof PortalException);
      }
    }
  
	
	// Helpers
	
	private LdapConnectionHolder getConnection() throws Exception {
	    Object obj = ldapPool.checkOut();
	    assertNotNull(obj);
	    assertTrue(obj instanceof LdapConnectionHolder);
	    assertNotNull(((LdapConnectionHolder)obj).getLdapConnection());
	    return (LdapConnectionHolder)obj;
	}

	private AuthenticateUser getCommand() throws Exception {
		return (AuthenticateUser)getCommandManager().getCommand(acquireAdminContext(), "authenticateUser");
	}
}
