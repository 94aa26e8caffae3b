package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.system.IRelatedData;
import com.talrero.portal.service.meta2.system.impl.RelatedData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * User class.  Represents a metadata user object and implements the IUser 
 * interface.
 * 
 * @see com.talrero.portal.service.meta2.directory.IUser
 */
public class User extends Thing implements IUser
{
	private static final long serialVersionUID = 5316471316041177548L;
	
	/**
	 * Transient: after deserialization both flags read false and the info is reloaded on first
	 * use.
	 */
	private transient boolean hasUserInfo = false;
	private transient boolean hasUserInfoPut = false;
	
	
	protected IRelatedData m_relData = null;
	
	
    //delegate ThingInfo objects
	private UserInfo userInfo = null;
	UserInfo getUserInfo()
	{
		if (userInfo != null)
		{
			return userInfo;
		}
		
		userInfo = new UserInfo(thingID);
		return userInfo;
	}


	/**
	 * Change the user meta data.
	 * 
	 * @param pagesize	new page size
	 * @param serviceID	new UI service ID
	 * @param startpageID new start page ID
	 * @throws MetaException
	 */
	@Override
	public void setUserInfo(int pagesize, IThingID serviceID, IThingID startpageID) throws MetaException
	{
		checkThingID(serviceID);
		checkThingID(startpageID);
		
		// Creates the delegate if absent, so userInfo is non-null from here on.
		getUserInfo();
		boolean wasLoaded = hasUserInfo;
		// Both flags are cleared before the save; if saving throws, the next getter reloads from
		// the database instead of trusting half-written fields.
		hasUserInfo = false;
		hasUserInfoPut = false;
		
		//if the data is already in memory, toss it! use new data!
		userInfo.setUserInfo(pagesize,serviceID,startpageID);
		// Restored only after the save succeeded and only if the info was already loaded, so
		// getters serve the new values without another query and otherwise load the rest.
		hasUserInfo = wasLoaded;
	}
	
	
	/** 
	 * Seeds the user's info in memory without saving it.
	 * 
     * @param pagesize	page size
     * @param serviceID	UI service ID
     * @param startpageID  start page ID
     * @param email    email address
     * @param URI	directory URI 
	 */
	public void putUserInfo(int pagesize, IThingID serviceID, IThingID startpageID, String email, String URI)
	{
		UserInfo uinfo = getUserInfo();
		uinfo.putUserInfo(pagesize, serviceID, startpageID, email, URI);
		hasUserInfoPut = true;
	}
	
	@Override
	protected void updateThingID(IThingID newID)
	{
		super.updateThingID(newID);
		
		
		//make sure the ti pseudo classes get set too
		if (userInfo != null)
		{ 
			// Keeps the delegate's ID in step so later loads and saves hit the new database row.
			userInfo.setThingID(newID);
		}
	}
	
    //delegated to get UI service ID for this user
	/**
	 * Gets the user's profile service ID relative to this service
	 * 
	 * @return	ID of the user's profile service
	 * @throws MetaException
	 */
	@Override
	public IThingID getServiceID() throws MetaException
	{
		// Seeded values from putUserInfo win over a database load and are never overwritten by one
		// until invalidate clears this flag.
		if (hasUserInfoPut)
		{
			return userInfo.getServiceID();
		}
		if (hasUserInfo)
		{
			return userInfo.getServiceID();
		}
		
		// Lazy load on first access; a user with no spUserInfo row keeps the default field values
		// (null IDs, page size 0).
		UserInfo info = getUserInfo();
		info.loadExtendedInfo();
		hasUserInfo = true;
	    return userInfo.getServiceID();
	}
	
    //delegated to get Start Page ID for this user
	/**
	 * Gets the user's landing page service ID relative to this service
	 * 
	 * @return ID of the user's landing page service
	 * @throws MetaException
	 */
	@Override
	public IThingID getStartPageID() throws MetaException
	{
		if (hasUserInfoPut)
		{
			return userInfo.getStartPageID();
		}
		if (hasUserInfo)
		{
			return userInfo.getStartPageID();
		}
		
		UserInfo info = getUserInfo();
		info.loadExtendedInfo();
		hasUserInfo = true;
	    return userInfo.getStartPageID();
	}
	
    //delegated to get the user's page size for report results and such
	/**
	 * Gets the user's page size setting
	 * 
	 * @return user's page size setting
	 * @throws MetaException
	 */
	@Override
	public int getPageSize() throws MetaException
	{
		if (hasUserInfoPut)
		{
			return userInfo.getPageSize();
		}
		if (hasUserInfo)
		{
			return userInfo.getPageSize();
		}
		
		UserInfo info = getUserInfo();
		info.loadExtendedInfo();
		hasUserInfo = true;
	    return userInfo.getPageSize();
	}
	
    //delegated to get this users URI
	/**
	 * Gets the user's URI
	 * 
	 * @return user's URI
	 * @throws MetaException
	 */
	@Override
	public IURI getDirectoryURI() throws MetaException
	{
		if (hasUserInfoPut)
		{
			return userInfo.getDirectoryURI();
		}
		if (hasUserInfo)
		{
			return userInfo.getDirectoryURI();
		}
		
		UserInfo info = getUserInfo();
		info.loadExtendedInfo();
		hasUserInfo = true;
	    return userInfo.getDirectoryURI();
	}
	
    //delegated to get the user's email address
	/**
	 * Gets the user's email address
	 * 
	 * @return  user's email address
	 * @throws MetaException
	 */
	public String getEmail() throws MetaException
	{
		if (hasUserInfoPut)
		{
			return userInfo.getEmail();
		}
		if (hasUserInfo)
		{
			return userInfo.getEmail();
		}
		
		UserInfo info = getUserInfo();
		info.loadExtendedInfo();
		hasUserInfo = true;
	    return userInfo.getEmail();
	}
	
    //delegated to get the user's UUID
	/**
	 * Gets the user's UUID
	 * 
	 * @return user's UUID
	 * @throws MetaException
	 */
	public String getUUID() throws MetaException
	{
		if (hasUserInfoPut)
		{
			return userInfo.getUUID();
		}
		if (hasUserInfo)
		{
			return userInfo.getUUID();
		}
		
		UserInfo info = getUserInfo();
		info.loadExtendedInfo();
		hasUserInfo = true;
	    return userInfo.getUUID();
	}

    /**
     * this method is not implemented from IUser for User objects
     * @see com.talrero.portal.service.meta2.directory.IUser#setName(java.lang.String, java.lang.String)
     */
    @Override
    public void setName(String name,String strISOLanguage) throws MetaException 
    {
        // Names of users cannot be changed through this interface; both overloads always throw.
        throw new MetaException(Service.class, "POP.004.0046");
    }
	

    /**
     * this method is not implemented from IUser for User objects
     * @see com.talrero.portal.service.meta2.directory.IUser#setName(java.lang.String)
     */
   @Override
   public void setName(String name) throws MetaException 
   {
        throw new MetaException(Service.class, "POP.004.0046");
   }
   
    /**
     * Read the list of the user's groups. 
     */
    public IThingIDList getGroups(int startIndex, int endIndex) throws MetaException {
    return ResultSetUtil.basicPagedThingList(startIndex, endIndex, 
					 		new Object[]{thingID.getDbID()}, 
					 		"spUserGroups", mc);	
	    }

    /**
     * list all roles for this user
     */
    public IThingIDList listRoles(int startIndex, int endIndex) throws MetaException
     {
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, 
						 		new Object[]{thingID.getDbID()}, 
						 		"spUserRoles", mc);	
     }
    
    
    /**
     * Return the list of items that are owned by this user
     */
    public IThingIDList getOwnedItemsIDs(int type, int startIndex, int endIndex) throws MetaException
    {
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, 
						 		new Object[]{thingID.getDbID(),
											 new Integer(type)}, 
						 		"spThingListOwned", mc);
    }
    
    
	/**
	 * Guards m_userFolders and m_hasUserFolders. Being transient, it is recreated in
	 * readObject after deserialization.
	 */
	private transient Object m_lockUser = new Object();
    private transient boolean m_hasUserFolders = false;
    protected Map<Integer, IThingID> m_userFolders = new HashMap<>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		m_lockUser = new Object();
	}

    private void loadUserFolders() throws MetaException
    {
    	synchronized (m_lockUser)
    	{
        	// Folders are read at most once until invalidate resets the flag.
        	if (m_hasUserFolders)
        	{
        		return;
        	}
        	
        	try (ISqlWorker worker = mc.createWorker())
        	{
        		Object[] args = { thingID.getDbID(),	//user db id
					  new Integer(0)};
        		// Cleared inside the lock so a retry after a failed load does not keep stale
        		// entries.
        		m_userFolders.clear();
        		ResultSet rs = worker.executeQueryProcResult("spFolderByOwner", args);
		
        		while (rs.next())
        		{
        			// Column 1 holds the folder ID and column 3 its type; a later row with the
        			// same type replaces the earlier one.
        			setUserFolder(Atomic.createValidThingId(rs,
						   1, mc),
						 rs.getInt(3));
        		}
        		// user folders have been loaded, prevent re-entry into this method
        		m_hasUserFolders = true;
        	}
        	catch (SQLException e)
        	{
        		// Left false on failure so the next call retries the query.
        		m_hasUserFolders = false;
        		throw new MetaException(e);
        	}
    	}
    }

    private void setUserFolder(IThingID id, int folderType)
    {
    	m_userFolders.put(new Integer(folderType), id);    	
    }

    @Override
    public IThingID getOwnedFolderID(int folderType)
    					throws MetaException
    {
    	// Returns null when the user owns no folder of the given type.
    	loadUserFolders();
    	return getFolderByType(folderType);    	
    }

    private IThingID getFolderByType(int folderType)
    {
    	synchronized (m_lockUser)
    	{
		IThingID id = m_userFolders.get(new Integer(folderType));
		return (id!=null) ? id : null;    	
    	}
    }

    	/* (non-Javadoc)
    	 * @see com.talrero.portal.service.meta2.thing.IThing#invalidate()
    	 */
    	@Override
    	protected void invalidate()
    	{
    		// Drops every cached piece so each is reloaded on next access; related data is
    		// re-initialised in place rather than discarded.
    		hasUserInfo = false;
    		hasUserInfoPut = false;
    		m_hasUserFolders = false;
    		if (m_relData != null)
    		{
    			// Uses the same second argument as checkRelData so both paths initialise related
    			// data identically.
    			m_relData.init(thingID, 9);
    		}

    		super.invalidate();
    	}

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.thing.IThing#loadExtendedInfo()
     */
    @Override
    public void loadExtendedInfo() throws MetaException
    {
    	    // User info is loaded before the base class's extended info.
    	    getUserInfo().loadExtendedInfo();
            super.loadExtendedInfo();
    }

    protected void checkRelData()
    {
    	if (m_relData != null) return;
    	m_relData = new RelatedData(thingID);
    	m_relData.init(thingID, 9);
    }

    /* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.directory.IUser#getPortletData(com.talrero.portal.service.meta2.thing.IThingID)
	 */
    @Override
    public Object getPortletData(IThingID portletID) throws MetaException
    {
    	// Returns null, without touching related data, when the portlet belongs to a different
    	// MetaContext.
    	if (mc != portletID.getMetaContext()) return null;
    				//cannot use a relation between two MetaContext objects
	    checkRelData();
    	return m_relData.getData(portletID);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.directory.IUser#setPortletData(com.talrero.portal.service.meta2.thing.IThingID, java.lang.Object)
     */
 	@Override
 	public void setPortletData(IThingID portletID, Object data) throws MetaException
    {
    	checkThingID(portletID);

	    checkRelData();
    	m_relData.setData(portletID, data);
    	// Refreshes this user through the thing service after the data changes.
    	mc.getThingService().refreshThing(thingID, false);
    }

	public String getArchivedURI() throws MetaException
	{ 
		return null;
	}
 
	@Override
	protected boolean checkOwnerType(IThingID ownerID)
	{
		// A user is accepted only when it has no owner.
		return (ownerID == null);
	}
	
	
	/**
	 * <p>Constructor. Accepts a thingID in parameter.</p>
	 * 
	 * @param thingID
	 */
	public User(IThingID thingID)
	{
		super(thingID);
	}

	/**
	 * <p>Constructor.</p>
	 */
	public User()
	{
	}
}
