/*
 * Holds a schedule's interval, start time, event name and next run time. The fields are filled
 * from spSchedule_load, set in memory by putScheduleInfo without a database trip, or set by
 * setScheduleInfo, which saves them at once. The next time is read on load but saveExtendedInfo
 * does not write it.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IScheduleInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.SQLException;
import java.sql.Types;

public class ScheduleInfo extends ThingInfoBase implements IScheduleInfo {
	String every = null;
	String at = null;
	String eventName = null;
	long nextTime = 0;

	/**
	 * Constructor for internal use.
	 */
	public ScheduleInfo(IThingID thingID) {
		super(thingID);
	}
	
	public String getEvery() {
		return every;
	}

	public String getAt() {
		// Returns an empty string instead of null; the other getters can return null.
		return at == null ? "" : at;
	}
		
	public String getEventName() {
		return eventName;
	}

	public long getNextTime() {
		return nextTime;
	}

	/**
	 * Sets every field without going to the database.
	 */
	public void putScheduleInfo(String every, String at, String eventName, long nextTime) throws MetaException {
		this.every = every;
		this.at = at;
		this.eventName = eventName;
		this.nextTime = nextTime;
	}

	public void putNextTime(long nextTime) throws MetaException {
		this.nextTime = nextTime;
	}

	public void loadExtendedInfo() throws MetaException {
		try (ISqlWorker worker = mc.createWorker()) {
			int[] returnTypes = {
				Types.NUMERIC,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.NUMERIC
		    };
			// The first out value is read but not used; only positions 1 to 4 are copied into
			// fields.
			Object[] values = worker.executeQueryProcOut("spSchedule_load",
				new Object[] { thingID.getDbID() },
				returnTypes
		    );
			//indices match above types
			every = Atomic.getString(values[1]);
			at = Atomic.getString(values[2]);
			eventName = Atomic.getString(values[3]);
			nextTime = Atomic.getLong(values[4]);
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}

	public void saveExtendedInfo() throws MetaException {
		try (ISqlWorker worker = mc.createWorker()) {
			worker.executeUpdateProc("spSchedule_save",
				new Object[] { thingID.getDbID(), every, at, eventName }
			);
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}

	/**
	 * The fields change in memory before the save, so if the save throws they still hold the new
	 * values.
	 */
	public void setScheduleInfo(String inEvery, String at, String eventName) throws MetaException {
		this.every = inEvery;
		this.at = at;
		this.eventName = eventName;
		saveExtendedInfo();
	}
}
