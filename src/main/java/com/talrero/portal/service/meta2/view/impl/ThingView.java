package com.talrero.portal.service.meta2.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingBased;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class implements the IThing view.
 * </p>
 *
 * @see com.talrero.portal.service.meta2.view.IThingView
 * @see IThingView#getURI()
 */
public class ThingView
    extends ThingBased
    implements IThingView
{
    private static final long serialVersionUID = 8202378270609884267L;

	/**
	 * Constructor.
	 * 
	 * @param thingID ID of the thing.
	 * @param accessRights Type of access for the user.
	 * @param depth Depth in the hierarchy.
	 * @param hasSubContainers True if this container has sub-containers.
	 * @param path Path to this thing in the hierarchy.
	 * @param relType Type of any relationship between the user and the thing.
	 * @param userID ID of the user making the request.
	 */
	public ThingView( IThingID thingID,
	                  int      accessRights,
	                  int      depth,
	                  boolean  hasSubContainers,
	                  String   path,
	                  int      relType,
	                  IThingID userID )
	{
		super(thingID);

		this.accessRights    = accessRights;
		this.depth           = depth;
		this.hasSubContainers = hasSubContainers;
		this.path            = path;
		this.relType         = relType;
		this.userID          = userID;
	}

    public ThingView(IThingID thingID) {
		super(thingID);
    }
    public ThingView() {
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getThingID()
     */
    @Override
    public IThingID getThingID() {
    	return thingID;
    }
    /**
     * Override to ignore the 'properties' property
     */
    @Override
    public Map<String,Object> getProperties() throws PortalException {
    	// The names include both the underlying thing's and this view's properties, so the same
    	// name may appear twice; the map keeps one entry per name.
    	Collection<String> c = getPropertyNames();
    	Iterator<String> iter = c.iterator();
    	Map<String,Object> map = new HashMap<String,Object>();
    	while (iter.hasNext()) {
    		String name = iter.next();
    		// Skipping "properties" stops this method from calling itself through the bean getter
    		// of the same name.
    		if (!name.equals("properties"))
    			map.put(name, getProperty(name));
    	}
    	return map;
    }

    
    
    /**
     * Looks the property up on the underlying thing first, and only if that
     * returns null falls back to the properties of this view.  That is, this
     * allows the underlying thing to override any of the property values that
     * this view provides as standard.
     */
    @Override
    public Object getProperty(String name) throws PortalException
    {
		// The thing is fetched on every call, so a reset view with a null thingID throws here.
		return getProperty(thingID.getThing(), name);
    }

    @Override
    public Collection<String> getPropertyNames() throws PortalException
    {
    	return getPropertyNames(thingID.getThing());
    }
    /**
     * Helper method for property access -- first tries to access the property from
     * underlying object and, if that does not work, then gets it from the special
     * properties of the ThingView itself.
     */
    protected Object getProperty (Object obj, String name) throws PortalException {
    	// A property the thing holds as null cannot be told apart from a missing one, so this
    	// view's value is used for both.
    	Object o = ObjectUtil.getProperty(obj,name);
    	if (o == null) o = ObjectUtil.getProperty(this, name);
    	return o;
    }

    /*
     * This "greedy" implementation - collects all names from both the distinct
     * object itself as well as specific view.
     */
    protected Collection<String> getPropertyNames (Object obj) throws PortalException {
    	// Names from the thing come first and this view's names follow; duplicates are kept, not
    	// merged.
    	PropertyDescriptor[] pd = ObjectUtil.getPropertyDescriptors(obj.getClass());
    	List<String> l = new ArrayList<String>();
    	for (int i = 0; i < pd.length; i++) {
    		String name = pd[i].getName();
    		if (!name.equals("properties"))
    			l.add(pd[i].getName());
    	}
    	pd = ObjectUtil.getPropertyDescriptors(this.getClass());
    	for (int i = 0; i < pd.length; i++) {
    		String name = pd[i].getName();
    		if (!name.equals("properties"))
    			l.add(pd[i].getName());
    	}
    	return l;
    }

    @Override
    public IURI getURI() throws PortalException
    {
		// The thing ID doubles as the URI, so a released view returns null.
		return this.getThingID();
    }

    
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getAccessRights()
     */
    @Override
    public int getAccessRights()
    {
		return accessRights;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getDepth()
     */
    @Override
    public int getDepth()
    {
		return depth;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getHasSubcontainers()
     */
    @Override
    public boolean getHasSubcontainers()
    {
		return hasSubContainers;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getPath()
     */
    @Override
    public String getPath()
    {
		return path;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getRelType()
     */
    @Override
    public int getRelType()
    {
		return relType;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#getUserID()
     */
    @Override
    public IThingID getUserID()
    {
		return userID;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.meta2.view.IThingView#putViewInfo(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, int, int, boolean, int, java.lang.String)
     */
    @Override
    public void putViewInfo(IThingID thingID,
                            IThingID userID,
                            int      accessRights,
                            int      relType,
                            boolean  hasSubContainers,
                            int      depth,
                            String   path )
    {
		this.thingID   = thingID;
		// The meta context is taken only from a valid ID; otherwise it is cleared so no stale
		// context outlives the ID it came from.
		if (thingID != null && thingID.isValid())
			this.mc = thingID.getMetaContext();
		else
			this.mc = null;
		this.accessRights    = accessRights;
		this.depth           = depth;
		this.hasSubContainers = hasSubContainers;
		this.path            = path;
		this.relType         = relType;
		this.userID          = userID;
    }
    
    public void setUserID(IThingID userID) {
		this.userID = userID;
    }


    // ---- Property Access Methods ----

    public void setAccessRights(int accessRights) {
		this.accessRights = accessRights;
	}

    public void setRelType(int relType) {
		this.relType = relType;
	}

	public void setHasSubContainers(boolean hasSubContainers) {
		this.hasSubContainers = hasSubContainers;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setPath(String path) {
    	this.path = path;
    }

	@Override
	public String getTypeName() {
		try {
			// mc is null after release or for an invalid ID, so this throws NullPointerException
			// in that state; only MetaException becomes null.
			return mc.getTypeService().getTypeName(getThingID().getTypeID());
		} catch (MetaException e) {
			return null;
		}
	}

	@Override
	public String getXTypeName() {
		// Unlike getTypeName, no exception is caught here, and a null mc also fails.
		return mc.getXTypeService().getXTypeName(getThingID().getXTypeID());
	}


	IThingID userID;
    int accessRights;
    int relType;
    boolean hasSubContainers;
    int depth;
    String path;


    // ---- Pooling methods ----

    transient IObjectPool<IThingView> pool = null;

    public IObjectPool<IThingView> getPool() {
        return pool;
    }

    /**
     * Clears the view info so the view can be reused.
     */
    public void release () {
        // Resets every field, including the thing ID and meta context, so no user or path data
        // survives into the next use from the pool.
        putViewInfo(null,null,0,0,false,0,null);
    }

    public void setPool(IObjectPool<IThingView> pool) {
        this.pool = pool;
    }

}
