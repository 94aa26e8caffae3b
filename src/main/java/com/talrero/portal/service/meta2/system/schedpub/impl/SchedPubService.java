/*
 * Persists scheduled publishes and the topics they target by calling stored procedures. Each call
 * opens a fresh SQL worker from the meta context and closes it with try-with-resources.
 * spSchedPub_add produces the schedule ID, which the target, delete and lookup methods then use as
 * their key. Read methods map result-set columns by position into ScheduledPublish and
 * PublishTarget objects collected in temporary list views. Any failure is rethrown as
 * MetaException, and every method except the single-ID lookup also logs it as a warning.
 */
package com.talrero.portal.service.meta2.system.schedpub.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.system.schedpub.ISchedPubService;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.impl.TemporaryListViewFactory;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedPubService implements ISchedPubService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

	IMetaContext mc;

	public SchedPubService(IMetaContext mc) {
		this.mc = mc;
	}

	/**
	 * No setup or teardown is done here; the service holds only the context.
	 */
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {}

	@Override
	public void shutdown() {}

	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#addScheduledPublish(
	 * 		IThingID, IThingID, long, long)
	 */
	@Override
	public int addScheduledPublish(IThingID thingID, IThingID userID, long startDate, long endDate) 
			throws MetaException {
		// -1 is only a starting value: on failure the method throws, so callers get either the ID
		// returned by the database or an exception.
		int schedID = -1;
		try(ISqlWorker worker = mc.createWorker()) {
			// Arguments for spSchedPub_add are type ID, database ID, versioned flag, user database
			// ID, start, the current time in milliseconds and end, with the three times passed as
			// BigDecimal. Loading the thing to read its versioned flag can also fail, and that
			// failure ends in MetaException too.
			Object[] rgo = {new Integer(thingID.getTypeID()), thingID.getDbID(), 
					new Boolean(thingID.getThing().getIsVersioned()), userID.getDbID(), 
					BigDecimal.valueOf(startDate), BigDecimal.valueOf(System.currentTimeMillis()), BigDecimal.valueOf(endDate)};

			// The single INTEGER output is taken as the new schedule ID.
			Object[] rs_obj = worker.executeQueryProcOut("spSchedPub_add", rgo, new int[]{Types.INTEGER});
			schedID = Atomic.getInt(rs_obj[0]);
			logger.info("schedpub: added new publish. schedID=" + schedID + " thingID=" + thingID);
		}
		catch (Exception e) {
            logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		}
		return schedID;
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#removeScheduledPublish(int)
	 */
	@Override
	public void removeScheduledPublish(int schedID) throws MetaException {
		try (ISqlWorker worker = mc.createWorker()){
			Object[] rgo = {new Integer(schedID)};
			worker.executeUpdateProc("spSchedPub_delete", rgo); 
		}
		catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new MetaException(e);
		}
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#addPublishTarget(
	 * 		int, IThingID, String)
	 */
	@Override
	public void addPublishTarget(int schedID, IThingID topicID, String aliasName) throws MetaException {
		try (ISqlWorker worker = mc.createWorker()){
			// add target to database
			Object[] rgo = {new Integer(schedID), topicID.getDbID()};
			worker.executeUpdateProc("spSchedPub_add_topic", rgo);
		}
		catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new MetaException(e);
		}
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#removePublishTarget(int,IThingID)
	 */
	@Override
	public void removePublishTarget(int schedID, IThingID topicID) throws MetaException {
		try (ISqlWorker worker = mc.createWorker()) {
			Object[] rgo = new Object[2];
			rgo[0] = new Integer(schedID);
			rgo[1] = topicID.getDbID();
			worker.executeUpdateProc("spSchedPub_delete_topic", rgo);
		}
		catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new MetaException(e);
		}
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#getScheduledPublishById(int)
	 */
	@Override
	public IScheduledPublish getScheduledPublishById(int schedID) throws MetaException {
		try (ISqlWorker worker = mc.createWorker()){
			Object[] rgo = {new Integer(schedID)};
			ResultSet rs = worker.executeQueryProcResult("spSchedpub_get_pub_by_ID", rgo);
			// only the first record is used
			if (rs.next()) {
				long startDate = rs.getLong(2);
				long endDate = rs.getLong(3);
				IThingID thingID = Atomic.createValidThingId(rs, 4, mc);
				
				// The user ID is rebuilt under the "user" type name from a plain integer column.
				IThingID realUserID = mc.getThingIDService().createThingID("user", rs.getInt(6));
				boolean isPublished = rs.getBoolean(7);
				boolean isUnpublished = rs.getBoolean(8);
				return new ScheduledPublish(schedID, thingID, realUserID, startDate, endDate, isPublished, isUnpublished);
			}
			else {
				// No row means the schedule ID is unknown. This MetaException is caught by the
				// block below and wrapped in another MetaException.
				Object[] parmSubstitutions = {new Integer(schedID)};
				throw new MetaException(Service.class, "POP.004.0058",parmSubstitutions);
			}

		}
		catch (Exception e) {
			throw new MetaException(e);
		}
	}

	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#listScheduledPublishes(
	 * 		IThingID)
	 */
	@Override
	public IListView<IScheduledPublish> listScheduledPublishes(IThingID userID) throws MetaException {
		// The list is acquired before the query; if any row fails, the method throws and the
		// caller gets no list.
		IListView<IScheduledPublish> ret = TemporaryListViewFactory.acquireListView(10);
		try(ISqlWorker worker = mc.createWorker()) {
			Object[] rgo = {userID.getDbID()};
			ResultSet rs = worker.executeQueryProcResult("spSchedPub_get_pub_by_user", rgo);
			// fill the list
			while (rs.next()) {
				int schedID = rs.getInt(1);
				long startDate = rs.getLong(3);
				long endDate = rs.getLong(4);
				IThingID thingID = Atomic.createValidThingId(rs, 5, mc);
				IThingID realUserID = mc.getThingIDService().createThingID("user", rs.getInt(7));
				boolean isPublished = rs.getBoolean(8);
				boolean isUnpublished = rs.getBoolean(9);
				IScheduledPublish sp = new ScheduledPublish(schedID, thingID, realUserID, startDate, endDate, isPublished, isUnpublished);
				ret.add(sp);
			}
		}
		catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new MetaException(e);
		}
		return ret;
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.system.schedpub.ISchedPubService#listPublishTargets(
	 * 		int)
	 */
	@Override
	public IListView<IPublishTarget> listPublishTargets(int schedID) throws MetaException {
		IListView<IPublishTarget> ret = TemporaryListViewFactory.acquireListView(10);
		try (ISqlWorker worker = mc.createWorker()) {
			Object[] rgo = {new Integer(schedID)};
			ResultSet rs = worker.executeQueryProcResult("spSchedPub_get_topic", rgo);
			while (rs.next()) {
				// Each row yields only a topic ID read from column 1, and the alias name is left
				// null.
				IThingID topicID = Atomic.createValidThingId(rs, 1, mc);
				IPublishTarget pt = new PublishTarget(schedID, topicID, null);
				ret.add(pt);
			}
		}
		catch (Exception e) {
			logger.warn(e.getMessage(), e);
			throw new MetaException(e);
		}
		return ret;
	}

}
