/*
 * Loads, stores and caches serialized Java objects attached to the link between one base thing and
 * each thing related to it under a single relation number. getData reads the blob through
 * spRelThingDataLoad and deserializes it. setData relates or unrelates the two things and writes
 * the serialized payload in a transaction that is retried on deadlock. getAllRelated runs getData
 * for every related ID. The per-instance map is keyed by the related thing's database ID and is
 * valid only for the current base thing and relation, so changing either one clears it.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.impl.DeadlockHandler;
import com.talrero.portal.service.meta2.system.IRelatedData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingBased;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.io.TLSByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.HashMap;

/**
 * Data attached to one relation of a base thing, keyed by the related thing's database ID and
 * cached per instance in a map.
 */
public class RelatedData extends ThingBased implements IRelatedData {
	//TODO maybe synchronize on things
	private int relation;	

	/**
	 * Created lazily as a synchronized HashMap. A key that is present with a null value records
	 * that no data exists, so later getData calls return null without querying.
	 */
	private Map<Integer,Object> dataMap;
	
	public RelatedData(IThingID thingID) {
		super(thingID);
	}
	
	public IThingID getBaseThingID() {
		return thingID;
	}
	
	public void setBaseThingID(IThingID id) {
		thingID = id;
		if (dataMap != null) dataMap.clear();
	}	
	
	public int getRelation() {
		return relation;
	}
	
	public void setRelation(int relation) {
		this.relation = relation;
		if (dataMap != null) dataMap.clear();
	}	
	
	public void init(IThingID thingID, int relation) {
		setBaseThingID(thingID);
		setRelation(relation);
	}

	/**
	 * Checks the cache first, otherwise loads the blob from the first row; when the procedure
	 * returns no row the result is null, and that null is cached too.
	 */
	public Object getData(IThingID relatedID) throws MetaException {
		//if thing is in dataMap return it
		if (dataMap != null && dataMap.containsKey(relatedID.getDbID())) 
			return dataMap.get(relatedID.getDbID());
		try {
			try (ISqlWorker worker = mc.createWorker()) {
				ResultSet rs = worker.executeQueryProcResult(
						"spRelThingDataLoad",
						new Object[] { 
					    		thingID.getDbID(), 
					    		relatedID.getDbID(),
					    		new Integer(relation)
						});
				Object data = null;
				if (rs.next()) {
					byte[] byteData = worker.getBlob(rs, 1);
					data = getObjectFromBytes(byteData);
				}
				if (dataMap == null) dataMap = Collections.synchronizedMap(new HashMap<Integer,Object>());
				dataMap.put(relatedID.getDbID(), data);
				return data;
			}
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}
	
	/**
	 * Created on the first setData and reused afterwards; initDeadlock resets its state at the
	 * start of each call.
	 */
	private DeadlockHandler dlh = null;
	
	/* 
	 * the data could be a pointer or handle, or a payload
	 * 
	 */
	public void setData(IThingID relatedID, Object data) throws MetaException {
		// A null payload removes the link: the things are unrelated and null is cached, so getData
		// returns null without a query.
		if (data == null) {
			thingID.getThing().unrelate(relatedID, true, relation);
			if (dataMap != null) dataMap.put(relatedID.getDbID(), null);
			return;
		}
		thingID.getThing().relate(relatedID, true, relation);
		//convert object to byte array
		byte[] dataBytes = getBytesFromObject(data);
		//store byte array = THE PAYLOAD
		ISqlWorker worker = null;
		if (dlh == null) {
			dlh = new DeadlockHandler();
		}
		try {
			worker = mc.createWorker();	
			// Autocommit is off so the row ID lookup and the blob write commit together.
			worker.getConnection().setAutoCommit(false);
	        dlh.initDeadlock();
	        // Both steps repeat after each deadlock that dlh.handleDeadlock returns from; only a
	        // successful commit leaves the loop.
	        while (true) {
	        	try {
	        		// The single INTEGER out value is the IDREL key that the following blob update
	        		// targets.
	        		Object[] results = worker.executeQueryProcOut(
	        				"spRelThingDataID", 
	        				new Object[]{
	    						thingID.getDbID(),
	    						relatedID.getDbID(),
	    						new Integer(relation)
							},
							new int[]{java.sql.Types.INTEGER}
						);
					worker.executeBlobUpdate(
							"TBLREL_THINGDATA",
							"DATA",
							dataBytes,
							"IDREL",
							results[0]
						);
					worker.getConnection().commit();
					break;
	        	} catch (DeadlockException e) {
	        		dlh.handleDeadlock(e);
	            }
	        }
	        // Updated only after the commit, and it holds the caller's object rather than a
	        // deserialized copy.
	        if (dataMap == null) dataMap = Collections.synchronizedMap(new HashMap<Integer,Object>());
			dataMap.put(relatedID.getDbID(), data);
		} catch (SQLException e) {
			try {worker.getConnection().rollback();} catch (Exception f) {}
			throw new MetaException(e);
		} catch (MetaException e) {
			try {worker.getConnection().rollback();} catch (Exception f) {}
			throw new MetaException(e);
		} finally {
			if (worker != null) worker.close();
		}
	}

	public Map<Integer,Object> getAllRelated() throws MetaException {
		IThingIDList relatedIDList = mc.getRelationService().getRelatedIDs(thingID, relation, 0, -1);
		// Returns null rather than an empty map when nothing is related; otherwise it returns the
		// cache map itself, which can also hold entries cached earlier.
		if (relatedIDList == null || relatedIDList.getList().size() == 0) return null;
		for (int i = 0; i < relatedIDList.getList().size(); i++) {
			getData(relatedIDList.getThingID(i));
		}
		return dataMap;
	}
	
	protected byte[] getBytesFromObject(Object data) throws MetaException {
		byte[] byteData = null;
		ByteArrayOutputStream byteStream = new TLSByteArrayOutputStream(getClass().getName());
		// Only the top-level object is checked; a non-serializable field inside it fails in
		// writeObject and is wrapped in a MetaException.
		if (data instanceof Serializable) { 
			try (ObjectOutputStream objectStream = new ObjectOutputStream(byteStream)) { 
				objectStream.writeObject(data);
				byteData = byteStream.toByteArray();
			} catch (Exception e) {
				throw new MetaException(e);
			}
		} else {
			throw new MetaException ("RelatedData: data is not a serializable object");
		}		
		return byteData;
	}
	
	protected Object getObjectFromBytes(byte[] objectAsBytes) throws MetaException {
		Object obj = null;  
		ByteArrayInputStream inbytes = new ByteArrayInputStream(objectAsBytes);  
		try { 
			ObjectInputStream inObject = new ObjectInputStream(inbytes); 
			obj = inObject.readObject();  
			inObject.close(); 
		} catch (Exception e) {
			throw new MetaException(e);
		}			  
		return obj;
	}
}
