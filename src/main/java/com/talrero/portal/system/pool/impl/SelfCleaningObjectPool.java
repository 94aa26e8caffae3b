package com.talrero.portal.system.pool.impl;

import com.talrero.portal.service.sql.core.provider.pool.IPoolableConnection;
import com.talrero.portal.service.sql.core.provider.pool.PoolableConnection;
import com.talrero.portal.system.pool.IPooledObjectManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the LightweightObjectPool to add a self-cleaning capabilities
 */
public abstract class SelfCleaningObjectPool<T> extends LightweightObjectPool<T> {
	/**
	 * Logger is resolved from the runtime subclass, so log output is attributed to the concrete
	 * pool type.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Seconds; read from "pool.timeout.idle" in initialize, otherwise kept at 60.
	 */
	private int m_idleTimeout = 60;
	/**
	 * Seconds between cleaner passes; read from "pool.cleanup.period" and forced back to 30 if not
	 * positive.
	 */
	private int m_cleanupPeriod = 30;
	private PoolCleaner m_poolCleaner;
	/**
	 * When true, each cleaner pass also scans the checked-out pool for expired objects, not just
	 * the idle pool.
	 */
	private boolean m_cleanUpCheckoutPool = false;

	public SelfCleaningObjectPool(){
		this(SelfCleaningObjectPool.class.getName());
	}

	public SelfCleaningObjectPool (String poolName) {
		super(poolName);
		// Blocking is switched on for every self-cleaning pool.
		SetBlocking( true );
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IObjectPool#initialize(com.talrero.portal.system.pool.IPooledObjectManager, java.util.Map)
	 */
	@Override
	public void initialize(IPooledObjectManager<T> pooledObjectManager, Map<String, Object> config) {
		// The base pool must be initialized first so the idle and checked-out pools exist before
		// the cleaner thread can touch them.
		super.initialize(pooledObjectManager, config);

		// The config map takes precedence; the system property is consulted only when the key is
		// absent from the map. Any value other than "true" (case-insensitive) yields false.
		if(config.containsKey("pool.checkoutpool.cleanup")){
			m_cleanUpCheckoutPool = new Boolean(config.get("pool.checkoutpool.cleanup").toString()).booleanValue();
		} else if(System.getProperties().containsKey("pool.checkoutpool.cleanup")){
			m_cleanUpCheckoutPool = new Boolean(System.getProperty("pool.checkoutpool.cleanup").toString()).booleanValue();
		}

		m_idleTimeout = getIntValue(config.get("pool.timeout.idle"), m_idleTimeout);
		m_cleanupPeriod = getIntValue(config.get("pool.cleanup.period"), m_cleanupPeriod);

		// a non-positive cleanup period falls back to the default of 30 seconds
		if (m_cleanupPeriod <= 0) {
			m_cleanupPeriod = 30;
		}

		// The cleaner starts at the end of initialize, so calling initialize twice would start a
		// second thread without stopping the first.
		m_poolCleaner = new PoolCleaner("[Pool-Cleaner]:" + getPoolName(), this, getCleanupPeriod());
		m_poolCleaner.start();
	}

	public int getIdleTimeout() {
		return m_idleTimeout;
	}

	@Override
	public void checkIn(T o) {
		super.checkIn(o);
		// The last-active time is stamped after the object has been returned to the pool.
		if (o instanceof IPoolableConnection) {
			((IPoolableConnection)o).setLastActive(System.currentTimeMillis());
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.pool.IObjectPool#uninitialize()
	 */
	@Override
	public synchronized void uninitialize() {
		/*
		 * we have to do it before closing the pools because if
		 * cleanupPool get interpolated in the middle we will get
		 * null pointer exceptions
		 */
		if (isClosed()) {
			//if we call uninitialize 2 times, only do it only the first time
			return;
		}

		// The cleaner is stopped before the base pool closes; clearing the reference also makes
		// isRunning report false from then on.
		if (m_poolCleaner != null) {
			m_poolCleaner.stopRunning();
			m_poolCleaner = null;
		}

		super.uninitialize();
	}

	public int getCleanupPeriod() {
		return m_cleanupPeriod;
	}

	public boolean isRunning() {
		if (null == m_poolCleaner) {
			return false;
		} else {
			return m_poolCleaner.isRunning();
		}
	}

	/**
	 * Daemon thread that sleeps for the cleanup period and then runs cleanupPool, until it is
	 * stopped or it sees that the pool has closed.
	 */
	private class PoolCleaner extends Thread {
		private Logger logger = LoggerFactory.getLogger(this.getClass());
		protected SelfCleaningObjectPool<T> pool;
		protected int sleepTime;
		protected AtomicBoolean run = new AtomicBoolean(true);

		PoolCleaner(String name, SelfCleaningObjectPool<T> parentPool, int sleepTime) {
			super(name);

			setDaemon(true);

			pool = parentPool;
			// Period arrives in seconds and is stored in milliseconds, e.g. 30 becomes 30000.
			this.sleepTime = sleepTime*1000;

			if (sleepTime <= 0) {
				logger.warn(parentPool.getPoolName() + " evicting thread interval is set to 0, defaulting to " + 30 + " seconds");
				this.sleepTime = 30*1000;
			} else if (sleepTime < 1) {
				logger.warn(parentPool.getPoolName() + " evicting thread interval [" +
					sleepTime + "] is set to lower than 1 second.");
			}
		}

		@Override
		public void start() {
			run.set(true);
			super.start();
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			while (run.get()) {
				try {
					// The first cleanup happens only after one full period has passed, never right
					// at start.
					sleep(sleepTime);
				} catch (InterruptedException ex) {
					// stopRunning clears the flag before interrupting, so an interrupt with the
					// flag still set is treated as spurious and the loop goes on.
					if ( !run.get() ) {
						//interrupt means we are trying to take down the thread
						//if we are marked not to run just stop
						return;
					} else {
						//interrupted while still marked to run: keep going
						continue;
					}
				}

				try{
					/*
					 * Prevent NPE:
					 * the pool may have been closed while this thread was sleeping,
					 * so stop instead of cleaning a closed pool
					 */
					if (pool.isClosed()) {
						// Stops the loop for good; the thread cannot be restarted once it has been
						// started.
						run.set(false);
					} else {
						pool.cleanupPool();
					}
				} catch (Exception e) {
					// A failure in one pass is logged and the thread keeps running, so one bad
					// pass never ends cleanup.
					logger.warn(getName() + e.getMessage(), e);
				}
			}
		}

		public void stopRunning() {
			run.set(false);
			this.interrupt();
		}

		public boolean isRunning() {
			return run.get();
		}
	}

	/*
	 * Cleans up the pool from connections that have expired.
	 * It will also make sure idle counter is respected, by adding
	 * new connections if needed
	 *
	 * The way it works:
	 * Go through all the connections and check if they are expired.
	 * Destroy all expired connections.
	 *
	 * Once all this is done make sure we have at least "min_size" idle connections,
	 * without exceeding the total number of connections allowed ("max_size").
	 */
	private void cleanupPool () {
		// A null idle pool means the pool is closed, so there is nothing to clean.
		if (null==getIdlePool()) {
			//it has been closed ? no need for cleaning.
			if (logger.isDebugEnabled()){
				logger.debug(getPoolName()+" is null. No cleanup is needed.");
			}
			return; //no work left to do.
		}

		cleanUpPool(getIdlePool());

		//if the clean up check out pool = true
		if (m_cleanUpCheckoutPool){
			if (logger.isDebugEnabled()){
				logger.debug(getPoolName()+"clean up checkout pool.");
			}
			cleanUpPool(getCheckedOutPool());
		}
		int creationAmount;
		// The pool sizes are read under the pool lock, but object creation happens outside it, so
		// the final sizes may drift by the time creation finishes.
		synchronized (this) {
			if (getIdleSize() < getMinSize()) {
				if (getPoolSize() < getMaxSize()) {
					creationAmount = (getMinSize() - getIdleSize());
					//if we crate creationAmount we will exceed total number of connections
					//keep creating till we don't exceed the max
					if (getPoolSize() + creationAmount > getMaxSize()) {
						// Caps creation at the max, e.g. min 5, idle 1, size 9, max 10 gives 4,
						// capped to 1.
						creationAmount = getMaxSize() - getPoolSize();
					}
				} else {
					//the idle pool is less then minimum size
					//but we have no space to create new guys
					return;
				}
			} else {
				//creation not necessary. Pool is good
				//pool has more nodes than minimum required.
				return;
			}
		}

		// Each new object enters the pool through checkIn, which also stamps its last-active time.
		for (int i=0; i<creationAmount; i++) {
			checkIn(createNewObject());
		}
	}

	private void cleanUpPool(BlockingQueue<T> pool){
		if (null == pool){
			return;
		}

		List<T> objectsToDestroy = new ArrayList<T>();
		// Expired objects are only collected while the lock is held; they are destroyed after it
		// is released so that destroy calls do not block other pool users.
		synchronized (this) {
			Iterator<T> iterator = pool.iterator();
			while (iterator.hasNext()) {
				T object = iterator.next();
				if (getManager().isExpired(object)) {
					objectsToDestroy.add(object);
				}
			}
			// Wakes any threads waiting on the pool monitor.
			notifyAll();
		}

		for (T object : objectsToDestroy) {
			// PoolableConnection objects are closed but stay in the queue.
			if (object instanceof PoolableConnection) {
				//this way we don't remove it from the list but we close the connection
				getManager().destroy(object);

				if (logger.isDebugEnabled()) {
					logger.debug(getPoolName() + " - cleanupPool: destroy object " + object);
				}
				continue;
			}

			//remove from the given pool before destroying
			boolean removed = pool.remove(object);

			// Destroys the object only if this pass removed it, so an object already taken by
			// another thread is not destroyed here.
			if (removed) {
				getManager().destroy(object);

				if (logger.isDebugEnabled()) {
					logger.debug(getPoolName() + " - cleanupPool: destroy object " + object);
				}
			}
		}
	}
}
