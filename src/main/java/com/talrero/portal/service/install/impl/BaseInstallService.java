/*
 * Supplies the shared steps for installing and uninstalling a component archive, which subclasses
 * chain together, because install and uninstall here only throw. A caller-owned properties map
 * carries state between steps. prePrepare must run first because it fills in the temp folder,
 * resolved archive path and archive name. prepare adds the database folder name, deploy expands
 * the archive under root:/, register decides whether this is an upgrade, and updateMwsResources
 * runs the matching SQL script and XML, upgrade and asset imports from the temp folder. unregister
 * walks the extracted WEB-INF/config tree. Most registration, command and SQL failures are logged
 * and swallowed, so one bad entry does not stop the rest.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.boot.PortalBootManager;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.IFileNameMapper;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the real install and uninstall flows and can override the hooks
 * getUnpackFilenameFilter, getDefaultClassloaderContextName and getComponentFileExtension. Those
 * hooks default to null, null and the component name.
 */
public class BaseInstallService extends BaseComponent implements IInstallService {

    /**
     * Name of the subfolder under the system temp directory that receives SQL scripts copied by
     * copySQLFilesToTempDir during in-memory initialization.
     */
    public static final String TEMP_FOLDER = "custom_sql_files";

    /**
     * Bound to the runtime class, so messages from a subclass are logged under the subclass name;
     * getLogger below returns the provider's logger instead.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass()); 
    /**
     * prePrepare writes the temp folder, archive and archive name keys into the properties map,
     * and prepare writes the db type key.
     */
    public final  static String PROP_TEMP_FOLDER = "temp.folder";
    public final static String PROP_COMPONENT_ARCHIVE = "component.archive";
    public final static String PROP_ARCHIVE_NAME = "archive.name";
    public final static String PROP_DB_TYPE = "db.type";
    /**
     * Values for initDataType that tell getInitComponentData how to turn its data string into
     * component init data.
     */
    public final static String INIT_DATA_TYPE_XML = "xml";
    public final static String INIT_DATA_TYPE_XML_STREAM = "xmlStream";
    public final static String INIT_DATA_TYPE_XML_LOCATION = "xmlLocation";
    public final static String INIT_DATA_TYPE_PROPERTIES = "properties";
    public final static String INIT_DATA_TYPE_PROPERTIES_LOCATION = "propertiesLocation";


    public Logger getLogger() {
        return getComponentProvider().getLogger();
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // Map<String, Object> properties
    //
    // Use of property keys and values:
    //
    //      1. Install properties shared between install services and IInstaller
    //
    //          Property key            Description
    //          ======================= =======================================
    //          temp.folder             temp folder for extracting archive
    //          component.archive       path to component's zip
    //          archive.name            name of archive
    //          isUpgrade               flag to indicate operations is upgrade, user can set to prevent lookup service
    // 
    //



    @Override
    public void install(String componentLocation, Map<String, Object> properties) throws PortalException {
        // Always fails, so a subclass that supports installation must override this method.
        throw new PortalException(Service.class, "POP.004.0097", new Object[] { componentLocation });
    }

    @Override
    public void uninstall(String componentLocation, Map<String, Object> properties) throws PortalException {
        // Always fails in the same way as install; subclasses must override it to support
        // uninstall.
        throw new PortalException(Service.class, "POP.004.0098", new Object[] { componentLocation });
    }

    /**
     * Resolves a portal location through FileUtil and converts backslashes to forward slashes; an
     * IOException is logged and rethrown as a PortalException that carries the original location.
     */
    protected String getRealPath(String location) throws PortalException {

        try {
            return PathUtil.ensureForwardSlashes(FileUtil.getRealLocation(location));
        }
        catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new PortalException(Service.class, "POP.004.0098", new Object[] { location });
        }

    }

    /**
     * Fails when the location cannot be resolved or nothing exists at the resolved path; the error
     * names the resolved path when there is one, otherwise the raw location.
     */
    protected void checkComponentLocation(String location) throws PortalException {

        String path = getRealPath(location);
        if (path == null || !new File(path).exists()) {
            throw new PortalException(Service.class, "POP.004.0100", new Object[] { path == null ? location : path });
        }

    }

    /**
     * Assumes the component provider implements IInstallProvider; any other provider causes a
     * ClassCastException here.
     */
    protected IInstallProvider getInstallProvider() {
        return (IInstallProvider) m_componentProvider;
    }

    /**
     * Accepts only the String "true" or Boolean.TRUE; "TRUE", Boolean.FALSE or a missing key all
     * yield false. The properties map must not be null.
     */
    protected boolean isOptimizedInstall(Map<String, Object> properties) {

        Object object = properties.get("optimizedInstall");
        boolean isOptimizedInstall = "true".equals(object) || Boolean.TRUE.equals(object);

        return isOptimizedInstall;

    }

    protected void prePrepare(String componentLocation, Map<String, Object> properties)
            throws PortalException {

        // check component location
        checkComponentLocation(componentLocation);

        // create unique temp folder if it is not existing
        String tempFolder = (String) properties.get(PROP_TEMP_FOLDER);
        // Any exception in this block, including a PortalException from getRealPath, is logged and
        // replaced by a single PortalException carrying its localized message.
        try {
            // A temp folder already supplied by the caller is reused; otherwise a new one is
            // created and stored so every later step reads the same folder, with any trailing
            // slash removed.
            if (tempFolder == null) {
                tempFolder = PathUtil.removeTrailingSlash(PathUtil.ensureForwardSlashes(FileUtil.createTempDirectory()));
                properties.put(PROP_TEMP_FOLDER, tempFolder);
            }

            // set deploytemp:
            SystemPaths.setUserPath("deploytemp:/", tempFolder);

            // get real path of component zip
            String realComponentLocation = getRealPath(componentLocation);
            // The resolved path, not the caller's location, is what deploy expands and what
            // createComponentFileNameMapper maps from.
            properties.put(PROP_COMPONENT_ARCHIVE, realComponentLocation);

            // get archive file name
            String archiveFileName = PathUtil.getLastPathSegment(realComponentLocation);
            // For example, ".../pkgs/foo.war" gives "foo.war"; register builds its lookup URI from
            // this name.
            properties.put(PROP_ARCHIVE_NAME, archiveFileName);

        }
        catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new PortalException(Service.class, "POP.004.0101", new Object[] { e.getLocalizedMessage() });
        }

    }

    /**
     * Returns true only when the temp folder already contains META-INF/MANIFEST.MF. A missing file
     * or a failed read leaves the result false, because the IOException is ignored. The method
     * relies on prePrepare having set the temp folder.
     */
    protected boolean prepare(Map<String, Object> properties) throws PortalException {

        boolean preDeployed = false;

        String filePath = getResourceLocation((String)properties.get(PROP_TEMP_FOLDER), "META-INF/MANIFEST.MF");
        try (InputStream is = FileUtil.getInputStream(filePath)) {
            if (is != null) {
                preDeployed = true;
            }
        }
        catch (IOException e) {
            // Do nothing
        }

        // map the default database server type to its db folder name
        String dbType = "";
        // Translates the default server type into the folder name that updateMwsResources uses
        // under db/. An unrecognized type keeps the empty string, which makes the script path
        // "db//install.sql".
        switch(DataManager.getDefaultServerType()){
            case ISqlWorker.SERVERTYPE_MSSQL:
                dbType = "ms";
                break;
            case ISqlWorker.SERVERTYPE_ORACLE:
                dbType = "oracle";
                break;
            case ISqlWorker.SERVERTYPE_DB2:
                dbType = "db2";
                break;
            case ISqlWorker.SERVERTYPE_SYBASE:
                dbType = "sybase";
                break;
            case ISqlWorker.SERVERTYPE_MYSQL:
                dbType = "mysql";
                break;
            case ISqlWorker.SERVERTYPE_DERBY:
                dbType = "derby";
                break;
            case ISqlWorker.SERVERTYPE_POSTGRESQL:
                dbType = "postgresql";
                break;
            default:
                break;
        }

        // Stored even when empty, so updateMwsResources always finds a String under this key.
        properties.put(PROP_DB_TYPE, dbType);  

        return preDeployed;
    }

    /**
     * Settles the classloader context name, expands the archive into the root:/ location through
     * the filter and name mapper, and then removes the manifest from the temp folder.
     */
    protected void deploy(Map<String, Object> properties) throws PortalException {

        try {
            // get context name 
            String classloaderContextName = (String) properties.get("classloader.context.name");
            // A name supplied by the caller takes precedence. Otherwise the hook's default, null
            // in this class, is stored so createComponentFileNameMapper reads the same value.
            if (StringTools.isEmpty(classloaderContextName)) {
                classloaderContextName = getDefaultClassloaderContextName(properties);
                properties.put("classloader.context.name", classloaderContextName);
            }

            // get root folder
            String outputFolder = FileUtil.getRealLocation("root:/");

            // Holds the full resolved archive path from prePrepare, not only the file name.
            String archiveFileName = (String) properties.get(PROP_COMPONENT_ARCHIVE);
            IFileNameMapper componentMapper = createComponentFileNameMapper(properties);
            // The base filter hook returns null and is passed on unchanged.
            FileUtil.expandArchive(archiveFileName, outputFolder, getUnpackFilenameFilter(), componentMapper);

            // cleanup
            File file = new File((String)properties.get(PROP_TEMP_FOLDER), "META-INF/MANIFEST.MF");
            // After this delete, a later prepare on the same temp folder finds no manifest and
            // returns false.
            if (file.exists()) {
                file.delete();
            }
        }
        catch (IOException e) {
            // Only IOExceptions are wrapped here; runtime exceptions propagate unchanged.
            throw PortalException.reuseOrWrapException(e);
        }

    }

    /**
     * Maps names from the resolved archive path to the classloader context name. It must run after
     * deploy has stored that name, or the mapper's target is null.
     */
    protected IFileNameMapper createComponentFileNameMapper(Map<String, Object> properties) {

        String archiveFileName = (String) properties.get(PROP_COMPONENT_ARCHIVE);
        String classloaderContextName = (String) properties.get("classloader.context.name");
        IFileNameMapper componentMapper = new ComponentFileNameMapper();
        componentMapper.setFrom(archiveFileName);
        componentMapper.setTo(classloaderContextName);
        return componentMapper;

    }

    /**
     * Hook for limiting which archive entries are unpacked; null here.
     */
    protected FilenameFilter getUnpackFilenameFilter() {
        return null;
    }

    /**
     * Hook for a default classloader context name; deploy stores null when neither the caller nor
     * a subclass provides one.
     */
    protected String getDefaultClassloaderContextName(Map<String, Object> properties) {
        return null;
    }

    /**
     * Sets isUpgrade only when the caller has not set it, so a caller can force either mode and
     * skip the lookup. For example, extension "x" and archive "foo.zip" give the URI
     * "folder.install.x/foo.zip".
     */
    protected void register(Map<String, Object> properties) throws PortalException {

        // if the upgrade flag is not set, look up whether the component is already installed
        if (!properties.containsKey("isUpgrade")) {
            String componentURI = String.format("folder.install.%s/%s", getComponentFileExtension(), properties.get(PROP_ARCHIVE_NAME));
            // Stores a Boolean, which updateMwsResources compares with Boolean.TRUE to choose the
            // upgrade or install script.
            properties.put("isUpgrade", lookupComponent(componentURI));
        }

    }

    /**
     * Defaults to the component name; subclasses override it to change the lookup URI built in
     * register.
     */
    protected String getComponentFileExtension() throws PortalException {
        return getComponentName();
    }

    /**
     * Parses the data and delegates; any failure, including a parse error or an unknown type, is
     * logged and swallowed so the install continues.
     */
    protected void registerComponent(String data, String initDataType, String providerName) throws PortalException {

        try {
            IInitializableComponentData initData = getInitComponentData(data, initDataType);
            registerComponent(initData, providerName);
        }
        catch (Throwable t) {
            String message = "[registercomponent] Got error, but continue...";
            logger.warn(message, t);
        }

    }

    /**
     * Resolves the provider by its slash-separated path. A missing provider produces only a
     * warning, and any Throwable from registration is logged rather than rethrown.
     */
    protected void registerComponent(IInitializableComponentData initData, String providerName) {

        try {
            IComponentProvider componentProvider = getComponentProvider(providerName);
            if (componentProvider != null) {
                componentProvider.registerComponent(initData, true);
            }
            else {
                logger.warn("Cannot register component: " + initData.getComponentClassName() + " provider not found: " + providerName, getLogger());
            }
        }
        catch (Throwable t) {
            String message = "[registercomponent] Got error, but continue...";
            logger.warn(message, t);
        }

    }

    /**
     * Selects the parser by initDataType: xml parses the string as a document, xmlLocation loads a
     * document from that location, properties parses map text, propertiesLocation loads a
     * properties file, and xmlStream passes data through FileUtil.toString first. IOExceptions are
     * wrapped.
     */
    protected IInitializableComponentData getInitComponentData(String data, String initDataType) throws PortalException {

        IInitializableComponentData initData = null;

        try {
            if (INIT_DATA_TYPE_XML.equals(initDataType)) {
                initData = InitComponentData.newInstance(XMLUtil.loadDocumentFromXML(data).getDocumentElement());
            }
            else if (INIT_DATA_TYPE_XML_LOCATION.equals(initDataType)) {
                initData = InitComponentData.newInstance(XMLUtil.loadDocument(data).getDocumentElement());
            }
            else if (INIT_DATA_TYPE_PROPERTIES.equals(initDataType)) {
                initData = InitComponentData.newInstance(MapUtils.loadMap(data));
            }
            else if (INIT_DATA_TYPE_PROPERTIES_LOCATION.equals(initDataType)) {
                initData = InitComponentData.newInstance((Object) FileUtil.loadPropertiesFile(data));
            }
            else if (INIT_DATA_TYPE_XML_STREAM.equals(initDataType)) {
                initData = InitComponentData.newInstance(FileUtil.toString(data));
            }
        }
        catch (IOException e) {
            throw PortalException.reuseOrWrapException(e);
        }
        // Reached for an unrecognized or null initDataType, because none of the branches above
        // assigned a value.
        if (initData == null) {
            throw new PortalException(BizPolicy.class, "POP.002.0028", new Object[] { data });
        }

        return initData;

    }

    /**
     * Walks the URI segments. While no provider has been found, each segment is looked up as a
     * top-level provider; after that, each segment is fetched as a child of the current provider.
     * For example, "a/b" asks PortalSystem for "a" and then asks "a" for "b". No segments returns
     * null.
     */
    protected IComponentProvider getComponentProvider(String providerName) throws PortalException {

        IComponentProvider provider = null;
        URI providerURI = new URI(providerName);
        int size = providerURI.getSize();
        for (int index = 0; index < size; index++) {
            providerName = PathUtil.stripPath(providerURI.getSegment(index));
            if (provider == null) {
                provider = PortalSystem.getComponentProvider(IComponentProvider.class, providerName);
            }
            else {
                provider = (IComponentProvider) provider.getComponent(providerName);
            }
        }

        return provider;

    }

    /**
     * Resolves the URI by acquisition, falling back to path resolution, and looks up the object. A
     * thing counts as installed only in state 1. A portlet type counts only when its portlet info
     * leads to an XType thing in state 1. Any other non-null object counts as installed, with a
     * warning.
     */
    protected boolean lookupComponent(String componentURI) throws PortalException {

        IURI uri = PortalSystem.getPortalSystem().acquireURI(componentURI);

        if (uri == null) {
            uri = PortalSystem.getPortalSystem().resolveURIByPath(componentURI);
        }

        Object component = PortalSystem.getPortalSystem().lookup(uri);
        boolean exists = component != null;
        if (exists) {
            if (component instanceof IThing) {
                IThing thing = (IThing) component;
                IThingID thingID = thing.getThingID();
                // Flushes the cached entry for this ID so the state check below runs after the
                // cache has been cleared.
                thingID.getMetaContext().getThingService().flushCache(thingID);

                // Check if thing state is NonDeployed
                // If it is, we should continue to deploy the thing (in upgrade mode)
                // since this is like the thing is not installed yet

                int state = thing.getState();
                // Any state other than 1 reports the component as absent, so register stores
                // isUpgrade false.
                if (state != 1) {
                    exists = false;
                }

            }
            else if (component instanceof IPortletType) {
                IPortletType pt = (IPortletType) component;
                IPortletInfo pi = pt.getPortletInfo();
                // Starts from false and becomes true only when the portlet info, the XType ID and
                // the thing are all present and the state is 1.
                exists = false;
                if (pi != null) {
                    IThingID xtypeThingId = pi.getXTypeID();
                    if (xtypeThingId != null) {
                        xtypeThingId.getMetaContext().getThingService().flushCache(xtypeThingId);

                        IThing thing = xtypeThingId.getThing();

                        // Check if thing state is NonDeployed
                        // If it is, we should continue to deploy the thing (in upgrade mode)
                        // since this is like the thing is not installed yet

                        if (thing != null) {
                            int state = thing.getState();
                            if (state == 1) {
                                exists = true;
                            }
                        }

                    }
                }

            }
            else {
                // An unexpected object type still leaves exists true; only the warning marks it.
                logger.warn("LookupComponent(" + componentURI + "). Returned unexpected result: " + component);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("LookupComponent(" + componentURI + ") exists: " + exists);
        }

        return exists;

    }

    /**
     * Exactly one of the two scripts is attempted: upgrade.sql when isUpgrade is Boolean.TRUE,
     * install.sql otherwise, including when the key is missing. For example, an upgrade on
     * "oracle" runs <temp>/db/oracle/upgrade.sql if the file exists.
     */
    protected void updateMwsResources(Map<String, Object> properties) throws PortalException {

        boolean isUpgrade = Boolean.TRUE.equals(properties.get("isUpgrade"));
        if (!isUpgrade) {
            String dbType = (String)properties.get(PROP_DB_TYPE);

            File sqlFile = new File((String)properties.get(PROP_TEMP_FOLDER), String.format("db/%s/install.sql", dbType));
            runsqlscript(sqlFile);
        }

        if (isUpgrade) {
            String dbType = (String)properties.get(PROP_DB_TYPE);

            File sqlFile = new File((String)properties.get(PROP_TEMP_FOLDER), String.format("db/%s/upgrade.sql", dbType));
            runsqlscript(sqlFile);
        }

        // These steps run in both modes, each gated only by whether its file or folder exists:
        // before-upgrade, WEB-INF xmlImport, WebContent xmlImport, after-upgrade, then assets.
        importXMLBeforeUpgrade(properties);
        importXML(properties);
        importXML2(properties);
        importXMLAfterUpgrade(properties);
        importAssets(properties);

    }

    /**
     * Does nothing unless the extracted archive has a WEB-INF/config folder in the temp folder.
     */
    protected void unregister(Map<String, Object> properties) throws PortalException {

        File file = new File((String) properties.get(PROP_TEMP_FOLDER), "WEB-INF/config");
        boolean configPresent = file.exists();
        if (configPresent) {
            unregisterComponent(file);
        }

    }

    /**
     * Recurses depth-first. listFiles returns null for a non-directory or an I/O error, and in
     * that case nothing is done.
     */
    protected void unregisterComponent(File file) throws PortalException {

        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    unregisterComponent(child);
                } else {
                    String filePath = PathUtil.ensureForwardSlashes(child.getPath());
                    // Keeps the part after "/WEB-INF/config/", whose length is 16; for example,
                    // ".../WEB-INF/config/useForUpgrade/xx/aa.properties" becomes
                    // "useForUpgrade/xx/aa.properties".
                    filePath = filePath.substring(filePath.indexOf("/WEB-INF/config/") + 16);

                    String location = filePath;  // useForUpgrade/xx/aa.properties

                    // provider = useForUpgrade/xx
                    String provider = PathUtil.getDirectoryPath(location);
                    // A file directly under config has no directory part, so the provider name
                    // comes from the file name instead.
                    if (StringTools.isEmpty(provider)) {
                        // useForUpgrade
                        provider = PathUtil.justFileName(location);
                    }

                    // Entries whose provider resolves to exactly "xmlImport" are not unregistered.
                    if (!"xmlImport".equals(provider)) {
                        // Only the ".xml" suffix selects XML loading; every other file is read as
                        // a properties file.
                        String initDataType = location.endsWith(".xml") ? INIT_DATA_TYPE_XML_LOCATION : INIT_DATA_TYPE_PROPERTIES_LOCATION;
                        // Passes the full file path, not the trimmed location, as the data to
                        // load.
                        unregisterComponent(child.getPath(), initDataType, provider);
                    }
                }

            }
        }

    }

    /**
     * Each step can fail softly: a missing provider, null init data, a missing component or null
     * component data. Each case logs at info during an upgrade build and at warn otherwise, and
     * nothing is unregistered. Any Throwable is also logged and swallowed.
     */
    protected void unregisterComponent(String data, String initDataType, String providerName) throws PortalException {

        try {
            IComponentProvider componentProvider = getComponentProvider(providerName);
            if (componentProvider != null) {
                IInitializableComponentData initData = getInitComponentData(data, initDataType);
                if (initData == null) {
                    PortalException e =  new PortalException(BizPolicy.class, "POP.002.0030", new Object[] { data, providerName });
                    if (BuildVersion.isUpgrade()) {
                        logger.info(e.getLocalizedMessage());
                    } else {
                        logger.warn(e.getLocalizedMessage());
                    }
                    return;
                }
                IComponent component = componentProvider.getComponent(initData);
                if (component == null) {
                    PortalException e =  new PortalException(BizPolicy.class, "POP.002.0031", new Object[] { initData.getComponentClassName(), providerName });
                    if (BuildVersion.isUpgrade()) {
                        logger.info(e.getLocalizedMessage());
                    } else {
                        logger.warn(e.getLocalizedMessage());
                    }
                    return;
                }
                IComponentData componentData = component.getComponentData();
                if (componentData == null) {
                    PortalException e = new PortalException(BizPolicy.class, "POP.002.0032", new Object[] { initData.getComponentClassName(), providerName });
                    if (BuildVersion.isUpgrade()) {
                        logger.info(e.getLocalizedMessage());
                    } else {
                        logger.warn(e.getLocalizedMessage());
                    }
                    return;
                }
                componentProvider.unregisterComponent(componentData, true);
            }
            else {
                PortalException e = new PortalException(BizPolicy.class, "POP.002.0033", new Object[] { providerName });
                if (BuildVersion.isUpgrade()) {
                    logger.info(e.getLocalizedMessage());
                } else {
                    logger.warn(e.getLocalizedMessage());
                }
            }
        }
        catch (Throwable t) {
            String message = "[unregistercomponent] Got error, but continue...";
            logger.warn(message, t);
        }

    }

    /**
     * Prefixes the absolute path without changing its separators, so "C:\t\a.xml" gives
     * "file:/C:\t\a.xml". Callers treat null as a missing resource and skip the step.
     */
    protected String getResourceLocation(String rootLocation, String fileLocation) {

        File file = new File(rootLocation, fileLocation);
        if (file.exists()) {
            return "file:/" + file.getAbsolutePath();
        }

        return null;
    }

    /**
     * Imports WEB-INF/config/xmlImport.xml from the extracted archive when it exists.
     */
    protected void importXML(Map<String, Object> properties) throws PortalException {

        String filePath = getResourceLocation((String)properties.get(PROP_TEMP_FOLDER), "WEB-INF/config/xmlImport.xml");
        if (filePath != null) {
            Map<String, Object> commandProps = new HashMap<>();
            commandProps.put("importFile", filePath);
            executeCommand("xmlImport", commandProps);
        }

    }

    /**
     * Same import for the WebContent layout; when an archive has both files, both are imported,
     * this one second.
     */
    protected void importXML2(Map<String, Object> properties) throws PortalException {

        String filePath = getResourceLocation((String)properties.get(PROP_TEMP_FOLDER), "WebContent/WEB-INF/config/xmlImport.xml");
        if (filePath != null) {
            Map<String, Object> commandProps = new HashMap<>();
            commandProps.put("importFile", filePath);
            executeCommand("xmlImport", commandProps);
        }

    }

    /**
     * Passes the assets folder as infoFile and sets commandMode to the string "true".
     */
    protected void importAssets(Map<String, Object> properties) throws PortalException {

        String filePath = getResourceLocation((String)properties.get(PROP_TEMP_FOLDER), "WebContent/WEB-INF/assets");
        if (filePath != null) {
            Map<String, Object> commandProps = new HashMap<>();
            commandProps.put("infoFile", filePath);
            commandProps.put("commandMode", "true");
            executeCommand("importObject_wm_migration", commandProps);
        }

    }

    /**
     * Passes the whole before_upgrade folder to xmlImportUpgrade; the folder is used whether or
     * not this is an upgrade.
     */
    protected void importXMLBeforeUpgrade(Map<String, Object> properties) throws PortalException {

        File file = new File((String) properties.get(PROP_TEMP_FOLDER), "WEB-INF/before_upgrade");
        if (file.exists()) {
            Map<String, Object> commandProps = new HashMap<>();
            commandProps.put("files", file.getAbsolutePath());
            executeCommand("xmlImportUpgrade", commandProps);
        }

    }

    /**
     * Counterpart of importXMLBeforeUpgrade for the after_upgrade folder, run after both xmlImport
     * steps.
     */
    protected void importXMLAfterUpgrade(Map<String, Object> properties) throws PortalException {

        File file = new File((String) properties.get(PROP_TEMP_FOLDER), "WEB-INF/after_upgrade");
        if (file.exists()) {
            Map<String, Object> commandProps = new HashMap<>();
            commandProps.put("files", file.getAbsolutePath());
            executeCommand("xmlImportUpgrade", commandProps);
        }

    }

    /**
     * Reads the before_uninstall folder from the extracted archive in the temp folder and uses the
     * xmlImportFiles command rather than xmlImportUpgrade.
     */
    protected void importXMLBeforeUninstall(Map<String, Object> properties) throws PortalException {

        File file = new File((String) properties.get(PROP_TEMP_FOLDER), "WEB-INF/config/xmlImport/before_uninstall");
        if (file.exists()) {
            Map<String, Object> commandProps = new HashMap<>();
            commandProps.put("files", file.getAbsolutePath());
            executeCommand("xmlImportFiles", commandProps);
        }

    }

    /**
     * Reads the before_uninstall folder of an already deployed web app. The path adds no separator
     * between the two parts, so "/srv/deploy/" plus "app" gives "/srv/deploy/app".
     */
    protected void importXMLBeforeUninstall(String webAppName) throws PortalException {

        String deployDir;
        try {
            deployDir = FileUtil.getRealLocation("deploy:/");
        } catch (IOException e) {
            throw new PortalException(e);
        }

        if (deployDir != null) {
            File file = new File(deployDir + webAppName, "WEB-INF/config/xmlImport/before_uninstall");
            if (file.exists()) {
                Map<String, Object> commandProps = new HashMap<>();
                commandProps.put("files", file.getAbsolutePath());
                executeCommand("xmlImportFiles", commandProps);
            }
        }

    }



    /**
     * Looks up the named command, builds its bean from the properties and runs it in an acquired
     * context. An unknown name throws inside the try and is logged like any other failure, so null
     * means either a null result or a failed command.
     */
    protected Object executeCommand(String name, Map<String, Object> commandProps) throws PortalException {
        try {

            // execute commands
            ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
            IContext context = ContextFactory.acquireContext(true);
            ICommand command = commandManager.getCommand(context, name);
            if (command == null) {
                throw new PortalException(BizPolicy.class, "POP.002.0026", new Object[] { name });
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Execute command [" + name + "] with properties: {}", StringTools.toString(commandProps));
            }
            ICommandBean commandBean = command.createBean(context, commandProps);
            Object result = command.handle(context, commandBean);
            if (logger.isDebugEnabled()) {
                logger.debug("Result [" + result + "]");
            }
            return result;
        }
        catch (Throwable t) {
            String message = "[executecommand] Got error, but continue...";
            logger.warn(message, t);
        }
        return null;
    }

    /**
     * A missing script only logs at debug level. During in-memory initialization the script is
     * copied for later use instead of executed. Otherwise it runs with exceptions ignored, and any
     * Throwable that still escapes is logged.
     */
    protected void runsqlscript(File sqlFile) throws PortalException {

        if (sqlFile.exists()) {
            String sqlFilePath = sqlFile.getAbsolutePath();
            logger.debug("Running SQL script: {} ignoreException: true", sqlFilePath);

            if (PortalBootManager.isInMemoryInit()) {
                copySQLFilesToTempDir(sqlFilePath);
            } else {
                try {
                    DataManager.executeSqlScriptFile(sqlFilePath, null, null, true, null);
                } catch (Throwable t) {
                    String message = "[runsqlscript] Got error, but continue...";
                    logger.warn(message, t);
                }
            }
        } else {
            logger.debug("No SQL script to run");
        }

    }

    /**
     * Copy custom sql files to temp folder during in-memory initialization
     *
     * @param sourceFile sql file to be temporarily copied in temp directory
     */
    private void copySQLFilesToTempDir(String sourceFile) {

        String tempDir = FileUtil.getTempDirectory();
        Path tempFolder = Paths.get(tempDir).resolve(TEMP_FOLDER);

        // Assumes sourceFile starts with tempDir. With tempDir "/tmp/" and
        // "/tmp/abc/db/oracle/install.sql" the parts are abc, db, oracle and install.sql, giving
        // "abc_install.sql". Without the trailing separator, the first part is empty and the name
        // becomes "_install.sql".
        String[] parts = sourceFile.substring(tempDir.length()).split(Pattern.quote(File.separator));
        String targetFileName;
        // Two parts or fewer fall back to a random 8-character alphanumeric name such as
        // "a1B2c3D4.sql".
        if (parts.length > 2) {
            targetFileName = String.format("%s_%s", parts[0], parts[parts.length - 1]);
        } else {
            targetFileName = String.format("%s.%s", RandomStringUtils.randomAlphanumeric(8), "sql");
        }

        Path targetFile = tempFolder.resolve(targetFileName);
        try {
            // createDirectories does nothing when the folder already exists. REPLACE_EXISTING
            // means a later copy with the same target name replaces the earlier one.
            Files.createDirectories(tempFolder);
            Files.copy(Paths.get(sourceFile), targetFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Copy failures are logged and not rethrown, so runsqlscript returns normally.
            logger.error("Error writing to file in {} ", tempFolder, e);
        }
    }
}
