/*
 * Takes events one at a time from the service's in-memory queue and delivers each inside one
 * database transaction. It marks the row for delivery, creates the event's listener class by
 * reflection and calls it. It then either schedules a redelivery or commits the delivery, and
 * commits the transaction. The loop repeats until m_stopped is set.
 */
package com.talrero.rtl.dbqueue.impl;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.dbqueue.IDbQueueListener;
import com.talrero.rtl.event.BufferingQueue;
import com.talrero.rtl.util.thread.ControllableThread;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbQueueDispatchThread  extends ControllableThread
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Both limits are read once from system properties when the class loads; a non-numeric value
	 * makes Integer.parseInt throw. With the defaults, a listener that fails on an event whose
	 * redelivery count is 3 gets that event rescheduled for now plus 1000 ms.
	 */
	public static final int MAX_REDELIVERY_COUNT = Integer.parseInt( System.getProperty( "dbqueue.max.redelivery", "10" ));
	public static final int REDELIVER_TIME = Integer.parseInt( System.getProperty( "dbqueue.redeliver.time", "1000" ));

        DbQueueService m_dbQueueService;
        
        public DbQueueDispatchThread( DbQueueService dbQueueService) {
                super(0);
                setName( "DbQueueDispatchThread");
                m_dbQueueService = dbQueueService;
        }

        /**
         * onRun does nothing here; the delivery work is in the overridden run loop.
         */
        @Override
        public void onRun() {
        }
        
        @Override
        public void run() {

        	while( !m_stopped ) {
        		ISqlWorker worker = null;
        		try {
					DbQueueEvent event = (DbQueueEvent)m_dbQueueService.m_eventQueue.get();

					if ( event != null ) {
				
						DataManager.beginTran();
						worker = DataManager.createWorker();
        			
						// Zero rows updated means the row is no longer available for delivery, so
						// the event is skipped and the transaction is rolled back.
						int res = worker.executeUpdateProc( "spDbQueueMarkForDelivery", new Object[] {event.getEventID()});
							
						if ( res != 0 ) {
							// The listener must be a public class with a no-argument constructor;
							// a load or creation failure falls to the Throwable handler and rolls
							// back the mark.
							IDbQueueListener listener = (IDbQueueListener)Class.forName( event.getListenerClass()).newInstance();
		        			try {
		        				listener.onEvent(event);
		        			}
		        			catch( Exception ignore ) {
					    		// The count comes from the database row. Once it reaches
					    		// MAX_REDELIVERY_COUNT (10 by default), no redelivery is
					    		// requested, so the code below commits the delivery and the failed
					    		// event is not retried.
					    		if ( event.getRedeliveryCount() < MAX_REDELIVERY_COUNT ) {
				        			event.redeliver(new Date(System.currentTimeMillis() + REDELIVER_TIME));
				        		}
		        			}
			        		
				    		// A listener may also call redeliver itself. In either case
				    		// spDbQueueRedeliver gets the due time in epoch millis (or null) and
				    		// the event ID, in place of committing the delivery.
				    		if ( event.isRequestRedelivery())	{
				    			Date redeliveryDate= event.getRedeliveryDate();
				    			worker.executeUpdateProc( "spDbQueueRedeliver", new Object[] {redeliveryDate != null ? redeliveryDate.getTime() : null, event.getEventID()});
				    		}
			        		else {
			        			worker.executeUpdateProc( "spDbQueueCommitDelivery", new Object[] {event.getEventID()});
			        		}
			        		
			        		DataManager.commitTran();
						}
						else {
							DataManager.rollbackTran();
						}
					}
				} catch (BufferingQueue.ShutdownException ignore) {
				} catch ( Throwable e ) {
					// Any other failure is logged and the transaction rolled back, so neither the
					// mark nor a redelivery is committed; errors from the rollback itself are
					// ignored.
					logger.warn(e.getMessage(), e);
	    			try {
						DataManager.rollbackTran();
					} catch (SQLException ignore) {
					}
				} finally {
					// worker is set only after an event was taken, and it is closed on every path
					// through the loop body.
					if ( worker != null ) {
						worker.close();
					}
				}
        	}
        }    	
}
