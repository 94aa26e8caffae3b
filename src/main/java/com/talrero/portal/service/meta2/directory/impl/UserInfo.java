/*
 * Holds a user's page size, service ID, start page ID, directory URI, email and UUID in memory for
 * the owning User. loadExtendedInfo fills all six fields from one row of spUserInfo, and
 * putUserInfo sets five of them without touching the database. setUserInfo combines both
 * directions: it changes the fields, then writes page size, service ID and start page ID through
 * spUserInfoSet. Loading and setting both lock on this object, so a save and a load never
 * interleave.
 */
package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IUserInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * UserInfo class. Represents a metadata user information object and 
 * implements the IUserInfo interface.
 * 
 */
public class UserInfo extends ThingInfoBase implements IUserInfo
{
	protected IThingID serviceID;
	protected IThingID startpageID;
	protected int pagesize;
	protected String uri;
	protected String uuid;
    protected String email;	
	
	
	public UserInfo(IThingID thingID)
	{
		super(thingID);
	}
	
	public IThingID getServiceID() throws MetaException
	{
	    return serviceID;
	}
	
	public IThingID getStartPageID() throws MetaException
	{
	    return startpageID;
	}
	
	public int getPageSize() throws MetaException
	{
		return pagesize;
	}
	
	public void putUserInfo(int pagesize, IThingID serviceID, IThingID startpageID, String email, String URI)
	{
		this.pagesize = pagesize;
        this.serviceID = serviceID;
        this.startpageID = startpageID;
        this.email = email;
        this.uri = URI;
	}
	
	/**
	 * If saveExtendedInfo throws, the fields already hold the new values.
	 */
	public void setUserInfo(int pagesize, IThingID serviceID, IThingID startpageID) throws MetaException
	{
		synchronized (this) {
			// The current email and uri are passed back in, so only the three given values change.
			putUserInfo(pagesize, serviceID, startpageID, email, uri);
			saveExtendedInfo();
		}
	}
    /** 
	 * Saves the page size, service ID and start page ID of the user.
	 */
	@Override
	public void saveExtendedInfo() throws MetaException
	{
		try 
		{
			try (ISqlWorker worker = mc.createWorker())
			{
				// Only the user ID, service ID, start page ID and page size are sent; email, URI
				// and UUID are never written here.
				Object args[] = { thingID.getDbID(),	//user db id
								  Atomic.getDbID(serviceID),
								  Atomic.getDbID(startpageID),
								  new Integer(pagesize)};
		
				worker.executeUpdateProc("spUserInfoSet",args);		       
			}
		}
		catch (SQLException e)
		{
			throw new MetaException(e);
		}
	}
       
	
	public IURI getDirectoryURI() throws MetaException
	{
		// A new URI object is built from the stored string on each call.
		return new URI(uri);
	}

	public String getEmail() throws MetaException {
		return email;
	}

	
    public String getUUID() throws MetaException
	{
		return uuid;
	}
    
    
    /**
	 * loads extended user info extended user info is info that the metadata
	 * service can use to provide services or performance improvements related
	 * to users.
	 */
	@Override
	public void loadExtendedInfo() throws MetaException
	{
		synchronized (this)
		{
			try
			{
				try (ISqlWorker worker = mc.createWorker())
				{
					Object args[] = { thingID.getDbID() };
					ResultSet rs =
						worker.executeQueryProcResult("spUserInfo", args);
		
					// When the procedure returns no row, every field keeps its earlier value, or
					// null and 0 if nothing was ever set.
					if (rs.next())
					{
						uri = rs.getString(1);
						email = rs.getString(2);
						pagesize = rs.getInt(3);
						serviceID =
							Atomic.createValidThingId(rs, 4, mc);
						startpageID =
							Atomic.createValidThingId(rs, 6, mc);
						uuid = rs.getString(7);
					}
				}
			}	
			catch (SQLException e)
			{
				throw new MetaException(e);
			}
		}
	}

}
