package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.ICachePolicy;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.MapUtils;

/**
 * A base class implementation for cache policies. It facilitates a
 * policy to implement itself as a timer that periodically executes the policy.
 */
public class BaseCachePolicy extends BaseComponent implements ICachePolicy {

    public static final String PROPERTY_SCHEDULE = "schedule";
    public static final String PROPERTY_CACHE = "cache";

    protected int m_schedule = 0;
    protected ICache m_cache = null;
	
    protected Timer m_timer = null;

    /**
     * Runs the overridable executePolicy on each timer tick, on the timer's own thread.
     */
    class TimerTaskProxy extends TimerTask {
    	public void run() {
    		executePolicy();
    	}
    }


    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        try {
            Map<?,?> properties = componentData.getProperties();
            // Defaults to zero (no timer) if the schedule property is missing
            // or not numeric.
            m_schedule = MapUtils.getInteger(properties, PROPERTY_SCHEDULE, Integer.valueOf(0));
            // if cache wasn't set explicitly then look it up by the configured cache name.
            if (m_cache == null) {
                String cacheName = (String) properties.get(PROPERTY_CACHE);
                if (StringTools.notEmpty(cacheName)) {
                    ICacheManager mgr = (ICacheManager) getComponentProvider();
                    if (mgr != null) m_cache = mgr.getCache(cacheName);
                }
            }
        }
        catch (PortalException e) {
            throw new InitializationException(e, 2);
        }
        
        if (m_schedule > 0 && m_cache != null) {
	        m_timer = new Timer("MWS Cache Policy Timer: " + getComponentName());
        	// Schedule is in seconds; the timer wants milliseconds, so 10 becomes a 10000 ms delay
        	// and period. No timer is created when the schedule is zero or negative, or when no
        	// cache was found.
        	m_timer.schedule(new TimerTaskProxy(), m_schedule * 1000, m_schedule * 1000);
        }
    }


    public void shutdown() {
        super.shutdown();
        // Cancelling stops further ticks so a shut-down policy never runs against a cleared cache.
        if (m_timer != null) { m_timer.cancel(); m_timer = null; }

        m_schedule = 0;
        m_cache = null;
    }


    /**
     * Does nothing here; subclasses put their periodic work in this method.
     */
    public void executePolicy() {
    	/* default NOOP - override */ 
    }


	public int getScheduleInterval() { return m_schedule; }

    public ICache getPolicyCache() { return m_cache; }


}
