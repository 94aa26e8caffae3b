/*
 * Keeps a named pool of JDBC connections on top of SelfCleaningObjectPool and adds ways to destroy
 * a connection and drop it from the pool's idle and checked-out collections. closeConnection first
 * asks the pool's manager to destroy the connection, then removes it from both collections while
 * holding this pool's lock. removeConnection takes no lock of its own. The two contains checks
 * report which collection holds a given connection.
 */
package com.talrero.portal.service.sql.core.provider.pool;

import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.portal.system.pool.impl.SelfCleaningObjectPool;

import java.sql.Connection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionPool extends SelfCleaningObjectPool<Connection> {

    
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // ///////////
    // Constructors
    // ///////////

    public ConnectionPool(String poolName) {
        super(poolName);
    }

    @Override
    public void initialize(IPooledObjectManager<Connection> pooledObjectManager, Map<String, Object> config) {
        super.initialize(pooledObjectManager,config);
    }

    
    public void closeConnection(Connection connection) {
        // Destroying runs before the synchronized block, so closing the physical connection does
        // not hold this pool's lock.
        getManager().destroy(connection);
        
        synchronized (this) {
            removeConnection(connection);
        }
    }
    
    /**
     * A connection found in neither collection only produces a debug message. Each collection is
     * checked and cleared separately, so a connection present in both is removed from both.
     */
    public void removeConnection(Connection connection)
    {
        // ///////////////////////////////
        // Remove from pools if necessary
        // ///////////////////////////////
        if(!idlePoolContainsConnection(connection) && !checkoutPoolContainsConnection(connection) && logger.isDebugEnabled()){
            
            logger.debug(getPoolName()+": connection "+connection + " is not contained in either idle pool or check out pool");
        }
        if(getIdlePool().contains(connection))
        {
            if(logger.isDebugEnabled()){
                logger.debug(getPoolName()+": remove connection "+connection + " from idle pool.");
            }
            
            getIdlePool().remove(connection);
        }
        if(getCheckedOutPool().contains(connection))
        {
            if(logger.isDebugEnabled()){
                logger.debug(getPoolName()+": remove connection "+connection + " from checked out pool.");
            }
            
            getCheckedOutPool().remove(connection);
        }
    }
    
    public boolean idlePoolContainsConnection(Connection connection){
        if(getIdlePool().contains(connection)){
            return true;
        }
        else{            
            return false;
        }
    }
    
    public boolean checkoutPoolContainsConnection(Connection connection){
        if(getCheckedOutPool().contains(connection)){
            return true;
        }
        else{            
            return false;
        }
    }
    
}
