/*
 * Retries database operations after deadlocks using a per-thread counter that is shared by all
 * handler instances. Callers call initDeadlock before their retry loop and handleDeadlock on each
 * deadlock. After each allowed retry the handler sleeps for a random time.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ServerBusyException;

import org.slf4j.Logger;

public class DeadlockHandler {
	private Logger logger = LoggingUtils.getLogger("sqlDebug", this.getClass());
	
	private transient static ThreadLocal<Intholder> m_dltries = new ThreadLocal<Intholder>();

	public void initDeadlock()
	{
		if(m_dltries.get()==null)
		{
			m_dltries.set(new Intholder());
		}
		m_dltries.get().m_int=0;
	}

	private void incrTries()
	{
		m_dltries.get().m_int++;
	}

	private int getTries()
	{
		return m_dltries.get().m_int;
	}

    /**
     * Counts 0, 1 and 2 each allow one more retry, so the fourth deadlock in a loop throws
     * ServerBusyException. Each allowed retry first sleeps between 1 and 3000 ms.
     */
    public synchronized void handleDeadlock(DeadlockException e) throws ServerBusyException
    {
    	logger.info("+++  Deadlock Exception +++",e);
	    if(getTries()>2) 	//three tries failed
	    {
	    	if (logger.isWarnEnabled())
	    		logger.warn("+++ DEADLOCK ABORTED +++ chance:"+getTries(),e);
			throw new ServerBusyException(e, Service.class, "POP.004.0033");
	    }

		logger.info("+++ waiting... +++");
		try { Thread.sleep((long)(Math.random()*3000)+1); } catch(Exception ex) {}
		incrTries();
		if (logger.isWarnEnabled())
			logger.warn("+++ DEADLOCK RETRY +++ chance:"+getTries());
    }

	private class Intholder
	{
		public int m_int;
	}
}
