package com.talrero.rtl.dbqueue.impl.db.sybase;

/**
 * 	DbQueuePublishEvent will use the same statement as SQL Server to insert events in queue
 */
public class DbQueuePublishEvent extends com.talrero.rtl.dbqueue.impl.db.sqlserver.DbQueuePublishEvent
{
	
}
