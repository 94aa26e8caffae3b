package com.talrero.portal.service.sql.core.provider.pool;

import com.talrero.rtl.jdbc.IJDBCObjectWrapper;
import com.talrero.rtl.util.ObjectUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transparent wrapper for Connection objects.
 *
 */

public final class PoolableConnection implements InvocationHandler, IPoolableConnection, IJDBCObjectWrapper {

    /** Logger */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    // ///////////
    // Member variables
    // ///////////
    
    /** The name of the connection */
    protected String name;
    
	/** The actual Connection to the database */
	protected Connection m_conn = null;

	/** The parent class. */
	protected ConnectionPool m_pool = null;

	/** If there was an error */
	protected boolean m_hasError = false;

    /** Last time this object was active. */
    protected long lastActive;
    
	/** The methods of IPoolableConnection, which are handled here instead of being passed to the wrapped connection */
	private static Set<Method> s_internalMethods;

    
    // ///////////
    // Constructors
    // ///////////
    
	/**
	 * Create a Poolable Connection
	 */
	public static Connection createPoolableConnection(Connection conn, ConnectionPool pool) throws SQLException {
		
		// The proxy exposes both Connection and IPoolableConnection, so pool code can cast it to
		// reach the wrapper's state.
		Object o = Proxy.newProxyInstance(
				IPoolableConnection.class.getClassLoader(),
				new Class[] { Connection.class, IPoolableConnection.class },
				new PoolableConnection(conn, pool));
				
		return (Connection)o;
	}
	
	/**
	 * Instantiate a new PoolableConnection with the given database Connection.
	 */
    private PoolableConnection(Connection conn, ConnectionPool pool) throws SQLException {
		if (conn == null) {
			throw new SQLException("Could not get connection from pool");
        }

		m_conn = conn;
		m_pool = pool;

		setLastActive(System.currentTimeMillis());

		// The name combines the class name, the creation time in ms and the absolute value of the
		// connection hash.
		this.setName(PoolableConnection.class.getName() + System.currentTimeMillis() + "-" + Math.abs(m_conn.hashCode()));
	}

	
	// ///////////////
    // Public methods
	// ///////////////
    
    /**
	 * Dispatches a call made on the proxy.
	 */
    @Override
	public Object invoke(Object proxy, Method method, Object [] args) throws Throwable {
        
    	
    	// ///////////////////////
    	// If this is a method defined in this class, call it, otherwise call the proxied method
    	// ///////////////////////
    	if (getInternalMethods().contains(method)) {
    		// The methods are compared as IPoolableConnection's Method objects, which is the form
    		// the proxy passes in for those calls.
    		return method.invoke(this, args);
        }
		
    	// ///////////////////////
    	// If this is a rollback with args, pass it along
    	// ///////////////////////
    	if ("rollback".equals(method.getName())) {
			// A rollback to a savepoint leaves the connection usable and is forwarded below.
			if (args != null && args.length != 0) {
    			setLastActive(System.currentTimeMillis());
			} else {
    			// ///////////////////////
    			// Rollback called - set a flag so that the connection is hard closed instead of returned to the pool
    			// ///////////////////////
				m_hasError = true;
				m_conn.rollback();
				return null;
			}
    	} else if ("close".equals(method.getName())) {
			if (m_hasError) {
				hardClose(proxy);
			} else {
	   			// ///////////////////////
    			// Else if close is called, check the connection pack into the pool
    			// ///////////////////////
				m_pool.checkIn((Connection)proxy);
			}
			return null;
		}

    	// ///////////////////////
    	// Statement creation: flag an error if it fails
    	// ///////////////////////
		if ("prepareStatement".equals(method.getName()) || "createStatement".equals(method.getName())) {

            try {
			    return method.invoke(m_conn, args);
            }
            catch(Throwable t) {
            	// A failed statement creation marks the connection so it is discarded on close;
            	// reflection wraps the failure, so the SQLException cause is rethrown unwrapped.
            	m_hasError = true;
            	
            	Throwable cause = t.getCause();
            	
            	if (cause instanceof SQLException) {
                    throw (SQLException)cause;
            	}
            	
            	throw t;
			}
        }

		if ("equals".equals(method.getName())) {
			// equals compares the underlying connections, so two proxies over the same connection
			// are equal.
			return isEqual(proxy, args[0]);
		}

        try {
            return method.invoke(m_conn, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
	}

	/**
	 * Hard close the connection, rather than tossing it back into the pool
	 */
    @Override
    public void hardClose(Object proxy)
	{
		try
		{
			// ///////////////////////
    		// Close the raw database connection
    		// This is Because we want to physically close the connection rather than return the
    		// connection to the object pool.
    		// ///////////////////////
			m_conn.close();

			// Removal uses the proxy, which is the identity the pool stores.
			m_pool.removeConnection((Connection)proxy);
    	}
		catch (Exception e)
		{
			logger.info("hardClose error: + "+ getName() +" - "+ e);
		}
	}

	/**
	 * @see IJDBCObjectWrapper#getJDBCObject()
	 */
    @Override
    public Object getJDBCObject() {
		return m_conn;
	}

	/**
	 * Return the name of this connection
	 *
	 * @return The name of this connection
	 */
    @Override
    public String getName() {
		return name;
	}
	
	/**
	 * Set the name of this connection
	 *
	 * @param name The name of this connection
	 */
	protected void setName(String name) {
		this.name = name;
	}

	/**
	 * Return the last time this object was active.
	 *
	 * @return The last time this object was active.
	 */
    @Override
    public long getLastActive() {
		return lastActive;
	}

	/**
	 * Set the last time this object was active.
	 *
	 * @param lastActive The last time this object was active.
	 */
    @Override
    public void setLastActive(long lastActive) {
		this.lastActive = lastActive;
	}
	
	/**
	 * Return The connection pool
	 *
	 * @return The connection pool
	 */
    @Override
    public ConnectionPool getPool() {
		return m_pool;
	}
	
	
	/**
	 * Return The connection
	 *
	 * @return The connection
	 */
    @Override
    public Connection getConnection() {
		return m_conn;
	}


	/**
	 * Find out if the connection was checked in with errors
	 *
	 * @return If the connection was checked in with errors
	 */
    @Override
    public boolean getHasError() {
		return m_hasError;
	}
	

	// ///////////////
	// Protected methods
	// ///////////////

	/**
	 * Return all of the internal methods defined in the IPoolableConnection interface.
	 *
	 * @return The set of internal methods.
	 */
	protected Set<Method> getInternalMethods() {

		// Lazily built static cache with no synchronization; concurrent first calls may each build
		// the set, and the contents are the same either way.
		if(s_internalMethods == null) {
			s_internalMethods = new HashSet<Method>();
			populateInternalMethods(IPoolableConnection.class);
		}
		return s_internalMethods;
	}

    /**
     * Adds all methods in cls to s_internalMethods.
     *
     * @param cls The class whose methods are added.
     */
	private void populateInternalMethods(Class<?> cls) {
		Method[]   methods = cls.getMethods();
		Method     method  = null;

		for (int index = 0; index < methods.length; index++) {
			method = methods[index];
			s_internalMethods.add(method);
		}
	}

	/**
	 * Check to see if two objects are equal.  If one object is a PoolableConnection use the
	 * hidden getConnection() method (defined in the IPoolableConnection interface) to strip
	 * out the real connection.
	 *
	 * @param o1 Object to be tested.
	 * @param o2 Object to be tested.
	 * @return If the two objects are equal.
	 */
	private boolean isEqual(Object o1, Object o2) {
		// A proxy is never equal to a raw connection, even the one it wraps.
		if(o1 == null && o2 == null)
		{
			return true;
		}
		else if (o1 instanceof IPoolableConnection)
		{
			if(o2 instanceof IPoolableConnection)
			{
				return ObjectUtil.equal(((IPoolableConnection)o1).getConnection(), ((IPoolableConnection)o2).getConnection());
			}
			else
			{
				return false;
			}
		} else {
			return ObjectUtil.equal(o1, o2);
        }
	}

}
