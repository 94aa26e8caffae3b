package com.talrero.portal.service.sql.core.provider.pool;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IConnectionProvider;
import com.talrero.portal.service.sql.core.ConnectionInfo;
import com.talrero.portal.service.sql.runtime.exception.ThingNotFoundException;
import com.talrero.portal.system.PortalSystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * This class functions as an {@link IConnectionProvider} for any connection
 * which may be serviced by an internal connection pool.
 */
public class PooledConnectionProvider implements IConnectionProvider{

    /**
     * Logger
     */
    private Logger logger = LoggingUtils.getLogger("sqlDebug", this
            .getClass());
    
    public static final String USER_PARAMETER = "USER";
    public static final String PASSWORD_PARAMETER = "PASSWORD";
    public static final String URL_PARAMETER = "URL";
    public static final String DRIVER_PARAMETER = "DRIVER";
    public static final String MAXCONNECTIONS_PARAMETER = "MAXCONNECTIONS";
    public static final String MINCONNECTIONS_PARAMETER = "MINCONNECTIONS";
    public static final String IDLETIMEOUT_PARAMETER = "IDLETIMEOUT";
    public static final String CLEANUPPERIOD_PARAMETER = "CLEANUPPERIOD";
    public static final String TESTSQL_PARAMETER = "TESTSQL";
    public static final String CACHESTATEMENTS_PARAMETER = "CACHESTATEMENTS";
    public static final String LOGIN_MODE = "LOGINMODE";
    public static final String SERVER_TYPE = "SERVERTYPE";
    public static final String IS_DEFAULT = "ISDEFAULT";
    public static final String TEMP_POOL_NAME = "_temp";
    

    /**
     * The pools managed by this Provider.
     */
    protected Map m_pools = Collections.synchronizedMap(new HashMap());
    
    /**
     * The configurable properties
     */
    protected Properties m_properties = System.getProperties();

    private static final int POOL_WAIT_TIME = 100;
    private static final int POOL_CHECK_COUNT_MAX = 20;

    // ///////////////
    // Public methods
    // ///////////////

    /**
     * Resets the state of the connection provider
     */
    public void release() {
        // Uninitializes every pool and empties the map; the iteration does not lock the map, so
        // this must not run alongside getConnectionPool.
        Iterator iterator = m_pools.values().iterator();
        
        while (iterator.hasNext()) {
            ConnectionPool pool = (ConnectionPool) iterator.next();
            pool.uninitialize();
            iterator.remove();
        }
    }

    /**
     * @see IConnectionProvider#closeConnectionPool(IConnectionInfo)
     */
    public void closeConnectionPool(IConnectionInfo connInfo) {
    	String datasourceName = connInfo.getName();
        ConnectionPool pool = (ConnectionPool) m_pools.get(datasourceName);
        if (pool != null) {
        	pool.uninitialize();
        }
		// The entry is removed even when no pool was registered under that name.
		m_pools.remove(datasourceName);
    }

    /**
     * Returns the pool for the given connection info, creating it if necessary.
     */
    public ConnectionPool getConnectionPool(IConnectionInfo connInfo) {
        
        // Pools are keyed only by name, so a second info object with the same name but other
        // parameters reuses the existing pool.
        String datasourceName = connInfo.getName();

        // ///////////////////////
        // Attempt to get the pool matching the datsourceName
        // ///////////////////////
        ConnectionPool pool = (ConnectionPool)m_pools.get(datasourceName);
    	// Fast path that reads the synchronized map; the lookup is repeated under the lock
    	// below before a pool is created.
    	if (pool != null) {
    		return pool;
    	}
    	
    	
        // ///////////////////////
        // Then get the driverClass
        // ///////////////////////
        String driverClass = connInfo.getParams().getProperty(DRIVER_PARAMETER);
        
        
        // ///////////////////////
		// Sync while we create this pool
		// ///////////////////////
        synchronized (this) {
    		
    		// ///////////////////////
            // Attempt to get the pool matching the datsourceName again, this is done in case
            // another thread created it while waiting for lock.
    		// ///////////////////////
    		pool = (ConnectionPool)m_pools.get(datasourceName);
    		if (pool != null) {
	    		return pool;
    		}
    		

	        // ///////////////////////
	        // If it is not registered, attempt to register it
	        // ///////////////////////
            try {
            	// Calling Class.forName() instead of DriverManager.registerDriver(). The former
                // registers the driver and also triggers in some cases the initialization of a
                // static variable, eg Driver instance for the derby database.
            	Class.forName(driverClass);
            }
            catch(Throwable t) {
            	// Try using the classloader
             	try {
             		getClass().getClassLoader().loadClass(driverClass);
            	}
	            catch(Throwable t2) {
	            	logger.error("Cannot load database driver: " + driverClass, t2);
	            	// A driver that cannot be loaded yields null instead of an exception, and no
	            	// pool is registered.
	            	return null;
	            }
            }
    		
	        // ///////////////////////
	        // Create pool and initialize
	        // ///////////////////////
	        pool = new ConnectionPool(datasourceName);

	        ConnectionPoolManager poolManager = new ConnectionPoolManager(pool);

	        Map params = new HashMap();
	        params.putAll(connInfo.getParams());
            // A system property overrides the matching connection parameter; the minimum size is
            // written to both the init and min pool keys.
            updateIntValueForParameter(params, "pool.size.min", MINCONNECTIONS_PARAMETER, "pool.size.init", "pool.size.min");
            updateIntValueForParameter(params, "pool.size.max", MAXCONNECTIONS_PARAMETER, "pool.size.max");
            updateIntValueForParameter(params, "pool.timeout.idle", IDLETIMEOUT_PARAMETER, "pool.timeout.idle");
            updateIntValueForParameter(params, "pool.cleanup.period", CLEANUPPERIOD_PARAMETER, "pool.cleanup.period");
            params.put("pool.name", datasourceName);
            params.put(SERVER_TYPE, connInfo.getServerType());
    		params.put(IS_DEFAULT, connInfo.getDefault());


            try {
                // The manager is initialized before the pool because the pool uses it to create
                // connections.
                poolManager.initialize(params);
                pool.initialize(poolManager, params);
            }
            catch (Exception e) {
                logger.warn("Error initializing pool: " + datasourceName, e);
                return null;
            }
	    
	        // A pool is registered only after it has initialized successfully, so a failed attempt
	        // is retried on the next call.
	        m_pools.put(datasourceName, pool);
	        
	        return pool;
        }
    }

    
    public Connection getConnection(IConnectionInfo connInfo) {
    	ConnectionPool pool = getConnectionPool(connInfo);
    	if (pool == null) {
    		return null;
    	}
    	
    	Connection conn = null;

    	int i = 0;

    	// Tries checkOut up to 20 times, 100 ms apart, about 2 s in all; returns null if every
    	// attempt fails or the sleep is interrupted.
    	while (i++ < POOL_CHECK_COUNT_MAX && conn == null) {
    		conn = pool.checkOut();
    		if (conn != null) {
    			break;
            }
            try {
                Thread.sleep(POOL_WAIT_TIME);
            } catch (Exception e) {
                break;
            }
    	}

    	return conn;
    }
    
    public Connection getTemporaryConnection(ConnectionInfo connInfo) {
    	return getTemporaryConnection((IConnectionInfo) connInfo);
    }

    /**
     * @see IConnectionProvider#getTemporaryConnection(IConnectionInfo)
     */
    public Connection getTemporaryConnection(IConnectionInfo connInfo) {

    	Connection conn = null;
    	ConnectionPool pool = null;
    	IConnectionInfo tempConnInfo = new ConnectionInfo(connInfo);
    	
    	try {
    		
    		tempConnInfo.setName(TEMP_POOL_NAME);
    		// A wait time of 0 stops the temporary pool from blocking on checkout.
    		tempConnInfo.getParams().put("pool.waittime.max", 0);
    		
    		pool = getConnectionPool(tempConnInfo);

    		if (pool == null) {
    			return null;
            }

    		conn = pool.checkOut();
    	} catch(Exception e) {
    		logger.warn(e.getMessage(), e);
    		conn = null;
            
            return conn;
    	} finally {
    		// The temp pool is closed as soon as the connection is checked out, even on success,
    		// and the connection is returned anyway.
    		if (pool != null)
    			closeConnectionPool(tempConnInfo);
        }
        
    	return conn;    	
    }
    
    /**
     * @see IConnectionProvider#releaseConnection(Connection)
     */
    public void releaseConnection(Connection connection) {
        try {
            connection.close();
        }
        catch (Exception e) {
            logger.warn("Error releasing connection", e);
        }
    }
    
    /**
     * @see IConnectionProvider#testConnection(IConnectionInfo, Connection)
     */
    public boolean testConnection(IConnectionInfo connInfo, Connection connection) {
    	
        // When the system state is not 3, the test only checks isClosed, and a failed check counts
        // as alive.
        if (PortalSystem.getState() != 3) {
            try {
                return !connection.isClosed();
            } catch(SQLException e) {
                return true;
            }
        }
    	
        String testSql = (String)connInfo.getParams().get("TESTSQL");

        if (!StringTools.isEmpty(testSql)) {

            PreparedStatement stmt = null;
            
            try {
            	stmt = connection.prepareStatement(testSql);

            	// The test query is limited to 5 seconds so a hung server cannot block the caller.
            	stmt.setQueryTimeout(5);
                
            	stmt.execute();
            	
                return true;
            }
            catch (SQLException e)
            {
                logger.warn("DB Server disconnected. Will try to reconnect");
                return false;
            } catch(Throwable e) {
                logger.info(e.getMessage(), e);
            	// Not being able to find an entity we won't consider it an error
            	if (e instanceof ThingNotFoundException) {
                    return true;
                }
                logger.warn("DB Server disconnected. Will try to reconnect");
                return false;
            } finally {
            	if (stmt != null) {
	            	try
	                {
	            		stmt.close();
	                }
	                catch (SQLException e)
	                {
	                }
            	}
            }
        } else {
            return true;
        }
    	
    }
    
    /**
     * @see IConnectionProvider#closeConnection(IConnectionInfo, Connection)
     */
    public void closeConnection(IConnectionInfo connInfo, Connection connection) {
    	// Looking up the pool may create it when no pool with that name exists yet.
    	ConnectionPool pool = getConnectionPool(connInfo);
    	
    	if (pool != null) {
    		pool.closeConnection(connection);
        }
    }
    
	/**
     * This method updates the value of parameter with {@code parameterName} with the System property
     * {@code propertyName}
     * 
     * @param paramMap map containing all parameters
     * @param propertyName name of the System property whose value is to be used
     * @param parameterName name of the parameter
     * @param updatedParameterNames array of parameter names that need to be updated with this value.
     */
    private void updateIntValueForParameter(Map paramMap, String propertyName, String parameterName,
            String... updatedParameterNames) {
        // The first matching source wins: the system property, then the existing parameter. An
        // unparsable value falls back to 0, which is still written; only negative values are
        // ignored.
        if (StringTools.isEmpty(propertyName) || null == paramMap || null == updatedParameterNames
                || 0 == updatedParameterNames.length)
            return;

        Object valueObject = m_properties.getProperty(propertyName);
        if (null == valueObject) {
            if (!paramMap.containsKey(parameterName)) {
                return;
            }
            valueObject = paramMap.get(parameterName);
        }

        int value = 0;
        if (valueObject != null) {            
            try {
                value = Integer.parseInt(String.valueOf(valueObject));
            } catch (NumberFormatException e) {
                logger.info(propertyName + " is not an integer.");
            }
        }
        
        if (value >= 0) {
            for (String aParameter : updatedParameterNames) {
                paramMap.put(aParameter, value);
            }
        }
    }
}
