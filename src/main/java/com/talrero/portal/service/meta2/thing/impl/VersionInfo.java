/*
 * Keeps the version record of one thing in memory, loading it from the database on first read and
 * writing it back on change. Every getter and both updateVersion methods call getVersionInfo,
 * which runs spVersionInfoLoad and then sets m_hasVersion so later reads skip the query. Writers
 * set the fields and then call setVersionInfo, which saves them with spVersionInfoAddUpdate and
 * refreshes the thing. setVersioned first marks the thing versioned and flushes the local and
 * remote caches, then saves the record and swaps in a newly built ID. The lock user and end date
 * are written only by setUserLock through spSetVersionLock.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IVersionInfo;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

/**
 * @see com.talrero.portal.service.meta2.thing.IVersionInfo
 */
@SuppressWarnings("resource")
public class VersionInfo implements IVersionInfo {

    /**
     * The thing whose version row is read and written; setVersioned and putVersionInfo replace it
     * after construction.
     */
    private IThingID thingID = null;
    private IMetaContext mc = null;
    
    public VersionInfo(IThingID thingID)
    {
        super();
        this.thingID = thingID;
        // mc is taken once from the first ID and is not changed when thingID is later replaced.
        this.mc = thingID.getMetaContext(); 
    }

    /**
     * True once the fields match the database, after a load or a successful save; while it is
     * true, getVersionInfo runs no query, and nothing here sets it back to false.
     */
    private boolean m_hasVersion = false;
    private String m_resourceID = null;
    private String m_versionID = null;
    private int m_updateType = 0;
    private String m_updateID = null;
    /**
     * The lock user and end date are filled by a load or by setUserLock; setVersionInfo does not
     * send them.
     */
    private IThingID userIDlock = null;
    private Time m_endDate = null;
    private IThingID serviceID = null;
    
    private void setVersionInfo() throws MetaException
    {
        try
        {
            try( ISqlWorker worker = mc.createWorker(); )
            {
                // The values are passed in the procedure's order: thing db ID, resource, version,
                // update type as an Integer, update ID, service db ID.
                worker.executeUpdateProc("spVersionInfoAddUpdate", new Object[]
                        {thingID.getDbID(),
    	            m_resourceID,
    	            m_versionID,
    	            Integer.valueOf(m_updateType),
    	            m_updateID,
    	            Atomic.getDbID(serviceID)});
            }
        }
        catch(SQLException e)
        {
            throw new MetaException(e);
        }
        finally
        {
            // Runs in finally, so the thing is refreshed even when the save throws.
            mc.getThingService().refreshThing(thingID, false);			
        }
        // Reached only when the save succeeds, so a failed save leaves the flag unchanged.
        m_hasVersion = true;
    }
    
    private void getVersionInfo() throws MetaException
    {
        if (m_hasVersion)
            return;
        try
        {
            try( ISqlWorker worker = mc.createWorker(); )
            {
                Object params[] = new Object[] {thingID.getDbID()};
                // Seven out-value types in read order: resource, version, update type, update ID,
                // lock user db ID, lock end date, service db ID.
                int types[] = new int[] {Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.NUMERIC, Types.INTEGER};
                params = worker.executeQueryProcOut("spVersionInfoLoad", params, types);
                m_resourceID = Atomic.getString(params[0]);
                m_versionID = Atomic.getString(params[1]);
                m_updateType = Atomic.getInt(params[2]);
                m_updateID = Atomic.getString(params[3]);
    	        int userdbID = Atomic.getInt(params[4]);
                // A db ID of 0 means no lock user; for example 0 gives null, while 17 gives a
                // "user" ID built for 17.
                if( userdbID== 0 )
                    userIDlock = null;
                else
                    userIDlock =mc.getThingIDService().createThingID("user",userdbID);
                m_endDate = Atomic.getTime(params[5]);
    	        // The same zero rule applies to the service: 0 leaves serviceID null, and any
    	        // other value becomes a "service" ID.
    	        int servicedbID = Atomic.getInt(params[6]);
                if( servicedbID== 0 )
                    serviceID = null;
                else
                    serviceID =mc.getThingIDService().createThingID("service",servicedbID);
            }
        }
        catch(SQLException e)
        {
            throw new MetaException(e);
        }
        // Set only after all seven values are read; an SQLException leaves it false, so the next
        // getter queries again.
        m_hasVersion = true;
    }
    
	/**
	 * The fields are set before any database call so that the later setVersionInfo writes these
	 * values.
	 */
	public IThingID setVersioned(String resourceID, String versionID, int updateType, String updateID, IThingID serviceID) throws MetaException
	{
		m_resourceID  = resourceID;
		m_versionID = versionID;
		m_updateType = updateType;
		m_updateID = updateID;
	    this.serviceID = serviceID;
	    try
	    {
	        try( ISqlWorker worker = mc.createWorker(); )
	        {
	            Object params[] = new Object[] {thingID.getDbID()};
	            worker.executeUpdateProc("spSetThingVersioned", params);
	        }
	    }
	    catch(SQLException e)
	    {
	        throw new MetaException(e);
	    }
	    finally
	    {
	        // Both caches are flushed in finally, so they are cleared even if spSetThingVersioned
	        // throws.
	        mc.getThingService().flushCache(thingID);
	        mc.getThingService().flushRemoteCaches(thingID);	
	    }
	    // Reached only when spSetThingVersioned succeeded.
	    setVersionInfo();
	    // The ID is rebuilt from its xtype and db ID, stored back into thingID and returned, so
	    // the caller gets a new ID for the versioned thing.
	    thingID = mc.getThingIDService().createThingID( thingID.getXTypeID(), thingID.getDbID().intValue());
	    return thingID;
	}

	public void putVersionInfo(
            IThingID thingID, 
	        String resourceID, 
            String versionID, 
            int updateType, 
            String updateID, 
            IThingID serviceID
	        )
	{
        // Fills the fields from given values with no database call and leaves m_hasVersion as it
        // is.
        this.thingID = thingID;
	    m_resourceID = resourceID;
	    m_versionID = versionID;
	    m_updateID = updateID;
	    m_updateType = updateType;
	    this.serviceID = serviceID;				
	}
	
    public void updateVersion(String versionID, int updateType, String updateID, IThingID serviceID) throws MetaException{
	    // Loads first so the resource ID, which is not passed here, is saved with its stored value
	    // rather than null.
	    getVersionInfo();
	    m_versionID = versionID;
	    m_updateType = updateType;
	    m_updateID = updateID;
	    this.serviceID = serviceID;				
	    setVersionInfo();
	}

	public void updateVersion(String newVersion) throws MetaException{
		// Only the version changes; resource, update type, update ID and service keep their loaded
		// values when saved.
		getVersionInfo();
		m_versionID = newVersion;
		setVersionInfo();
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.thing.IVersionInfo#getVersionID()
	 */
	public String getVersionID() throws MetaException{
		getVersionInfo();
		return m_versionID;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.thing.IVersionInfo#getResourceID()
	 */
	public String getResourceID() throws MetaException{
	    getVersionInfo();
		return m_resourceID;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.thing.IVersionInfo#getUpdateType()
	 */
	public int getUpdateType() throws MetaException{
	    getVersionInfo();
		return m_updateType;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.thing.IVersionInfo#getUpdateID()
	 */
	public String getUpdateID() throws MetaException
	{
	    getVersionInfo();
		return m_updateID;
	}

	public IThingID getUserLockID()  throws MetaException{
	    getVersionInfo();
		return userIDlock;
	}

    public Time getLockEndDate()  throws MetaException
    {
        getVersionInfo();
        return m_endDate;
    }

	public void setUserLock(IThingID userID, Time endDate) throws MetaException
	{
        try
        {
            try( ISqlWorker worker = mc.createWorker(); )
            {
                // The end date is sent as milliseconds from Time.getTime(), or as null when no end
                // date is given.
                Object params[] = new Object[] {
                    thingID.getDbID(), 
                    Atomic.getDbID(userID),
                    endDate==null ? null :Long.valueOf(endDate.getTime())};
                worker.executeUpdateProc("spSetVersionLock", params);	
                // The in-memory lock is updated only after the procedure returns without an
                // exception.
                userIDlock = userID;
                m_endDate =endDate;
            }
        }
        catch(SQLException e)
        {
            throw new MetaException(e);
        }
        finally
        {
            // The refresh runs in finally, whether or not the lock was stored.
            mc.getThingService().refreshThing(thingID, false);			
        }
	}
	
	public IThingID getServiceID() throws MetaException
	{
	    getVersionInfo();
	    return serviceID;
	}
}
