package com.talrero.portal.system.pool.impl;

import com.talrero.portal.service.sql.core.provider.pool.IPoolableConnection;
import com.talrero.portal.service.sql.core.provider.pool.PoolableConnection;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.portal.system.pool.IPooledObjectManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Lightweight pabase impl.
* Configuration Parameters:
*  pool.name
*  pool.waittime.max
*  pool.size.max
*
*/
public class LightweightObjectPool<T> implements IObjectPool<T>
{
	public static final String NAME = "pool.name";
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	/** maximum length of time (in seconds) to wait for a pooled object to check out */
	private int m_maxWaitTime = 90;
	/** manager for this pool - responsible for validation on create, on checkin and checkout */
	private IPooledObjectManager<T> m_manager = null;
	/** name of this pool */
	private String m_name = null;
	/** this property controls the maximum size of the pool */
	private int m_maxSize = 100;
	/** high-mark - max number of objects ever allocated */
	private int m_highWaterMark = 0;

	private int m_minSize = 0;
	private int m_initialSize = 0; 
	/** list of objects that are idle and are not checked out */ 
	private BlockingQueue<T> m_idlePool = null;
	/** list of checked out objects */
	private BlockingQueue<T> m_checkedOutPool = null;
	
	private boolean m_blocking = false;
	/** This boolean is true if pool is closed */
	private boolean m_closed = true;

	/** statistic reporting */
	private AtomicInteger createCalls = new AtomicInteger(0);
	private AtomicInteger checkoutCalls = new AtomicInteger(0);
	private AtomicInteger checkinCalls = new AtomicInteger(0);

	protected ReentrantReadWriteLock  m_lock = new ReentrantReadWriteLock();
	protected Lock readLock = m_lock.readLock();
	protected Lock writeLock = m_lock.writeLock();
	/** all initialized pools - used by dumpStats **/

	public static List<IObjectPool<?>> allPools = new ArrayList<IObjectPool<?>>();

	public LightweightObjectPool()
	{
		this(LightweightObjectPool.class.getName());
	}

	public LightweightObjectPool(String poolName)
	{
		m_name = poolName;
	}

	/**
	 * Should be called after construction.
	 * @param manager
	 */
	public void initialize(IPooledObjectManager<T> manager, Map<String, Object> config)
	{
		// Opened before the queues exist, so callers during initialize may see the pool open with
		// null queues.
		m_closed = false;
		
		m_manager = manager;

		// A config without pool.name sets the name to null, overriding the constructor name.
		m_name = (String)config.get(NAME);

		// resolve and log configuration parameters

		m_maxWaitTime = getIntValue(config.get("pool.waittime.max"), m_maxWaitTime);
		
		// Non-positive or missing sizes fall back to 100, since ArrayBlockingQueue needs a
		// positive capacity.
		m_maxSize = getIntValue(config.get("pool.size.max"), m_maxSize);
		if (m_maxSize <= 0)
			m_maxSize = 100;
		
		m_minSize = getIntValue(config.get("pool.size.min"), m_minSize);				
		
		m_initialSize = getIntValue(config.get("pool.size.init"), m_initialSize);		
		
		// The idle queue is bounded by m_maxSize; checkIn destroys objects that do not fit.
		m_idlePool = new ArrayBlockingQueue<T>(m_maxSize);

		// m_blocking must be set through SetBlocking before initialize, or the checked-out queue
		// is unbounded.
		if (m_blocking)
			m_checkedOutPool = new ArrayBlockingQueue<T>(m_maxSize);
		else 
			m_checkedOutPool = new LinkedBlockingQueue<T>();
		
		// Pre-fills the idle queue through checkIn; a failed creation is only logged, so fewer
		// objects may exist.
		for (int i=0; i < m_initialSize; i++){
			try
			{
				checkIn(createNewObject());
			}
			catch (Exception e) 
			{
				logger.warn(e.getMessage(), e);
			}
		}

		allPools.add(this);
	}

	protected int getIntValue(Object value, int defaultValue)
	{
		int intValue =0;
		
		if(null == value)
		{
			return defaultValue;
		}
		
		try{
			intValue = Integer.parseInt(String.valueOf(value));
			// Negative values are treated like unparsable ones and replaced by the default.
			if(intValue < 0 ) intValue = defaultValue;
		} catch(Exception e){
			logger.debug(value + " is not Integer. using default value instead: " + defaultValue);
			intValue = defaultValue;
		}
		
		return intValue;
	}

	/**
	 * Should be called before and garbage collection - clear pool resources.
	 */
	public synchronized void uninitialize()
	{

		if (m_idlePool != null)
		{
			Iterator<T> iterator = m_idlePool.iterator();
			while (iterator.hasNext())
			{
				m_manager.destroy(iterator.next());
			}
		}
		
		if (m_checkedOutPool != null)
		{
			Iterator<T> iterator = m_checkedOutPool.iterator();
			while (iterator.hasNext())
			{
				m_manager.destroy(iterator.next());
			}
		}		

		// Objects are destroyed before the manager is uninitialized, because destroy may need it.
		m_manager.uninitialize();
		m_idlePool = null;
		m_checkedOutPool = null;
		m_highWaterMark=0;
		m_name = null;
		m_manager = null;
		// Removes the pool from the static registry so dumpStats no longer reports it.
		allPools.remove(this);
		m_closed = true;
	}

	// -----------------------------------------------------------------------
	// Interface: IObjectPool support
	// -----------------------------------------------------------------------

	/**
	 * Checks in a IPooledObject back into the pool.
	 * @param o the pooled object
	 */
	public void checkIn(T o)
	{
		checkinCalls.incrementAndGet();
		
		if (null == o)
		{
			String error = "[Pool - " + m_name + "]: can not checkIn null object.";
			logger.warn(error);
			return;
		}
		
		if(m_closed)
		{
			String error = "[Pool - " + m_name + "] has been shut down.";
			logger.warn(error);
			return;
		}

		// Connections flagged with an error are not returned to the idle queue; they are removed
		// from the checked-out queue and destroyed.
		if(o instanceof IPoolableConnection)
		{
			IPoolableConnection poolableConn = (IPoolableConnection)o;

			if(poolableConn.getHasError())
			{
				String error = "[Pool - " + m_name + "][" + poolableConn.getName() + "] is in an error state, cannot checkin.";
				logger.warn(error);
				if (m_checkedOutPool != null)
					m_checkedOutPool.remove(o);
				m_manager.destroy(o);
				return;
			}
		}
				
		try
		{
			writeLock.lock();
			
			if (m_checkedOutPool != null)
			{
				// Removing from the checked-out queue before the size checks lets the checks below
				// count this object as idle.
				m_checkedOutPool.remove(o);				
			}
			
			if(m_blocking)
			{
				// In blocking mode a full pool destroys the returning object instead of keeping
				// it.
				if(getPoolSize() >= getMaxSize())
				{
					m_manager.destroy(o);
					return;
				}
				else if(getIdleSize() >= getMaxSize())
				{
					logger.debug("remove old object because pool is full. " + getPoolInfo());
					
					T obj = getIdlePool().poll();
					if(obj!=null)
						m_manager.destroy(obj);
				}
			}
			
			// Guards against adding the same instance twice, which would let two callers check it
			// out.
			if (m_idlePool.contains(o))
			{
				String connName = null;
				if(o instanceof IPoolableConnection)
				{
					connName = (((IPoolableConnection) o).getName());
				}else{
					connName = o.toString();
				}
				
				String error = "[Pool - " + m_name + "][" + connName + "] is already in the idle pool, cannot re-add";
				logger.warn(error);
				return;
			}
			
			// On a full idle queue the object cannot be kept, so it is destroyed.
			if (!m_idlePool.offer(o))
				m_manager.destroy(o);
		} finally{						
			writeLock.unlock();
		}
	}


	/**
	* Checks out a IPooledObject to a thread.
	*
	* @return the pooled object, or null if one could not be obtained
	*/
	public T checkOut()
	{
		checkoutCalls.incrementAndGet();
		
		if(m_closed)
		{
			String error = "[Pool - " + m_name + "] has been shut down.";
			logger.warn(error);
			return null;
		}
		
		T obj = null;
		
		try{
			// Only the read lock is held here, so concurrent check-outs can run together; the
			// queues handle their own thread safety.
			readLock.lock();
			
			obj = m_idlePool.poll();
			
			if (null != obj)
			{
				// Logged only; the object is still handed out and added again to the checked-out
				// queue.
				if (m_checkedOutPool.contains(obj))
				{
					String connName = null;
					if (obj instanceof IPoolableConnection)
					{
						connName = ((IPoolableConnection) obj).getName();
					}else{
						connName = obj.toString();
					}
					
					String error = "[Pool - " + m_name + "][" + connName + "] attempting to checkout connection already in checkedOutPool";
					logger.warn(error);
				}

				if(obj instanceof PoolableConnection)
				{
					((PoolableConnection) obj).setLastActive(System.currentTimeMillis());
				}

				m_checkedOutPool.offer(obj);
				
				if (obj instanceof IPoolableConnection)
				{
					IPoolableConnection poolableConn = (IPoolableConnection) obj;
	
					if (poolableConn.getHasError())
					{
						String error = "[Pool - " + m_name + "][" + poolableConn.getName() + "] is in an error state, cannot checkin.";
						logger.info(error);
					}
				}
				
				return obj;
			}
		} finally{						
			readLock.unlock();
		}		
		
		// No idle object: try creating one. createNewObject returns null when blocking mode hits
		// the cap.
		obj = createNewObject();
		// Waits only when something is checked out that could come back; with nothing out, null is
		// returned at once.
		if (null == obj && m_checkedOutPool.peek() != null)
		{
			// pool size can't grow anymore, should let threads wait and release objects from idle pool.

			if (logger.isDebugEnabled())
				logger.debug(getPoolInfo());

			try
			{
				// Waits up to m_maxWaitTime seconds, 90 by default, for another thread to check an
				// object in.
				obj = m_idlePool.poll(m_maxWaitTime, TimeUnit.SECONDS);// if get object returns null, then the thread exceeds max wait time
				
				if (null == obj)
				{
					logger.warn(getPoolName() + " is full. waiting for checkin: " + getPoolInfo());
					throw new IllegalStateException("[Pool - " + m_name + "]: can't retrieve a object within " + m_maxWaitTime + " seconds.");
				} else {
					if (logger.isDebugEnabled())
						logger.debug("Retrieved object from idle pool. " + getPoolInfo());
				}
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
		
		if (obj != null){
			try
			{
				// Can only time out with the bounded blocking queue; the object is then destroyed
				// so it is not leaked.
				if(!m_checkedOutPool.offer(obj, m_maxWaitTime, TimeUnit.SECONDS))
				{
					m_manager.destroy(obj);
					logger.info("can't add connection to checkout. " + getPoolInfo());
					throw new IllegalStateException("[Pool - " + m_name + "]: can't add connection to checkout within " + m_maxWaitTime + " seconds.");
				}
				
				try{
					writeLock.lock();
					
					// Trims idle objects until the total, e.g. 101 against a max of 100, is back
					// within the limit.
					if (getPoolSize() > m_maxSize)
					{
						T idleObj = m_idlePool.poll();
						
						while (null != idleObj)
						{
							m_manager.destroy(idleObj);
							if (logger.isDebugEnabled())
								logger.debug("Destroy connection because there are too many connections in idle pool."  + getPoolInfo());
							
							if (getPoolSize() <= m_maxSize) break;
							
							idleObj = m_idlePool.poll();
						}
					}
				} finally{					
					writeLock.unlock();
				}

				if (logger.isDebugEnabled())
					logger.debug("Added connection [" + obj + "] to checkout pool. " + getPoolInfo());
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
		
		return obj;
	}

	
	/**
	* Creates an object using the pooled object manager.
	* Checks to make increases the pool size if it needs to (and can!), up to m_maxSize.
	* Normally this does not need to be called externally - checkout does this if there are no idle objects to be had.
	*
	* @return an object, or null if none could be created
	*/
	public T createNewObject() throws PortalRuntimeException
	{
		T obj = null;
		
		// In non-blocking mode there is no cap, so the pool may grow past m_maxSize and be trimmed
		// after check-out.
		if (!m_blocking || (m_blocking && getCheckedOutSize() < getMaxSize()))
		{
			createCalls.incrementAndGet();
			
			obj = m_manager.create();
			// Pooled objects learn their pool here so CheckedOutList.release() can check them back
			// in.
			if (obj instanceof IPooledObject)
				((IPooledObject)obj).setPool(this);
		}
		
		return obj;
	}
	
	/**
	 * Relies on garbage collection; with uninitialize already called, m_manager is null here.
	 */
	@Override
	public void finalize(){
		uninitialize();
	}

	// -----------------------------------------------------------------------
	// private helpers
	// -----------------------------------------------------------------------

	/**
	* Returns, uh, pool information as a string.
	*
	* @return the information as a string
	*/
	protected String getPoolInfo()
	{
		return "[Pool - " + m_name + "]: MaxSize = "+m_maxSize+"; total pool size = "+getPoolSize()+"; idle pool size = "+getIdleSize()+"; check out size = "+getCheckedOutSize();
	}

	
	/**
	 * Falls back to the class name when the pool name is blank or null.
	 */
	protected String getPoolName()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[Pool - ");
		if(StringUtils.isNotBlank(m_name))
		{
			sb.append(m_name);			
		}else{
			sb.append(getClass().getName());
		}
		sb.append("]");

		return sb.toString(); 
	}
	
	// -----------------------------------------------------------------------
	// ToString support
	// -----------------------------------------------------------------------

	public String toString()
	{
		StringBuffer buf = new StringBuffer(256);

		buf.append("\nPool:").append(m_name);

		if (m_closed)
			buf.append(" (uninitialized)\n");
		else
		{
			buf.append("\nPooled objects: ").append(getPoolSize()).append(" of ").append(getPoolSize());
			buf.append("\n\tObjects idle in the pool: ").append(getIdleSize()).append(" (");
			buf.append("\n\tObjects out of pool: ").append(getCheckedOutSize()).append(" (");
			buf.append(getHighWaterMark()).append(" max)\n");
			buf.append("Created ").append(createCalls).append("instances\n");
			buf.append("Calls: checkin:").append(checkinCalls).append(" checkout:").append(checkoutCalls).append("\n\n");
		}
		return buf.toString();
	}

	public static void dumpStats()
	{
		StringBuffer buf = new StringBuffer(4096);

		for (int i = 0; i < allPools.size(); i++)
		{
			IObjectPool<?> po = (IObjectPool<?>)allPools.get(i);
			buf.append(po.toString());
		}
		POOL_DEBUG_CATEGORY.debug(buf.toString());
	}

	// -----------------------------------------------------------------------
	// Statistics
	// -----------------------------------------------------------------------

	public int getCheckinCalls()
	{
		return checkinCalls.intValue();
	}

	public int getCheckoutCalls()
	{
		return checkoutCalls.intValue();
	}

	public int getCreateCalls()
	{
		return createCalls.intValue();
	}

	public int getPoolSize()
	{
		return getIdleSize() + getCheckedOutSize();
	}

	public int getIdleSize()
	{
		if (null == m_idlePool)
			return 0;
		else
			return m_idlePool.size();
	}

	public int getCheckedOutSize()
	{
		if (null == m_checkedOutPool)
			return 0;
		else
			return m_checkedOutPool.size();
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The high-water mark only updates when read, so peaks between reads are missed.
	 */
	public int getHighWaterMark()
	{
		if (m_highWaterMark < getPoolSize())
			m_highWaterMark = getPoolSize();

		return m_highWaterMark;
	}

	public int getMaxSize()
	{
		return m_maxSize;
	}

	public int getMinSize()
	{
		return m_minSize;
	}
	
	public int getInitialSize()
	{
		return m_initialSize;
	}

	public boolean isClosed(){
		return m_closed;
	}
	
	// -----------------------------------------------------------------------
	// Accessor Methods
	// -----------------------------------------------------------------------

	
	
	protected void SetBlocking(boolean blocking)
	{
		m_blocking = blocking;
	}


	protected BlockingQueue<T> getIdlePool()
	{
		return m_idlePool;
		
	}
	
	protected BlockingQueue<T> getCheckedOutPool(){
		return m_checkedOutPool;
	}
	
	public IPooledObjectManager<T> getManager()
	{
		return m_manager;
	}
}
