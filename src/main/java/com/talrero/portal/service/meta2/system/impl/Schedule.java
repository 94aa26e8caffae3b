package com.talrero.portal.service.meta2.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.rtl.date.DateFields;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedule thing; timing fields live in a lazily loaded ScheduleInfo cached by two flags.
 */
public class Schedule extends Thing implements ISchedule {
	private static final long serialVersionUID = 1634913979696029378L;
	private Logger logger = LoggerFactory.getLogger(getClass());

	ScheduleInfo scheduleInfo;
	transient boolean hasSchedInfo = false;		// scheduleInfo has already been loaded
	transient boolean hasSchedInfoPut = false;	// indicates scheduleInfo is set via putScheduleInfo
	
	public Schedule(IThingID id) {
		super(id);
	}
	
	public Schedule() {
		super();
	}

	ScheduleInfo getScheduleInfo() {
		if (scheduleInfo == null) {
			scheduleInfo = new ScheduleInfo(thingID);
		}
		return scheduleInfo;
	}
	
	/**
	 * Loads from the database only once; after a load or a put the cached values are returned
	 * until invalidate clears the load flag.
	 */
	ScheduleInfo loadScheduleInfo() throws MetaException {
		// two cases to consider, whether this is initial load or reload
		if(hasSchedInfo || hasSchedInfoPut) {	// state previously loaded or put
			// return the cached ScheduleInfo rather than reading it back again
			return scheduleInfo;
		} else {
			getScheduleInfo();
			scheduleInfo.loadExtendedInfo();
			hasSchedInfo = true;
			return scheduleInfo;
		}
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#getEvery()
	 * @return
	 */
	public String getEvery() throws MetaException {
		return loadScheduleInfo().getEvery();
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#getAt()
	 * @return
	 */
	public String getAt() throws MetaException {
		return loadScheduleInfo().getAt();
	}
		
	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#getEventName()
	 * @return
	 */
	public String getEventName() throws MetaException {
		return loadScheduleInfo().getEventName();
	}
	
	public void loadExtendedInfo() throws MetaException {
		getScheduleInfo().loadExtendedInfo();
		super.loadExtendedInfo();
	}

	/**
	 * puts the schedule information without going to the database, so the
	 * information won't be reloaded
	 */
	public void putScheduleInfo(String every, String at, String eventName, long nextTime) throws MetaException {
		getScheduleInfo();
		scheduleInfo.putScheduleInfo(every, at, eventName, nextTime);
		hasSchedInfoPut = true;
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#setScheduleInfo(java.lang.String, java.lang.String, java.lang.String)
	 * @param every
	 * @param at
	 * @param eventName
	 * @throws MetaException
	 */
	public void setScheduleInfo(String every, String at, String eventName) throws MetaException {
		// make sure the schedule info is loaded
		loadScheduleInfo();
		
		// hack to reload the schedule
		hasSchedInfo = false;
		hasSchedInfoPut = false;
		
		// write out new state
		scheduleInfo.setScheduleInfo(every, at, eventName);
		
		// The values just written are now the cached state, so no reload is needed.
		hasSchedInfo = true;
		
		// reload thing
		mc.getThingService().refreshThing(thingID, false);
	}
	
	/**
	 * Runs regardless of the flags, so info given through putScheduleInfo is saved too.
	 */
	public void saveExtendedInfo() throws MetaException {
			getScheduleInfo().saveExtendedInfo();
			super.saveExtendedInfo();
		// don't check hasSchedInfo here - info set via putScheduleInfo must be saved too
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#setNextTime(long)
	 * @param timeNext
	 */
	public void setNextTime(long timeNext) throws MetaException {
		try (ISqlWorker worker = mc.createWorker()) {
			worker.executeUpdateProc("spSchedule_setNextTime", new Object[] {getDbID(), BigDecimal.valueOf(timeNext)} );
		} catch (SQLException e) {
			throw new MetaException(e);
		} finally {
			// Runs even when the update fails, so the cached next time always follows the
			// requested value.
			loadScheduleInfo().putNextTime(timeNext);	// let's not conditionalize this - it should hold the right time
		}
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#getNextTime()
	 * @return
	 */
	public long getNextTime() throws MetaException {
		// Reads from the database, bypassing the load flag, unless the info was put.
		if (hasSchedInfoPut) {
			return scheduleInfo.getNextTime();
		}
		ScheduleInfo si = getScheduleInfo();
		si.loadExtendedInfo();
		return si.getNextTime();
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.ISchedule#computeNextTime(long)
	 * @param currentTime
	 * @return
	 * @throws com.talrero.portal.service.meta2.MetaException
	 */
	public long computeNextTime(long currentTime) throws MetaException {
		Date now = new Date(currentTime);
		DateFields at = DateFields.parse(getAt());
		
		Date d = at.put(now);

		if (StringTools.notEmpty(getEvery())) {
			while (!d.after(now)) {
				// move forward to the next time
				DateFields every = DateFields.parse(getEvery());
				
				// A zero interval would never advance the date, so one day is used to end the
				// loop.
				if(every.isZero()) {
					//use one day if everything else is zero
					every.set(Calendar.DAY_OF_YEAR, 1); 
					// A failure while building the log message must not stop the computation.
					try {
						logger.warn("Schedule.computeNextTime(), event interval is zero, default to one day for event " + getEventName());
					} catch (Exception e) {						
					}
				}

				d = new Date(every.addToDate(d));
			}
		}
		
		return d.getTime();
	}

	/**
	 * Throws when no row was updated, whether the schedule is missing or already locked.
	 */
	public void lock() throws MetaException {
		int updated;
		try (ISqlWorker worker = mc.createWorker()){    	
			// assert thing has been loaded
			updated = worker.executeUpdateProc("spSchedule_lock", new Object[] {getDbID()});
		}
		catch (SQLException e) {
			throw new MetaException(e);
		}
		if (updated == 0) {
			throw new MetaException("Could not get schedule lock - either missing schedule or already locked");
		}
	}

	public void unlock() throws MetaException {
		try (ISqlWorker worker = mc.createWorker()){    	
			// assert thing has been loaded				
			worker.executeUpdateProc("spSchedule_unlock", new Object[] {getDbID()});
		}
		catch (SQLException e) {
			throw new MetaException(e);
		}
		// no throw even if the schedule was already unlocked
	}
	
	public void pause() throws MetaException {
		try (ISqlWorker worker = mc.createWorker()){    	
			// assert thing has been loaded
			Object[] values = worker.executeQueryProcOut("spSchedule_pause",
                 new Object[] { getDbID() },
                 new int[] { Types.INTEGER }
             );
			int success = Atomic.getInt(values[0]);
            // Only a result of 1 marks the schedule paused; the thing is reloaded either way.
            if(success == 1) {
            	m_isPaused = true;
            }
		}
		catch (SQLException e) {
			throw new MetaException(e);
		}
		finally {
			// reload thing
			mc.getThingService().refreshThing(thingID,false);
		}
	}
	
	public void resume() throws MetaException {
		try (ISqlWorker worker = mc.createWorker()){
			// assert thing has been loaded
			Object[] values = worker.executeQueryProcOut("spSchedule_resume",
                                                                         new Object[] { getDbID() },
                                                                         new int[] { Types.INTEGER }
                                                );
            int success = Atomic.getInt(values[0]);
            if(success == 1){
            	m_isPaused = false;
            }
		}
		catch (SQLException e) {
			throw new MetaException(e);
		}
		finally {
			// reload thing
			mc.getThingService().refreshThing(thingID,false);
		}
	}
	
	private boolean m_isPaused;
	private transient boolean m_hasPaused = false;
	/**
	 * Database status code treated as paused.
	 */
	private static final int STATUS_PAUSED = 3;

	/**
	 * Caches the paused state until invalidate; a failed read leaves it uncached.
	 */
	public boolean isPaused() throws MetaException
    {
		if( m_hasPaused ) {
            return m_isPaused;
		}

        try (ISqlWorker worker = mc.createWorker()) {
        	// assert thing has been loaded;
            Object[] values = worker.executeQueryProcOut("spSchedule_GetStatus",
                                                                         new Object[] { getDbID() },
                                                                         new int[] { Types.INTEGER }
                                                );
            int status = Atomic.getInt(values[0]);

            m_isPaused = (status == STATUS_PAUSED);

            m_hasPaused = true;
        }
        catch (SQLException e)
        {
            m_hasPaused = false;
            throw new MetaException(e);
        }

        return m_isPaused;
    }
	
	/** Reset cached Schedule state upon state change */
	protected void invalidate() {
		super.invalidate();
		hasSchedInfo = false;
		m_hasPaused = false;
	}
	
    /** Update the thing ID */
	protected void updateThingID(IThingID newID) {
		// Keeps the cached info pointed at the same thing.
		super.updateThingID(newID);
		if (scheduleInfo != null)
			scheduleInfo.setThingID(newID);
	}
}
