/*
 * Identifies a stored thing by datasource, xtype and numeric database id, and also serves as a
 * cache key and a path-style URI. An instance is built either directly from a meta context and
 * ids, or empty and then filled by initialize from a URI whose segments name the datasource, the
 * xtype and the id. toString rebuilds that URI from the context, and getDBState asks the database
 * through a stored procedure whether the thing still exists. Only datasourceID, dbID and xtypeID
 * are serialized, and readResolve swaps a deserialized copy for one issued by the datasource's
 * thing id service.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.impl.MetaSystem;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.util.PerfUtil;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThingID extends URI implements IThingID, ICacheKey, Serializable {

	private transient IMetaContext mc = null;
	private int datasourceID = 0;	// This is serializable
	private Integer dbID = null;
	private int xtypeID = 0;
	/**
	 * Transient, so it is zero after deserialization and getTypeID looks it up again from the
	 * xtype.
	 */
	private transient int typeID = 0;
	private transient boolean isValid = false;
	/**
	 * Ten-digit pad that toString overwrites from the right with the database id.
	 */
	static final String zeros = "0000000000";
	private static final long serialVersionUID = -5394146241611427339L;

	public ThingID(IMetaContext mc, Integer dbID, int xtypeID, int typeID){
	    this.mc = mc;
	    this.datasourceID = mc.getDatasourceID();
        this.dbID = dbID;
        this.typeID = typeID;
        this.xtypeID = xtypeID;
        isValid = true;
	}

    /**
     * The cache key is this instance itself, so any later change to its fields also changes the
     * key held by the cache.
     */
    public ICacheKey copy() {
        return this;
    }

    public int getKeyA()
    {
        return 0;
    }

    public int getKeyB()
    {
        return 0;
    }

    public String getKeyName()
    {
        return null;
    }

    /**
     * As a cache key only the database id matters; the other keys are zero and the key name is
     * null.
     */
    public int getPrimaryKey() {
        return dbID;
    }

    public int getSecondKey() {
        return 0;
    }

    /**
     * The key setters ignore their input, so the key always stays derived from the id fields.
     */
    public void setKeyA(int keyA) throws CacheException {
    }

    public void setKeyB(int keyB) throws CacheException {
    }

    public void setKeyName(String keyName) throws CacheException {
    }

    public void setPrimaryKey(int pkey) {
    }

    public void setSecondKey(int skey) {
    }

    /**
     * Starts with database id 0 and stays invalid until initialize parses a URI.
     */
    public ThingID(IMetaContext mc){
	    this.mc = mc;
	    this.datasourceID = mc.getDatasourceID();
        dbID = new Integer(0);
        isValid = false;
	}
    public IMetaContext getMetaContext() {
        return mc;
    }
	public void initialize(String uri) throws PortalException {
        PerfUtil.actionStart(MetaSystem.perf_ThingID_FromURI);
        try {
	        // A null URI leaves the datasource, xtype and id as they were and only marks the id
	        // invalid.
	        if(uri == null ){
	            isValid = false;
                return;
	        }
	        // Adds a leading slash so that a URI given with or without one parses to the same
	        // segments.
	        if( ! uri.startsWith("/")){
	            uri = "/" + uri;
	        }
	        super.initialize(uri);

	        String datasource = getSegment(1);
	        // The datasource name in the URI replaces any context passed to the constructor; an
	        // unknown name throws.
	        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
	        mc = mm.getMetaContext(datasource);
	        if(mc == null){
	            throw new PortalException("Invalid Datasource Name in URI:" + datasource);
	        }
            this.datasourceID = mc.getDatasourceID();
	        String xtype = getSegment(2);
	        xtypeID = mc.getXTypeService().getXTypeID(xtype);
	        // Zero from the xtype service means the xtype name is unknown.
	        if(xtypeID == 0) {
                throw new PortalException("Invalid DBO Name in URI:" + xtype);
	        }
            typeID = mc.getXTypeService().getXTypeTypeID(xtypeID);

	        String id = getSegment(3);
	        // A non-numeric id segment throws NumberFormatException; an id of 0 or below parses
	        // but leaves the id invalid.
	        dbID = new Integer(id);
	        isValid = dbID > 0;
        } finally {
            // Ending the timer in finally closes it on the early return and on exceptions as well.
            PerfUtil.actionEnd(MetaSystem.perf_ThingID_FromURI);
        }
    }
    public String toString(){
        // The URI text is built once and cached in m_uri; later changes to the fields do not alter
        // it.
        if(m_uri == null) {
            String ds = mc.getURI().toString();
            String db = dbID.toString();
            StringBuffer sb = new StringBuffer(ds.length() + 32);
            if (mc != null && mc.getXTypeService() != null) {
                sb.append(ds).append('/')
                    .append(mc.getXTypeService().getXTypeName(xtypeID))
                    .append('/')
                    .append(zeros);
                // Overwrites the tail of the ten zeros with the id, which left-pads it: id 42
                // gives .../name/0000000042.
                int lenB = sb.length();
                int lenD = db.length();
                sb.replace(lenB - lenD, lenB, db);
            }
            m_uri = sb.toString();
        }
        return m_uri;
    }
    /**
     * Any failure inside getDBState also yields 5, so a database error reports the thing as not
     * existing.
     */
    public boolean exists() {
        return getDBState() != 5;
    }
    public Integer getDbID(){
        return dbID;
    }
    public int getDBState() {
        PerfUtil.actionStart(MetaSystem.perf_Exists);
        Object[] rgo;
        int[] outTypes;
        boolean fExists;

        try (ISqlWorker worker = mc.createWorker()){
            rgo = new Object[] { dbID };
            // The procedure returns three bit flags: the first says whether the row exists, and
            // the other two are turned into a state by the thing id service.
            outTypes = new int[] { Types.BIT, Types.BIT, Types.BIT };
            rgo = worker.executeQueryProcOut("spThingExists", rgo, outTypes);
            fExists = Atomic.getBoolean(rgo[0]);
            if (!fExists) {
                return 5;
            }

            return mc.getThingIDService().getState(Atomic.getBoolean(rgo[1]), Atomic.getBoolean(rgo[2]));
        } catch (Exception e) {
            // Errors are logged only at debug level and mapped to the same 5 as a missing row.
            Logger logger = LoggerFactory.getLogger(getClass());
            logger.debug(e.getMessage(), e);
            return 5;
        }
        finally {
            PerfUtil.actionEnd(MetaSystem.perf_Exists);
        }
    }
    public String getServiceName() {
        return "meta";
    }
    public IThing getThing() {
        return mc.getThingService().getThingFromID(this, true);
    }
    public int getTypeID(){
        // Zero means not yet known, for example after deserialization, so the type is looked up
        // from the xtype and kept.
        if(typeID == 0){
            typeID = getMetaContext().getXTypeService().getXTypeTypeID(xtypeID);
        }
        return typeID;
    }
    public int getXTypeID(){
        return xtypeID;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean equals(Object o)
    {
        if(o == null){
            return false;
        }
        if(o instanceof IThingID == false){
            return false;
        }
        IThingID id = (IThingID)o;
        // Two valid ids are equal when their database ids match; otherwise they are equal only if
        // both are invalid, so any two invalid ids compare equal whatever their fields hold.
        if(isValid && id.isValid() ){
            return dbID.intValue() == id.getDbID().intValue();
        }else{
            return isValid == id.isValid();
        }
        
    }
    public int hashCode()
    {
        return dbID.hashCode();
    }

    private Object readResolve() throws java.io.ObjectStreamException
    {

        // Get the meta context for our datasource
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        // The context field is transient, so deserialization finds the context again by the
        // serialized datasource id.
        IMetaContext the_context = mm.getMetaContext(datasourceID);
        Object the_real_thing_id = null;

        // If there is no context for this datasource, fall back to the default one
        if (null == the_context)
        {
            // Falls back to the default context and takes its datasource id; if there is no
            // default either, deserialization fails.
            the_context = mm.getDefaultContext();
            if (null != the_context)
            {
                datasourceID = the_context.getDatasourceID();
            }
            else
            {
                throw new java.io.ObjectStreamException("ThingID.readResolve, no metaContext for datasource id "
                    + datasourceID + " and no default context"){
                        private static final long serialVersionUID = -9023011771502144370L;};
            }
        }

        IThingIDService the_thing_id_service = the_context.getThingIDService();

        if (null == the_thing_id_service)
        {
            throw new java.io.ObjectStreamException("ThingID.readResolve, no ThingIdService for datasource id "
                + datasourceID){
                    private static final long serialVersionUID = -4592207643302033779L;};
        }

        // If this thing id was stored with a dbID, then we should be safe in creating a new one matching the old one
        if (null != dbID)
        {
            // A stored id is rebuilt through the service only while its xtype is still known
            // there; an unknown xtype, a null id or a failing createThingID each give the
            // service's invalid id.
            if (the_context.getXTypeService().isValidXType(xtypeID))
            {
                try
                {
                    the_real_thing_id = the_thing_id_service.createThingID(xtypeID, dbID.intValue());
                }
                catch (Exception ex)
                {
                    the_real_thing_id = the_thing_id_service.invalidID();
                }
            }
            else
            {
                the_real_thing_id = the_thing_id_service.invalidID();
            }
        }
        else
        {
            the_real_thing_id = the_thing_id_service.invalidID();
        }

        return the_real_thing_id;
    }

}
