/*
 * On each run, asks the database for the events that are due at the current time. It rebuilds each
 * returned row as a DbQueueEvent and passes it to the service's deliverEvent, which puts it on the
 * in-memory queue for the dispatch thread.
 */
package com.talrero.rtl.dbqueue.impl;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.thread.ControllableThread;

import java.sql.ResultSet;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbQueuePollThread  extends ControllableThread
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
    /**
     * The value comes from a system property (default 2000) and is read once; it is passed to
     * ControllableThread as the interval between runs.
     */
    public static final int DBQUEUE_POLL_INTERVAL = Integer.parseInt( System.getProperty( "dbqueue.poll.interval", "2000" ));

    DbQueueService m_dbQueueService;
    
    public DbQueuePollThread( DbQueueService dbQueueService) {
            super( DBQUEUE_POLL_INTERVAL );
            m_dbQueueService = dbQueueService;
    }

    @Override
    public void onRun() {

		try ( ISqlWorker worker = DataManager.createWorker() )
		{
			if ( worker != null )
			{
				// The result columns are read by position: ID, serialized payload, creation time
				// in millis, redelivery count, and listener class name.
				ResultSet rs = worker.executeQueryProcResult("spDbQueuePoll", new Object[] {System.currentTimeMillis()});
				
				while( rs.next()) {
					int eventID= rs.getInt(1);
               		Object eventBody= ObjectUtil.load(rs.getBytes(2));
               		Date createdDate= new Date(rs.getLong(3));
               		int redeliveryCount=rs.getInt(4);
               		String listener= rs.getString(5);
               		
               		DbQueueEvent event= new DbQueueEvent( m_dbQueueService, eventBody, listener, createdDate, eventID, redeliveryCount );
               			
               		// The event is only queued here. If the dispatch thread's
               		// spDbQueueMarkForDelivery updates no row for it, the event is skipped.
               		m_dbQueueService.deliverEvent(event);
				}
			}
		}
		catch( Exception e ) {
			// Any failure, such as a payload that fails to load, is logged and ends the processing
			// of the remaining rows from this query.
			logger.warn(e.getMessage(), e);
		}
    }
}
