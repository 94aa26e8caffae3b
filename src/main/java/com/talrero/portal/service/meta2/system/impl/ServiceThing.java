/*
 * Reads a service thing's type string through spGetService on first use and caches it behind the
 * hasType flag. setServiceType sets the flag after writing the type through spAddUpdateService,
 * and the eviction and refresh callbacks clear it. The flag is transient, so a deserialized
 * instance reads the type again on first use.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IServiceThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;

public class ServiceThing extends Thing implements IServiceThing {
	private static final long serialVersionUID = -4734090454128423504L;

	public ServiceThing(IThingID id) {
		super(id);
	}
	
	public ServiceThing() {
		super();
	}

	private transient boolean hasType = false;
	private String serviceType = null;
	
	/**
	 * @see com.talrero.portal.service.meta2.system.IServiceThing#getServiceType()
	 * @return
	 * @throws com.talrero.portal.service.meta2.MetaException
	 */
	public String getServiceType() throws MetaException {
		if(hasType) {
			return serviceType;
		}
		try (ISqlWorker worker = mc.createWorker()) {
			Object[] results = worker.executeQueryProcOut(
	            "spGetService",
			    new Object[] {getDbID()},
			    new int[] {Types.VARCHAR}
			);
			serviceType = Atomic.getString(results[0]);
			hasType = true;
		} catch (SQLException e) {
			// A failed read leaves the flag false, so the next call queries again.
			hasType = false;
			throw new MetaException(e);
		}
		return serviceType;
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.IServiceThing#setServiceType(java.lang.String)
	 * @param type
	 * @throws com.talrero.portal.service.meta2.MetaException
	 */
	public void setServiceType(String type) throws MetaException {
		// The field takes the new value before the write. If the write fails, hasType is cleared
		// so the next get reloads from the database, and the finally block refreshes the thing
		// either way.
		serviceType = type;
		try (ISqlWorker worker = mc.createWorker()) {
			worker.executeUpdateProc(
				"spAddUpdateService",
				new Object[] {getDbID(), serviceType}
			);
			hasType = true;
		} catch (SQLException e) {
			hasType = false;
			throw new MetaException(e);
		}
		finally {
			// reload thing
			mc.getThingService().refreshThing(thingID,false);
		}
	}

	public void evictCallback() {
	    super.evictCallback();
	    // Makes the next getServiceType query the database.
	    hasType = false;
	}

	public void refreshCallback() {
	    super.refreshCallback();
	    hasType = false;
	}

}
