/*
 * Sybase poll query that reads without holding locks and skips locked rows; the text is the same
 * for every batchSize and has a {0} placeholder.
 */
package com.talrero.portal.jms.db.impl.sybase;

public class EventPoll extends com.talrero.portal.jms.db.impl.mssql.EventPoll
{
	@Override
	protected String getQuery(int batchSize)
	{
		return "SELECT EQ.SUBSCRIPTION_ID, EQ.EVENT_ID, E.EVENT_BODY FROM T_JMS_QUEUE EQ NOHOLDLOCK READPAST INNER JOIN T_JMS_EVENTS E NOHOLDLOCK READPAST ON EQ.EVENT_ID = E.EVENT_ID WHERE EQ.SUBSCRIPTION_ID IN ({0})";
	}
}
