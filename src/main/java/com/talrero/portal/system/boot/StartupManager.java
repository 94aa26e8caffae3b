package com.talrero.portal.system.boot;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.sql.ResultSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Startup manager sub-system
 */
public class StartupManager implements IInitializable {
  /**
   * Logger
   */
  private static Logger logger = LoggerFactory.getLogger(StartupManager.class);
  /**
   * DB component level query
   */
  private static final String DB_COMPONENT_LEVEL_QUERY = "SELECT yt.COMPONENT_LEVEL FROM COMPONENT_EVENT yt WHERE yt.COMPONENT_EVENT_ID = "
      + "(SELECT max(COMPONENT_EVENT_ID) FROM COMPONENT_EVENT WHERE COMPONENT_EVENT = 'INSTALL' and COMPONENT_CD in ('MWS','CDS'))";
  /**
   * DB component level property
   */
  private static final String DB_COMPONENT_LEVEL_PROPERTY = "dbComponentLevel";
  /**
   * Startup properties loaded from the file
   */
  private static Properties startupProperties;
  /**
   * Interop DB level
   */
  private static final String INTEROP_DB_LEVEL_PROPERTY = "minimumInterOpDBLevel";
  /**
   * Exclusions
   */
  private static final String INTEROP_EXCLUDE_VERSIONS = "interOpExcludeVersions";
  /**
   * Interop mode
   */
  public static final String INTEROP_MODE = "useInteropMode";
  /**
   * Config file
   */
  private static final String CONFIG_FILE = "config:/cluster.xml";
  /**
   * DB component level
   */
  private static String currentDbComponentLevel;

  /**
   * Initialize method
   * 
   * @param componentData component Data {@link IComponentData}
   * @param phase init phase
   * @throws InitializationException if there is initialization error
   */
  @Override
  public void init(IComponentData componentData, String phase) throws InitializationException {
    // Leaves startupProperties and currentDbComponentLevel unset, so later static checks see
    // whatever an earlier init left behind.
    try {
      if (PortalSystem.isContainer() && RuntimeUtil.isInOsgiRuntime()) {
        // Don't validate Db component level when running as a container in the OSGi runtime
        return;
      }
      // Must load before verifyDbComponentLevel, because isInteropMode and the level comparison
      // read startupProperties.
      startupProperties = FileUtil.loadPropertiesFile(componentData.getConfigFile());
      if (!isDerbyUsed()) { // In case of embedded DB we do not validate DB component level
        // The query stores into the static field as a side effect, and this assignment writes the
        // same value back.
        currentDbComponentLevel = getCurrentDbComponentLevel();
        verifyDbComponentLevel();
      }
    } catch (Exception exception) {
      // Any failure, including the level mismatch thrown below, stops initialization of this
      // component.
      throw InitializationException.reuseOrWrap(exception);
    }
  }

  /**
   * Compares db component level
   * 
   * @throws Exception if the DB component level does not match or the check fails
   */
  protected void verifyDbComponentLevel() throws Exception {
    // The worker is opened only to be closed at the end; neither check below uses it.
    try (ISqlWorker worker = DataManager.createWorker()) {
      //If isInteropMode - Do not verify component level , update happens afterwards
      if (isInteropMode()) {
        return;
      }
      // A null level from the database never matches, so a failed or empty query also ends up
      // here.
      if (!isDbLevelTheSameAsInPropFile()) {
        throw new InitializationException(com.talrero.portal.resources.System.class, "POP.005.0045",
            new Object[] {currentDbComponentLevel, startupProperties.getProperty(DB_COMPONENT_LEVEL_PROPERTY)}, 2);
      }
    }
  }

  /**
   * Checks if current db component level is the same as in startup properties
   * 
   * @return {@code boolean} {@code true} if component level from the DB is the same as in startup properties
   */
  public static boolean isDbLevelTheSameAsInPropFile() {
    String expectedDbComponentLevel = startupProperties.getProperty(DB_COMPONENT_LEVEL_PROPERTY);
    // Exact string match: "10.5" and "10.50" count as different levels.
    if (currentDbComponentLevel != null && currentDbComponentLevel.equals(expectedDbComponentLevel)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Selects last component level from db
   * 
   * @return String current component level
   */
  public static String getCurrentDbComponentLevel() {
    // Errors are logged and swallowed, so the caller gets the previous static value or null, never
    // an exception.
    try (ISqlWorker worker = DataManager.createWorker()) {
      try (ResultSet resultSet = worker.executeQuery(DB_COMPONENT_LEVEL_QUERY)) {
        // The subquery picks the newest INSTALL event for MWS or CDS; with no such row the level
        // stays unchanged.
        if (resultSet != null && resultSet.next()) {
          currentDbComponentLevel = resultSet.getString(1);
        }
      }
    } catch (Exception e) {
      logger.error("Error while getting DB level", e);
    }
    logger.info(String.format("Current DB component level is %s", currentDbComponentLevel));
    return currentDbComponentLevel;
  }

  /**
   * Checks if we are running in interop mode: library mode (but not TE library), interop mode enabled in
   * cluster.xml and supported by the current DB component level.
   * 
   * @return interop mode
   * @throws InitializationException if interop mode is enabled but not supported by the DB level
   */
  public static boolean isInteropMode() throws InitializationException {
    // Short-circuit order matters: isInterOpModeSupported throws when unsupported, so it runs only
    // after the mode is requested in cluster.xml.
    if (PortalSystem.isLibraryMode() && !PortalSystem.isTELibrary() && isUseInteropModeSet()
        && isInterOpModeSupported()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Is interop mode supported.
   *
   * @return true, if is inter op mode supported
   * @throws InitializationException exception while initializing
   */
  private static boolean isInterOpModeSupported() throws InitializationException {
    boolean isSupported = false;
    // check the minimum level, then the exclusion list
    String interOpVersionStr = startupProperties.getProperty(INTEROP_DB_LEVEL_PROPERTY);
    if (interOpVersionStr == null)
      isSupported = false;
    // A missing minimum level still reaches getVersion, which then fails on null.
    double expectedInterOpDBLevel = getVersion(interOpVersionStr);
    List<String> notSupportedVesions =
        StringTools.getListFromCsv(startupProperties.getProperty(INTEROP_EXCLUDE_VERSIONS));
    // check if it is in notSupportedVesions
    if (notSupportedVesions.contains(currentDbComponentLevel)) {
      isSupported = false;
    } else {
      isSupported = getVersion(currentDbComponentLevel) >= expectedInterOpDBLevel;
    }
    // Unsupported never returns false; it always throws, so callers only ever see true from here.
    if (!isSupported) {
      throw new InitializationException(com.talrero.portal.resources.System.class, "POP.005.0046",
          new Object[] {getVersion(currentDbComponentLevel), expectedInterOpDBLevel}, 2);
    }
    return isSupported;
  }

  /**
   * Checks if derby is used
   * 
   * @return {@code true} if derby is used
   */
  private boolean isDerbyUsed() {
    try (ISqlWorker worker = DataManager.createWorker()) {
      // 9 is the server type of the embedded Derby DB
      if (9 == worker.getServerType()) {
        logger.info("Embedded DB used, skipping DB component level check");
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      // On error the database is assumed not embedded, so the level check still runs.
      logger.error("Error in getting embedded DB", e);
    }
    return false;
  }

  /**
   * Shutdown. Does nothing
   */
  @Override
  public void shutdown() {}

  /**
   * Get version.
   *
   * @param versionIn the version in
   * @return the version
   */
  private static Double getVersion(String versionIn) {
    String version = versionIn;
    // Non-numeric input drops its first character and all dots, and with two or more dots also the
    // last segment, e.g. "v10.5.1" gives "105" and then 105.0, "v10.5" gives "105".
    if (!isNumeric(version)) {
      long count = version.chars().filter(ch -> ch == '.').count();
      if (count > 1)
        version = version.substring(1, version.lastIndexOf(".")).replace(".", "");
      else
        version = version.substring(1).replace(".", "");
    }
    logger.trace("Version " + versionIn + " value is " + version);
    // Throws NumberFormatException when the stripped text is still not numeric; null input fails
    // at the chars() call above.
    return Double.parseDouble(version);
  }

  /**
   * Is numeric.
   *
   * @param strNum the string number
   * @return true, if is numeric
   */
  private static boolean isNumeric(String strNum) {
    try {
      Double.parseDouble(strNum);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Cached value of the interop mode setting from cluster.xml
   */
  private static Boolean isInteropModeSet = null;

  /**
   * Checks if UseInteropMode is set in cluster.xml
   *
   * @return {@code boolean} {@code true} if value is set to true in cluster.xml
   */
  private static boolean isUseInteropModeSet() {
    // Query cluster.xml for the attribute value of InterOpMode,
    if (isInteropModeSet != null)
      return isInteropModeSet;
    // Cached for the life of the process: later edits to cluster.xml are not seen. A missing
    // document or empty attribute gives false.
    isInteropModeSet =
        Optional.ofNullable(XMLUtil.loadDocument(CONFIG_FILE))
            .map(e -> Boolean.valueOf(e.getDocumentElement().getAttribute(INTEROP_MODE))).orElse(false);
    return isInteropModeSet;
  }
}
