/*
 * Adjusts a cache's size limit from the memory probe reported by MemoryMonitor. init reads the
 * size bounds, the step fraction and two memory thresholds from the component properties, and
 * modified lets a configuration update change any subset of them. executePolicy compares the probe
 * with the thresholds and grows or shrinks the cache's current limit by a fraction of its current
 * size, kept within the configured bounds. shutdown resets every setting and turns the policy off,
 * so executePolicy then does nothing until the switch is turned back on.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICacheSizeControl;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.memory.MemoryMonitor;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.osgi.service.component.annotations.Modified;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMemoryPolicy extends BaseCachePolicy {


	private Logger logger = LoggerFactory.getLogger(this.getClass());


	public static final String PROPERTY_POLICY_ENABLED = "policyEnabled";
	public static final String PROPERTY_MIN_SIZE = "minSize";
	public static final String PROPERTY_MAX_SIZE = "maxSize";
	public static final String PROPERTY_SIZE_STEP = "sizeStep";
	public static final String PROPERTY_STEP_UP_MEM = "stepUpMemory"; // grow while memory probe is at or below this [0 - 1.0]
	public static final String PROPERTY_STEP_DOWN_MEM = "stepDownMemory"; // shrink while memory probe is at or above this [0 - 1.0]
	protected boolean   m_policyEnabled = false;
	protected int		m_minSize       = 0;
	protected int       m_maxSize       = 0;
	protected double    m_sizeStep      = 0;   // 0 - 1.0 percentage of current size
	protected double    m_stepUpMemory  = 0;   // 0 - 1.0
	protected double    m_stepDownMemory= 0;   // 0 - 1.0




	/**
	 * Applies a configuration update. Only keys present in the map change, so absent keys keep the
	 * values from init or from an earlier update.
	 */
	@Modified
	protected void modified(Map<String, Object> config) {
		if (logger.isDebugEnabled()) logger.debug("modified called");
		
		if (config.containsKey(PROPERTY_POLICY_ENABLED)) {
			this.m_policyEnabled = MapUtils.getBoolean(config, PROPERTY_POLICY_ENABLED);
			if (logger.isDebugEnabled()) logger.debug("Changing policyEnabled to {}", m_policyEnabled);
		}
		if (config.containsKey(PROPERTY_MIN_SIZE)) {
			// A key mapped to null or to a non-numeric value yields null here, and unboxing it
			// into the int field throws NullPointerException; the double fields below behave the
			// same way.
			this.m_minSize = MapUtils.getInteger(config, PROPERTY_MIN_SIZE);
			if (logger.isDebugEnabled()) logger.debug("Changing minSize to {}", m_minSize);			
		}
		if (config.containsKey(PROPERTY_MAX_SIZE)) {
			this.m_maxSize = MapUtils.getInteger(config, PROPERTY_MAX_SIZE);
			if (logger.isDebugEnabled()) logger.debug("Changing maxSize to {}", m_maxSize);						
		}
		if (config.containsKey(PROPERTY_SIZE_STEP)) {
			this.m_sizeStep = MapUtils.getDouble(config, PROPERTY_SIZE_STEP);
			if (logger.isDebugEnabled()) logger.debug("Changing sizeStep to {}", m_sizeStep);									
		}
		if (config.containsKey(PROPERTY_STEP_UP_MEM)) {
			this.m_stepUpMemory = MapUtils.getDouble(config, PROPERTY_STEP_UP_MEM);
			if (logger.isDebugEnabled()) logger.debug("Changing stepUpMemory to {}", m_stepUpMemory);												
		}
		if (config.containsKey(PROPERTY_STEP_DOWN_MEM)) {
			this.m_stepDownMemory = MapUtils.getDouble(config, PROPERTY_STEP_DOWN_MEM);
			if (logger.isDebugEnabled()) logger.debug("Changing stepDownMemory to {}", m_stepDownMemory);									
		}
	}


	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		try {
			final Map<?, ?> properties = componentData.getProperties();
			// In library mode the switch is read from the key "enabled" instead of
			// PROPERTY_POLICY_ENABLED.
			final Boolean polEn = MapUtils.getBoolean(properties,
					PortalSystem.isLibraryMode() ? "enabled" : PROPERTY_POLICY_ENABLED);
			if (polEn == null) {
				logger.warn("Cannot find the 'enabled' attribute for: " + getComponentName());
			}
			// A missing switch enables the policy, after the warning above.
			this.m_policyEnabled = (polEn == null) ? true : polEn.booleanValue();
			// These keys are required: a missing one unboxes null and throws NullPointerException,
			// which the PortalException catch does not wrap.
			this.m_minSize = MapUtils.getInteger(properties, PROPERTY_MIN_SIZE);
			this.m_maxSize = MapUtils.getInteger(properties, PROPERTY_MAX_SIZE);
			this.m_sizeStep = MapUtils.getDouble(properties, PROPERTY_SIZE_STEP);
			this.m_stepUpMemory = MapUtils.getDouble(properties, PROPERTY_STEP_UP_MEM);
			this.m_stepDownMemory = MapUtils.getDouble(properties, PROPERTY_STEP_DOWN_MEM);
		} catch (PortalException e) {
			throw new InitializationException(e, 2);
		}
	}



	@Override
	public void shutdown() {
		super.shutdown();
		// With the switch off, executePolicy returns at once until init or modified turns it back
		// on.
		m_policyEnabled     = false;
		m_minSize       = 0;
		m_maxSize       = 0;
		m_sizeStep      = 0;
		m_stepUpMemory  = 0;
		m_stepDownMemory= 0;
	}


	@Override
	public void executePolicy() {
		if (!m_policyEnabled) {
			return;
		}
		// cacheMaxSize is the cache's current limit, while m_minSize and m_maxSize are the outer
		// bounds the policy may move that limit to.
		int cacheSize    = m_cache.getSize();
		int cacheMaxSize = m_cache.getMaxSize();
		double memoryProbe = MemoryMonitor.memoryPercentOfMax();
		if (memoryProbe == Double.NaN) {
			return;
		}
		int newSize = -1;
		if (memoryProbe <= m_stepUpMemory) {
			// Growth is considered only once the cache has reached its current limit; a cache
			// still below it returns with no change.
			if (cacheSize < cacheMaxSize) {
				return;
			} else {
				// adjust scales the step by how far memory sits below the threshold: stepUp 0.5,
				// probe 0.25, sizeStep 0.5 and size 1000 give adjust 0.5 and newSize 250 + 1000 =
				// 1250, capped at m_maxSize.
				double adjust = (m_stepUpMemory-memoryProbe) / m_stepUpMemory;
				newSize = (int)(adjust*m_sizeStep*cacheSize) + cacheSize;
				newSize = Math.min(newSize, m_maxSize); /* honor limit */
			}
		}
		
		// Checked after the grow branch, so when the thresholds overlap and both match, the shrink
		// result replaces the grow result.
		if (memoryProbe >= m_stepDownMemory) {
			// adjust is the share of the headroom above the threshold that is in use: stepDown
			// 0.5, probe 0.75, sizeStep 0.5 and size 1000 give adjust 0.5 and newSize 1000 - 250 =
			// 750, raised to m_minSize if lower.
			double adjust = (memoryProbe-m_stepDownMemory) / (1-m_stepDownMemory); 
			newSize = cacheSize - (int)(adjust*m_sizeStep*cacheSize);
			newSize = Math.max(newSize, m_minSize); /* honor limit */
		}

		// newSize stays -1 when neither branch applied. The limit is pushed to the cache, which
		// must implement ICacheSizeControl, only when it differs from the current one.
		if (newSize > 0 && newSize != cacheMaxSize) {
			((ICacheSizeControl)m_cache).setMaxSizeLocalCache(newSize);	
		}
	}
}
