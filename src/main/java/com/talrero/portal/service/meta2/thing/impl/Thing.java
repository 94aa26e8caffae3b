/*
 * Represents one stored item whose data is split into separately loaded parts: base (owner, style,
 * auth level, state, versioning), dates, parent, names, info text, notes, keywords and sort order.
 * Each part is created lazily and tracked by a pair of flags: one set after a database load, and
 * one set when a caller has filled the part through a put method. Either flag stops a later read
 * from hitting the database. Set methods write through to the part and then refresh the thing
 * service so other holders see the change. Lifecycle calls (container moves, deactivate, delete,
 * reactivate, destroy, xtype change) run stored procedures through an ISqlWorker, flush caches and
 * rebind thingID. loadThings bulk-loads a whole xtype and pushes its rows into each thing through
 * the put methods.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.content.IContentURI;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.MetaSystem;
import com.talrero.portal.service.meta2.storage.IContainer;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.storage.impl.SortInfo;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.service.meta2.thing.IVersionInfo;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.SqlUtil;
import com.talrero.portal.service.sql.runtime.exception.ThingNotFoundException;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loaded/put flags are transient, so a deserialized instance starts with every flag false and
 * reloads each part on first read, while the non-transient part objects are kept.
 */
public class Thing extends ThingInfoBase implements IThing
{
	private static final long serialVersionUID = -6388892734623652396L;
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Message of the MetaException that addToContainer throws when the insert hits a constraint
     * violation, letting callers tell a duplicate membership apart from other SQL failures.
     */
    public static final String THING_IN_CONTAINER_ERROR_MSG = "Thing already in container";

    public Thing()
    {
    }
    
    public Thing(IThingID thingID)
    {
        super(thingID);
    }

    public Integer getDbID()
    {
        return thingID.getDbID();
    }

    public int getTypeID()
    {
        return thingID.getTypeID();
    }

    public int getXTypeID()
    {
        return thingID.getXTypeID();
    }

    /**
     * The datasource comes from thingID's own meta context, not from mc.
     */
    public int getDatasourceID()
    {
        return thingID.getMetaContext().getDatasourceID();
    }

    public IThingID getThingID()
    {
        return thingID;
    }

    /**
     * The relation type depends on the container's type: a container of type 3 gives reltype 8,
     * any other gives 7. That value is both passed to spRelContainerInsert and returned.
     */
    public int addToContainer(IThingID containerID) throws MetaException
    {
        checkThingID(containerID);
        
        // Declared outside the try because the catch block passes the worker to
        // SqlUtil.isConstraintViolationError, so try-with-resources cannot be used here.
        ISqlWorker worker = null;
        int type = containerID.getTypeID();
        int reltype = 7;
        if (type == 3)
        {
            reltype = 8;
        }
        try
        {
            worker = mc.createWorker();
            Object[] args = { containerID.getDbID(), getDbID(), new Integer(reltype) };
            worker.executeUpdateProc("spRelContainerInsert", args);
        }
        catch (SQLException e)
        {
        	// A constraint violation is reported with THING_IN_CONTAINER_ERROR_MSG; every other
        	// SQLException is wrapped as is.
        	if (SqlUtil.isConstraintViolationError(worker, e))
        	{
        		throw new MetaException(THING_IN_CONTAINER_ERROR_MSG);
        	}
            throw new MetaException(e);
        }
        finally
        {
            // worker is null when createWorker itself threw, so there is nothing to close.
            if (worker != null)
                worker.close();
            // Both refreshes run even when the insert failed: the container with true and this
            // thing with false.
            mc.getThingService().refreshThing(containerID, true);
            mc.getThingService().refreshThing(thingID, false);
        }
        return reltype;
    }
    
    /**
     * After copy returns, this instance is bound to the new ID through onSave/updateThingID, not
     * to the source thing. The cache flush makes onLoad read current database values rather than
     * cached ones.
     */
    public IThingID copy(IThingID idParent, IThingID idOwner, IMetaContext mc) throws MetaException
    {
        idOwner = checkUserID(idOwner);
        mc.getThingService().flushCache(thingID);
        
        // Make sure that everything is filled
        onLoad();
        
        // Update the date fields
        Time now = new Time(System.currentTimeMillis());

        putDates(now, now); 
        
        // onSave needs every part object to exist, because updateThingID dereferences them; the
        // onLoad call above guarantees that.
        IThingID idNew = onSave(idParent, idOwner, mc);
        
        return idNew;
    }

    /**
     * Only a thing whose state is 1 is changed; any other state returns quietly. A thing whose
     * state read fails gets 5 from getState, so it also returns here. The dead container and user
     * are passed as database IDs, with the current time in milliseconds as a BigDecimal.
     */
    public void deactivate(IThingID deadContainer, IThingID userID) throws MetaException
    {
        checkThingID(deadContainer);
        userID = checkUserID(userID);
        if (getState() != 1)
            return; // already inactive or deleted...
        // IDs below the thing service's base are refused; for example, with a base of 1000 a thing
        // with dbID 42 throws.
        if (getDbID().intValue() < mc.getThingService().getDbIdBase())
            throw new MetaException("Can't deactivate eternal object");
        try (ISqlWorker worker = mc.createWorker())
        {
            Object[] args = 
            { 
                getDbID(),
                userID.getDbID(),
                Atomic.getDbID(deadContainer),
                BigDecimal.valueOf(System.currentTimeMillis())
            };
            worker.executeUpdateProc("spThingDeactivate", args);
            mc.getThingService().flushCache(thingID);
            mc.getThingService().flushRemoteCaches(thingID);
            // thingID is rebuilt from the xtype and dbID only after the caches for the old ID are
            // flushed, so this object holds a fresh ID from the ID service.
            setThingID(mc.getThingIDService().createThingID(getXTypeID(), getDbID().intValue()));
            // putState also sets hasStatePut, so getState returns 2 from memory afterwards without
            // reloading.
            putState(2);
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }
    }
    
    /**
     * Passes a null dead container; the callee runs checkUserID again on the already checked ID.
     */
    public void deactivate(IThingID userID) throws MetaException
    {
        userID = checkUserID(userID);
        deactivate(null, userID);
    }

    /**
     * Validates the container and user, applies the base-ID guard, then delegates to the
     * two-argument overload inside a perf action. The overload repeats the user check, the guard
     * and the perf timing.
     */
    public void delete(long maxAge, IThingID deadContainer, IThingID userID) throws MetaException
    {
        checkThingID(deadContainer);
        userID = checkUserID(userID);
        if (getDbID().intValue() < mc.getThingService().getDbIdBase())
            throw new MetaException("Can't delete eternal object");
        PerfUtil.actionStart(MetaSystem.perf_Thing_Delete);
        try
        {
	        delete(maxAge, userID);
        } finally {
        	PerfUtil.actionEnd(MetaSystem.perf_Thing_Delete);
        }
    }
    
    /**
     * The perf action end sits in finally, so it is recorded even when deleteImpl throws.
     */
    public void delete(long maxAge, IThingID userID) throws MetaException
    {
        userID = checkUserID(userID);
        if (getDbID().intValue() < mc.getThingService().getDbIdBase())
            throw new MetaException("Can't delete eternal object");
        PerfUtil.actionStart(MetaSystem.perf_Thing_Delete);
        try
        {
	        deleteImpl(maxAge, userID);
        } finally {
        	PerfUtil.actionEnd(MetaSystem.perf_Thing_Delete);
        }
    }

    /**
     * Marks the thing deleted through spThingDelete, flushes local and remote caches, rebinds
     * thingID and sets the in-memory state to 3 without a reload.
     */
    private void deleteImpl(long maxAge, IThingID userID) throws MetaException
    {
        try (ISqlWorker worker = mc.createWorker())
        {
            // A null user is sent as ISqlWorker.INTEGER_NULL for the type column. reactivate, by
            // contrast, sends a plain null in the same position.
            Object[] args = 
            { 
                getDbID(),
                new Integer(getTypeID()),
                Atomic.getDbID(userID),
                (userID == null) ? ISqlWorker.INTEGER_NULL :
                    new Integer(userID.getTypeID()), 
                BigDecimal.valueOf(maxAge),
                BigDecimal.valueOf(System.currentTimeMillis())
            };
            worker.executeUpdateProc("spThingDelete", args);
	        mc.getThingService().flushCache(thingID);
	        mc.getThingService().flushRemoteCaches(thingID);
            thingID = mc.getThingIDService().createThingID(getXTypeID(), getDbID().intValue());
            putState(3);
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }
    }

    /**
     * Before the destroy procedure runs, this gathers the parents, the descendants (containers
     * only) and the subscribers. They are refreshed in finally whether or not the destroy
     * succeeded. A MetaException while gathering is only logged, so the destroy goes ahead with
     * whatever lists were filled. ServerBusyException is rethrown instead.
     */
    public void destroy() throws MetaException
    {
        if (getDbID().intValue() < mc.getThingService().getDbIdBase())
            throw new MetaException("Can't delete base object:" + getDbID().intValue());
        PerfUtil.actionStart(MetaSystem.perf_Thing_Destroy);
        
        IThingIDList parents = null;
        IThingIDList desc = null;
        IThingIDList subs = null;
        try (ISqlWorker worker = mc.createWorker())
        {
            try {
                // Content URIs must be recorded while the thing's rows still exist; they are
                // deleted only after spThingDestroy succeeds.
                prepareDeleteContentObjects();
                
                parents = mc.getQueryService().getRelationQuery().getContainerIDs(thingID, 0, 0, -1, true);
	    
	            if (this instanceof IContainer)		
	            {
    		        int rel;
                    // Descendants are listed with relation 6 for a type 3 container and relation 5
                    // otherwise.
                    if (getTypeID() == 3) {
                        rel = 6;
                    } else {
                        rel = 5;
                    }
                    desc = mc.getQueryService().getDescQuery().listAllDescendents(thingID, rel, 0, 0, -1, 0, true);
    		    }

	            ISubscriptionService ss = mc.getSubscriptionService();
	    	    // Without a subscription service subs stays null, and the finally block skips
	    	    // subscriber refreshes.
	    	    if (ss != null) {
	    	     	subs = mc.getSubscriptionService().getResourceSubscriptions(thingID, 0, -1);
	        	}
    	    }	    
            catch (ServerBusyException busy) {
                throw busy;
            }
        	catch (MetaException ex) {
            	logger.warn("Error during destroy", ex);            	
        	}
        	
			// Defaults to 1 and is replaced by the dbID of the principal aliased
			// "dir.deleted.user" when the lookup finds one. A PortalException only logs and keeps
			// 1.
			int deleteUserId = 1;
			try {
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IDirSystemMechanics dirMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
				IThingID deletedItems = dirMechanics.lookupPrincipalThingIDByAlias("dir.deleted.user");
				if (deletedItems != null) {
					deleteUserId = deletedItems.getDbID(); 
				}
		    } catch (PortalException pe) {
		    	logger.warn("Error during thing look up", pe);
		    }
        	
            Object[] args = 
                {
                getDbID(),
                new Integer(getTypeID()),
                new Integer(deleteUserId),
                BigDecimal.valueOf(System.currentTimeMillis())
                };
            worker.executeUpdateProc("spThingDestroy", args);

            // Runs only after the procedure returned normally, so a failed destroy leaves the
            // content objects in place.
            commitDeleteContentObjects();
            
            // Clears every loaded/put flag so that any later read on this object goes back to the
            // database.
            invalidate();
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        } finally
        {
        	// Runs on success and failure alike: flush remote caches for this ID, then refresh
        	// each gathered parent, descendant and subscriber with true.
        	mc.getThingService().flushRemoteCaches(thingID);
    		if (parents != null)
        		for (int i = 0; i < parents.size(); i++)
        			mc.getThingService().refreshThing(parents.getThingID(i), true);
        	if (desc != null)	
		    	for (int i = 0; i < desc.size(); i++)
    		    	mc.getThingService().refreshThing(desc.getThingID(i), true);
		    if (subs != null)
    		    for (int i = 0; i < subs.size(); i++)
    		    	mc.getThingService().refreshThing(subs.getThingID(i), true);
            PerfUtil.actionEnd(MetaSystem.perf_Thing_Destroy);
        }
    }

    /**
     * A VersionInfo is created only for versioned things and cached in a transient field that
     * invalidate resets; unversioned things get null.
     */
    public IVersionInfo getVersionInfo() throws MetaException
    {
        if (getIsVersioned())
        {
            if (versionInfo == null)
            {
                versionInfo = new VersionInfo(thingID);
            }
            return versionInfo;
        }
        return null;
    }
    /**
     * Lazily built by getVersionInfo and cleared by invalidate.
     */
    private transient IVersionInfo versionInfo = null;

// Persistence methods
    protected transient boolean loadAll = false;
    /**
     * Forces every part to load from the database in a fixed order, ending with this class's
     * overridable hook. loadAll is true only while these loads run. The has flags are not set
     * here, so later getters may still load again.
     */
    public void onLoad() throws MetaException
    {
        loadAll = true;
        getClobInfo().loadExtendedInfo();
        getDateInfo().loadExtendedInfo();
        getNameInfo().loadExtendedInfo();
        getBaseInfo().loadExtendedInfo();
        getThingNoteInfo().loadExtendedInfo();
        getKeywordsInfo().loadExtendedInfo();
        getSortInfo().loadExtendedInfo();
        this.loadExtendedInfo();
        loadAll = false;
    }
    /**
     * The new row is created through the thing service of the mc argument, while the xtype name is
     * looked up through this object's own context. Every part is rebound to the new ID before it
     * saves, so each part writes under the new thing. saveAll is true only around the final hook
     * call.
     */
    public IThingID onSave(IThingID parentID, IThingID ownerID, IMetaContext mc) throws MetaException
    {
        IThingID id = mc.getThingService().createThing(
            this.mc.getXTypeService().getXTypeName(thingID.getXTypeID()),
            parentID, ownerID);
        // updateThingID requires the clob, keywords, date, name, base and note parts to be
        // non-null; only sortInfo is null-checked.
        updateThingID(id);
        
        getClobInfo().saveExtendedInfo();
        getDateInfo().saveExtendedInfo();
        getNameInfo().saveExtendedInfo();
        getBaseInfo().saveExtendedInfo();
        getThingNoteInfo().saveExtendedInfo();
        getKeywordsInfo().saveExtendedInfo();
        // Sort info is rebound to the new ID just before it is saved.
        getSortInfo().setThingID(thingID);
        getSortInfo().saveExtendedInfo();
        saveAll = true;
        this.saveExtendedInfo();
        saveAll = false;

        return id;
    }

    /**
     * Rebinds this object and each part to newID so that later loads and saves address the new
     * thing; the parts receive this.thingID after setThingID runs.
     */
    protected void updateThingID(IThingID newID)
    {    
     
        this.setThingID(newID);
        clobInfo.setThingID(this.thingID);
        keywordsInfo.setThingID(this.thingID);
        dateInfo.setThingID(this.thingID);
        nameInfo.setThingID(this.thingID);
        baseInfo.setThingID(this.thingID);
        thingNoteInfo.setThingID(this.thingID);
        if (sortInfo != null)
            sortInfo.setThingID(newID);
    	
    }
    
    /**
     * Set true only around the final saveExtendedInfo call in onSave.
     */
    protected transient boolean saveAll = false;

// Exposed Thing API
    public void reactivate(IThingID userID) throws MetaException
    {
        // Reactivates through spThingReactivate, flushes caches and rebinds thingID. It then sets
        // the in-memory state to 1 and clears both base-info flags, so owner, style and auth level
        // are reloaded on next read while the put state stays at 1.
        userID = checkUserID(userID);
        try (ISqlWorker worker = mc.createWorker())
        {
            // Arguments: thing dbID, type ID, user dbID and user type ID, with a plain null type
            // when there is no user.
            Object[] args = 
            { 
                getDbID(),
                new Integer(getTypeID()),
                Atomic.getDbID(userID),
                (userID == null) ? null : new Integer(userID.getTypeID())
            };
            worker.executeUpdateProc("spThingReactivate", args);
            mc.getThingService().flushCache(thingID);
            mc.getThingService().flushRemoteCaches(thingID);
            thingID = mc.getThingIDService().createThingID(getXTypeID(), getDbID().intValue());
            putState(1);
            // Clearing both flags means loadBaseInfo ignores values that were put earlier and
            // reloads from the database.
            hasBaseInfo = false;
            hasBaseInfoPut = false;
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }
    }

    /**
     * Validates the target's context, then delegates to the relation service with this thing as
     * the first argument.
     */
    public void relate(IThingID thingID2, boolean fFrom, int relType) throws MetaException
    {
        checkThingID(thingID2);
        if (fFrom)
            mc.getRelationService().relate(this.thingID, thingID2, relType);
        else
            mc.getRelationService().relate(this.thingID, thingID2, relType);
    }

    public void unrelate(IThingID targetID, boolean fFrom, int relType) throws MetaException
    {
        checkThingID(targetID);
        if (fFrom)
            mc.getRelationService().unrelate(this.thingID, targetID, relType);
        else
            mc.getRelationService().unrelate(this.thingID, targetID, relType);
    }
    
    /**
     * Mirrors addToContainer: reltype is 8 for a type 3 container and 7 otherwise, and both things
     * are refreshed in finally. A constraint violation here is wrapped like any other
     * SQLException.
     */
    public void removeFromContainer(IThingID containerID) throws MetaException
    {
        checkThingID(containerID);
        int type = containerID.getTypeID();
        int reltype = 7;
        if (type == 3)
        {
            reltype = 8;
        }
        try (ISqlWorker worker = mc.createWorker())
        {
        	Object[] args = { containerID.getDbID(), getDbID(), new Integer(reltype) };
        	worker.executeUpdateProc("spRemoveRelContainer", args);
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }
        finally
        {
            mc.getThingService().refreshThing(containerID, true);
	        mc.getThingService().refreshThing(thingID, false);
        }
    }

    /*
     * ThingSetter Methods:
     */
    public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException
    {
        // The base implementation changes nothing and returns null rather than an empty map, so
        // callers must handle null.
        return null;
    }
    
    protected DifferenceMap setProperties(Map<String, ? extends Object> map, String[] props, DifferenceMap dmap) throws MetaException
    {
    	return setProperties(map, props, dmap, null);
    }
    
    /**
     * For each name in props that is present in map, this compares the current getter value with
     * the map value. The map value is first converted to the type of the property named name +
     * "Value"; for example, "title" is read through title and written through titleValue. When the
     * two values differ, the new value is set, old and new are recorded in dmap, and the key is
     * removed from map, so map must be mutable. Keys left in map were either unchanged or not
     * listed in props.
     */
    protected DifferenceMap setProperties(Map<String, ? extends Object> map, String[] props, DifferenceMap dmap, IObjectConverter converter)
        throws MetaException
    {
        // Loads current values first so that oldValue reflects stored data, not defaults.
        this.loadExtendedInfo();
        if (dmap == null)
        {
            dmap = new DifferenceMap();
        }
        for (int i = 0; i < props.length; i++)
        {
            try
            {
                String propName = props[i];
                if (map.containsKey(propName))
                {
                    // The write goes through the property with the "Value" suffix, whose
                    // descriptor also supplies the conversion target type.
                    String propValueSetter = propName.concat("Value");
                    Object oldValue = ObjectUtil.getProperty(this, propName);
                    Object newValue = ObjectUtil.convertToType(propName, map.get(propName), ObjectUtil.getPropertyDescriptor(this, propValueSetter).getPropertyType(), converter);
                    if (!ObjectUtil.equal(oldValue, newValue))
                    {
                        ObjectUtil.setProperty(this, propValueSetter, newValue);
                        dmap.put(propName, oldValue, newValue);
                        map.remove(propName);
                    }
                }
            }
            catch (RtlException e)
            {
                // Any reflection or conversion failure aborts the remaining properties and reports
                // the failing property name with the message key POP.004.0197.
                throw new MetaException(Service.class, "POP.004.0197",
                    new Object[] {props[i], e.getMessage() } );
            }
        }
        // Saves when dmap has any entries, including entries a caller passed in, not only changes
        // made by this call.
        if ( dmap != null && !dmap.isEmpty() )
        {
            this.saveExtendedInfo();
        }
        return dmap;
    }
    
    /**
     * The new xtype must map to the same base type ID as the current one. On success, thingID is
     * rebuilt with the new xtype and caches keyed by the old ID are flushed; the new ID is
     * returned.
     */
    public IThingID setXTypeID(int xtypeID) throws MetaException
    {
        if (mc.getXTypeService().getXTypeTypeID(xtypeID) != this.getTypeID())
            throw new MetaException("Can't set to xtype of different base type");
        // The old ID is kept because the cache flush below must use the ID the entries were stored
        // under.
        IThingID oldid = this.thingID;
        try (ISqlWorker worker = mc.createWorker())
        {
            worker.executeUpdateProc("spThingSetXtype", 
                new Object[] { getDbID(), new Integer(xtypeID) });
            this.thingID = mc.getThingIDService().createThingID(xtypeID, getDbID().intValue());
            mc.getThingService().flushCache(oldid);
            mc.getThingService().flushRemoteCaches(oldid);
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }
        
        return this.thingID;
    }

// ThingBaseInfo methods and state
    protected ThingBaseInfo baseInfo = null;
    /**
     * hasBaseInfo means the base part was loaded from the database; hasBaseInfoPut means
     * putThingInfo filled it. Either one suppresses a load.
     */
    transient boolean hasBaseInfo = false;
    transient boolean hasBaseInfoPut = false;

    /**
     * The base part is created once under the object lock, bound to the thingID current at that
     * moment.
     */
    protected ThingBaseInfo getBaseInfo()
    {
        if (baseInfo == null)
        {
            synchronized (this)
            {
                if (baseInfo == null)
                    baseInfo = new ThingBaseInfo(thingID);
            }
        }
        return baseInfo;
    }

    /**
     * The load is skipped when either flag is set, so values pushed by putThingInfo (as loadThings
     * does) are not overwritten by a database read.
     */
    private ThingBaseInfo loadBaseInfo() throws MetaException
    {
        ThingBaseInfo tbi = getBaseInfo();
        if (!this.hasBaseInfo && !hasBaseInfoPut)
        {
            tbi.loadExtendedInfo();
            hasBaseInfo = true;
        }
        return tbi;
    }

    public int getAuthLevel() throws MetaException
    {
        return loadBaseInfo().getAuthLevel();
    }

    public IThingID getOwnerID() throws MetaException
    {
        return loadBaseInfo().getOwnerID();
    }

    public IThingID getStyleID() throws MetaException
    {
        return loadBaseInfo().getStyleID();
    }

    /**
     * Fills owner, style and auth level in memory only; no database write and no refresh.
     */
    public void putThingInfo(IThingID ownerID, IThingID styleID, int authLevel)
    {
        getBaseInfo().putThingInfo(ownerID, styleID, authLevel);
        hasBaseInfoPut = true;
    }

    /**
     * The owner must pass checkOwnerType and checkUserID, and the style must belong to this
     * context. After the write, this thing, the owner and the style are each refreshed with false.
     */
    public void setThingInfo(IThingID ownerID, IThingID styleID, int authLevel) throws MetaException
    {
        if ( ! checkOwnerType(ownerID) )
            throw new MetaException("Invalid owner ID");
        
        ownerID = checkUserID(ownerID);
        checkThingID(styleID);
        
        // Both flags are cleared during the write and hasBaseInfo set after it, so a failed write
        // leaves the part marked as unloaded.
        hasBaseInfo = false;
        hasBaseInfoPut = false;
        getBaseInfo().setThingInfo(ownerID, styleID, authLevel);
        hasBaseInfo = true;
        mc.getThingService().refreshThing(thingID, false);
        mc.getThingService().refreshThing(ownerID, false);
        mc.getThingService().refreshThing(styleID, false);
    }
    
    /**
     * Null or invalid IDs give false; otherwise only type IDs 5 and 6 pass, so an owner of type 4,
     * for example, returns false.
     */
    protected boolean checkOwnerType(IThingID ownerID)
    {
        if ( ( ownerID == null ) || ! ownerID.isValid() )
            return false;
        
        int typeID = ownerID.getTypeID();
        return typeID == 5 || typeID == 6;
    }

    /**
     * Set by putIsVersioned and putState; each lets its own getter skip the base-info load even
     * when hasBaseInfo is false.
     */
    transient boolean hasIsVersionedPut = false;
    transient boolean hasStatePut = false;

    public void putIsVersioned(boolean isVersioned)
    {
        getBaseInfo().putIsVersioned(isVersioned);
        hasIsVersionedPut = true;
    }

    public void putState(int state)
    {
        getBaseInfo().putState(state);
        hasStatePut = true;
    }

    /**
     * Loads base info unless it was already loaded or the versioning flag was put. A MetaException
     * during the load reads as not versioned.
     */
    public boolean getIsVersioned()
    {
        try
        {
            if (!hasIsVersionedPut && !hasBaseInfo)
            {
                getBaseInfo().loadExtendedInfo();
                hasBaseInfo = true;
            }
            return getBaseInfo().getIsVersioned();
        }
        catch (MetaException e)
        {
            return false;
        }
    }

    /**
     * A load failure or a missing thing yields 5 instead of an exception; deactivate therefore
     * returns early for such a thing, because 5 is not 1.
     */
    public int getState()
    {
        try
        {
            if (!hasStatePut && !hasBaseInfo)
            {
                getBaseInfo().loadExtendedInfo();
                hasBaseInfo = true;
            }
            return getBaseInfo().getState();
        }
        catch (MetaException e)
        {
            // Both the MetaException and the ThingNotFoundException paths return the same value,
            // 5.
            return 5;
        } catch (ThingNotFoundException e)
        {
            return 5;
        }
    }

// end ThingBaseInfo methods.

// ThingDateInfo methods and state
    protected ThingDateInfo dateInfo = null;
    /**
     * Both flags are always set together on a load, because one loadExtendedInfo call fills both
     * dates.
     */
    private transient boolean hasLastModifiedDateInfo, hasCreationDateInfo;
    transient boolean hasDateInfoPut = false;

    protected ThingDateInfo getDateInfo()
    {
        if (dateInfo == null)
        {
            synchronized (this)
            {
                if (dateInfo == null)
                    dateInfo = new ThingDateInfo(thingID);
            }
        }
        return dateInfo;
    }

    /**
     * Loads only when the dates were neither loaded nor put. Synchronized together with the other
     * date methods so the flags and dateInfo change as one unit.
     */
    public synchronized Time getCreationDate() throws MetaException
    {
        getDateInfo();
        if (!hasCreationDateInfo && !hasDateInfoPut)
        {
            dateInfo.loadExtendedInfo();
            hasCreationDateInfo = true;
            hasLastModifiedDateInfo = true;
            return dateInfo.getCreationDate();
        }
        else
            return dateInfo.getCreationDate();
    }

    public synchronized Time getLastModifiedDate() throws MetaException
    {
        getDateInfo();
        if (!hasLastModifiedDateInfo && !hasDateInfoPut)
        {
            dateInfo.loadExtendedInfo();
            hasLastModifiedDateInfo = true;
            hasCreationDateInfo = true;
            return dateInfo.getLastModifiedDate();
        }
        else
            return dateInfo.getLastModifiedDate();
    }

    /**
     * Fills both dates in memory only; copy uses this before onSave writes them.
     */
    public synchronized void putDates(Time creationDate, Time lastModifiedDate)
    {
        getDateInfo();
        dateInfo.putDates(creationDate, lastModifiedDate);
        hasDateInfoPut = true;
    }

    public synchronized void setModified() throws MetaException
    {
        setModified(null);
    }

    /**
     * Writes a new last-modified date through the date part, optionally recording the user, then
     * refreshes this thing with false.
     */
    public synchronized void setModified(IThingID userID) throws MetaException
    {
        // Dates that were put may not match the database, so the creation flag is dropped and the
        // next getCreationDate reloads it.
        if (hasDateInfoPut)
            hasCreationDateInfo = false;
        getDateInfo();
        hasLastModifiedDateInfo = false;
        hasDateInfoPut = false;
        dateInfo.setModified(userID);
        mc.getThingService().refreshThing(thingID, false);
        hasLastModifiedDateInfo = true;
    }
    
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();            
    }
    // end ThingDateInfo methods

// ThingParentInfo methods and state
    ThingParentInfo parentInfo = null;
    /**
     * Loaded and put flags for the parent part, with the same meaning as the base-info pair.
     */
    transient boolean hasParentInfo = false;
    transient boolean hasParentInfoPut = false;

    private void getParentInfo()
    {
        if (parentInfo == null)
        {
            synchronized (this)
            {
                if (parentInfo == null)
                    parentInfo = new ThingParentInfo(thingID);
            }
        }
    }

    /**
     * A null parent ID ends the walk in getTreePath.
     */
    public IThingID getParentID() throws MetaException
    {
        getParentInfo();
        if (!hasParentInfo && !hasParentInfoPut)
        {
            parentInfo.loadExtendedInfo();
            hasParentInfo = true;
            return parentInfo.getParentID();
        }
        else
            return parentInfo.getParentID();
    }

    public void putParentID(IThingID parentID)
    {
        getParentInfo();
        parentInfo.putParentID(parentID);
        hasParentInfoPut = true;
    }

    /**
     * Checks the new parent's context, writes it, then refreshes this thing and the new parent;
     * the previous parent is not refreshed here.
     */
    public void setParentID(IThingID parentID) throws MetaException
    {
        checkThingID(parentID);
        getParentInfo();
        hasParentInfo = false;
        hasParentInfoPut = false;
        parentInfo.setParentID(parentID);
        hasParentInfo = true;
        mc.getThingService().refreshThing(thingID, false);
        mc.getThingService().refreshThing(parentID, false);
    }
    // end ThingParentInfo methods

// ThingNameInfo methods and state
    ThingNameInfo nameInfo = null;
    /**
     * The name part has no put flag: getName and getDescription instead ask the part itself,
     * through hasInfo, whether it already holds data.
     */
    transient boolean hasNameInfo = false;

    private ThingNameInfo getNameInfo()
    {
        if (nameInfo == null)
        {
            synchronized (this)
            {
                if (nameInfo == null)
                    nameInfo = new ThingNameInfo(thingID);
            }
        }
        return nameInfo;
    }

    private ThingNameInfo loadNameInfo() throws MetaException
    {
        getNameInfo();
        if (!hasNameInfo)
        {
            nameInfo.loadExtendedInfo();
            hasNameInfo = true;
        }
        return nameInfo;
    }

    /**
     * Loads only when nothing was loaded and the part reports no data of its own, so names pushed
     * through putNameDesc are served without a database read.
     */
    public String getDescription() throws MetaException
    {
        ThingNameInfo ni = getNameInfo();
        if (!hasNameInfo && !ni.hasInfo())
        {
            ni.loadExtendedInfo();
            hasNameInfo = (nameInfo != null);
            return ni.getDescription();
        }
        else
            return ni.getDescription();
    }

    /**
     * The check is per language, so a put for one language does not stop a load when another
     * language is asked for.
     */
    public String getDescription(String lang) throws MetaException
    {
        ThingNameInfo ni = getNameInfo();
        if (!hasNameInfo && !ni.hasInfo(lang))
        { // We have to load in this case.
            ni.loadExtendedInfo();
            hasNameInfo = (nameInfo != null);
            return ni.getDescription(lang);
        }
        else
            return ni.getDescription(lang);
    }

    public String getName() throws MetaException
    {
        ThingNameInfo ni = getNameInfo();
        if (!hasNameInfo && !ni.hasInfo())
        { // We have to load in this case.
            ni.loadExtendedInfo();
            hasNameInfo = (nameInfo != null);
            return ni.getName();
        }
        else
            return ni.getName();
    }

    public String getName(String lang) throws MetaException
    {
        ThingNameInfo ni = getNameInfo();
        if (!hasNameInfo && !ni.hasInfo(lang))
        { // We have to load in this case.
            ni.loadExtendedInfo();
            hasNameInfo = (nameInfo != null);
            return ni.getName(lang);
        }
        else
            return ni.getName(lang);
    }

    /**
     * loadNameInfo checks only hasNameInfo, so this reads from the database even when putNameDesc
     * already filled some languages.
     */
    public Collection<IThingNameInfo.INameAtom> getNames() throws MetaException
    {
        return loadNameInfo().getNames();
    }

    public Collection<String> getAllLanguages() throws MetaException
    {
        return loadNameInfo().getAllLanguages();
    }

    public String getThingLang() throws MetaException
    {
        return loadNameInfo().getThingLang();
    }

    /**
     * Caches one language's name and description without a database write, and leaves hasNameInfo
     * false.
     */
    public void putNameDesc(String name, String desc, String strISOLanguage)
    {
        getNameInfo();
        nameInfo.putNameDesc(name, desc, strISOLanguage);
    }

    /**
     * Each name setter loads the name part fully first, writes through it, then refreshes this
     * thing with false.
     */
    public void setDescription(String desc) throws MetaException
    {
        loadNameInfo();
        nameInfo.setDescription(desc);
        mc.getThingService().refreshThing(thingID, false);
    }

    public void setDescription(String desc, String strISOLanguage) throws MetaException
    {
        loadNameInfo();
        nameInfo.setDescription(desc, strISOLanguage);
        mc.getThingService().refreshThing(thingID, false);
    }

    public void setName(String name) throws MetaException
    {
        loadNameInfo();
        nameInfo.setName(name);
        mc.getThingService().refreshThing(thingID, false);
    }

    public void setName(String name, String strISOLanguage) throws MetaException
    {
        loadNameInfo();
        nameInfo.setName(name, strISOLanguage);
        mc.getThingService().refreshThing(thingID, false);
    }

    public void setNameDesc(String name, String desc, String strISOLanguage) throws MetaException
    {
        loadNameInfo();
        nameInfo.setNameDesc(name, desc, strISOLanguage);
        mc.getThingService().refreshThing(thingID, false);
    }
    
    
// end ThingNameInfo methods

// ThingClobInfo methods and state
    ThingClobInfo clobInfo = null;
    /**
     * Loaded and put flags for the info text part; either one makes getInfo skip the database.
     */
    transient boolean hasClobInfo = false;
    transient boolean hasClobInfoPut = false;

    private ThingClobInfo getClobInfo()
    {
        if (clobInfo == null)
        {
            synchronized (this)
            {
                if (clobInfo == null)
                    clobInfo = new ThingClobInfo(thingID);
            }
        }
        return clobInfo;
    }

    public String getInfo() throws MetaException
    {
        getClobInfo();
        if (!hasClobInfo && !hasClobInfoPut)
        {
            clobInfo.loadExtendedInfo();
            hasClobInfo = true;
            return clobInfo.getInfo();
        }
        else
            return clobInfo.getInfo();
    }

    public void putInfo(String info)
    {
        getClobInfo();
        clobInfo.putInfo(info);
        hasClobInfoPut = true;
    }

    /**
     * Refreshes with true, as setKeywords does, while the name and note setters pass false.
     */
    public void setInfo(String info) throws MetaException
    {
        getClobInfo();
        hasClobInfo = false;
        hasClobInfoPut = false;
        clobInfo.setInfo(info);
        hasClobInfo = true;
        mc.getThingService().refreshThing(thingID, true);
    }
    // end ThingClobInfo methods

    protected synchronized void invalidate()
    {
        // Only flags and the cached version info are reset; the part objects stay, and each is
        // reloaded on its next read. Called by the evict and refresh callbacks and after destroy.
        hasBaseInfo = false;
        hasBaseInfoPut = false;
        hasClobInfo = false;
        hasClobInfoPut = false;
        hasLastModifiedDateInfo = false;
        hasCreationDateInfo = false;
        hasDateInfoPut = false;
        hasNameInfo = false;
        hasParentInfo = false;
        hasParentInfoPut = false;
        hasThingNoteInfo = false;
        hasKeywordsInfo = false;
        hasKeywordsInfoPut = false;
        hasIsVersionedPut = false;
        hasStatePut = false;
        hasSortInfo = false;
        hasSortInfoPut = false;
        versionInfo = null;
    }

    public void evictCallback()
    {
        invalidate();
    }

    public void refreshCallback()
    {
        invalidate();
    }

    /**
     * Empty hook called by onLoad and setProperties; subclasses add their own loading here.
     */
    public void loadExtendedInfo() throws MetaException
    {
    }

    /**
     * Empty hook called by onSave and setProperties when something changed.
     */
    public void saveExtendedInfo() throws MetaException
    {
    }

// Utility methods
    protected IThingID checkUserID(IThingID userID) throws MetaException
    {
        // The user service's result replaces the caller's ID in every method that calls this.
        return mc.getUserService().checkUser(userID);
    }

    /**
     * Null and invalid IDs pass without error; only a valid ID whose meta context is a different
     * object from mc throws.
     */
    protected void checkThingID(IThingID thingID) throws MetaException
    {
        // The contexts are compared by reference, so an equal but distinct context object also
        // fails.
        if ((thingID != null) && thingID.isValid() && (thingID.getMetaContext() != mc))
        {
            throw new MetaException("Datasource Mismatch, passed (" + thingID + ") to API on (" + this.thingID + ")");
        }
    }

    /**
     * Parallel lists: index i in both refers to the same content item. prepareDeleteContentObjects
     * fills them and commitDeleteContentObjects consumes them.
     */
    private transient ArrayList<String> m_urilist_del = null;
    private transient ArrayList<String> m_insourilist_del = null;

    /**
     * Reuses or creates both lists, then records what to delete based on the type ID: the thing's
     * own URIs for type 4, or the URI pairs returned by spContentDesc for type 2. Other types
     * record nothing.
     */
    private void prepareDeleteContentObjects() throws MetaException
    {
        if (m_urilist_del == null)
            m_urilist_del = new ArrayList<String>();
        else
            m_urilist_del.clear();
        if (m_insourilist_del == null)
            m_insourilist_del = new ArrayList<String>();
        else
            m_insourilist_del.clear();
        
        int typeId = getTypeID();

        // For type 4 this object is cast to IContent, so such things must implement that
        // interface. Imported items and things that no longer exist are skipped.
        if (typeId == 4)
        {
            if (thingID.exists() && !((IContent)this).getIsImported())
            {
                m_urilist_del.add(Atomic.getToString(((IContent)this).getContentURI()));
                m_insourilist_del.add(Atomic.getToString(((IContent)this).getInsoURI()));
            }
        } else if (typeId == 2)
        {
            try (ISqlWorker worker = mc.createWorker())
            {   
                ResultSet rs = worker.executeQueryProcResult("spContentDesc",
                	new Object[] { getDbID() });
                // Column 1 is added to the content list and column 2 to the inso list, keeping
                // both lists index-aligned.
                while (rs.next())
                {
                    m_urilist_del.add(rs.getString(1));
                    m_insourilist_del.add(rs.getString(2));
                }
            }
            catch (SQLException e)
            {
                throw new MetaException(e);
            }
        }
    }
    
    /**
     * Pairs entries by index; both lists are non-null here because prepareDeleteContentObjects
     * creates them before doing anything else.
     */
    private void commitDeleteContentObjects()
    {
        for (int i = 0; i < m_urilist_del.size(); i++)
        {
            deleteContent(m_urilist_del.get(i),m_insourilist_del.get(i));
        }
    }
    
    /**
     * Returns silently when there is no content manager or the content URI cannot be acquired.
     * Failures from destroyRoot are logged by message only and never rethrown.
     */
    private void deleteContent(String uri, String insouri)
    {
        IContentManager manager = PortalSystem.getComponentProvider(IContentManager.class);
        if (manager == null)
            return;
        IContentURI contentUri = (IContentURI)manager.acquireURI(uri);
        if (contentUri == null)
            return;
        IContentURI insoUri = (IContentURI)manager.acquireURI(insouri);
        // The content root is destroyed whenever its URI string is non-empty and a service is
        // found for it.
        if (!StringTools.isEmpty(uri) && contentUri != null)
        {
            IContentService service = manager.acquireService(contentUri);
            try {
                if (service != null)
                    service.destroyRoot(contentUri);
            }
            catch (MetaException e) {
            	logger.warn(e.getMessage());
            }
        }
        if (!StringTools.isEmpty(insouri) && contentUri != null && insoUri != null)
        {
            // The inso root is destroyed separately only when the content URI is empty or the two
            // URIs use different content services. For example, both on service A means only the
            // content root is destroyed; content on A and inso on B means both are.
            boolean deleteInso = StringTools.isEmpty(uri) || !contentUri.getContentServiceName().equals(insoUri.getContentServiceName() );
            try
            {
                IContentService service = manager.acquireService(insoUri);
			    if (deleteInso && service != null)
			    {
			        service.destroyRoot(insoUri);
			    }
            } catch (MetaException e)
            {
            	logger.warn(e.getMessage());
            }
        }        
    }

    /**
     * Any IThing with an equal thingID is equal, whatever its concrete class.
     */
    public boolean equals(Object o)
    {
        if ((o != null) && (o instanceof IThing))
        {
            IThing thing = (IThing)o;
            return thingID.equals(thing.getThingID());
        }
        return false;
    }
    
// Notes API & Data Access Api
    ThingNoteInfo thingNoteInfo = null;
    /**
     * Unlike the other parts, the note part is created without a lock, and this flag is not
     * transient.
     */
    boolean hasThingNoteInfo = false;

    ThingNoteInfo getThingNoteInfo()
    {
        if (thingNoteInfo == null)
            thingNoteInfo = new ThingNoteInfo(thingID);
        return thingNoteInfo;
    }

    /**
     * Loads notes once; the flag is cleared only by invalidate.
     */
    ThingNoteInfo loadThingNoteInfo() throws MetaException
    {
        if (!hasThingNoteInfo)
        {
            getThingNoteInfo().loadExtendedInfo();
            hasThingNoteInfo = true;
        }
        return thingNoteInfo;
    }

    public void addNote(IThingID userID, String note, long time) throws MetaException
    {
        userID = checkUserID(userID);
        getThingNoteInfo().addNote(userID, note, time);
        mc.getThingService().refreshThing(thingID, false);
    }

    public IListView<INote> getNotes() throws MetaException
    {
        return loadThingNoteInfo().getNotes();
    }

    public void removeNote(int noteID) throws MetaException
    {
        getThingNoteInfo().removeNote(noteID);
        mc.getThingService().refreshThing(thingID, false);
    }

// ThingKeywordsInfo methods and state
    ThingKeywordsInfo keywordsInfo = null;
    transient boolean hasKeywordsInfo = false;
    transient boolean hasKeywordsInfoPut = false;

    private ThingKeywordsInfo getKeywordsInfo()
    {
        if (keywordsInfo == null)
        {
            synchronized (this)
            {
                if (keywordsInfo == null)
                    keywordsInfo = new ThingKeywordsInfo(thingID);
            }
        }
        return keywordsInfo;
    }

    /**
     * Loaded and put flags work as for the info text: either flag skips the database read.
     */
    public String getKeywords() throws MetaException
    {
        getKeywordsInfo();
        if (!hasKeywordsInfo && !hasKeywordsInfoPut)
        {
            keywordsInfo.loadExtendedInfo();
            hasKeywordsInfo = true;
            return keywordsInfo.getKeywords();
        }
        else
            return keywordsInfo.getKeywords();
    }

    public void putKeywords(String keywords)
    {
        getKeywordsInfo().putKeywords(keywords);
        hasKeywordsInfoPut = true;
    }

    /**
     * Clears both flags while writing and sets hasKeywordsInfo afterwards, so a failed write
     * leaves the keywords marked as unloaded.
     */
    public void setKeywords(String keywords) throws MetaException
    {
        getKeywordsInfo();
        hasKeywordsInfo = false;
        hasKeywordsInfoPut = false;
        keywordsInfo.setKeywords(keywords);
        hasKeywordsInfo = true;
        mc.getThingService().refreshThing(thingID, true);
    }
// end ThingKeywordsInfo methods
    
// ThingSortInfo methods and state
    SortInfo sortInfo = null;
    /**
     * Loaded and put flags for the sort part; getSortID loads only when both are false.
     */
    transient boolean hasSortInfo = false;
    transient boolean hasSortInfoPut = false;

    
    //  ===================================================== SQL statements
    private static final String QUERY_LOAD_BASICS = "SELECT T.IDTHINGXTYPE, T.IDTHING, O.IDTHINGXTYPE, O.IDTHING, T.IDTYPE, \n\t    T.ACLLEVEL, S.IDTHINGXTYPE, S.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED,\n          I.INFO\n\tFROM TBLTHING T LEFT OUTER JOIN TBLINFO I ON I.IDTHING = T.IDTHING\n                            LEFT OUTER JOIN TBLTHING O ON O.IDTHING = T.IDTHINGOWNER\n                            LEFT OUTER JOIN TBLTHING S ON S.IDTHING = T.IDTHINGSTYLE\n      WHERE T.IDTHINGXTYPE = ?";

    /**
     * Oracle variant of QUERY_LOAD_BASICS, identical except that INFO is wrapped in TO_CLOB. Both
     * return, by position: thing ID (1-2), owner ID (3-4), type, ACL level, style ID (7-8),
     * versioned, inactive, deleted and info (12). The left joins yield nulls when a thing has no
     * info, owner or style.
     */
    private static final String ORCL_QUERY_LOAD_BASICS = "SELECT T.IDTHINGXTYPE, T.IDTHING, O.IDTHINGXTYPE, O.IDTHING, T.IDTYPE, \n\t    T.ACLLEVEL, S.IDTHINGXTYPE, S.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED,\n          TO_CLOB(I.INFO)\n\tFROM TBLTHING T LEFT OUTER JOIN TBLINFO I ON I.IDTHING = T.IDTHING\n                            LEFT OUTER JOIN TBLTHING O ON O.IDTHING = T.IDTHINGOWNER\n                            LEFT OUTER JOIN TBLTHING S ON S.IDTHING = T.IDTHINGSTYLE\n      WHERE T.IDTHINGXTYPE = ?";

    /**
     * loadThings reads these rows by position: the thing ID from column 1, then name, description
     * and language from columns 3, 4 and 5, so the view's leading columns must keep that
     * alignment.
     */
    private static final String QUERY_LOAD_NAMES = "SELECT T.*, N.ITEMNAME, N.DESCRIPTION, N.IDLANG "
        + "   FROM VWTHING T, TBLTHINGNAME N "
        + "   WHERE T.IDTHINGXTYPE = ? AND N.IDTHING = T.IDTHING";

    /**
     * The sort part is created once under the object lock, bound to the current thingID.
     */
    private SortInfo getSortInfo()
    {
        if (sortInfo == null)
        {
            synchronized (this)
            {
                if (sortInfo == null)
                    sortInfo = new SortInfo(thingID);
            }
        }
        return sortInfo;
    }

    public int getSortID() throws MetaException
    {
        getSortInfo();
        if (!hasSortInfo && !hasSortInfoPut)
        {
            sortInfo.loadExtendedInfo();
            hasSortInfo = true;
            return sortInfo.getSortID();
        }
        else
            return sortInfo.getSortID();
    }

    /**
     * Writes through the sort part but, unlike the other setters, does not refresh the thing
     * service.
     */
    public void setSortID(int sortID) throws MetaException
    {
        getSortInfo();
        hasSortInfo = false;
        hasSortInfoPut = false;
        sortInfo.setSortID(sortID);
        hasSortInfo = true;
    }
    
    /**
     * Fills the sort ID in memory only and marks it as put.
     */
    public void putSortInfo(int sortID)
    {
        getSortInfo();
        sortInfo.putSortInfo(sortID);
        hasSortInfoPut = true;
    }
// ThingSortInfo methods and state - END
    
    public IURI getTreePath() throws MetaException
    {
        // Walks from this thing up through getParentID until it returns null, loading each
        // ancestor through getThing. It then emits the IDs root first; for example, this 30 under
        // 20 under root 10 gives "/10/20/30".
        List<IURI> idList = new ArrayList<IURI>();
        IThingID itemID;
        for(itemID= thingID; itemID !=null; itemID=itemID.getThing().getParentID()) {
            idList.add(itemID);
        }
        
        // Eight characters per segment is only the initial buffer capacity; the buffer grows as
        // needed.
        StringBuffer buffer = new StringBuffer(idList.size() * 8);
        for(int i=idList.size()-1; i >= 0; i--) {
            // The list holds only IThingIDs, so the cast back from IURI always succeeds.
            itemID = (IThingID)idList.get(i);
            buffer.append("/").append(itemID.getDbID());
        }
        return new URI(buffer.toString());
    }

    /**
     * Loads all things of a particular xtype.
     * 
     * @param xtype
     * @throws MetaException
     */
  
    public void loadThings(IXType xtype) throws MetaException
    {
        // Pre-fills every thing of the given xtype with two queries, so that their later getters
        // skip individual database loads. Each row is resolved to its IThing and filled through
        // put methods. The local thingID in each loop shadows the field.
        try (ISqlWorker worker = mc.createWorker())
        {
    		Object[] args = { Integer.valueOf(xtype.getID()) };

            // Query for basic info: name/desc/info/state/owner etc.
    		ResultSet rs = null;
    		// Only the presence of the property key matters, not its value; when set, the generic
    		// query is used even on server type 2.
    		boolean libraryMode = (System.getProperties().containsKey("com.talrero.library.mode"));
    		if (libraryMode) {
                rs = worker.executeQuery(QUERY_LOAD_BASICS, args, null);
            } else if (2 == worker.getServerType())
    		{
    		    rs = worker.executeQuery(ORCL_QUERY_LOAD_BASICS, args, null);
    		}
    		else
    		{
    		    rs = worker.executeQuery(QUERY_LOAD_BASICS, args, null);	                
    		}
    		
            while (rs.next())
            {
                IThingID thingID = Atomic.createValidThingId(rs, 1, mc);
                IThing thing = thingID.getThing();
                IThingID ownerID = Atomic.createValidThingId(rs, 3, mc);
                int authLevel = rs.getInt(6);
                IThingID styleID = Atomic.createValidThingId(rs, 7, mc);
                boolean isVersioned = rs.getBoolean(9);
                boolean isInactive = rs.getBoolean(10);
                boolean isDeleted = rs.getBoolean(11);
                String info = worker.getClob(rs, 12);
                // The ID service turns the inactive and deleted columns into one state value.
                thing.putState(mc.getThingIDService().getState(isInactive, isDeleted));
                thing.putIsVersioned(isVersioned);
                thing.putThingInfo(ownerID, styleID, authLevel);
                thing.putInfo(info);
            }
            
            // Query for name/description values.
            rs = worker.executeQuery(QUERY_LOAD_NAMES, args, null);
            // A thing with several languages appears on several rows and gets one putNameDesc call
            // per language.
            while (rs.next())
            {
                IThingID thingID = Atomic.createValidThingId(rs, 1, mc);
                IThing thing = thingID.getThing();
                String name = Atomic.getString(rs, 3);
                String description = Atomic.getString(rs, 4);
                String lang = Atomic.getString(rs, 5);
                thing.putNameDesc(name, description, lang);
            }
            
        }
        catch (SQLException e)
        {
            throw new MetaException(e);
        }        
    }
}
