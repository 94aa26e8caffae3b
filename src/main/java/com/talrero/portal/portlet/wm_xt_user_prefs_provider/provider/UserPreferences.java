package com.talrero.portal.portlet.wm_xt_user_prefs_provider.provider;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.FileUtil;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the global user preferences from configuration.
 *
 */
@Component(
  service = IInitializable.class,
  property = {
    "name:String=userPreferences",
    "configFile:String=config:/userPreferences.properties"
  }, 
  immediate = true
)
public class UserPreferences implements IInitializable {

  private Logger logger = LoggerFactory.getLogger(this.getClass());

  //User specified properties.
  private static Properties userPreferences = null;
  
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    if (logger.isInfoEnabled()) {
      logger.info("Activating service");
    }

    OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
    this.init(data, "services");
  }

  @Deactivate
  protected void deactivate() {
    if (logger.isInfoEnabled()) {
      logger.info("Deactivating service");
    }

    this.shutdown();
  }

  @Override
  public void init(IComponentData data, String phase) throws InitializationException {
    try {
      // Replaces the whole set each time init runs.
      userPreferences = FileUtil.loadPropertiesFile(data.getConfigFile());
      logGlobalUserPreferences();
    } catch (Exception exception) {
      throw InitializationException.reuseOrWrap(exception);
    }
  }

  /**
   * Retrieves the user preference for the specified preference name.
   * 
   * @param preferenceName The preference name to retrieve.
   * @return The preference value.  If the value is not defined in the user
   *         preferences file, returns null.
   */
  public static String getUserPreference(String preferenceName) {
    if (userPreferences == null) {
      return null;
    }
    
    String userPreference = userPreferences.getProperty(preferenceName);
    // Values are trimmed, but an empty value stays as it is.
    if (!StringTools.isEmpty(userPreference)) {
      userPreference = userPreference.trim();
    }
    
    return userPreference;
  }
  
  /**
   * Reads the override setting value from the configuration.
   * 
   * @return false if the override value is set to false; true otherwise.
   */
  public static boolean isOverride() {
    // Override defaults to on; only the value false, in any case, turns it off.
    boolean override = true;
    String userPreference = getUserPreference("override");
    if (!StringTools.isEmpty(userPreference) && userPreference.equalsIgnoreCase("false")) {
      override = false;
    }
    
    return override; 
  }
  
  
  /**
   * Outputs information about the state of the user preferences.  If
   * the override setting is false, user preferences will only be
   * set if a preference value is not already defined for the user.
   */
  public void logGlobalUserPreferences() {
    // Assumes init has loaded the file; a null set throws here.
    Set<Object> keys =  userPreferences.keySet();
    
    if (keys.size() > 0) {
      if(isOverride()) {
        logger.info("Global user preferences will override preferences set for each user.");
      } else {
        logger.info("Global user preferences used as a default if preference undefined for a user.");
      }
    }
    
    for (Object key : keys) {
      // The override key is a setting, not a preference, so it is left out of the listing.
      if (key instanceof String && !key.equals("override")) {                  
          logger.info(String.format("Global user preference %s specified.", key));           
      } 
    }
  }
  
  /**
   * Called when the service is being shutdown.  Clears the global object.
   */  
  public void shutdown() {
    // Cleared, not set to null, so getUserPreference keeps returning null for every key after
    // shutdown.
    userPreferences.clear();
  }
}
