package com.talrero.portal.mech.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.deployer.common.acdl.AcdlConstants;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.install.ImportSessionContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.install.impl.ComponentDeploymentEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.install.InstallationFailedException;
import com.talrero.portal.mech.install.InstallationWarningException;
import com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException;
import com.talrero.portal.mech.install.util.InstallMechanicsUtils;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.system.IDependencyFileLocator;
import com.talrero.portal.mech.system.ISystemMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.jackrabbit.util.ISO9075;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mechanics for installing, uninstalling and registering components.
 */
@Component(
        service = {IInstallMechanics.class, IMechanics.class},
        property = {"name:String=install", "category:String=install"},
        immediate = true)
public class BasicInstallMechanics extends Mechanics
        implements IInstallMechanics {

    // Logger
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final String META_PROTOCOL = "meta:/";

    // install parameter for the hot deploy perform optimized install
    public static final String OPTIMIZED_INSTALL = "optimizedInstall";

    private static final String WEBM_BUILD_NUMBER = "webM-buildNumber";

    private static final String BUILD_TIMESTAMP = "Build-Timestamp";

    public static final String DEPLOY_FOLDER_LOCATION = "deploy:/";

    public static final String DEPLOY_MAP_FILE = "deployMap.properties";
    
    public static final String CONTAINER_DEPLOY_MAP_FILE = "containerDeployMap.properties";
    public static final String CONFIGS_DEPLOY_MAP_FILE = "configsDeployMap.properties";

    public static final String BASIC_DBO = "wm_xt_basic";

    public static final String INSTALL_COMPONENT_ITEM_DBO = "wm_xt_installcomponentdata";

    public static final String INSTALL_COMPONENT_FOLDER_DBO = "wm_xt_installcomponentfolder";

    public static final String COMPONENTDATA_PROPERTY_VERSION = "version";

    public static final String COMPONENTDATA_PROPERTY_BUILDNUMBER = "buildNumber";

    public static final String COMPONENTDATA_PROPERTY_BUILDTIMESTAMP = "buildTimestamp";

    public static final String COMPONENTDATA_PROPERTY_LASTMODIFIED = "lastUpdatedTime";

    public static final String COMPONENTDATA_PROPERTY_REQUIRED = "required";

    public static final String COMPONENTDATA_PROPERTY_COMPONENTS = "components";

    public static final String PORTLET_PACKAGE_EXT = ".pdp";

    public static final String WAR_APP_EXT = ".war";

    public static final String XML_EXT = "xml";

    public static final String TEMP_EXT = "temp";

    public static final String BUILD_VERSION_XML_PATH = "buildVersion.xml";

    public static final String BUILD_NUMBER_ATTR = "buildnumber";

    public static final String COMPONENT_XML_PATH = "component.xml";

    public static final String XML_IMPORT_PATH_1 = "WEB-INF/config/xmlImport.xml";

    public static final String XML_IMPORT_PATH_2 = "WEB-INF/xmlImport.xml";

    public static final char CHARACTER_UNDERSCORE = '_';

    // location of the deploy folder
    protected File m_deployDir;

    // contains name and last modification time of all components in install
    // component folder.
    protected static Map<String, String> m_deployMap = null;

    /*
     * Allow the hot deploy component to install only install the changes (e.g.
     * portal.war). Currently set to true to allow optmized hot deployment.
     */
    protected static boolean allowOptimized = true;

    public static final String allowOptimizedProperty = "allowOptimizedInstall";

    private static final File COMPONENTS_DIR = 
                            ( null != System.getProperty("portal.home") ) ? new File( System.getProperty("portal.home"), "components" ) : null;
    
    private static final String[] SYS_COMPONENT_PARENT_DIRS = new String[] 
                                                                       { 
                                                                         "system", 
                                                                         "services", 
                                                                         "mywebmethods" + File.separatorChar + "shared", 
                                                                         "default", 
                                                                         "content",
                                                                         "admin"
                                                                       };
    
    // NTLM components are not treated as system components when the other NTLM version is deployed too
    private static final String NTLM_COMPONENT   = "wm_ntlmauthadmin.pdp";
    private static final String NTLMV2_COMPONENT = "wm_ntlmv2authadmin.pdp";

    protected static boolean systemComponentUninstall = System.getProperty("systemComponentUninstall", "false").equalsIgnoreCase("true");
    
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    private String deployMapLocation;
    private String containerDeployMapLocation;
    private String configsDeployMapLocation;
    
    /*
     * Resolves the deploy folder and loads the deploy map.
     */
    @Override
    public void init(IComponentData cd, String mode)
            throws InitializationException {
        super.init(cd, mode);

        try {
            // The deploy map lives on the data volume when one is configured, else under config:/.
            m_deployDir = new File (FileUtil.getRealLocation(DEPLOY_FOLDER_LOCATION));
            Path dataVolume = PortalSystem.getContainerConfig().getDataVolume();

            String deployMapDir = Optional.ofNullable(dataVolume).map(Path::toString).orElse("config:/");
            this.deployMapLocation = PathUtil.appendPath(deployMapDir, DEPLOY_MAP_FILE);
            this.containerDeployMapLocation = PathUtil.appendPath(deployMapDir, CONTAINER_DEPLOY_MAP_FILE);
            this.configsDeployMapLocation = PathUtil.appendPath(deployMapDir, CONFIGS_DEPLOY_MAP_FILE);
            
            // Copy initial version of deployMap.properties from config folder to data volume folder
            // (if data volume is enabled).
            if (dataVolume != null && !Files.exists(dataVolume.resolve(DEPLOY_MAP_FILE), LinkOption.NOFOLLOW_LINKS)) {
                String origDeployMap = FileUtil.getRealLocation("config:/" + DEPLOY_MAP_FILE);
                FileUtil.copyFile(origDeployMap, deployMapLocation, false);
            }
            
            m_deployMap = InstallMechanicsUtils.loadDeployMap(deployMapLocation);
        } catch (IOException ioe) {
            throw new InitializationException(ioe, 2);
        }

        // Read once per init; a false value turns off optimized installs for all later installs.
        allowOptimized = PortalSystem.getSystemProperty(allowOptimizedProperty, "true").equalsIgnoreCase("true");
    }

    /**
     * Get folder where all components are located
     *
     * @return folder where all components are located
     */
    public File getDeployDir() {
        return m_deployDir;
    }

    /*
     * Returns true if checkInstallComponents does not throw.
     */
    public boolean canInstallComponents(IThingID userId, Map<?, ?> capabilities)
                                    throws PortalException {
        try {
            checkInstallComponents(userId, capabilities);

            return true;
        } catch (PortalException e) {
            return false;
        }
    }

    /*
     * No restrictions are enforced here.
     */
    @Override
    public void checkInstallComponents(IThingID userID, Map<?, ?> capabilities)
            throws PortalException, PortalAccessException {
    }

    /**
     * Returns an array of the component names that specified by the
     * COMPONENTDATA_PROPERTY_REQUIRED property in the capabilities map.
     *
     * @param capabilities
     * @return
     * @throws PortalException
     */
    public String[] getRequiredComponents(Map<String, ?> capabilities)
                                                                          throws PortalException {
        if (capabilities != null) {
            Object o = capabilities.get(COMPONENTDATA_PROPERTY_REQUIRED);

            if (o instanceof String[]) {
                return (String[])o;
            }
        }

        return new String[0];
    }

    /**
     * Returns an array of the component names that specified by the
     * COMPONENTDATA_PROPERTY_COMPONENTS property in the capabilities map.
     * 
     * @param capabilities
     * @return
     * @throws PortalException
     */
    public String[] getIncludedComponents(Map<String, ?> capabilities) throws PortalException {

        if (capabilities != null) { 
            Object o = capabilities.get(COMPONENTDATA_PROPERTY_COMPONENTS);
            
            if (o instanceof String[]) {
                return (String[]) o;                
            }
            
        }
        
        return new String[0];
    }

    /**
     * Returns true if the capabilities map includes the OPTIMIZED_INSTALL value
     * as true.
     *
     * @param capabitlies
     * @return
     * @throws PortalException
     */
    public boolean isOptimizedInstall(Map<String, ?> capabitlies)
            throws PortalException {
        if (capabitlies != null) {
            return "true".equalsIgnoreCase((String) capabitlies
                    .get(OPTIMIZED_INSTALL));
        }

        return false;
    }

    /**
     * Return true if given component could be uninstalled.
     *
     * @param componentURI
     *            A URI for componant that has to be uninstalled.
     * @param userId
     *            A user who's check uninstallation permissions.
     * @return true if given component could be uninstalled.
     * @throws PortalException
     */
    public boolean canUninstallComponent(IURI componentURI, IThingID userId, Map<?, ?> capabilities)
            throws PortalException {
        try {
            checkUninstallComponent(componentURI, userId, capabilities);

            return true;
        } catch (PortalException e) {
            return false;
        }
    }

    /**
     * Checks whether a component may be uninstalled.
     *
     * @param componentURI
     *            A URI for componant that has to be uninstalled.
     * @param userId
     *            A user who's check uninstallation permissions.
     * @throws PortalException
     * @throws PortalAccessException
     *             If user hasn't permissions.
     */
    @Override
    public void checkUninstallComponent(IURI componentURI, IThingID userId,
            Map<?, ?> capabilities) throws PortalException,
            PortalAccessException {
        String name = getComponentName(componentURI);
        if (isSystemComponent(name)) {
            // System components can only be uninstalled when the JVM was started with
            // -DsystemComponentUninstall=true; the flag is read once at class load.
            if ( !systemComponentUninstall ) {
                throw new PortalException(Mech.class,
                        "POP.003.0166",
                        new Object[] { name });
            }
            else {
                logger.warn ("Allow uninstall of System component -DsystemComponentUninstall=true is set" + name);
            }                    
        }
    }
        
    private boolean isSystemComponent (String name)
    {
        // Without the portal.home system property every component is treated as a system
        // component, so none can be uninstalled unless systemComponentUninstall is set.
        if ( null == COMPONENTS_DIR )
        {
            return true;
        }
        for (String sysComponentParent : SYS_COMPONENT_PARENT_DIRS) 
        {
            File sysParentDir = new File (COMPONENTS_DIR,sysComponentParent);
            if ( recursiveComponentSearch (sysParentDir, name) )
            {
                return true;
            }                        
        }
        return false;
    }
        
    private boolean recursiveComponentSearch (File dir, String name)
    {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for(File d: files)
        {
            // Subdirectories are searched before the name check, so a nested match is found first;
            // the search is depth-first with no limit on depth.
            if(d.isDirectory() && recursiveComponentSearch(d,name)) {
                return true;
            }
            if(d.getName().equals(name))
            {
                // if this is NTLM v1 component but NTLM V2 also exists then this is not a system component
                if (NTLM_COMPONENT.equals(name) && this.getDeployMap().containsKey(NTLMV2_COMPONENT)) { return false; }
                // if this is NTLM V2 component but NTLM v1 also exists then this is not a system component
                if (NTLMV2_COMPONENT.equals(name) && this.getDeployMap().containsKey(NTLM_COMPONENT)) { return false; }                
                
                return true;
            }                
        }
        return false;
    }

    /**
     * Parse the XMLImport.xml file for the component and return the list of
     * dependencies.
     *
     * @param componentLocation
     *            actual location of the component (local or temp copy )
     * @return a List of strings (names of the dependencies)
     * @throws IOException
     */
    protected List<String> getXmlImportDependency(String componentLocation)
            throws PortalException, IOException {
        InstallContext ic = InstallContext.getInstance(componentLocation);

        List<String> dep = new ArrayList<String>();

        // Get dependencies from xmlImport.xml, if exists
        ISystemMechanics sysMech = (ISystemMechanics) getManager().getMechanics("system");
        
        DependencyFileLocator dependencyFileLocator = new DependencyFileLocator(componentLocation);

        File xmlImportFile = ic.getFile(XML_IMPORT_PATH_1);
        if (xmlImportFile.exists()) {
            dep.addAll(sysMech.computeDependenciesFromXMLImport(xmlImportFile
                    .getAbsolutePath(), dependencyFileLocator));

            // Extracted dependency files are deleted right after each xmlImport file is processed.
            dependencyFileLocator.cleanup();
        }

        xmlImportFile = ic.getFile(XML_IMPORT_PATH_2);
        if (xmlImportFile.exists()) {
            dep.addAll(sysMech.computeDependenciesFromXMLImport(xmlImportFile
                    .getAbsolutePath(), dependencyFileLocator));

            dependencyFileLocator.cleanup();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Computed dependencies for component: "
                    + PathUtil.getLastPathSegment(componentLocation));

            String[] dependencies = dep.toArray(new String[dep.size()]);

            logger.debug("\t" + StringTools.toString(dependencies));
        }

        return dep;
    }

    /**
     * Get the component name from xtype name
     *
     * @param type
     *            xtype name
     * @return component name ( xtype name + ".pdp" or xtype name + ".war" in
     *         case of web application)
     */
    protected String getComponentNameFromXType(String type) {
        try {
        IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = metaManager.getDefaultContext();
            // Only a name the type service resolves as a base type gets the wm_xt_basic prefix;
            // for example "basic" maps to "wm_xt_basic.pdp" and "foo" to "wm_xt_basicfoo.pdp".
            metaContext.getTypeService().getTypeFromName(type);
        } catch (MetaException ignore) {
            // A "___" after the first character marks a web application xtype, whose component is
            // a .war named by the text before the marker; for example "myapp___x" becomes
            // "myapp.war".
            int i = type.indexOf("___"); //indicating this is web app xtype
            if(i > 0) {
                type = type.substring(0, i);
                return type + WAR_APP_EXT;
            } else {
                return type + PORTLET_PACKAGE_EXT;
            }
        }

        if (!type.equals("basic")) {
            return BASIC_DBO + type + PORTLET_PACKAGE_EXT;
        }

        return BASIC_DBO + PORTLET_PACKAGE_EXT;
    }

    /**
     * Get the xtype name from component name
     *
     * @param componentName
     *            component name
     * @return xtype name ( component name extension stripped out)
     */
    protected String getXTypeFromComponentName(String componentName) {
        // Everything from the first dot on is stripped, so "wm_xt_basicfoo.previews.pdp" gives
        // "foo" and "wm_xt_basic.pdp" gives "basic".
        int i = componentName.indexOf('.');
        if (i == -1) {
            return componentName;
        }

        String type = componentName.substring(0, i);
        if (type.startsWith(BASIC_DBO)) {
            type = type.substring(BASIC_DBO.length());
            if (type.length() == 0) {
                return "basic";
            }

            return type;
        }

        return type;
    }

    /**
     * Keep an instance of InstallContext per componnet.
     *
     */
    public static class InstallContext {
        /**
         * One shared context per component location, kept in a static map until release removes
         * it; all access to the map goes through the synchronized static methods.
         */
        static Map<String, InstallContext> instances = new HashMap<String, InstallContext>();

        private String componentLocation;

        // componnet name without extension
        private String component;

        // extension (pdp, war, dccb ...)
        private String type;

        // properties from the component.xml
        private Map<String, Object> componentProperties;

        // properties provided as install parameters
        private Map<String, Object> installProperties;

        private File tempFolder;

        private synchronized static InstallContext createInstance(
                String componentLocation) {
            InstallContext ic = new InstallContext(componentLocation);

            instances.put(componentLocation, ic);

            return ic;
        }

        public synchronized static InstallContext getInstance(
                String componentLocation) {
            InstallContext ic = instances.get(componentLocation);

            if (ic == null) {
                ic = createInstance(componentLocation);
            }

            return ic;
        }

        private InstallContext(String componentLocation) {
            this.componentLocation = componentLocation;

            component = PathUtil.getLastPathSegment(PathUtil
                    .ensureForwardSlashes(componentLocation));

            // Only a dot after the first character splits off an extension; a name such as ".pdp"
            // keeps its full text and type stays null.
            int i = component.lastIndexOf('.');
            if (i > 0) {
                type = component.substring(i + 1);

                int p = component.lastIndexOf('/');
                component = component.substring(p + 1, i);
            }

            // For cdp and dccb the extension stays part of the component name, so their temp
            // folders and names differ from plain pdp or war files of the same base name.
            if ("cdp".equals(type) || "dccb".equals(type)) {
                component = component + '.' + type;
            }

            if (component.startsWith(BASIC_DBO)) {
                if (component.equals(BASIC_DBO)) {
                    component = "basic";
                } else {
                    component = component.substring(BASIC_DBO.length());
                }
            }
        }

        public synchronized void release() {
            if (tempFolder != null && tempFolder.exists()) {
                try {
                    FileUtil.removeDir(tempFolder);
                } catch (IOException e) {
                }
            }

            if (componentLocation != null) {
                File f = new File(componentLocation);

                // The component's own parent folder is deleted only when it sits directly inside
                // the system temp directory and is not a .dccb folder, which covers copies
                // extracted by getComponentLocation.
                if (f.exists()
                        && (f.getParentFile().getParentFile().equals(new File(
                                FileUtil.getTempDirectory())))
                        && !f.getParent().endsWith(".dccb")) {
                    try {
                        FileUtil.removeDir(f.getParentFile());
                    } catch (IOException e) {
                    }
                }
            }

            // The context is removed from the map even when temp cleanup fails; delete errors are
            // deliberately swallowed.
            instances.remove(componentLocation);
        }

        public File getTempFolder() throws IOException {
            if (tempFolder == null) {
                tempFolder = new File(FileUtil.getTempDirectory(), component);
            }

            // If a plain file already has the component's name in the temp directory, a
            // "___"-prefixed folder is used instead.
            if (tempFolder.exists() && tempFolder.isFile()) {
                tempFolder = new File(FileUtil.getTempDirectory(), "___"
                        + component);
            }

            tempFolder.mkdirs();

            return tempFolder;
        }

        public File getFile(String path) throws IOException {
            File file = new File(getTempFolder(), path);
            // Entries are extracted from the component archive only once; an existing extracted
            // file is reused even if the archive has since changed.
            if (!file.exists()) {
                FileUtil.expandFile(componentLocation, path, file
                        .getAbsolutePath());
            }

            return file;
        }

        public String getComponentName() {
            return component;
        }

        public Map<String, Object> getComponentProperties() {
            return componentProperties;
        }

        public Map<String, Object> getInstallProperties() {
            return installProperties;
        }

        public void setInstallProperties(Map<String, ?> installProperties) {
            this.installProperties = (Map<String, Object>) installProperties;
        }

        public void setComponentProperties(Map<String, ?> componentProperties) {
            this.componentProperties = (Map<String, Object>) componentProperties;
        }

        /**
         * Cached properties are reused only while the temp folder with the extracted files still
         * exists.
         */
        public boolean isUptodate() {
            if (componentProperties == null) {
                return false;
            }

            if (tempFolder != null && tempFolder.exists()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Initialize the InstallContext from the install properties.
     *
     * @param componentLocation
     * @param installProperties
     * @throws PortalException
     */
    public void initInstallContext(String componentLocation,
            Map<String, Object> installProperties) throws PortalException {
        if (StringTools.isEmpty(componentLocation)) {
            return;
        }

        InstallContext ic = InstallContext.getInstance(componentLocation);

        ic.setInstallProperties(installProperties);
    }

    /**
     * Release the resources used by the InstallContext
     *
     * @param componentLocation
     */
    @Override
    public void releaseInstallContext(String componentLocation) {
        if (StringTools.isEmpty(componentLocation)) {
            return;
        }

        try {
            InstallContext ic = InstallContext.getInstance(componentLocation);

            ic.release();
        } catch (Throwable t) {
            // do not let errors from here to stop the installComponentSafe
        }
    }

    /**
     * Returns a Map of properties of the component at given
     * localtion.
     *
     * Sample properties: name, lastUpdatedTime, buildNumber,
     * buildTimestamp, temp.folder, required, components
     *
     * @param componentLocation
     * @return
     * @throws PortalException
     */
    @Override
    public Map<String, Object> getComponentProperties(String componentLocation)
            throws PortalException {
        Object token = PerfUtil.actionInit("MWSInternal/BasicInstallMechanics",
                "getComponentProperties");

        PerfUtil.actionStart(token);

        try {
            // Resolve the real location of the component
            try {
                // The real location is the cache key, so callers passing different aliases for one
                // file share a context.
                componentLocation = getComponentLocationToRealLocation(componentLocation);
            } catch (IOException e) {
                throw new PortalException(e);
            }

            // Lookup the InstallContext instance
            InstallContext ic = InstallContext.getInstance(componentLocation);
            // Returns the same map stored earlier, so callers that modify it change the cached
            // copy.
            if (ic.isUptodate()) {
                return ic.getComponentProperties();
            }

            // get component properties
            Map<String, Object> properties = new HashMap<String, Object>();

            // properties from install
            String fileName = PathUtil.getLastPathSegment(PathUtil
                    .ensureForwardSlashes(componentLocation));

            // properties from InstallContext
            try {
                String tempFolder = PathUtil.removeTrailingSlash(PathUtil
                        .ensureForwardSlashes(ic.getTempFolder()
                                .getAbsolutePath()));

                properties.put("temp.folder", tempFolder);
            } catch (IOException ioe) {
                throw new PortalException(ioe);
            }

            String componentType = getInstallProvider().getComponentType(
                    componentLocation);

            String buildNumber = null;

            String buildTimestamp = null;

            String lastModifiedTimestamp = null;

            List<String> installDependency = new ArrayList<String>();

            List<String> includedComponents = new ArrayList<String>();

            // properties from pal/pdp/xml/xtype
            if (new File(componentLocation).exists()) {
                // IOExceptions while reading the component are ignored
                try {
                    installDependency
                            .addAll(getXmlImportDependency(componentLocation));

                    // Remove self references
                    removeSelfFromDependencyList(installDependency, fileName);

                    // Component.xml based properties in Component section and
                    // in-line required dependencies in Required section
                    File componentTypeXmlFile = ic
                            .getFile(componentType + '.' + COMPONENT_XML_PATH);
                    if (componentTypeXmlFile.exists()) {
                        Element root = XMLUtil.loadDocument(
                                componentTypeXmlFile.getAbsolutePath())
                                .getDocumentElement();

                        properties.putAll(XMLUtil
                                .getMapFromElementAttributes(root));

                        properties.put("description", XMLUtil
                                .getNodeTextByXPath(root, "description"));

                        // Parse included components
                        NodeList components = XMLUtil.selectNodeList(root,
                                new String("Components/Component")
                                        .toLowerCase());
                        if (components != null && components.getLength() > 0) {
                            for (int i = 0; i < components.getLength(); i++) {
                                String compName = XMLUtil
                                        .getAttributeEx((Element) components
                                                .item(i), "name");

                                String compType = XMLUtil
                                        .getAttributeEx((Element) components
                                                .item(i), "type");

                                // Construct the full component name such as
                                // compName.compType
                                includedComponents.add(compName + "."
                                        + compType);

                                // Remove self explicitly for included
                                // components
                                // to avoid circular dependencies
                                installDependency.remove(compName);
                            }
                        }

                        properties.put(COMPONENTDATA_PROPERTY_COMPONENTS,
                                includedComponents.toArray(new String[0]));

                        // Parse in-line required dependencies
                        components = XMLUtil.selectNodeList(root, new String(
                                "required/Component").toLowerCase());

                        if (components != null && components.getLength() > 0) {
                            for (int i = 0; i < components.getLength(); i++) {
                                installDependency
                                        .add(XMLUtil.getAttributeEx(
                                                (Element) components.item(i),
                                                "name")
                                                + "."
                                                + XMLUtil
                                                        .getAttributeEx(
                                                                (Element) components
                                                                        .item(i),
                                                                "type"));
                            }
                        }
                    }

                    // required dependencies from the xml import and the
                    // component.xml
                    properties.put(COMPONENTDATA_PROPERTY_REQUIRED,
                            installDependency.toArray(new String[0]));

                    // get properties from manifest
                    try {
                        File file = new File(componentLocation);

                        // Components that are not valid jars fail here, and the IOException leaves
                        // the build and timestamp values null; jarFile is not closed on that path.
                        JarFile jarFile = new JarFile(file);
                        
                        Manifest manifest = jarFile.getManifest();

                        if (manifest != null) {
                            Attributes webMethodsAttrs = manifest
                                    .getAttributes("webMethods");

                            // The main-section timestamp is used only when no "webMethods" section
                            // exists; otherwise the section value, or the current time when empty,
                            // replaces it.
                            buildTimestamp = manifest.getMainAttributes()
                                    .getValue(BUILD_TIMESTAMP);

                            if (webMethodsAttrs != null) {
                                String releaseVersion = webMethodsAttrs
                                        .getValue(Attributes.Name.IMPLEMENTATION_VERSION);

                                String webmBuildNumber = webMethodsAttrs
                                        .getValue(WEBM_BUILD_NUMBER);

                                if (StringTools.notEmpty(releaseVersion)
                                        && StringTools
                                                .notEmpty(webmBuildNumber)) {
                                    buildNumber = releaseVersion + "."
                                            + webmBuildNumber;
                                } else {
                                    // A build number needs both the implementation version and the
                                    // webM build number, giving e.g. "10.15.1234"; if either is
                                    // missing it falls back to "1.0".
                                    buildNumber = "1.0";
                                }

                                buildTimestamp = webMethodsAttrs
                                        .getValue(BUILD_TIMESTAMP);

                                if (StringTools.isEmpty(buildTimestamp)) {
                                    // Using the current time means each read gives a new
                                    // timestamp, so such components never match for optimized
                                    // install.
                                    buildTimestamp = String
                                            .valueOf((new Date()).getTime());
                                }
                            }

                            // Last-modified is only recorded when the jar has a manifest; without
                            // one it stays null and registerComponent writes "0" in its place.
                            lastModifiedTimestamp = String.valueOf(file
                                    .lastModified());
                        }

                        jarFile.close();
                    } catch (IOException ioe) {
                    }
                } catch (IOException ioe) {
                }
            }

            // Populate properties with name, buildNumber, lastUpdatedTime
            properties.put("name", fileName);

            properties.put("buildNumber", buildNumber);

            properties.put("buildTimestamp",buildTimestamp);
            
            properties.put(COMPONENTDATA_PROPERTY_LASTMODIFIED,lastModifiedTimestamp);

            ic.setComponentProperties(properties);

            return properties;
        } finally {
            PerfUtil.actionEnd(token);
        }
    }

    /**
     * Gets a new id for a folder of the component.
     *
     * @param componentLocation
     *            a description or URL for component.
     * @return a new ID, could be used for installing a component.
     * @throws PortalException
     */
    protected IThingID getFolderID(String componentLocation)
            throws PortalException {
        componentLocation = PathUtil.ensureForwardSlashes(componentLocation);
        String componentType = getInstallProvider().getComponentType(
                componentLocation);

        IThingID folderID = (IThingID) PortalSystem.getPortalSystem()
                .acquireURI("folder.install." + componentType);

        return folderID;
    }

    /**
     * Register this component into a folder.
     *
     * @param componentLocation
     *            a description or URL for component.
     * @return info about the component.
     */
    @Override
    public IThingID registerComponent(String componentLocation, IThingID userId)
            throws PortalException {

        try {
            componentLocation = getComponentLocationToRealLocation(componentLocation);
        } catch (IOException e) {
            throw new PortalException(e);
        }

        IThingID folderID = getFolderID(componentLocation);

        IMechanicsManager mm = PortalSystem
                .getComponentProvider(IMechanicsManager.class);

        IContainerMechanics containerMechanics = (IContainerMechanics) mm
                .getMechanics(folderID);

        IThingID itemID = null;

        Map<String, Object> properties = getComponentProperties(componentLocation);

        String name = getComponentName(componentLocation, properties);

        String buildTimestamp = (String) properties.get(COMPONENTDATA_PROPERTY_BUILDTIMESTAMP);

        String lastModified = (String) properties.get(COMPONENTDATA_PROPERTY_LASTMODIFIED);

        // Record the timestamps into the info field
        if (buildTimestamp != null || lastModified != null) {
            StringBuilder sb = new StringBuilder();
            // Both parts are written even if one is missing, so the "build,modified" layout parsed
            // in installComponentSafe always holds.
            sb.append(buildTimestamp != null ? buildTimestamp : "0")
                    .append(',').append(
                            lastModified != null ? lastModified : "0");

            properties.put("info", sb.toString());
        }

        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

        IBasicMechanics basicMechanics = null;
        // An existing child with this name is updated in place rather than duplicated.
        if (!containerMechanics.hasPrimaryChild(folderID, name)) {
            itemID = containerMechanics.createChild(folderID, userId,
                    getInstallComponentXTypeID(), properties, gp
                            .getPortalSystemLocale());

            basicMechanics = (IBasicMechanics) mm.getMechanics(itemID);
        } else {
            itemID = containerMechanics.getPrimaryChild(folderID, name);

            basicMechanics = (IBasicMechanics) mm.getMechanics(itemID);

            basicMechanics.updateProperties(itemID, userId, properties, gp
                    .getPortalSystemLocale());

        }

        // Add content
        InputStream content = null;

        try {
            content = FileUtil.getInputStream(componentLocation);

            String type = MimeUtil.getContentTypeFromLocation(componentLocation);

            basicMechanics.updateContent(itemID, userId, content, type, false,
                     componentLocation);
        } catch (IOException ioe) {
            throw new PortalException(ioe);
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (Exception ex) {
                }
            }
        }

        // The deploy folder copy and map entry are updated last, only after content storage
        // succeeded.
        addComponentToDeployFolder(name, componentLocation);

        return itemID;
    }

    /**
     * Unregister component from system
     *
     * @param componentName
     *            is a component name
     **/
    @Override
    public void unregisterComponent(String componentName) throws PortalException {
        IURI uri = getComponentURI(componentName);

        if (uri instanceof IThingID) {
            IThingID itemID = (IThingID)uri;
            IBasicMechanics basicMechanics = (IBasicMechanics)getMechanicsManager().getMechanics(itemID);
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            // The stored name replaces the caller's name so the deploy folder entry matching the
            // repository item is removed.
            componentName = itemID.getThing().getName(gp.getPortalSystemLocale().getLanguage());
            
            basicMechanics.delete(itemID);
        }

        removeComponentFromDeployFolder(componentName);
    }

    /**
     * Add component into the deploy folder and update local map
     *
     * @param name
     *            is a component name.
     * @param filePath
     *            the path to source file
     *
     **/
    protected void addComponentToDeployFolder(String name, String filePath)
            throws PortalException {
        File dest = new File(m_deployDir, name);
        File source = new File(filePath);

        // Copies only when source and destination are different files and the destination is
        // missing or its timestamp falls outside the 3-second window; a component already sitting
        // in the deploy folder is never copied onto itself.
        if (!dest.equals(source)
                && (!dest.exists() || !sameFileTimestamp(dest.lastModified(),
                        source.lastModified()))) {
            try {
                FileUtil.copyFile(source.getAbsolutePath(), dest
                        .getAbsolutePath(), false);
            } catch (IOException ioe) {
                throw new PortalException(ioe);
            }
        }

        // Both the registered name and the source file name are recorded, because they can differ
        // (for example a temp_-prefixed source) and later isUptodate lookups may use either.
        setUptodate(name, m_deployMap, getDeployMapLocation());

        // When source and destination share a name this rewrites the same entry and persists the
        // map a second time.
        setUptodate(source.getName(), m_deployMap, getDeployMapLocation());
    }

    /**
     * Remove component files from the deploy folder
     *
     * @param name
     *            is a component name.
     *
     **/
    protected void removeComponentFromDeployFolder(String name) {
        File dest = new File(m_deployDir, name);
        // The map entry is dropped only when the file is already gone or the delete succeeded; a
        // failed delete leaves the entry so the file is still tracked.
        boolean b = !dest.exists() || dest.delete();

        if (b) {
            setRemoved(name, m_deployMap, getDeployMapLocation());
        }

    }

    /**
     * Return the map stored in the file deployMap.properties.
     *
     * @return an instance of Map that keeps info about all components.
     */
    @Override
    public Map<String, String> getDeployMap() {
        return m_deployMap;
    }

    public String getDeployMapLocation() {
        return this.deployMapLocation;
    }
    
    public String getContainerDeployMapLocation() {
        return this.containerDeployMapLocation;
    }
    
    public String getConfigsDeployMapLocation() {
        return this.configsDeployMapLocation;
    }
    
    /**
     * Records the current modification time of the named file in the deploy
     * folder and persists the map.
     *
     * @param name
     * @param deployMap
     * @param deployMapLoc
     */
    public synchronized void setUptodate(String name,
            Map<String, String> deployMap, String deployMapLoc) {
        try {
            // The timestamp stored is that of the file in the deploy folder, not the source, so it
            // matches what isUptodate later reads; if the file is absent the IOException is only
            // logged and the map is left unchanged and unpersisted.
            Path path = Paths.get(m_deployDir.toURI()).resolve(name);
            deployMap.put(name, String.valueOf(Files.getLastModifiedTime(path).toMillis()));
            InstallMechanicsUtils.persistDeployMap(deployMap, deployMapLoc);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    public synchronized void setRemoved(String name,
            Map<String, String> deployMap, String deployMapLoc) {
        try {
            deployMap.remove(name);
            InstallMechanicsUtils.persistDeployMap(deployMap, deployMapLoc);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    public synchronized void setRemoved(Collection<String> namesList,
            Map<String, String> deployMap, String deployMapLoc) {
        try {
            Iterator<String> iterator = namesList.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                deployMap.remove(name);
            }

            InstallMechanicsUtils.persistDeployMap(deployMap, deployMapLoc);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }          
    }

    /**
     * Returns whether the file with given name in the deploy folder matches
     * the modification timestamp remembered in the deploy map. Returns false
     * if the file is absent.
     *
     * @param name
     * @return
     * @throws PortalException
     */
    @Override
    public synchronized boolean isUptodate(String name) throws PortalException {

        // The deploy map file itself lives beside the components and must never be treated as a
        // stale component.
        if (name.equals(DEPLOY_MAP_FILE)) {
            return true;
        }

        File file = new File(m_deployDir, name);

        // Directories are always reported as up to date; only plain files are compared against the
        // map.
        if (file.isDirectory()) {
            return true;
        }

        if (!file.exists()) {
            return false;
        }

        long newModified = file.lastModified();

        // A name missing from the map or holding a non-numeric value parses as 0, which never
        // matches a real modification time, so such files read as out of date.
        long lastModifed = StringTools.parseLongDef(getDeployMap()
                .get(name), 0);

        return sameFileTimestamp(newModified, lastModifed);
    }

    public synchronized boolean isUptodate(String name, File deployDir,
            String deployMap) throws PortalException {

        if (name.equals(deployMap)) {
            return true;
        }

        File file = new File(deployDir, name);

        if (file.isDirectory()) {
            return true;
        }

        if (!file.exists()) {
            return false;
        }

        long newModified = file.lastModified();

        // This overload checks against the main deploy map even when a different deploy folder and
        // map file name are passed in; deployMap here is only the file name to skip.
        long lastModifed = StringTools.parseLongDef(getDeployMap()
                .get(name), 0);

        return sameFileTimestamp(newModified, lastModifed);
    }

    private boolean sameFileTimestamp(long newModified, long lastModifed) {
        // Modification times within 3000 ms of each other count as equal, so coarse file-system
        // timestamps or a copy that shifts mtime slightly do not force a reinstall. Example:
        // 1700000001000 and 1700000003500 differ by 2500 and match; a difference of exactly 3000
        // does not.
        return Math.abs(newModified - lastModifed) < 3000;
    }

    public static int getInstallComponentXTypeID() {
        IMetaManager metaManager = PortalSystem
                .getComponentProvider(IMetaManager.class);

        IMetaContext metaContext = metaManager.getDefaultContext();

        IXTypeService xtypeService = metaContext.getXTypeService();

        return xtypeService
                .getXTypeID(BasicInstallMechanics.INSTALL_COMPONENT_ITEM_DBO);
    }

    public static int getInstallFolderXTypeID() {
        IMetaManager metaManager = PortalSystem
                .getComponentProvider(IMetaManager.class);

        IMetaContext metaContext = metaManager.getDefaultContext();

        IXTypeService xtypeService = metaContext.getXTypeService();

        return xtypeService
                .getXTypeID(BasicInstallMechanics.INSTALL_COMPONENT_FOLDER_DBO);
    }

    /**
     * Return the name of the IInstallService installation service (supporting
     * installation of this type of components) currently managed by the
     * mechanics. could be null if mechanics does not depend on the IInstallComponent.
     */
    public String getInstallServiceName() {
        return null;
    }

    /**
     * Returns IInstallService for given componentLocation and properties.
     * @param properties
     * @return
     * @throws PortalException
     */
    protected IInstallService getInstallService(Map<String, Object> properties)
                                        throws PortalException {
        String configFile = getComponentData().getConfigFile();

        // configFile is written into the caller's properties map, which is then passed on to the
        // install service.
        properties.put("configFile", configFile);

        IInstallService installService = getInstallProvider().getService(getInstallServiceName());

        // getInstallServiceName returns null here, so subclasses must override it for installs to
        // work.
        if (installService == null) {
            throw new PortalException(Mech.class,
                    "POP.003.0071",
                    new Object[] { getInstallServiceName() });
        }

        return installService;
    }

    /**
     * Install component.
     *
     * @param componentLocation
     *            a description or URL for component.
     * @param properties
     *            map with additional properties
     * @throws PortalException
     *             the exception in case of any error
     */
    public void installComponent(String componentLocation, IThingID userId,
            Map<String, Object> properties) throws PortalException {
        componentLocation = PathUtil.ensureForwardSlashes(componentLocation);

        getInstallService(properties).install(componentLocation, properties);
    }

    /**
     * Install component, trying to recover from a failed install.
     *
     * @param componentLocation
     *            a description or URL for component.
     * @param properties
     *            map with additional properties
     * @throws PortalException
     *             the exception in case of any error
     */
    @Override
    public void installComponentSafe(String componentLocation, IThingID userId,
            Map<String, Object> properties) throws PortalException {
        logger.debug(">>> INSTALLING: " + componentLocation);

        componentLocation = PathUtil.ensureForwardSlashes(componentLocation);

        String componentName = "unknown";

        try {
            componentLocation = getComponentLocationToRealLocation(componentLocation);

            // Create a new InstallContext instance
            InstallContext.createInstance(componentLocation);

            // Populate component properties
            properties.putAll(getComponentProperties(componentLocation));

            componentName = (String) properties.get("name");
        } catch (Throwable e) {
            logger.debug("Cannot get component properties", e);

            // Any failure while resolving the location or reading properties ends the install
            // here; componentName stays "unknown" if the name was never read.
            throw new InstallationFailedException(e, componentName, true);
        }
        
        // --------------------------.
        // Check optimized install    |
        // --------------------------'
        IURI existingComponentURI = getComponentURI(componentName);

        boolean upgrade = (existingComponentURI != null);
        
        // Dependencies are checked before any install work and throw
        // UnsatisfiedComponentDependencyException, so a component with missing requirements never
        // reaches the install service.
        checkRequiredComponens (componentName, properties);
    
        if ( upgrade && existingComponentURI instanceof IThingID ) {
            String newBuildTimestamp = 
                (String) properties.get(COMPONENTDATA_PROPERTY_BUILDTIMESTAMP);
            
            IThing componentThing = ((IThingID)existingComponentURI).getThing();
                
            String info2 = componentThing.getInfo();
            
            // The info field is written by registerComponent as "buildTimestamp,lastModified", for
            // example "1699999999000,1700000001000"; missing parts fall back to "0".
            String[] infos = (info2!=null) ? info2.split(",") : null;
            
            String installedBuildTimestamp = (infos != null && infos.length > 0) ? infos[0] : "0";
            String installedLastUpdated    = (infos != null && infos.length > 1) ? infos[1] : "0";
                
            // Check whether this is an optimized install (i.e Hot Deploy)
            properties.remove(OPTIMIZED_INSTALL);

            boolean useOptimizedInstall = ImportSessionContext.getSessionInstance().isOptimizedInstall();

            boolean optimizedInstall = false;
            // Optimized mode needs all of: no product upgrade in progress, the import session
            // asking for it, and an unchanged build timestamp; a null new timestamp always
            // disables it.
            optimizedInstall = !BuildVersion.isUpgrade()
                               && useOptimizedInstall
                               && newBuildTimestamp != null
                               && newBuildTimestamp.equals(installedBuildTimestamp);                  
            logger.debug("Checking optimized mode: "
                    + "allowOptimized=" + allowOptimized + ", "
                    + "isUpgrade=" + BuildVersion.isUpgrade() + ", "
                    + "useOptimizedInstall=" + useOptimizedInstall + ", "
                    + "newBuildTimestamp=" + newBuildTimestamp + ", "
                    + "installedBuildTimestamp=" + installedBuildTimestamp
            );

            if (optimizedInstall && allowOptimized) {
                /*
                 * Optimized install occurs when an existing component is replaced by a new version
                 * with the same build timestamp.
                 */
                
                logger.debug("Not an upgrade and new compononent has different build timestamp");

 
                // While a cluster node initializes, matching build timestamps alone are enough to
                // skip the full install.
                if (BuildVersion.isClusterNodeInitialization()) {           
                    logger.debug("Running OPTIMIZED installation mode.  Initializing a cluster node.");
                    properties.put( OPTIMIZED_INSTALL, String.valueOf(true)); // mark it as optimized case 
                }
                else {
                    File dest = new File(m_deployDir, componentName);
                    File source = new File(componentLocation);

                    boolean isInDeployFolder = dest.equals(source); 
                    
                    // Compare timestamp of the new file with timestamp of the old file
                    long installedLastModified = Long.parseLong (installedLastUpdated);
                    
                    logger.debug("Checking optimized 2: new file datestamp="+source.lastModified()+",existing file datestamp="+installedLastModified);
                    logger.debug("File datestamp same="+sameFileTimestamp(source.lastModified(), installedLastModified));
                    logger.debug("Hot deploying via deploy folder="+isInDeployFolder);

                    // A file dropped into the deploy folder with a newer modification time is
                    // still fully installed even when the build timestamp is unchanged; a file
                    // outside the deploy folder is optimized on build timestamp alone.
                    if ( isInDeployFolder && !sameFileTimestamp(source.lastModified(), installedLastModified) ) {
                        logger.debug("Not running OPTIMIZED installation mode");
                    }
                    else {
                        // Mark it as already uptodate
                        properties.put( OPTIMIZED_INSTALL, String.valueOf(true));
        
                        logger.debug("Running in OPTIMIZED installation mode!");
                    }
                }
            }
        }

        try {
            // before we trigger all the component installation we need to clear all of the request specific attributes off context
            clearContextRequestAttributes();

            // first install
            installComponent(componentLocation, userId, properties);
        } catch (Throwable t) {
            // try to recover
            handleException(componentName, properties, upgrade,
                    componentLocation, userId, t);
        }
    }
    
    private void handleException(
        String componentName, 
        Map<String, Object> properties, 
        boolean isUpgrade, 
        String componentLocation, 
        IThingID userId, 
        Throwable t
    ) 
            throws InstallationFailedException {

        try {
            // Clean up the previous (failed) item
            if (isUpgrade) {
                // upgrade - reinstall the previous working version

                String existingComponentLocaiton = null;

                logger.warn("Trying to recover by reinstalling previous version of: "
                        + componentName);

                try {
                    existingComponentLocaiton = getComponentLocation(
                            getComponentURI(componentName), false);

                    installComponent(existingComponentLocaiton, userId,
                            properties);

                    addComponentToDeployFolder(componentName,
                            existingComponentLocaiton);
                } finally {
                    // The deploy map is refreshed even when reinstalling the old version fails, so
                    // the deploy folder file is not picked up again as a pending change.
                    setUptodate(componentName, m_deployMap, getDeployMapLocation());

                    // Clean up the new temp install
                    releaseInstallContext(existingComponentLocaiton);
                }
            } else {

                // recover from the previous installation failure

                logger
                        .warn("Trying to recover by uninstalling failed component: "
                                + componentName);

                try {
                    // Try uninstall, but don't worry if it fails.
                    uninstallComponent(componentLocation, userId, properties);
                } catch (PortalException pe) {

                } finally {
                    // The map entry is dropped whether or not uninstall succeeded, so the failed
                    // component is not treated as installed.
                    setRemoved(componentName, m_deployMap, getDeployMapLocation());
                }
            }
        } catch (Throwable t1) {
            // A system component that cannot be recovered stops the server with a runtime
            // exception; any other component only logs a warning and the original failure is
            // rethrown.
            if (isSystemComponent(componentName)) {
                // Really should not happen but... we have a failed system component
                // that is not removed. Let the server fail...
                logger.error(
                        "Error recovering from the previous failure to install system component: "
                                + componentName, t1, getInstallProvider().getLogger());
                // Fail hard
                throw new PortalRuntimeException(
                        Mech.class,
                        "POP.003.0140",
                        new Object[] { componentName, t1.getMessage() });
            } else {
                // just warn and try to proceed
                logger.warn(
                        "Error recovering from the previous failure to install component: "
                                + componentName, t1, getInstallProvider()
                                .getLogger());
            }
        }

        // rethrow the original installation failure
        throw new InstallationFailedException(t, componentName, !isUpgrade);
    }

    private void checkRequiredComponens(String componentName, Map<String, Object> properties) throws PortalException {
        // Ensure all required dependencies:
        // -- either installed
        // -- or are specified as to be installed
        String[] requiredComponents = getRequiredComponents(properties);

        List<String> missingComponents = null;
        List<String> missingTypes = null;

        for (int i = 0; i < requiredComponents.length; i++) {
            boolean available = false;
            String required = requiredComponents[i];

            // The last dot splits name and type; "a.b.pdp" has type "pdp" and a name without a dot
            // has none.
            int typeIndex = required.lastIndexOf('.');

            String requiredComponentType = (typeIndex == -1) ? null : required.substring(typeIndex + 1);

            // A dependency with no extension or a .pdp extension is looked up as an xtype first.
            boolean isXType = requiredComponentType == null
                    || PORTLET_PACKAGE_EXT.substring(1).equals(requiredComponentType);

            if (isXType) {
                String requiredXTypeName = ISO9075.decode(getXTypeFromComponentName(required));

                available = checkXTypeAvailable(required, requiredXTypeName);

                required = getComponentNameFromXType(requiredXTypeName);
            } else {
                available = (getComponentURI(required) != null);
            }

            /**
             * Here we look at the potential dependent components. Once the
             * typeIndex is != -1 means we have a word and a '.' followed by
             * another word ,, now the second word could be representing the
             * xtype name or the component type of a particular component, for
             * e.g. "wm_xt_basic_crows.previews.silverlight.pdp" here
             * 'silverlight' shows us that this is a component type of
             * 'previews' and 'wm_xt_basic_crows' with 'pdp' extension
             * represents the component type of the 'wm_xt_basic_crows'
             * component.
             */
            if (!available && typeIndex != -1) {
                // we don't really know if what we're having here is a component
                // type, or an xtype.
                // to check that, first we assume that we're having xtype
                // dependency, and thus search for the xType
                // that would be centered with the given name,
                // for e.g. 'wm_xt_basicLittlePreview'
                if (required.indexOf("___") != -1) {
                    String requiredXTypeName = ISO9075.decode(required);

                    available = checkXTypeAvailable(required, requiredXTypeName);

                    required = getComponentNameFromXType(requiredXTypeName);
                } else if (this.isAppPlatformAsset(requiredComponentType)) {
                    String requiredAssetName = required.substring(0, typeIndex);

                    available = isBundleInstalled(requiredAssetName);
                }
            }

            if (!available) {
                if (missingComponents == null) {
                    missingComponents = new ArrayList<String>();
                }

                // missingComponents holds resolved names and missingTypes the names as declared,
                // each without duplicates; only the resolved names go into the exception.
                if (checkNeedsComponent(missingComponents, required)) {
                    missingComponents.add(required);
                }

                // add the initial missed component name to pass
                // to the user
                if (missingTypes == null) {
                    missingTypes = new ArrayList<String>();
                }

                if (checkNeedsComponent(missingTypes, requiredComponents[i])) {
                    missingTypes.add(requiredComponents[i]);
                }

            }

        }

        if (missingComponents != null && !missingComponents.isEmpty()) {
            String missing = StringTools.toString(missingComponents, ",");

            String missing2 = StringTools.toString(missingTypes, ",");

            logger.debug("Found unresolved dependencies for : "
                    + componentName + " -> missing components [" + missing
                    + "] OR missing types within existing components ["
                    + missing2 + "]");

            throw new UnsatisfiedComponentDependencyException(componentName,
                    missing, missingComponents.toArray(new String[0]));
        }
    }

    private boolean isBundleInstalled(String bundleName) {
        Bundle bundle = FrameworkUtil.getBundle(BasicInstallMechanics.class);

        BundleContext ctx = bundle.getBundleContext();

        if (ctx != null) {
            Bundle[] bundles = ctx.getBundles();

            for (Bundle b : bundles)
                if (b.getSymbolicName().equals(bundleName))
                    return true;
        }

        return false;
    }

    private boolean isAppPlatformAsset(String type) {
        if (type.equalsIgnoreCase(AcdlConstants.SAGAssetType.AppPlatform_Bundle
                .getImplType())
                || type
                        .equalsIgnoreCase(AcdlConstants.SAGAssetType.AppPlatform_Config
                                .getImplType())
                || type
                        .equalsIgnoreCase(AcdlConstants.SAGAssetType.AppPlatform_JndiResource
                                .getImplType())
                || type
                        .equalsIgnoreCase(AcdlConstants.SAGAssetType.AppPlatform_Service
                                .getImplType())
                || type
                        .equalsIgnoreCase(AcdlConstants.SAGAssetType.AppPlatform_WepApp
                                .getImplType())) {

            return true;
        }

        return false;
    }

    private boolean checkXTypeAvailable(String required,
            String requiredXTypeName) throws PortalException {
        boolean available;

        IMetaManager metaManager = PortalSystem
                .getComponentProvider(IMetaManager.class);

        IMetaContext metaContext = metaManager.getDefaultContext();

        boolean isBaseType = true;

        // A name that resolves as a base type is checked by repository lookup of the component;
        // otherwise it must be a valid xtype.
        try {
            metaContext.getTypeService().getTypeFromName(requiredXTypeName);
        } catch (MetaException e) {
            isBaseType = false;
        }

        if (!isBaseType) {
            IXTypeService xtService = metaContext.getXTypeService();

            available = xtService.isValidXType(requiredXTypeName);
        } else {
            available = (getComponentURI(required) != null);
        }
        return available;
    }

    /**
     * Returns the instance of IMechanicsManager from the system.
     *
     * @return
     */
    protected IMechanicsManager getMechanicsManager() {
        IMechanicsManager mm = PortalSystem
                .getComponentProvider(IMechanicsManager.class);

        return mm;
    }

    /**
     * Returns the admin user ID from the system.
     *
     * @return
     * @throws PortalException
     */
    protected IThingID getUserID() throws PortalException {

        IMetaManager metaManager = PortalSystem
                .getComponentProvider(IMetaManager.class);
        return metaManager.getDefaultContext().getUserService()
                .getAdminUserID();
    }

    /**
     * Uninstall component.
     *
     * @param componentLocation
     *            a description or URL for component.
     * @param properties
     *            map with additional properties
     */
    @Override
    public void uninstallComponent(String componentLocation, IThingID userId,
            Map<String, Object> properties) throws PortalException {
        
        componentLocation = PathUtil.ensureForwardSlashes(componentLocation);

        try {
            getInstallService(properties).uninstall(componentLocation,properties);
        } catch (Throwable e) {
            String componentName = getComponentName(componentLocation, properties);

            // The deploy map entry is dropped even though uninstall failed, so the component is
            // not seen as installed afterwards.
            setRemoved(componentName, m_deployMap, getDeployMapLocation());

            if (e instanceof PortalException) {
                // Expected failures are reported as warnings rather than errors.
                if (((PortalException) e).isExpected()) {
                    throw new InstallationWarningException(e, componentName);
                }

                throw (PortalException) e;
            }

            throw new PortalException(e);
        }

    }

    /**
     * Returns the component name.
     *
     * @param componentLoaction
     * @param properties
     * @return
     * @throws PortalException
     */
    protected String getComponentName(String componentLoaction,
            Map<String, Object> properties) throws PortalException {

        // Missing properties are filled in, and a caller-supplied map is modified in place.
        if (properties == null || properties.get("name") == null) {
            if (properties == null) {
                properties = getComponentProperties(componentLoaction);
            } else {
                properties.putAll(getComponentProperties(componentLoaction));
            }
        }

        String componentName = (String) properties.get("name");

        // Names of temp copies look like "temp_<id>.<name>"; everything up to the first dot is
        // dropped, so "temp_12.foo.pdp" gives "foo.pdp".
        if (componentName.startsWith("temp_")) {
            componentName = componentName.substring(componentName.indexOf('.') + 1);
        }

        return componentName;
    }

    /**
     * Removes self references from dependency lists in order to avoid circular
     * dependnecies
     *
     * @param depList
     *            list of components dependent on
     * @param fileName
     *            component name that we will remove from the dependency list
     */
    protected void removeSelfFromDependencyList(List<String> depList,
            String fileName) {
        String xtypeName = getXTypeFromComponentName(fileName);

        // exact like case
        depList.remove(xtypeName);

        depList.remove(fileName);

        String specialNumberStartingCaseName = null;

        // Names starting with a digit also get an "_"-prefixed pattern removed, for example
        // "3d.pdp" removes entries starting with "_3d___" as well as "3d___".
        if (Character.isDigit(fileName.charAt(0))) {
            specialNumberStartingCaseName = CHARACTER_UNDERSCORE + xtypeName

            + "___";

            specialNumberStartingCaseName = specialNumberStartingCaseName
                    .toLowerCase();
        }

        xtypeName = xtypeName + "___";

        xtypeName = xtypeName.toLowerCase();

        Iterator<String> it = depList.iterator();

        while (it.hasNext()) {
            String value = it.next();

            // Matching is by prefix against the lower-cased pattern, and values are not
            // lower-cased, so upper-case entries are left in place.
            if (value.indexOf(xtypeName) == 0
                    || (specialNumberStartingCaseName != null && value
                            .indexOf(specialNumberStartingCaseName) == 0)) {
                it.remove();
            }
        }
    }

    /**
     * Returns the component location with forward slashes.
     *
     * @param componentLocation
     * @return
     * @throws PortalException
     */
    protected String insureComponentLocationIsLocal(String componentLocation)
            throws PortalException {
        return PathUtil.ensureForwardSlashes(componentLocation);
    }

    /**
     * Get a url to component.
     *
     * @param componentUri
     *            is a object's URI.
     * @return a url to component.
     */
    @Override
    public String getComponentLocation(IURI componentUri)
            throws PortalException {
        return getComponentLocation(componentUri, true);
    }

    /**
     * Returns the component file from the deploy folder if allowed and
     * present, otherwise extracts the stored content into a temporary area and
     * returns the location of that file.
     *
     * @param componentUri
     * @return
     * @throws PortalException
     */
    protected String getComponentLocation(IURI componentUri,
            boolean canUseFromDeployFolder) throws PortalException {

        String name = getComponentName(componentUri);

        String tempFileName = "";

        try {
            // check deploy folder first
            String location = FileUtil.getRealLocation(DEPLOY_FOLDER_LOCATION
                    + name);

            File file = new File(location);

            // The deploy folder copy is skipped when the caller needs the stored version, as the
            // recovery path does; otherwise content is copied from the repository into a new temp
            // directory.
            if (canUseFromDeployFolder && file.exists()) {
                return PathUtil.ensureForwardSlashes(file.getAbsolutePath());
            }

            // file doesnot exist in deploy folder or we do not get it from here
            // so extract it from db to ensure we get latest version
            location = PathUtil.ensureForwardSlashes(location);

            tempFileName = PathUtil.appendPath(FileUtil.createTempDirectory(),
                    PathUtil.getLastPathSegment(location));

            tempFileName = FileUtil.ensureFileProtocol(tempFileName);

            FileUtil.copyContent(META_PROTOCOL + componentUri, tempFileName);

            return FileUtil.getRealLocation(tempFileName);
        } catch (Exception e) {
            logger.warn(
                    "Component: '" + name + "'  " + "componentUri '"
                            + componentUri + "' " + "tempFileName  '"
                            + tempFileName + "' ");

            throw new PortalException(e);
        }
    }

    /*
     * Get the component name
     */
    private String getComponentName(IURI componentUri) throws PortalException {
        if (!(componentUri instanceof IThingID)) {
            throw new PortalException(Mech.class,
                    "POP.003.0072",
                    new Object[] { componentUri.toString() });
        }

        IThingID thingID = (IThingID) componentUri;

        IThing componentInfo = thingID.getThing();

        IGlobalProvider gp = PortalSystem
                .getComponentProvider(IGlobalProvider.class);

        return componentInfo.getName(gp.getPortalSystemLocale().getLanguage());
    }

    @Override
    public void reinstallComponent(IURI componentUri, IThingID userId,
            Map<String, Object> properties) throws PortalException {

        String componentLocation = null;

        try {
            componentLocation = getComponentLocation(componentUri);

            getInstallService(properties).install(componentLocation, properties);

            // Remember the component as being up-to-date
            IGlobalProvider gp = PortalSystem
                    .getComponentProvider(IGlobalProvider.class);

            String name = ((IThingID) componentUri).getThing().getName(
                    gp.getPortalSystemLocale().getLanguage());

            setUptodate(name, m_deployMap, getDeployMapLocation());
        } finally {
            if (componentLocation != null) {
                releaseInstallContext(componentLocation);
            }
        }
    }

    /**
     * Sends a deploy event for the component
     */
    @Override
    public void fireDeployComponentEvent(IThingID userId, String componentName,
            String componentLocation) throws PortalException {
        try {
            new ComponentDeploymentEvent(0,
                    componentName, componentLocation).raise();
        } catch (IOException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Sends an undeploy event for the component
     */
    @Override
    public void fireUndeployComponentEvent(IThingID userId,
            String componentName, String componentLocation)
            throws PortalException {
        try {
            new ComponentDeploymentEvent(1,
                    componentName, componentLocation).raise();
        } catch (IOException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Sends an installComponent event based on component uri
     */
    @Override
    public void fireInstallComponentEvent(IThingID userId, int status,
            IURI componentUri) throws PortalException {
        if (componentUri != null && componentUri instanceof IThingID) {
            IThingID thingID = (IThingID) componentUri;
            if (thingID.getThing() != null
                    && thingID.getThing().getParentID() != null) {
                IThingID parentFolderID = thingID.getThing().getParentID();

                IMechanicsManager mm = PortalSystem
                        .getComponentProvider(IMechanicsManager.class);

                IContainerMechanics basicMechanics = (IContainerMechanics) mm
                        .getMechanics(parentFolderID);

                basicMechanics.fireAddChildEvent(parentFolderID, userId,
                        512, thingID);
            }
        }
    }

    /**
     * Returns the URI of the active installed component with the given name,
     * or null.
     *
     * @param componentName
     * @return
     */
    @Override
    public IURI getComponentURI(String componentName) throws PortalException {
        // The install folder is chosen by component type, so the same name under different types
        // is looked up in different folders.
        IThingID folderID = getFolderID(componentName);

        if (null == folderID) {
            return null;
        }

        IMechanicsManager mm = PortalSystem
                .getComponentProvider(IMechanicsManager.class);

        IContainerMechanics containerMechanics = (IContainerMechanics) mm
                .getMechanics(folderID);

        IThingID itemID = containerMechanics.getPrimaryChild(folderID,
                componentName);

        // The cache is flushed so a version replaced by another node is not read stale; only items
        // in state 1 count as installed.
        if (itemID != null) {
            // special logic to flush the cache of any items we might get
            // notified about to prevent old version IThing object in cache
            itemID.getMetaContext().getThingService().flushCache(itemID);

            if (itemID.getThing() == null
                    || itemID.getThing().getState() != 1) {
                // treat this as if it doesn't exist
                itemID = null;
            }
        }

        return itemID;
    }

    /*
     * Always allows installation.
     */
    public boolean canInstallComponent(IThingID userId,
            String componentLocation, Map<?, ?> capabilities)
            throws PortalException {
        return true;
    }

    /*
     * Throws PortalAccessException if canInstallComponent returns false.
     */
    public void checkInstallComponent(IThingID userId,
            String componentLocation, Map<?, ?> capabilities)
            throws PortalException, PortalAccessException {
        // canInstallComponent always returns true here, so this only throws when a subclass
        // overrides it.
        if (!canInstallComponent(userId, componentLocation, capabilities)) {
            throw new PortalAccessException(Mech.class,
                    "POP.003.0073", userId);
        }
    }

    /**
     * Sends an uninstallComponent event based on component uri
     */
    @Override
    public void fireUninstallComponentEvent(IThingID userId, int status,
            IURI componentUri, IURI containerUri) throws PortalException {
        if (componentUri != null && containerUri != null
                && componentUri instanceof IThingID && containerUri instanceof IThingID) {
            IMechanicsManager mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            IBasicMechanics basicMechanics = (IBasicMechanics) mm
                    .getMechanics(componentUri);

            basicMechanics.fireDeleteEvent((IThingID) componentUri,
                    (IThingID) containerUri, userId,
                    512);
        }
    }

    /**
     * Returns the IInstallProvider.
     *
     * @return
     */
    protected IInstallProvider getInstallProvider() {
        return PortalSystem
                .getComponentProvider(IInstallProvider.class);
    }

    /**
     * Get the real location of the input file.
     *
     * @param componentLocation
     * @return
     * @throws IOException
     */
    protected String getComponentLocationToRealLocation(String componentLocation)
            throws IOException {
        return FileUtil.getRealLocation(componentLocation);
    }

    /**
     * Checks if is the component required.
     *
     * @param missingComponents
     * @param required
     *
     * @return
     */
    protected boolean checkNeedsComponent(List<String> missingComponents,
            String required) {
        return !missingComponents.contains(required);
    }

    private static void clearContextRequestAttributes() throws PortalException {
        IContext context = ContextFactory.acquireContext(true);

        List<String> keysToDelete = new ArrayList<String>();

        // Keys are collected first and removed afterwards to avoid modifying the map while
        // iterating its key set.
        Map<?, ?> attribMap = context.getAttributes(IContext.SCOPE_REQUEST);

        for (Object mapKey : attribMap.keySet()) {
            String mapKeyString = mapKey.toString();

            if (!mapKeyString.startsWith("mode_")) {
                keysToDelete.add(mapKeyString);
            }
        }

        for (String keyToDelete : keysToDelete) {
            attribMap.remove(keyToDelete);
        }
    }

    /**
     * An implementation of the IDependencyFileLocator interface that resolves
     * dependency files by extracting them from the component to a temporary
     * location.
     */
    public static class DependencyFileLocator implements IDependencyFileLocator {
        private final static String DEPLOY_TEMP = "deploytemp:/";

        private final static String WEB_RESOURCE = "webresource:/";

        String m_componentLocation;

        List<File> m_tempFiles = new ArrayList<File>();

        public DependencyFileLocator(String componentLocation) {
            m_componentLocation = componentLocation;
        }

        @Override
        public InputStream resolveDependencyStream(String file)
                throws IOException {
            String tempFileName = FileUtil.getTempFile(TEMP_EXT);

            boolean expand = false;

            // deploytemp:/, webresource:/ and leading-slash paths are read from inside the
            // component archive; anything else is opened as an ordinary location.
            if (file.startsWith(DEPLOY_TEMP)) {
                file = file.substring(DEPLOY_TEMP.length());

                expand = true;
            }

            if (file.startsWith(WEB_RESOURCE)) {
                file = file.substring(WEB_RESOURCE.length());

                expand = true;
            }

            if (file.startsWith("/")) {
                file = file.substring(1);

                expand = true;
            }

            if (expand) {
                FileUtil.expandFile(m_componentLocation, file, tempFileName);

                File temp = new File(tempFileName);

                if (temp.exists()) {
                    m_tempFiles.add(temp);

                    return new FileInputStream(temp);
                } else {
                    // A missing archive entry yields null rather than an exception.
                    return null;
                }
            } else {
                return FileUtil.getInputStream(file);
            }
        }

        public void cleanup() throws IOException {
            Iterator<File> it = m_tempFiles.iterator();

            while (it.hasNext()) {
                File temp = it.next();

                // Temp files are deleted but stay in the list, so a second cleanup only retries
                // the same deletes.
                temp.delete();
            }
        }

        public String resolveDependencyFile(String location) throws IOException {
            return null;
        }
    }
}
