/*
 * Sets up a database-backed JMS client by registering stored procedures for the running database
 * type and handing out topic and queue connection factories. The first call to either factory
 * method runs init, which registers the procedures and starts two background threads that share
 * the same client ID. The update thread regularly reads the database time and calls
 * spJMSUpdateSubscriptions with it for this client. The reaper thread calls
 * spJMSPurgeInactiveSubscriptions with a cutoff well before that time. shutdown stops both
 * threads, shuts down JMSSession and clears the initialized flag, so the next factory request
 * initializes everything again.
 */
package com.talrero.portal.jms.db;

import com.talrero.portal.jms.db.impl.JMSSession;
import com.talrero.portal.jms.db.impl.QueueFactory;
import com.talrero.portal.jms.db.impl.TopicFactory;
import com.talrero.portal.jms.db.impl.mssql.EventDelivered;
import com.talrero.portal.jms.db.impl.mssql.EventPoll;
import com.talrero.portal.jms.db.impl.mssql.EventSave;
import com.talrero.portal.jms.db.impl.mssql.PublishQueue;
import com.talrero.portal.jms.db.impl.mssql.PurgeEvents;
import com.talrero.portal.jms.db.impl.mssql.PurgeInactiveSubscriptions;
import com.talrero.portal.jms.db.impl.mssql.RegisterDestination;
import com.talrero.portal.jms.db.impl.mssql.RegisterSubscription;
import com.talrero.portal.jms.db.impl.mssql.UnregisterSubscription;
import com.talrero.portal.jms.db.impl.mssql.UpdateSubscriptions;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.rtl.util.thread.ControllableThread;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbJMSClient
{
	/**
	 * Milliseconds, default 60000. It is the reaper thread's interval, the update thread gets half
	 * of it, and it is one operand of the purge cutoff. Unlike the purge time below, it has no
	 * fallback if the property does not parse.
	 */
	public static final int CONNECTION_CHECK_TIME = Integer.parseInt(System.getProperty("wm.db.jms.conn.check.time", "60000"));

	/**
	 * Minutes, not milliseconds: onRun multiplies it by 60 * 1000 before comparing it with
	 * CONNECTION_CHECK_TIME.
	 */
	public static int CONNECTION_PURGE_TIME = 0;

	static
	{
		// If the property does not parse, the value falls back to the same 60 minutes as the
		// default.
		try
		{
			CONNECTION_PURGE_TIME = Integer.parseInt(System.getProperty("wm.db.jms.conn.purge.time", "60"));
		}
		catch( Exception e )
		{
			CONNECTION_PURGE_TIME = 60;
		}

		Logger logger = LoggerFactory.getLogger(DbJMSClient.class);
		
		logger.info("wm.db.jms.conn.purge.time set to " + CONNECTION_PURGE_TIME);
	}

	public static final String TOPIC_FACTORY_JNDI_NAME = "wm.db.jms.topic.factory";

	public static final String QUEUE_FACTORY_JNDI_NAME = "wm.db.jms.queue.factory";

	/**
	 * Guarded by the synchronized init. shutdown resets it so that a later factory request
	 * registers the procedures and starts fresh threads.
	 */
	private static boolean initialized = false;

	private static ConnectionReaperThread connectionReaperThread;

	private static ConnectionUpdateThread connectionUpdateThread;

	public static TopicConnectionFactory createTopicFactory(String clientID, String datasourceName) throws Exception
	{
		// init must finish before the factory is built. If the server type is unsupported it
		// throws, and no factory is returned.
		init(clientID);

		return new TopicFactory(clientID, datasourceName);
	}

	public static QueueConnectionFactory createQueueFactory(String clientID, String datasourceName) throws Exception
	{
		init(clientID);

		return new QueueFactory(clientID, datasourceName);
	}

	/**
	 * Takes the client ID from whichever init call first succeeded. Later calls with other IDs do
	 * not replace it.
	 */
	private static class ConnectionReaperThread extends ControllableThread
	{
		private Logger logger = LoggerFactory.getLogger(getClass());

		String cliendID;

		public ConnectionReaperThread(String cliendID)
		{
			super(CONNECTION_CHECK_TIME);
			setName("DbJMSClient.ConnectionReaperThread");
			this.cliendID = cliendID;
		}

		/**
		 * Skips the whole cycle, including the database time query, while BuildVersion.isUpgrade()
		 * reports true.
		 */
		public void onRun()
		{
			if( BuildVersion.isUpgrade() )
			{
				return;
			}
			try( ISqlWorker worker = DataManager.createWorker(); )
			{
				// The first OUT value is read as a Long database timestamp. A value of zero or
				// less means no purge happens this cycle.
				Object[] rout = worker.executeQueryProcOut("spJMSGetSqlTime", new Object[]{cliendID}, new int[0]);
				Long timestamp = (Long)rout[0];
				if( logger.isDebugEnabled() )
				{
					logger.debug("Obtained timestamp " + timestamp + " for jms client " + cliendID);
				}
				if( timestamp > 0L )
				{
					// The cutoff is twice the larger of the check interval and the purge time,
					// counted back from the database timestamp, which the subtraction treats as
					// milliseconds. With defaults: max(60000, 60*60*1000 = 3600000) * 2 = 7200000,
					// so the cutoff is two hours before the database time.
					long purgeTime = timestamp - (Math.max(CONNECTION_CHECK_TIME, CONNECTION_PURGE_TIME * 60 * 1000) * 2);
					worker.executeUpdateProc("spJMSPurgeInactiveSubscriptions", new Object[] {purgeTime});
				}
			}
			catch( Throwable t )
			{
				// Failures are only logged, so the thread keeps running and tries again next
				// cycle.
				logger.warn(t.getMessage(), t);
			}
		}
	}

	/**
	 * Runs twice as often as the reaper, refreshing this client's subscriptions with the current
	 * database time so they stay newer than the reaper's cutoff.
	 */
	private static class ConnectionUpdateThread extends ControllableThread
	{
		private Logger logger = LoggerFactory.getLogger(getClass());

		String cliendID;

		/**
		 * Becomes true after the first positive timestamp and is never set back to false. After
		 * that, every non-positive timestamp logs an error on every cycle.
		 */
		boolean hasConnection = false;

		public ConnectionUpdateThread(String cliendID)
		{
			// With the default check time this gives 30000, half the reaper's value.
			super(CONNECTION_CHECK_TIME / 2);
			setName("DbJMSClient.ConnectionUpdateThread");
			this.cliendID = cliendID;
		}

		public void onRun()
		{
			if( BuildVersion.isUpgrade() )
			{
				return;
			}
			try( ISqlWorker worker = DataManager.createWorker(); )
			{
				Object[] rout = worker.executeQueryProcOut("spJMSGetSqlTime", new Object[]{cliendID}, new int[0]);
				Long timestamp = (Long)rout[0];
				if( logger.isDebugEnabled() )
				{
					logger.debug("Obtained timestamp " + timestamp + " for jms client " + cliendID);
				}

				if( timestamp > 0L )
				{
					hasConnection = true;
					worker.executeUpdateProc("spJMSUpdateSubscriptions", new Object[] {cliendID, timestamp});
				}
				else if( hasConnection )
				{
					logger.error("Lost JMS Connection: " + cliendID);
				}
			}
			catch( Throwable t )
			{
				logger.warn(t.getMessage(), t);
			}
		}
	}

	/**
	 * Stops the reaper before the update thread. Each join waits five times that thread's
	 * interval, by default 300000 ms for the reaper and 150000 ms for the update thread. An
	 * interrupt during a join is logged, and the reference is cleared anyway.
	 */
	public static void shutdown()
	{
		if( connectionReaperThread != null )
		{
			connectionReaperThread.requestStop();
			try
			{
				connectionReaperThread.join(CONNECTION_CHECK_TIME * 5);
			}
			catch( InterruptedException e )
			{
				Logger logger = LoggerFactory.getLogger(DbJMSClient.class);
				logger.warn(e.getMessage(), e);
			}
			connectionReaperThread = null;
		}
		if( connectionUpdateThread != null )
		{
			connectionUpdateThread.requestStop();
			try
			{
				connectionUpdateThread.join(CONNECTION_CHECK_TIME / 2 * 5);
			}
			catch( InterruptedException e )
			{
				Logger logger = LoggerFactory.getLogger(DbJMSClient.class);
				logger.warn(e.getMessage(), e);
			}
			connectionUpdateThread = null;
		}
		JMSSession.shutdown();
		initialized = false;
	}

	/**
	 * Synchronized, so concurrent first calls register the procedures and start the threads only
	 * once. The flag is set last, so an exception for an unknown server type leaves it false and
	 * the next call tries again.
	 */
	private synchronized static void init(String clientID) throws JMSException
	{
		if (initialized)
			return;
		
		IDatabaseRuntime dbRuntime = DataManager.getDatabaseRuntime();
		String serverType = dbRuntime.getRuntimeType();
		// Each branch registers one stored-procedure implementation per operation for the reported
		// runtime type. The ms and sybase branches share most of their classes: sybase swaps in
		// its own PublishQueue, EventPoll and PurgeEvents.
		if (serverType.equals("ms"))
		{
			dbRuntime.registerStoredProcedure(new EventSave());
			dbRuntime.registerStoredProcedure(new PublishQueue());
			dbRuntime.registerStoredProcedure(new RegisterDestination());
			dbRuntime.registerStoredProcedure(new RegisterSubscription());
			dbRuntime.registerStoredProcedure(new EventDelivered());
			dbRuntime.registerStoredProcedure(new EventPoll());
			dbRuntime.registerStoredProcedure(new PurgeEvents());
			dbRuntime.registerStoredProcedure(new PurgeInactiveSubscriptions());
			dbRuntime.registerStoredProcedure(new UpdateSubscriptions());
			dbRuntime.registerStoredProcedure(new UnregisterSubscription());
		}
		else if (serverType.equals("sybase"))
		{
			dbRuntime.registerStoredProcedure(new EventSave());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.sybase.PublishQueue());
			dbRuntime.registerStoredProcedure(new RegisterDestination());
			dbRuntime.registerStoredProcedure(new RegisterSubscription());
			dbRuntime.registerStoredProcedure(new EventDelivered());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.sybase.EventPoll());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.sybase.PurgeEvents());
			dbRuntime.registerStoredProcedure(new PurgeInactiveSubscriptions());
			dbRuntime.registerStoredProcedure(new UpdateSubscriptions());
			dbRuntime.registerStoredProcedure(new UnregisterSubscription());
		}
		else if (serverType.equals("oracle"))
		{
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.EventSave());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.PublishQueue());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.RegisterDestination());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.RegisterSubscription());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.EventDelivered());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.EventPoll());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.PurgeEvents());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.PurgeInactiveSubscriptions());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.UpdateSubscriptions());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.oracle.UnregisterSubscription());
		}
		else if (serverType.equals("db2"))
		{
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.EventSave());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.PublishQueue());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.RegisterDestination());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.RegisterSubscription());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.EventDelivered());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.EventPoll());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.PurgeEvents());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.PurgeInactiveSubscriptions());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.UpdateSubscriptions());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.db2.UnregisterSubscription());
		}
		else if (serverType.equals("mysql") ||
				serverType.equals("postgresql"))
		{
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.PublishQueue());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.EventDelivered());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.EventPoll());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.PurgeInactiveSubscriptions());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.UpdateSubscriptions());
			dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.UnregisterSubscription());
			if (serverType.equals("mysql"))
			{
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.EventSave());
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.PurgeEvents());
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.RegisterDestination());
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.mysql.RegisterSubscription());
			}
			else
			{
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.postgresql.EventSave());
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.postgresql.PurgeEvents());
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.postgresql.RegisterDestination());
				dbRuntime.registerStoredProcedure(new com.talrero.portal.jms.db.impl.postgresql.RegisterSubscription());
			}
		}
		else
		{
			throw new JMSException("Unsupported database server type: " + serverType);
		}


		// The threads start only after registration succeeds, since their procedure calls depend
		// on it.
		connectionReaperThread = new ConnectionReaperThread(clientID);
		connectionReaperThread.start();

		connectionUpdateThread = new ConnectionUpdateThread(clientID);
		connectionUpdateThread.start();
		
		initialized = true;
	}
}
