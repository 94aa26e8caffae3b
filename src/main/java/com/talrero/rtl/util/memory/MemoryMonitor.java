package com.talrero.rtl.util.memory;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IInitializable.class, 
	property = {"name:String=MemoryMonitor", "delay:Integer=1", "windowSize:Integer=10"}, 
	immediate = true)
public class MemoryMonitor implements IInitializable {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Maximal amount of JVM memory
	 */
	static long	m_maxMemory = 0;
	
	/**
	 * Delay between memory probes
	 */
	static int m_delay = 0;
	
	/**
	 * Next probe index in probe window
	 */
	static int m_probeIndex = 0;
	
	/**
	 * Probe window
	 */
	static MemoryProbeEntry[] m_probeWindow = null;
	
	/**
	 * Background probing daemon timer
	 */
	static Timer m_timer = null;
	
	/**
	 * Class representing memory probe entry
	 */
	static class MemoryProbeEntry 
		{
		long	m_totalMemory;
		long	m_freeMemory;
		
		public MemoryProbeEntry (long totalMemory, long freeMemory) 
			{
			m_totalMemory = totalMemory;
			m_freeMemory = freeMemory;
			}
		}
		
	/**
	 * Background daemon timer task entry 
	 */
	static class MonitoringTimerTask extends TimerTask
		{
		public void run ()
			{
			Runtime runtime = Runtime.getRuntime();
			long totalMemory = runtime.totalMemory();
			long freeMemory = runtime.freeMemory();
			
			// The window is a ring: the index wraps to zero, so with size 10 the eleventh probe
			// overwrites the first.
			m_probeWindow[m_probeIndex] = new MemoryProbeEntry (totalMemory, freeMemory);
			m_probeIndex++;
			if (m_probeIndex >= m_probeWindow.length)
				m_probeIndex = 0;
			}
		}
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if (logger.isInfoEnabled())
			logger.info("Activating service");
		
		OsgiServiceComponentData compData = new OsgiServiceComponentData(config, this);
		init(compData, "services");
	}

	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled())
			logger.info("Deactivating service");
		shutdown();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.
	 * IComponentData, java.lang.String)
	 */
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		m_maxMemory = Runtime.getRuntime().maxMemory();
		try {
			Map<String, ?> props = data.getProperties();
			// A delay of zero or less leaves no timer, so the window stays all null and the
			// average is NaN.
			m_delay = MapUtils.getIntDef(props, "delay", 0);
			int windowSize = MapUtils.getIntDef(props, "windowSize", 0);
			// A window size of zero gives an empty array; a running timer would then fail on its
			// first probe.
			m_probeWindow = new MemoryProbeEntry[windowSize];
		} catch (PortalException e) {
			throw new InitializationException(e, 2);
		}
		if (m_delay>0)
			{
			//
			//	Start background probing
			//
			
			m_timer = new Timer ("MWS MemoryMonitor Timer");
			// The delay is in seconds; a delay of 1 probes every 1000 ms, starting after the first
			// second.
			m_timer.schedule (new MonitoringTimerTask(), m_delay*1000, m_delay*1000);
			}
	}

	@Override
	public void shutdown()
		{
		if (m_timer != null)
			{
			m_timer.cancel();
			m_timer = null;
			}
		
		// Clearing the window makes memoryPercentOfMax return NaN until the next init.
		m_maxMemory = 0;
		m_delay = 0;
		m_probeIndex = 0;
		m_probeWindow = null;
	}
	
	/**
	 * Returns the average taken memory of the probe window
	 * as a fraction of max memory, or {@code NaN} if there
	 * are no probes.
	 *
	 * @return taken memory vs. max memory factor
	 */
	public static double memoryPercentOfMax ()
		{
		if (m_probeWindow == null)
			return Double.NaN;
			
		//	Calculate current taken memory
		//	as an average of a memory probe window
		long totalTakenMemory = 0;
		int count = 0;
		for (int i=0; i<m_probeWindow.length; i++)
			{
			MemoryProbeEntry probeEntry = m_probeWindow [i];
			// Slots not yet filled are null and are left out of the average, so a partly filled
			// window still averages correctly.
			if (probeEntry != null)
				{
				count++;
				long probedTakenMemory = probeEntry.m_totalMemory - probeEntry.m_freeMemory;
				totalTakenMemory += probedTakenMemory;
				}
			}
		//	Calculate average taken memory
		if (count == 0) return Double.NaN;
		totalTakenMemory /= count;

		// Example: probes of 300 MB and 500 MB taken with a 1000 MB maximum give 400 / 1000 = 0.4,
		// a fraction rather than a percent.
		return ((double)totalTakenMemory)/m_maxMemory;
		}
}
