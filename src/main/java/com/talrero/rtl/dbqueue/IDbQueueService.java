/*
 * Database-backed event queue: start and stop it, create events, store them with publishEvent, and
 * queue them for dispatch with deliverEvent.
 */
package com.talrero.rtl.dbqueue;

import com.talrero.rtl.RtlException;

public interface IDbQueueService {

	public void start() throws RtlException;
	public void stop() throws RtlException;
	
	public IDbQueueEvent createEvent( Object payload, String listenerClass) throws RtlException;
	public void publishEvent( IDbQueueEvent evt ) throws RtlException;
	public void deliverEvent( IDbQueueEvent evt ) throws RtlException;
}
