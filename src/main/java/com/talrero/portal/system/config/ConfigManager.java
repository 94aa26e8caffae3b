/*
 * Command-line tool that copies named configuration files between the MWS database and the local
 * server, or deletes them from the database. main parses the arguments into a ConfigBean, the
 * private constructor connects to the database and registers the cluster config locator, and the
 * chosen verb then runs against that locator and the DB locator. getconfig with -tempLock takes a
 * cluster lock keyed on the file name's hash before downloading, and putconfig releases a lock
 * under the same key after uploading, so the two calls can bracket an edit. With -targetDir both
 * directions read or write a custom folder through the DB locator instead of the configuration
 * folder.
 */
package com.talrero.portal.system.config;

import com.talrero.portal.service.meta2.impl.MetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.portal.system.lock.impl.ClusterLockingService;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.DBConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

//----------------------------------------------------------------------------
/**
 * Usage: MWS_HOME\server\SERVER\bin\mws.bat SERVER putconfig config_namne [-tempLock -targetDir=CUSTOM_LOCATION]
 *        MWS_HOME\server\SERVER\bin\mws.bat SERVER getconfig config_namne [-tempLock -targetDir=CUSTOM_LOCATION]
 *        MWS_HOME\server\SERVER\bin\mws.bat SERVER deleteconfig config_namne [-tempLock]
 */
public class ConfigManager {

    private static final String TEMP_LOCK_ARG = "-tempLock";
    private static final String TARGET_DIR_ARG = "-targetDir";
    /**
     * Lock duration in milliseconds, read from a system property and 30000 when the property is
     * unset.
     */
    private static final long CONFIG_LOCK_TIME = Long.getLong("com.zallador.config.lock.time", 1000*30);
    /**
     * Reads the same property as the lock time and adds 2000, so unset gives 32000 and a property
     * of 10000 gives 12000: this value always exceeds CONFIG_LOCK_TIME by 2000 ms.
     */
    private static final long CONFIG_WAIT_TIME =  Long.getLong("com.zallador.config.lock.time", CONFIG_LOCK_TIME) + 2000;
    private ClusterConfigLocator locator;
    private DBConfigLocator dbConfigLocator;
    /**
     * Shared by createConfigLock and releaseLock within one run of the tool.
     */
    private IClusterLockingService tls = new ClusterLockingService();

	public static void main(String[] arg) {
        try { 
            // getArgParams exits the process itself when the verb or the file name is missing, so
            // this point is reached only with both present.
            ConfigBean cfgBean = getArgParams(arg);
            ConfigManager configManager = new ConfigManager();
            String file = cfgBean.getFile();
            switch (cfgBean.getVerb()) {
                case VERB_GET: 
                    configManager.getConfig(cfgBean);
                    break;
                case VERB_PUT:
                    configManager.putConfig(cfgBean);
                    break; 
                case VERB_DELETE:
                    // Delete uses only the file name; -tempLock and -targetDir are parsed but have
                    // no effect on this verb.
                    configManager.deleteConfig(file);
                    break;
                default:
                    System.err.println("ERROR: invalid operation: " + cfgBean.getVerb());
                    System.err.println("Supported operations are: getconfig | putconfig | deleteconfig");
                    System.exit(1);
                    break;
            }
        }
        catch (Throwable e) {
            // Any failure, including exceptions rethrown by the verb methods, prints its stack
            // trace and ends the process with status 1.
            System.err.println("ERROR");
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    //------------------------------------------------------------------------
    private static ConfigBean getArgParams(String[] arg){
        // The verb is found by exact, case-sensitive match against each verb name, and the
        // argument right after it is the file name; for SERVER putconfig a.xml -tempLock this
        // gives index 1, file a.xml and lock true.
        List<String> argsList = Arrays.asList(arg);
        int verbIndex = -1;

        for(ConfigVerbs verb : ConfigVerbs.values()){
            // indexOf returns -1 when the name is absent, so the loop stops at the first verb
            // present in enum order and leaves -1 if none is.
            if((verbIndex = argsList.indexOf(verb.getVerbName())) > -1) {
                break;
            }
        }

        // Rejects both a missing verb and a verb given as the last argument, since there is then
        // no file name at verbIndex + 1.
        if(verbIndex == -1 || argsList.size() <= verbIndex + 1){
            System.err.println("ERROR: configuration file name parameter missing");
            System.exit(1);
        }

        // -tempLock may appear anywhere in the arguments, even before the verb.
        ConfigBean cfgBean = new ConfigBean(ConfigVerbs.getVerb(argsList.get(verbIndex)), argsList.get(verbIndex + 1), argsList.contains(TEMP_LOCK_ARG));
        getTargetDir(argsList, cfgBean);

        return cfgBean;
    }

    /**
     * Takes the first argument starting with -targetDir and uses the text after the first '=';
     * -targetDir=C:\cfg gives C:\cfg. Without '=', index 1 is out of bounds, the message is
     * printed and dirToFile stays null, so the default folder is used. A value that itself
     * contains '=' is cut at that sign.
     */
    private static void getTargetDir(List<String> argsList, ConfigBean cfgBean) {
        argsList.stream()
                .filter(arg -> arg.startsWith(TARGET_DIR_ARG))
                .findFirst()
                .ifPresent(arg -> {
                    try {
                        cfgBean.setDirToFile(Paths.get(arg.split("=")[1]));
                    }catch (Exception e) {
                        System.out.println("Unable to parse '" + arg + "', please use: -targetDir=%TARGETPATH% pattern");
                    }
                });
    }

    //------------------------------------------------------------------------
    private ConfigManager() throws Exception {
        // Opens the database connection before any verb runs; a failure here propagates to main,
        // which exits with status 1.
        System.out.println("Connecting to MWS database...");

        FileUtil.getStreamLocatorFactory().init(null);
        // Set before ConnectionManager.init() so the property is already in place when that call
        // runs.
        System.setProperty("sled.connectionmanager.config", "config:/mws.db.xml");

        ConnectionManager.init();
        String root = System.getProperty("server.home");

        dbConfigLocator = new DBConfigLocator();
        // Registers the locator for the config:/ prefix, rooted at the config folder under
        // server.home; the default-folder get, put and delete calls all pass config:/ paths
        // through it.
        locator = (ClusterConfigLocator) StreamLocatorFactory.getStreamLocatorFactory().registerLocator(
                ClusterConfigLocator.class.getName(), "config:/", PathUtil.appendPath(root, "config"));
    }

    //------------------------------------------------------------------------
    private void getConfig(ConfigBean cfgBean) throws Exception {
        Path dirToFile = cfgBean.getDirToFile();
        String fileName = cfgBean.getFile();
        // The lock is taken before any download, and createConfigLock throws when the file is
        // absent from the database, so a missing file aborts the command before anything is
        // written.
        if(cfgBean.isLock()) {
            createConfigLock(fileName);
        }

        if(dirToFile != null)
        {
            getCustomLocationConfig(dirToFile, fileName);
        } else {
            System.out.println("Downloading configuration file " + fileName + " from MWS database");
            String location = "config:/" + fileName;
            //if config file does not exist in DB print out an error
            if (locator.getConfig(location)) {
                String realLocation = locator.getRealLocation(location);
                System.out.println("Successfully saved to " + realLocation);
                System.out.println();
                System.out.println("IMPORTANT: This server node will use local copy of this file until the file is deleted from the configuration folder. Then a shared copy will be used.");
            } else {
                System.err.println("ERROR: file does not exist in MWS database");
            }
        }
    }
    //------------------------------------------------------------------------
    private void putConfig(ConfigBean cfgBean) throws Exception {
        Path dirToFile = cfgBean.getDirToFile();
        String configName = cfgBean.getFile();

        if(dirToFile != null) {
            putCustomLocationConfig(cfgBean, dirToFile, configName);
        } else {
            System.out.println("Uploading local " + configName + " file to MWS database");
            if (locator.putConfig("config:/" + configName)) {
                System.out.println("Successfully uploaded.");
                System.out.println();
                System.out.println("IMPORTANT: This server node will continue to use the local copy of this file until the file is deleted from the configuration folder. Then a shared copy will be used.");

            } else {
                System.err.println("ERROR: file does not exist in the local configuration folder");
            }
        }
        // Runs after both upload paths, whether or not a lock was ever taken; it is skipped if the
        // upload throws, since it is not in a finally block.
        releaseLock(configName);
    }

    private void releaseLock(String configName) {
        try {
            // The key must be built exactly as in createConfigLock, from the file name's hashCode
            // with the same trailing zeros, or the lock taken by getconfig would not be found.
            IThingID lockID = new ThingID(new MetaContext(), configName.hashCode(), 0,0);
            IClusterLock lock = tls.getLock(lockID);
            if(lock != null) {
                tls.releaseLock(lock);
            }
        } catch (Exception e) {
            // Release failures are printed and swallowed, so the upload result stands.
            System.out.println("Unable to release lock for config: " + configName);
            e.printStackTrace();
        }
    }
    //------------------------------------------------------------------------
    private void deleteConfig(String file) throws Exception {
        System.out.println("Deleting configuration file " + file + " from MWS database");
        // A false result prints nothing, so deleting an absent entry ends silently with status 0.
        if (locator.deleteConfig("config:/" + file)) {
            System.out.println("Successfully deleted.");
            System.out.println();
            System.out.println("IMPORTANT: This server node will continue to use the local copy of this file from configuration folder");
        }
    }

    //------------------------------------------------------------------------
    private void createConfigLock(String configName) throws Exception {
        // The database stream is opened only to prove the file exists and is closed by the
        // try-with-resources afterwards.
        try (InputStream is = dbConfigLocator.getLocationStream(configName)) {
            if (is == null) {
                throw new Exception("ERROR: file: '" + configName + "' does not exist in MWS database");
            }
            IThingID lockThingID = new ThingID(new MetaContext(), configName.hashCode(), 0, 0);
            tls.acquireLock(lockThingID, CONFIG_LOCK_TIME, CONFIG_WAIT_TIME, false);
        }catch (Exception e) {
            // The missing-file exception thrown above is caught here too, so it is reported and
            // then rethrown to getConfig and on to main.
            System.err.println("ERROR: could not create lock for '" + configName + "'");
            e.printStackTrace();
            throw e;
        }
    }

    //------------------------------------------------------------------------
    private void getCustomLocationConfig(Path dirToFile, String fileName) throws Exception {
        // Creates the whole missing directory chain; a failure is printed and rethrown.
        if(!Files.exists(dirToFile)) {
            try {
                Files.createDirectories(dirToFile);
            } catch (Exception e) {
                System.out.println("Unable to create directories: '" + dirToFile + "' while fetching file: " + fileName);
                e.printStackTrace();
                throw e;
            }
        }
        Path toFile = dirToFile.resolve(fileName);
        try(InputStream is = dbConfigLocator.getLocationStream(fileName))
        {
            // Files.copy without options throws if toFile already exists, and throws
            // NullPointerException when getLocationStream returns null; either way the error is
            // printed and rethrown to main.
            Files.copy(is, toFile);
        } catch (Exception e) {
            System.out.println("Unable to copy file: '" + fileName + "' to : " + toFile);
            e.printStackTrace();
            throw e;
        }
    }

    //------------------------------------------------------------------------
    private void putCustomLocationConfig(ConfigBean cfgBean, Path dirToFile, String fileName) throws Exception {
        // cfgBean.getFile() and fileName hold the same value from putConfig, so the local file
        // dirToFile/name is stored in the database under that name.
        Path toConfigFile = dirToFile.resolve(cfgBean.getFile());
        // A missing local file is only reported; no exception is thrown, so putConfig still goes
        // on to release the lock.
        if(!Files.exists(toConfigFile)) {
            System.out.println("File with custom Location: " + toConfigFile + " does not exist!");
        }else {
            System.out.println("Uploading local " + toConfigFile + " file to MWS database");
            try(OutputStream os = dbConfigLocator.getPersistentStream(fileName)) {
                // The whole file is read into memory and written to the database stream in one
                // call.
                os.write(Files.readAllBytes(toConfigFile));
            }catch (Exception e) {
                System.out.println("Unable to put file located at: '" + toConfigFile + "' in DB!");
                e.printStackTrace();
                throw e;
            }
        }
    }
}
