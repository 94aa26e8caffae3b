/*
 * Connects the parts of the database queue. The constructor registers the stored procedures for
 * the current database type and creates a poll thread and a dispatch thread, which share
 * m_eventQueue. start creates the queue and then starts both threads; stop stops them, shuts the
 * queue down and clears it. While no queue exists, publishEvent and deliverEvent return without
 * doing anything, so events sent before start or after stop are neither stored nor dispatched.
 */
package com.talrero.rtl.dbqueue.impl;

import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.dbqueue.IDbQueueEvent;
import com.talrero.rtl.dbqueue.IDbQueueService;
import com.talrero.rtl.dbqueue.impl.db.base.DbQueueCommitDelivery;
import com.talrero.rtl.dbqueue.impl.db.base.DbQueueMarkForDelivery;
import com.talrero.rtl.dbqueue.impl.db.base.DbQueueRedeliver;
import com.talrero.rtl.dbqueue.impl.db.oracle.DbQueuePoll;
import com.talrero.rtl.dbqueue.impl.db.oracle.DbQueuePublishEvent;
import com.talrero.rtl.event.BufferingQueue;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.Types;

public class DbQueueService implements IDbQueueService{

	DbQueuePollThread m_pollThread;
	DbQueueDispatchThread m_dispatchThread;
	
	BufferingQueue m_eventQueue;
	
	public DbQueueService() {
		
		// Register DBQueue stored procedures
		IDatabaseRuntime runtime= DataManager.getDatabaseRuntime();
		// The three base procedures are registered for every database; the poll and publish
		// variants depend on the runtime type string.
		runtime.registerStoredProcedure( new DbQueueCommitDelivery() );
		runtime.registerStoredProcedure( new DbQueueMarkForDelivery());
		runtime.registerStoredProcedure( new DbQueueRedeliver());
		// A runtime type other than the six checked here gets no poll or publish procedure
		// registered.
		if ( runtime.getRuntimeType().equals( "oracle")) {
			runtime.registerStoredProcedure( new DbQueuePoll());
			runtime.registerStoredProcedure( new DbQueuePublishEvent());
		}
		if ( runtime.getRuntimeType().equals( "db2")) {
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.db2.DbQueuePoll());
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.db2.DbQueuePublishEvent());
		}
		if ( runtime.getRuntimeType().equals( "ms")) {
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.sqlserver.DbQueuePoll());
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.sqlserver.DbQueuePublishEvent());
		}

		if ( runtime.getRuntimeType().equals( "mysql")) {
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.mysql.DbQueuePoll());
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.mysql.DbQueuePublishEvent());
		}
		
		if ( runtime.getRuntimeType().equals( "sybase")) {
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.sybase.DbQueuePoll());
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.sybase.DbQueuePublishEvent());
		}
		
		if ( runtime.getRuntimeType().equals( "derby")) {
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.derby.DbQueuePoll());
			runtime.registerStoredProcedure( new com.talrero.rtl.dbqueue.impl.db.derby.DbQueuePublishEvent());
		}
		
		// The threads are only created here; start is what starts them.
		m_pollThread= new DbQueuePollThread(this);
		m_dispatchThread= new DbQueueDispatchThread(this);
	}
	
	@Override
	public IDbQueueEvent createEvent(Object payload, String listenerClass) throws RtlException {
		return new DbQueueEvent( this, payload, listenerClass );
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deliverEvent( IDbQueueEvent evt ) throws RtlException{
		if ( m_eventQueue!= null ) {
			m_eventQueue.put(evt);
		}
	}
	
	@Override
	public void publishEvent(IDbQueueEvent evt) throws RtlException {
		
		if ( m_eventQueue == null ) {
			return;
		}
		
		// Store Event in the database
		try ( ISqlWorker worker = DataManager.createWorker() )
		{
			// Only events made by createEvent can be published. Any other IDbQueueEvent fails this
			// cast, and the failure is rethrown as RtlException.
			DbQueueEvent dbEvent= (DbQueueEvent)evt;
            // The payload is serialized with ObjectUtil.save and the timestamp is passed as epoch
            // millis. The procedure returns the new row's ID as an INTEGER output, and that ID is
            // stored on the event.
            Object[] params = { ObjectUtil.save(dbEvent.getPayload()), dbEvent.getTimestamp().getTime(),  dbEvent.getListenerClass() };
            Object[] result= worker.executeQueryProcOut("spDbQueuePublishEvent", params, new int[]{Types.INTEGER});
            dbEvent.setEventID( (Integer)result[0]);
		}
		catch( Exception e ) {
			throw new RtlException(e);
		}
	}

	@Override
	public synchronized void start() throws RtlException {
		
		// The queue must exist before the threads start, because the dispatch thread reads
		// m_eventQueue directly.
		m_eventQueue= new BufferingQueue();
		m_dispatchThread.requestStart();
		m_pollThread.requestStart();
	}

	@Override
	public synchronized void stop() throws RtlException {
		// stop must follow start, because it shuts down m_eventQueue. The dispatch loop ignores
		// BufferingQueue.ShutdownException from get and then returns to its m_stopped check.
		m_dispatchThread.requestStop();
		m_pollThread.requestStop();
		
		m_eventQueue.shutdown();
		m_eventQueue= null;
	}
}
