/*
 * Drives portal startup in a cluster. preInit sets up file and database-backed config locators,
 * system paths and properties; initializePhases then decides whether this node must bootstrap or
 * upgrade the shared database before running the inherited phases. When that work is needed, nodes
 * contend for one database task lock, retrying until a deadline and force-releasing a lock whose
 * stored expiry has passed. The static lockSet flag and a shutdown hook let a held lock be
 * released when the process shuts down, and initializePhases releases it in its finally block.
 */
package com.talrero.portal.system.init.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.core.CachedSqlWorker;
import com.talrero.portal.service.sql.core.ConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.boot.PortalBootManager;
import com.talrero.portal.system.boot.PortalVersionInfo;
import com.talrero.portal.system.boot.StartupManager;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.impl.SystemWideLockUtil;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.process.ShutdownManager;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterPhaseProvider extends DefaultPhaseProvider
{
    private static Logger logger = LoggerFactory.getLogger(ClusterPhaseProvider.class);

    /**
     * Used as both task id and owner id of the bootstrap lock. Every node uses the same value, so
     * all nodes contend for the same lock.
     */
    private static final int TASK_ID = Integer.MAX_VALUE - 1;

    /**
     * Marker file checked by needUpgrade and required by setPhaseProviderConfig on upgrade outside
     * library mode.
     */
    private static final String UPGRADE_FILE = "config/.upgrade";

    public ClusterPhaseProvider()
    {
	    super();
    }

    @Override
    public void shutdown()
    {
	    // Locator state is cleared only after the parent has shut down.
	    super.shutdown();
	    StreamLocatorFactory.resetStreamLocatorFactory();
	    FileUtil.setStreamLocatorFactory(null);
    }

    @Override
    public void preInit(String config) throws InitializationException
    {
	    try
	    {
	        PortalSystem.setState(0);
	        // load system properties from local config files early
	        loadSystemProps(config, false);
	        // initialize cluster config locators before database is initialized
	        initializeLocator();
	        // register the database backed config locator
	        initializeDatabaseConfigLocator();
	        // initialize system paths definitions
	        SystemPaths.init("config:/systemPaths.properties");
	        // Outside library mode the JVM temp directory is pointed at the resolved temp:
	        // location; library mode leaves it as is.
	        if (!PortalSystem.isLibraryMode())
	        {
		        System.setProperty("java.io.tmpdir", FileUtil.getRealLocation("temp:/"));
	        }
	        initializeBootstrapLogging();
	        // load system properties from persistent shared locations
	        loadPersistentSystemProps();
	        initializePerf();
	    }
	    catch (Exception e)
	    {
	        // An InitializationException passes through unchanged; any other exception is wrapped
	        // with code 2, the code used for every wrapped failure in this class.
	        if (e instanceof InitializationException)
	        {
		        throw ((InitializationException) e);
	        }
	        throw new InitializationException(e, 2);
	    }
    }

    @Override
    public void initializePhases(String config) throws InitializationException
    {
	    // The finally block releases the lock only while this is true.
	    boolean isLocked = false;

	    // check whether the build version differs from the installed portal version
	    boolean isUpgrade = false;
	    try
	    {
	        // A failure to compare versions is only logged, leaving isUpgrade false so startup
	        // continues.
	        isUpgrade = isUpgrade();
	    }
	    catch (Exception e)
	    {
	        logger.info("Unable to define upgrade mode");
	    }

	    try
	    {
	        // The lock is sought only if no portal version is recorded yet, the build differs from
	        // the installed jar, or a CDS-registered upgrade run is marked by the upgrade file.
	        if (PortalBootManager.getCurrentVersion() == null
	            || isUpgrade
	            || needUpgrade())
	        {
		        // Defaults are a lock valid for 3600000 ms (one hour) and a 60000 ms (one minute)
		        // pause between retries. Values are parsed with Integer.parseInt, so anything
		        // above Integer.MAX_VALUE fails and is wrapped by the outer catch.
		        long validTime = Integer.parseInt(System.getProperty(
		            "com.talrero.portal.system.init.bootstrap.lock.max.valid.time",
		            "3600000"));
		        long waitTime = Integer.parseInt(System.getProperty(
		            "com.talrero.portal.system.init.bootstrap.lock.wait.time",
		            "60000"));
		        // The deadline is in database time: the local clock plus the offset. For example,
		        // a local time of 1,000,000 with an offset of 500 and the default validity gives
		        // 4,600,500, so a node waits as long as one lock can stay valid.
		        long waitUntilTime = System.currentTimeMillis()
		            + SystemWideLockUtil.getDbTimeOffset() + validTime;
		        isLocked = setBootstrapLock(validTime);
		        while (!isLocked)
		        {
		            logger.info("Trying to obtain bootstrap lock until '"
		                + new Date(waitUntilTime) + "' is reached");
		            // The pause comes before each deadline check, so the wait can run past the
		            // deadline by up to one pause.
		            Thread.sleep(waitTime);
		            long currentTime = System.currentTimeMillis()
		                + SystemWideLockUtil.getDbTimeOffset();
		            if (currentTime < waitUntilTime)
		            {
			            isLocked = setBootstrapLock(validTime);
			            if (!isLocked)
			            {
			                // Not able to obtain, check if lock is stale
			                Object[] rout = SystemWideLockUtil.loadTaskLock(TASK_ID);
			                // A null row leaves nothing to inspect, and the loop tries again after
			                // the next pause.
			                if (rout != null)
			                {
				                // Element 3 of the loaded row is read as the lock's expiry time.
				                long expiration = Atomic.getLong(rout[3]);
				                if (currentTime > expiration)
				                {
					                // lock is stale, let's force-release it
					                releaseBootstrapLock();
					                // If this retry also fails, the loop keeps going until the
					                // deadline.
					                isLocked = setBootstrapLock(validTime);
				                }
			                }
			            }
		            }
		            else
		            {
			            String errMsg = "Failed to obtain bootstrap lock "
			                + "because wait time expired";
			            if (logger.isDebugEnabled())
			            {
				            logger.warn(errMsg);
			            }
			            // Reaches the outer catch and is wrapped as an InitializationException.
			            throw new Exception(errMsg);
		            }
		        }
	        }

	        if (isLocked)
	        {
		        // isUpgrade is called again here and may throw IOException, which the outer catch
		        // wraps. If there is no build upgrade and the recorded version came from the MWS
		        // source type, the lock is dropped directly, aliases are reloaded, and outside
		        // library mode the process exits with code 6.
		        if (!isUpgrade()
		            && PortalBootManager.getCurrentVersion() != null
		            && PortalBootManager.SourceType.MWS
		                .toString()
		                .equals(PortalBootManager.getCurrentVersion().getPortalSourceType()))
		        {
			        // database is already bootstrapped, release the bootstrap lock
			        SystemWideLockUtil.unsetTaskLock(TASK_ID);
			        // Stops the finally block from releasing the lock a second time; lockSet is
			        // not cleared here.
			        isLocked = false;
			        IAliasMechanics am = MWSServiceHelper
			            .lookupOSGIService(IAliasMechanics.class);
			        am.reloadAliasCache();
                    // In library mode execution continues to the common steps below instead of
                    // exiting.
                    if(!PortalSystem.isLibraryMode())
                        System.exit(6);  // exit with custom exit code
		        }
		        else if (isUpgrade()
		            || PortalBootManager.getCurrentVersion() == null
		            || (needUpgrade()))
		        {
			        // bootstrapFlag is true only on the lock holder that still has bootstrap or
			        // upgrade work; any node that did not take the lock gets false.
			        System.setProperty("bootstrapFlag", "true");
		        }
	        }
	        else
	        {
		        System.setProperty("bootstrapFlag", "false");
	        }

	        // These steps run on every node that gets this far, locked or not: component level
	        // check, build version load, database state check, phase config choice, then the
	        // inherited phases.
	        checkDBComponentLevel();

	        BuildVersion bv = new BuildVersion();
	        // An anonymous component data supplies the build version file path through
	        // getConfigFile.
	        bv.init(new SimpleComponentData(Collections.emptyMap(), null)
	        {
		        @Override
		        public String getConfigFile() throws PortalException
		        {
			        return "config:/buildVersion.xml";
		        }
	        }, "");

	        verifyDatabaseState();

	        // on upgrade, switch to the upgrade phase provider configuration
	        setPhaseProviderConfig();
	        super.initializePhases(config);
	    }
	    catch (Exception e)
	    {
	        // Every failure, including an InitializationException thrown inside, is wrapped again
	        // with code 2.
	        throw new InitializationException(e, 2);
	    }
	    finally
	    {
	        // Runs on failure too, so the lock is not held until it expires. A release error
	        // thrown here replaces any exception already in flight.
	        if (isLocked)
	        {
		        // Initialization complete - release lock
		        try
		        {
		            releaseBootstrapLock();
		        }
		        catch (Exception e)
		        {
			        throw new InitializationException(e, 2);
		        }
	        }
	    }
    }

    /**
     * Returns true only outside library mode when the recorded version has the CDS source type and
     * the upgrade file exists. A missing version counts as an empty source type, and an
     * IOException while resolving the file path is logged and counts as absent.
     */
    private boolean needUpgrade()
    {
	    PortalVersionInfo portalVersion = PortalBootManager.getCurrentVersion();
	    String portalSourceType = portalVersion != null ? portalVersion
	        .getPortalSourceType() : "";

	    boolean isRegisteredByCDS = !PortalSystem.isLibraryMode()
	        && PortalBootManager.SourceType.CDS.toString().equals(portalSourceType);

	    boolean isActualUpgradeRun = false;
	    try
	    {
	        isActualUpgradeRun = new File(FileUtil.getRealLocation(UPGRADE_FILE)).exists();
	    }
	    catch (IOException ioe)
	    {
	        logger.warn("Could not check presence of .upgrade file", ioe);
	    }

	    return isRegisteredByCDS && isActualUpgradeRun;
    }

    /**
     * Runs the startup manager for phase miePhaseOne against the default startup.properties, and
     * shuts it down even if init throws.
     */
    protected void checkDBComponentLevel() throws InitializationException
    {
	    // run the startup manager with the default startup.properties
	    StartupManager startupManager = new StartupManager();
	    try
	    {
	        Map<String, Object> props = new HashMap<>();
	        props.put("configFile", "class:/config/default/startup.properties");
	        SimpleComponentData data = new SimpleComponentData(props, this);
	        startupManager.init(data, "miePhaseOne");
	    }
	    finally
	    {
	        startupManager.shutdown();
	    }
    }

    /**
     * Runs a one-off boot manager for miePhaseOne with empty properties, shutting it down in every
     * case.
     */
    protected void verifyDatabaseState() throws InitializationException
    {
	    PortalBootManager bootManager = new PortalBootManager();
	    try
	    {
	        Map<String, Object> props = new HashMap<>();
	        SimpleComponentData data = new SimpleComponentData(props, this);
	        bootManager.init(data, "miePhaseOne");
	    }
	    finally
	    {
	        bootManager.shutdown();
	    }
    }

    /**
     * Registers a hook at ShutdownManager.FIRST that calls the safe release, which does nothing
     * once lockSet is false. Each successful setBootstrapLock call adds one more hook.
     */
    private static void addShutdownHook()
    {
	    // Add shutdown hook to release the lock
	    ShutdownManager.addShutdownHook(new Thread("MWS Bootstrap Lock Hook")
	    {
	        @Override
	        public void run()
	        {
		        releaseBootstrapLockSafe();
	        }
	    }, ShutdownManager.FIRST);
    }

    /**
     * Acts only on an upgrade, detected here through BuildVersion.isUpgrade rather than this
     * class's isUpgrade. Outside library mode the upgrade file must exist, or startup stops with a
     * message naming the migrate script. After that check, the phase provider config property
     * points at the upgrade configuration.
     */
    private void setPhaseProviderConfig() throws InitializationException
    {
	    // on upgrade, require a migrated instance and use the upgrade phase provider

	    if (BuildVersion.isUpgrade() || needUpgrade())
	    {
	        boolean isLibraryMode = PortalSystem.isLibraryMode();
	        try
	        {
		        if (!isLibraryMode
		            && !new File(FileUtil.getRealLocation(UPGRADE_FILE)).exists())
		        {
			        String osName = System.getProperty("os.name");
			        String scriptFileExt = null;
			        // Any os.name containing windows, in any letter case, picks bat; a missing
			        // property or any other system picks sh.
			        if (osName != null && osName.toLowerCase().indexOf("windows") >= 0)
				        scriptFileExt = "bat";
			        else
				        scriptFileExt = "sh";

			        String msg = String
			            .format(
				            "MWS Server Instance was not migrated correctly. Please run 'MWS/bin/migrate/migrate.%s' command to migrate your server instance.",
				            scriptFileExt);
			        throw new InitializationException(new Exception(msg), 2);
		        }
	        }
	        catch (IOException e)
	        {
		        throw new InitializationException(e, 2);
	        }

	        // Library mode reads the upgrade configuration from the classpath; otherwise it comes
	        // from config:.
	        String phaseProviderPath = isLibraryMode
	            ? "class:/config/default/upgrade/phaseProviderIS.xml"
	            : "config:/upgrade/phaseProvider.xml";

	        System.setProperty("portal.phaseProvider.config", phaseProviderPath);
	    }
    }

    /**
     * True while this JVM holds the bootstrap lock: set on acquire, cleared on release, and read
     * by the safe release used in the shutdown hook.
     */
    private static AtomicBoolean lockSet = new AtomicBoolean(false);

    /**
     * Claims the lock from the current database time until that time plus validTime; a positive
     * count from setTaskLock means the claim succeeded. For example, validTime 3600000 at database
     * time T gives an expiry of T + 3600000.
     */
    private static boolean setBootstrapLock(long validTime) throws Exception
    {
	    long currentTime = System.currentTimeMillis()
	        + SystemWideLockUtil.getDbTimeOffset();
	    long expireTime = currentTime + validTime;

	    boolean result = SystemWideLockUtil.setTaskLock(TASK_ID, TASK_ID, currentTime,
	        expireTime) > 0;

	    if (result)
	    {
	        logger.info("Obtained cluster bootstrap lock");
	        lockSet.set(true);
	        addShutdownHook();
	    }
	    return result;
    }

    private static boolean releaseBootstrapLock() throws Exception
    {
	    // A count of zero leaves lockSet unchanged and returns false.
	    boolean result = SystemWideLockUtil.unsetTaskLock(TASK_ID) > 0;

	    if (result)
	    {
	        logger.info("Released cluster bootstrap lock");
	        lockSet.set(false);
	    }
	    return result;
    }

    /**
     * Releases the bootstrap lock if it was set, logging instead of throwing on failure.
     * 
     * @return whether the lock was released or was not set
     */
    public synchronized static boolean releaseBootstrapLockSafe()
    {
	    boolean result = false;
	    try
	    {
	        if (!lockSet.get())
	        {
		        logger.info("Bootstrap lock not set or already released");
		        return true;
	        }

	        result = releaseBootstrapLock();
	        if (!result)
	        {
		        logger.info("No bootstap lock to release");
	        }
	        else
	        {
		        logger.info("Bootstrap lock released");
	        }
	    }
	    catch (Exception ex)
	    {
	        // The error is only logged and result stays false, so the shutdown hook never throws.
	        logger.warn("Failed to release cluster bootstrap lock", ex);
	    }

	    return result;
    }

    /**
     * Checks whether the build version in buildVersion.xml differs from the
     * version of the installed portal jar.
     */
    private boolean isUpgrade() throws IOException
    {
	    String buildVersion = BuildVersion.extractBuildVersion("config:/buildVersion.xml");

	    // Library mode here is judged by whether the com.talrero.library.mode property is present.
	    String portalJarFile = BuildVersion
	        .getPortalJarFile(System.getProperties()
	            .containsKey("com.talrero.library.mode"));

	    // Without the portal jar there is nothing to compare against, so no upgrade is reported.
	    if (!new File(portalJarFile).exists())
	    {
	        return false;
	    }

	    String buildVersionNumber = BuildVersion.stripBuildNumber(buildVersion);

	    String upgradeVersionNumber = BuildVersion.stripBuildNumber(BuildVersion
	        .extractUpgradeVersion(portalJarFile, buildVersion));

	    // A build version of exactly 0.0.0.0.0 never counts as an upgrade.
	    return !"0.0.0.0.0".equals(buildVersion)
	        && !buildVersionNumber.equals(upgradeVersionNumber);
    }

    @Override
    protected void initializeLocator() throws IOException
    {
	    // Sets up the file-based locator factory before any database access; preInit calls this
	    // before the database locator is registered.
	    FileUtil.getStreamLocatorFactory().init(null);
	    // initialize system paths definitions
	    SystemPaths.init("config:/systemPaths.properties");
    }

    /**
     * Opens the database connection first, then maps config:/ to ClusterConfigLocator, rooted at
     * the config directory under getLocalConfigRootPath.
     */
    protected void initializeDatabaseConfigLocator() throws InitializationException
    {
	    try
	    {
	        initDbConnection();
	        String root = getLocalConfigRootPath();
	        // register database stream locator for default config
	        StreamLocatorFactory
	            .getStreamLocatorFactory()
	            .registerLocator(ClusterConfigLocator.class.getName(), "config:/",
	                PathUtil.appendPath(root, "config"));
	    }
	    catch (IOException e)
	    {
	        throw new InitializationException(e, 2);
	    }
    }

    /**
     * The connection manager is initialized from config:/mws.db.xml, after which the property is
     * switched to config:/db.xml. If the Derby preparation fails, the method throws before that
     * switch and the property keeps the mws.db.xml value.
     */
    protected void initDbConnection() throws InitializationException
    {
	    // Set up database access to retrieve configuration from database
	    System.setProperty("sled.connectionmanager.config", "config:/mws.db.xml");
	    ConnectionManager.init();
	    try
	    {
	        if (PortalBootManager.isInMemoryInit())
	        {
		        prepareDerbyEnv();
	        }
	    }
	    catch (Exception e)
	    {
	        throw new InitializationException(e, 2);
	    }
	    System.setProperty("sled.connectionmanager.config", "config:/db.xml");
    }

    /**
     * Used only for in-memory init. It builds cachedDB, registers a copy of the connection
     * returned for a null name as datasource extDB with the same provider, then switches that
     * connection to CachedSqlWorker.
     */
    private static void prepareDerbyEnv() throws Exception
    {
	    initDerby();
	    ConnectionInfo connInfo = ConnectionManager.getConnInfo(null);
        try (Writer w = new StringWriter()) {
            // Parameters are written out as properties text because the ConnectionInfo constructor
            // below takes them as a string.
            connInfo.getParams().store(w, null);
            ConnectionInfo original = new ConnectionInfo("extDB", "extDB", false,
                connInfo.getServerType(), null, null, w.toString());
            original.setConnProvider(connInfo.getConnProvider());
            ConnectionManager.registerNewDatasource(original, false);
        }
	    connInfo.setSqlWorkerClass(CachedSqlWorker.class);
    }

    /**
     * Creates the in-memory Derby database cachedDB and unpacks derby-scripts.zip from
     * PORTAL_HOME/server. It then runs each version directory's install.sql in ascending order and
     * deletes the unpacked directory.
     */
    private static void initDerby() throws Exception
    {
	    ConnectionManager.registerDatasource("cachedDB", "derby", null,
	        "memory:tempDB;create=true", "", "");

	    Path serverPath = Paths.get(PortalSystem.PORTAL_HOME).resolve("server");
	    Path derbyScriptsZip = serverPath.resolve("derby-scripts.zip");
	    File derbyScripts = serverPath.resolve("derby-scripts").toFile();
	    FileUtil.expandArchive(derbyScriptsZip.toString(), derbyScripts.toString());

	    // Only subdirectories whose names contain a dot are treated as script directories.
	    List<File> scripts = Arrays
	        .asList(derbyScripts.listFiles(f -> f.isDirectory()
	            && f.getName().contains(".")));

	    // order script directories by their dotted version numbers
	    Collections.sort(scripts, (first, second) ->
	    {
	        // Parts are compared as numbers, so 10.2 sorts after 9.5. When one name is a prefix of
	        // the other, the shorter sorts first, so 1.2 comes before 1.2.1. A non-numeric part
	        // throws NumberFormatException.
	        String[] arra = first.getName().split("\\.");
	        String[] arrb = second.getName().split("\\.");
	        for (int i = 0; i < Math.min(arra.length, arrb.length); i++)
	        {
		        int result = Integer.parseInt(arra[i]) - Integer.parseInt(arrb[i]);
		        if (result != 0)
		            return result;
	        }
	        return arra.length - arrb.length;
	    });

        for (File scriptDir : scripts)
        {
            DataManager.executeSqlScriptFile(new File(scriptDir, "install.sql").toString(), "cachedDB");
        }

	    // Reached only after every script has run; an exception from a script leaves the unpacked
	    // directory in place.
	    FileUtil.removeDir(derbyScripts);
    }

    protected String getLocalConfigRootPath() throws IOException
    {
	    // Returns null when server.home is unset; subclasses may override the root.
	    return System.getProperty("server.home");
    }

    /**
     * Hook that preInit calls after system paths and the temp directory are set and before
     * persistent properties load.
     */
    protected void initializeBootstrapLogging() throws InitializationException
    {
	    // do nothing here
    }

}
