package com.talrero.portal.service.license.impl;

import com.talrero.portal.service.license.ILicenseService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared license service. The enabled state of each feature is read once and kept until
 * refreshFeatureEnabled is called for it. This build holds no licence and no licence reader, so
 * every feature reads as not enabled.
 */
public class LicenseService implements ILicenseService
{
  /**
   * Eagerly created; every caller shares this instance and its cache.
   */
  private static final LicenseService s_instance = new LicenseService();

  private Logger logger = LoggerFactory.getLogger(this.getClass());

  private final Map<String, Boolean> m_featureEnabled = new ConcurrentHashMap<String, Boolean>();

  public static LicenseService getInstance() {
    return s_instance;
  }

  @Override
  public boolean isFeatureEnabled(String key) {
    // Reads each key at most once, atomically, until it is refreshed. A null key throws
    // NullPointerException (ConcurrentHashMap).
    return m_featureEnabled.computeIfAbsent(key, this::readFeatureEnabled);
  }

  @Override
  public void refreshFeatureEnabled(String key) {
    // Reads again and logs the warning again, even when the value is already cached.
    m_featureEnabled.put(key, readFeatureEnabled(key));
  }

  private Boolean readFeatureEnabled(String key) {
    logger.warn("No licence is installed; feature {} is not enabled", key);
    return Boolean.FALSE;
  }
}
