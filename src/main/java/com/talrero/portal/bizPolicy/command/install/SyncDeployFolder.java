/*
 * Brings installed components in line with the files in the deploy:/ folder. determineFileList
 * compares the folder listing with the install mechanics' deploy map and fills m_toInstall, in
 * type order then name order, and m_toUninstall; syncDeployFolder then runs every uninstall before
 * any install. Installs are driven by m_processStack: when the install policy reports missing
 * dependencies, the component is pushed back with its dependencies above it, so they are installed
 * first. Dependencies not found in the deploy folder are looked up in a lazily scanned
 * dist:/components repository. Components that cannot be installed are copied into the deploy
 * folder's failed subfolder.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.biz.install.impl.InstallPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.install.InstallationFailedException;
import com.talrero.portal.mech.install.InstallationWarningException;
import com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException;
import com.talrero.portal.mech.install.impl.BasicInstallMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans the deploy:/ folder for components which need to be syncronized.
 */
@Component(service = { ICommand.class }, property = { "name:String=" + SyncDeployFolder.SYNC_DEPLOY, "category:String=install",
        "securityRealm:String=securityrealm.command.development", "axsrft:Boolean=true" }, immediate = true)
public class SyncDeployFolder extends InstallComponent {
    // Instance logger; the inner ComponentInfo class also writes its type-lookup warnings through
    // it.
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Name of the command
     */
    public static final String SYNC_DEPLOY = "syncDeploy";

    // Scheme-style location resolved to a real directory in init; the same string is the protocol
    // in the stream locator reference filter.
    public static final String DEPLOY_FOLDER_LOCATION = "deploy:/";

    // Subfolder of the deploy directory that receives components whose install could not complete;
    // it is created on first use.
    public static final String FAILED_COMPONENTS_FOLDER = "failed";

    // Read once at class load from the system property, defaulting to 50; a deploy folder listing
    // with fewer entries makes determineFileList skip the whole sync.
    public static final int MIN_DEPLOY_DIR_FILE_COUNT = Integer.parseInt(System.getProperty("com.talrero.sync.deploy.min.files", "50"));

    // Request-scope context attribute; only an explicit Boolean false makes determineFileList skip
    // names matching LP_FIXED_COMPONENTS.
    public static final String INSTALL_LP = "installLP";

    // Static, so every instance shares it; set by init and cleared by shutdown, and
    // ComponentInfo.getLocation resolves names against it.
    private static File m_deployDir = null;

    // Components installed successfully in the current run, keyed by name; cleared before each
    // install loop and used to report a dependency that installed but is still named as required.
    protected Map<String, ComponentInfo> m_installed = new HashMap<>();

    // Insertion-ordered so the first value is always the next component in install order; the
    // install loop runs until it is empty.
    protected Map<String, ComponentInfo> m_toInstall = new LinkedHashMap<>();

    // Filled by determineFileList and emptied as each entry is uninstalled.
    protected List<ComponentInfo> m_toUninstall = new ArrayList<>();

    // Work stack for the install loop: a component sits below the dependencies it is waiting for,
    // and the same component can appear more than once.
    private Stack<ComponentInfo> m_processStack = new Stack<>();

    // Component types in install order as given by the install policy; cached across runs and
    // reset only by flushCache or shutdown.
    private String[] m_supportedTypes = null;

    // Lazily built map from file name to ComponentInfo for everything under dist:/components; null
    // means not yet scanned.
    private Map<String, ComponentInfo> m_localRepositoryMap = null;

    // Set when a failed component is removed from the repository map, so the next sync drops the
    // cached map and rescans.
    private boolean m_needToReloadRepository = false;

    // Size of m_toInstall at the start of an install run, used as the denominator of the progress
    // percentage.
    private int origInstallCount;

    @Reference(target = "(protocol=" + DEPLOY_FOLDER_LOCATION + ")")
    protected void bindDeployStreamLocator(IStreamLocator service) {
        // The method only logs; the reference's target filter on the deploy protocol makes this
        // component bind to the locator that serves deploy:/.
        if (logger.isTraceEnabled()) {
            logger.trace("Bound deploy IStreamLocator");
        }
    }

    @Override
    @Reference
    protected void bindClusterLockingService(IClusterLockingService lockingservice) {
        super.bindClusterLockingService(lockingservice);
    }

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

    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        // The superclass initializes first; the deploy directory check then fails initialization
        // if deploy:/ cannot be resolved or is not a directory.
        super.init(componentData, phase);
        try {
            // sanity check for whether deploy folder is set properly,
            // used to detect whether install module is set up properly
            m_deployDir = new File(FileUtil.getRealLocation(DEPLOY_FOLDER_LOCATION));
            if (!m_deployDir.isDirectory()) {
                throw new InitializationException(BizPolicy.class, "POP.002.0022", new Object[] { DEPLOY_FOLDER_LOCATION }, 1);
            }
        } catch (IOException ioe) {
            throw new InitializationException(BizPolicy.class, "POP.002.0023", new Object[] { DEPLOY_FOLDER_LOCATION }, 1);
        }
    }

    @Override
    public void shutdown() {
        // Clears all run state so a later init starts from scratch, including the shared static
        // deploy directory.
        m_installed.clear();
        m_toInstall.clear();
        m_toUninstall.clear();
        m_processStack.clear();
        m_supportedTypes = null;
        m_localRepositoryMap = null;
        m_needToReloadRepository = false;
        origInstallCount = -1;
        m_deployDir = null;
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ICommand#handle(IContext, ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        // Always runs a full sync without flushing the cache; the command has no result.
        syncDeployFolder(context, commandBean, false);
        return null;
    }

    // cache for component information since if we have the installOrder
    // information correct the availability in the deploy folder is the only
    // real information we need
    public class ComponentInfo implements Comparable<ComponentInfo> {
        /**
         * Per-component record of the inner ComponentInfo class, which reads the outer
         * m_deployDir, m_supportedTypes and logger; identity and ordering depend on the name only.
         */
        private String m_name;

        private String m_location;

        private boolean failed;

        private String type;

        public ComponentInfo(String name) {
            m_name = name;
        }

        public ComponentInfo(String name, String location) {
            m_name = name;
            m_location = location;
        }

        /**
         * Returns the name.
         *
         * @return the name
         */
        public String getName() {
            return m_name;
        }

        /**
         * Sets the name.
         *
         * @param name the name to set
         */
        public void setName(String name) {
            this.m_name = name;
        }

        /**
         * Returns the location.
         *
         * @return the location
         */
        public String getLocation() {
            // An explicit location is set for repository or database entries; otherwise the
            // component is assumed to be a file of that name in the deploy directory.
            if (m_location != null) {
                return m_location;
            }
            return new File(m_deployDir, m_name).getAbsolutePath();
        }

        /**
         * Sets the location.
         *
         * @param location the location to set
         */
        public void setLocation(String location) {
            this.m_location = location;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality by name only, so two records for the same file compare equal; compareTo
            // returns 0 for them too, which lets the TreeSet in determineFileList keep one of
            // each.
            if (obj instanceof ComponentInfo) {
                return ((ComponentInfo) obj).getName().equals(getName());
            }
            return false;
        }

        @Override
        public String toString() {
            return m_name;
        }

        /**
         * 
         * @return <code>true</code> if the installation of this component has
         *         failed before
         */
        public boolean hasFailed() {
            return failed;
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        /**
         * {@link IInstallProvider#getComponentType}
         * 
         * @return the component type, or null if it could not be determined
         */
        public String getType() {
            // Looked up once and cached; if the provider throws, type stays null, the warning is
            // logged, and the next call tries again.
            if (type == null) {
                IInstallProvider provider = PortalSystem.getComponentProvider(IInstallProvider.class);

                try {
                    type = provider.getComponentType(m_name);
                } catch (PortalException e) {
                    logger.warn(e.getMessage());
                }
            }
            return type;
        }

        /**
         * Sort objects in the order of installation. In this context this is
         * simply the order of this component in the supported type list and the
         * name of the component.
         */
        @Override
        public int compareTo(ComponentInfo o) {
            // Orders first by the type's index in m_supportedTypes, then by name. With types [x,
            // y], a y component (order 1) sorts after every x component (order 0); two x
            // components sort alphabetically.
            ComponentInfo other = o;
            // to simplify comparison
            if (equals(other)) {
                return 0;
            }
            int i = getInstallOrder() - other.getInstallOrder();
            if (i != 0) {
                return i;
            }
            return getName().compareTo(other.getName());
        }

        /**
         * Returns the position of the component in the list of supported types
         * of the InstallPolicy.
         * 
         * @see InstallPolicy#getSupportedComponentTypes
         * @return the ordinal position of this component's type in the list of
         *         supported types or -1 in case the type of this component is
         *         not part of the supported types list.
         */
        public int getInstallOrder() {
            // Linear search over the cached supported types; a null or unknown type matches
            // nothing and gives -1. This needs m_supportedTypes to have been loaded by
            // syncDeployFolder.
            String type = getType();
            for (int i = 0; i < m_supportedTypes.length; i++) {
                if (m_supportedTypes[i].equals(type)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 
         * @return if the policy should attempt to install the component
         */
        public boolean isSupported() {
            // Only components whose type appears in the supported list are installed or
            // uninstalled.
            return getInstallOrder() > -1;
        }
    }

    /**
     * Installs and uninstalls components so that they match the contents of
     * the deploy folder.
     * 
     * @param context
     * @param commandBean
     * @param flushCache true if distributed deployMap caches should be flushed
     * @throws BizException
     */
    public void syncDeployFolder(IContext context, ICommandBean commandBean, boolean flushCache) throws BizException {
        try {
            // A flush only clears the deploy map and forgets the supported types, so the next sync
            // recomputes the install order; no sync happens in this call.
            if (flushCache) {
                IInstallMechanics installMech = (IInstallMechanics) PortalSystem
                        .getComponentProvider(IMechanicsManager.class)
                        .getMechanics("install");

                installMech.getDeployMap().clear();
                // calculate new installation order
                m_supportedTypes = null;
                return;
            }

            // A failed component removed from the repository map leaves it stale, so it is rebuilt
            // on demand at the next lookup.
            if (m_needToReloadRepository) {
                m_localRepositoryMap = null;
            }

            // just do it once, cache it since the supported types
            // should not change on the client
            if (m_supportedTypes == null) {
                // If the policy manager or install policy is not available, m_supportedTypes stays
                // null and is retried on the next call.
                IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);

                if (bizPolicyManager != null) {
                    IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager
                            .getBizPolicy("install");
                    if (installPolicy != null) {
                        m_supportedTypes = installPolicy.getSupportedComponentTypes(context);
                    }
                }
            }

            // Rebuilds m_toInstall and m_toUninstall; it can return early without rebuilding them
            // (not initialized, or too few files in the deploy folder).
            determineFileList(context, commandBean);

            // Uninstalls run before installs; each entry is removed after its attempt whether or
            // not it succeeded.
            Iterator<ComponentInfo> it = m_toUninstall.iterator();

            while (it.hasNext()) {
                _uninstallComponent(context, it.next());
                if(logger.isDebugEnabled()) {
                	// Logged before the current entry is removed, hence the minus one: with 3
                	// entries the first pass reports 2 left.
                	logger.debug("Items left to uninstall: " + (m_toUninstall.size() - 1));
                }
                it.remove();
            }

            if (!m_toInstall.isEmpty()) {
                // Recorded before the loop shrinks the map so the progress figure in
                // _installComponent stays relative to the starting count.
                origInstallCount = m_toInstall.size();

                long startTime = System.currentTimeMillis();
                logger.info("INSTALLING " + origInstallCount + " components ...");

                // Files of the three listed types are registered with the bundle manager by path
                // before any install starts.
                IBundleManager bundleMgr = PortalSystem.getComponentProvider(IBundleManager.class);
                Collection<ComponentInfo> values = m_toInstall.values();
                for (ComponentInfo componentInfo : values) {
                    String type = componentInfo.getType();
                    if ("war_lp".equals(type) ||
                            "lp".equals(type) ||
                            "jar".equals(type)) {
                        bundleMgr.registerBundleByFilePath(componentInfo.getLocation(), null);
                    }
                }

                // Start each run with an empty stack and installed set so leftovers from an
                // earlier run cannot affect dependency checks.
                m_processStack.clear();
                m_installed.clear();

                while (!m_toInstall.isEmpty()) {
                    // When the stack runs dry, the next component in install order is seeded from
                    // the front of m_toInstall.
                    if (m_processStack.isEmpty()) {
                        ComponentInfo firstToInstall = m_toInstall.values().iterator().next();
                        m_processStack.push(firstToInstall);
                    }

                    ComponentInfo componentInfo = m_processStack.pop();

                    String[] dependOn = _installComponent(context, componentInfo);

                    // Null or empty means done, either installed or already handled as failed; the
                    // component leaves m_toInstall and every copy of it is removed from the stack,
                    // since remove only drops one occurrence per call.
                    if (dependOn == null || dependOn.length == 0) {
                        m_toInstall.remove(componentInfo.getName());

                        while (m_processStack.remove(componentInfo)) {
                        }
                    } else if (!m_processStack.empty() && componentInfo.equals(m_processStack.firstElement())) {
                        logger.error(
                                "ERROR installing: " + componentInfo.getName() + " because of circular dependency. {}",
                                StringTools.toString(m_processStack, "->"));
                        moveToFailedFolder(componentInfo, true);
                        m_toInstall.remove(componentInfo.getName());

                        while (m_processStack.remove(componentInfo)) {
                        }
                    } else {
                        boolean canResolve = true;
                        // while bootstrapping, unresolved dependencies are
                        // reported at info level instead of error level
                        boolean bootstrapping = !BuildVersion.isInitialized()
                                || BuildVersion.isClusterNodeInitialization() || BuildVersion.isUpgrade();
                        ArrayList<ComponentInfo> dependOnComponentInfos = new ArrayList<ComponentInfo>(dependOn.length);
                        for (int i = 0; i < dependOn.length; i++) {
                            // Dependencies are resolved first among pending deploy-folder
                            // components, then in the local repository.
                            ComponentInfo dependOnComponentInfo = m_toInstall.get(dependOn[i]);

                            if (dependOnComponentInfo == null) {
                                dependOnComponentInfo = findComponentInRepository(dependOn[i]);

                                if (dependOnComponentInfo == null) {
                                    // An unavailable dependency fails this component, then every
                                    // component still on the stack, since each of them is waiting
                                    // on this chain; the stack ends up empty.
                                    canResolve = false;
                                    m_toInstall.remove(componentInfo.getName());
                                    String errorMessage = "ERROR installing: " + componentInfo.getName()
                                            + ". Required component is not installed or available for install: "
                                            + dependOn[i];
                                    if (bootstrapping) {
                                        logger.info(errorMessage);
                                    } else {
                                        logger.error(errorMessage);
                                    }
                                    moveToFailedFolder(componentInfo, true);
                                    Iterator<ComponentInfo> it1 = m_processStack.iterator();
                                    while (it1.hasNext()) {
                                        ComponentInfo compInfo = it1.next();
                                        it1.remove();
                                        m_toInstall.remove(compInfo.getName());
                                        errorMessage = "ERROR installing: " + compInfo.getName()
                                                + ". Required component is not installed or available for install: "
                                                + componentInfo.getName();
                                        if (bootstrapping) {
                                            logger.info(errorMessage);
                                        } else {
                                            logger.error(errorMessage);
                                        }
                                        moveToFailedFolder(compInfo, true);
                                    }
                                    break;
                                }
                            }

                            // A dependency that already installed in this run but is still
                            // reported as required cannot be satisfied by installing it again, so
                            // this component is failed instead.
                            if (!m_installed.containsKey(dependOnComponentInfo.getName())) {
                                dependOnComponentInfos.add(dependOnComponentInfo);
                            } else {
                                String errorMessage = "ERROR installing: " + componentInfo.getName()
                                        + " because of unresolved dependency to -> " + dependOnComponentInfo.getName();
                                if (bootstrapping) {
                                    logger.info(errorMessage);
                                } else {
                                    logger.error(errorMessage);
                                }
                                moveToFailedFolder(componentInfo, true);
                                m_toInstall.remove(componentInfo.getName());

                                while (m_processStack.remove(componentInfo)) {
                                }

                                canResolve = false;
                                break;
                            }
                        }

                        // The component goes back first and its dependencies on top, so
                        // dependencies are popped and installed before it; the last listed
                        // dependency is tried first.
                        if (canResolve) {
                            // first push the element back to stack
                            m_processStack.push(componentInfo);

                            // then push elements one by one

                            Iterator<ComponentInfo> it1 = dependOnComponentInfos.iterator();

                            while (it1.hasNext()) {
                                ComponentInfo o1 = it1.next();
                                m_processStack.push(o1);
                            }
                        }
                    }
                }

                // Runs only when there was something to install; the count logged is successful
                // installs, which can be fewer than origInstallCount.
                BuildVersion.resetUpdatesInfo();
                logger.info(
                        "INSTALLED " + m_installed.size() + " components in "
                                + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
            }
        } catch (PortalException e) {
            // Portal errors from any step are wrapped with this command's component name.
            throw new BizException(e, getComponentName());
        }
    }

    // File-name patterns treated as LP components, used only to honour installLP being false.
    protected static List<Pattern> LP_FIXED_COMPONENTS = new ArrayList<>();

    static {
        // Patterns must match the whole name: "core.lp" and "wm_bootstrap_x.dccb" match,
        // "core.lp.bak" does not.
        LP_FIXED_COMPONENTS.add(Pattern.compile(".+\\.lp"));
        LP_FIXED_COMPONENTS.add(Pattern.compile(".+\\.war_lp"));
        LP_FIXED_COMPONENTS.add(Pattern.compile("wm_basetypes_.+\\.dccb"));
        LP_FIXED_COMPONENTS.add(Pattern.compile("wm_bootstrap_.+\\.dccb"));
        LP_FIXED_COMPONENTS.add(Pattern.compile("wm_discotres_.+\\.dccb"));
    }

    /**
     * Return true if one of the LP_FIXED_COMPONENTS patterns matches the given
     * component name.
     * 
     * @param name
     * @return
     */
    protected boolean isLPComponent(String name) {
        // Returns on the first full match; a name matching no pattern is not an LP component.
        for (Pattern p : LP_FIXED_COMPONENTS) {
            if (p.matcher(name).matches()) {
                return true;
            }
        }

        return false;
    }

    private boolean isDeployDirValid(String[] currentFiles) {
        // A null listing (folder unreadable or gone) is treated like a folder with too few files.
        if (currentFiles == null || currentFiles.length < MIN_DEPLOY_DIR_FILE_COUNT) {
            logger.warn("Deploy dir doesn't contain an expected number(" + MIN_DEPLOY_DIR_FILE_COUNT
                    + ") of files, skipping auto-deploy. Path: " + m_deployDir + ", Contents: " + Arrays.toString(currentFiles));
            return false;
        }
        return true;
    }

    /**
     * Method is used to determine which components are present in the install
     * directory that should be installed or uninstalled.
     * 
     * @param context
     * @param commandBean
     */
    protected void determineFileList(IContext context, ICommandBean commandBean) throws PortalException, BizException {
        // Locks on the InstallPolicy class object so that only one list-building pass that locks
        // on that class runs at a time.
        synchronized (InstallPolicy.class) {

            // if the initialization has not yet completed,
            // do not proceed with the rest of this loadup
            if (!m_isInitialized) {
                return;
            }

            // Null or true installs everything; only false filters out LP components.
            Boolean installLP = (Boolean) context.getAttribute(INSTALL_LP, IContext.SCOPE_REQUEST);

            String[] currentFiles = m_deployDir.list();

            if (!isDeployDirValid(currentFiles)) {
                return;
            }

            // Sorting is required for the binarySearch used on this array in the uninstall pass.
            Arrays.sort(currentFiles);

            // TreeSet applies ComponentInfo.compareTo, so the resulting order is type order, then
            // name, with duplicate names merged.
            Set<ComponentInfo> _install = new TreeSet<ComponentInfo>();

            IInstallMechanics installMech = (IInstallMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class)
                    .getMechanics("install");

            // gather what we need to install
            for (int i = 0; i < currentFiles.length; i++) {
                String name = currentFiles[i];

                // when installLP is false, LP components are skipped
                if ((installLP == null || installLP || !isLPComponent(name))
                        // if the module is up to date according to install
                        // mechanics don't add it to the to install list
                        && !installMech.isUptodate(name)) {
                    ComponentInfo cInfo = new ComponentInfo(name);

                    // we should only consider components that we know how to
                    // handle
                    if (cInfo.isSupported()) {
                        _install.add(cInfo);
                    }
                }
            }

            // use the order we determined for the install and add it
            m_toInstall.clear();
            for (ComponentInfo co : _install) {
                m_toInstall.put(co.getName(), co);
            }
            // gather what we need to uninstall
            m_toUninstall.clear();

            // gather list first than remove from deployMap in batch
            List<String> toRemoveFromDeployMap = new ArrayList<>();

            // Every deploy map entry whose file is no longer listed in the folder is a candidate
            // for uninstall.
            Iterator<?> it = installMech.getDeployMap().keySet().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();

                if (Arrays.binarySearch(currentFiles, name) < 0) {
                    ComponentInfo componentInfo = new ComponentInfo(name);

                    // Skips unsupported types and anything also queued for install.
                    if (componentInfo.isSupported() && m_toInstall.get(name) == null) {
                        File file = new File(componentInfo.getLocation());

                        // If a file is present at the expected location it is uninstalled from
                        // there; otherwise a copy registered in the database under a
                        // folder.install alias is tried.
                        if (file.exists()) {
                            m_toUninstall.add(componentInfo);
                        } else {
                            IInstallProvider installProvider =
                                    PortalSystem.getComponentProvider(IInstallProvider.class);
                            String componentType = installProvider.getComponentType(componentInfo.getLocation());
                            // Alias built as folder.install.<type>/<name>, where the type comes
                            // from the install provider for the component's location.
                            String dbComponentAlias = "folder.install."
                                    + componentType + "/" + name;
                            IURI existingComponentURI =
                                    PortalSystem.getPortalSystem().resolveURIByPath(dbComponentAlias);

                            // Only a resolved thing ID counts as a stored copy; its alias then
                            // becomes the location passed to the uninstall.
                            if (existingComponentURI instanceof IThingID) {
                                componentInfo.setLocation(dbComponentAlias);
                                String errorMessage =
                                        "Uninstall component not found in deploy folder, " +
                                                "uninstalling using the file stored in the DB: "
                                                + dbComponentAlias;
                                logger.warn(errorMessage);

                                m_toUninstall.add(componentInfo);
                            } else {
                                String errorMessage =
                                        "Uninstall component not found in deploy folder, or in the DB: "
                                                + componentInfo.getName();
                                logger.warn(errorMessage);

                                // Entries with no file anywhere are not uninstalled; they are
                                // collected and dropped from the deploy map in one call after the
                                // loop.
                                toRemoveFromDeployMap.add(name);
                            }

                        }
                    }
                }
            }

            // The batch removal needs methods of the concrete mechanics class, so this assumes the
            // install mechanics is a BasicInstallMechanics.
            if (!toRemoveFromDeployMap.isEmpty()) {
                // Casting BasicInstallMechanics instead of IInstallMechanics to
                // avoid messing up interface
                ((BasicInstallMechanics) installMech).setRemoved(
                        toRemoveFromDeployMap,
                        installMech.getDeployMap(),
                        ((BasicInstallMechanics) installMech).getDeployMapLocation());
            }
        }
    }

    // Any failure in scanning or lookup is reported as not found, which the install loop treats as
    // an unavailable dependency.
    protected ComponentInfo findComponentInRepository(String name) {
        try {
            // perform a lookup or scan the local repository folder
            return getLocalRepositoryMap().get(name);
        } catch (Exception e) {
            return null;
        }
    }

    protected void moveToFailedFolder(ComponentInfo componentInfo, boolean move) {
        // Marking it failed makes any later _installComponent call for it in this session return
        // at once instead of retrying.
        componentInfo.setFailed(true);

        // Keeps a failed component from being offered again as a dependency in this session; a
        // rescan is requested for the next sync.
        if (getLocalRepositoryMap().remove(componentInfo.getName()) != null) {
            m_needToReloadRepository = true;
        }

        try {
            File failFolder = new File(m_deployDir, FAILED_COMPONENTS_FOLDER);
            failFolder.mkdirs();
            // Files outside the deploy folder (repository or database locations) are only copied
            // to the failed folder, never removed from where they are.
            boolean fromDeployFolder = componentInfo.getLocation().startsWith(m_deployDir.getAbsolutePath());

            // The third argument decides move versus copy: true only when the caller asked to move
            // and the file lives in the deploy folder.
            FileUtil.copyFile(componentInfo.getLocation(),
                    PathUtil.appendPath(failFolder.getAbsolutePath(), componentInfo.getName()),
                    move && fromDeployFolder);
        } catch (IOException ioe) {
            logger.warn("Error moving failed component " + componentInfo.getName()
                    + ". Temporarily stop trying to install", ioe);

            // If the copy fails, the file's last-modified time is recorded in the deploy map under
            // the component's name; PortalException while doing so is ignored.
            File file = new File(componentInfo.getLocation());

            try {
                IInstallMechanics installMech = (IInstallMechanics) PortalSystem
                        .getComponentProvider(IMechanicsManager.class).getMechanics("install");

                installMech.getDeployMap().put(componentInfo.getName(), String.valueOf(file.lastModified()));
            } catch (PortalException e) {

            }
        }
    }

    /*
     * This method is used to provide a link between the process of installing a
     * component and this installer so that it can be overridden.
     * 
     * Returns the names of the required components if the installation is
     * blocked by unsatisfied dependencies, otherwise null.
     * 
     * @param context
     * 
     * @param componentInfo
     */
    protected String[] _installComponent(IContext context, ComponentInfo componentInfo) {

        // Progress counts the current component as done: with 10 to start and 10 left, (10 - 9) /
        // 10 gives 10%.
        float f = (float) (origInstallCount - (m_toInstall.size() - 1)) / (float) origInstallCount;
        logger.info("Installing: " + componentInfo.getName() + " (" + Math.round(f * 100) + "%) ...");
        // A component failed earlier in this session returns null, so the caller removes it from
        // the queue as finished.
        if (componentInfo.hasFailed()) {
            logger.warn("Component already failed to install during this install session: " + componentInfo.getName());
            return null;
        }
        try {
            IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager.getBizPolicy("install");
            installPolicy.installComponent(context, componentInfo.getLocation());
        } catch (BizException be) {
            // Unsatisfied dependencies are the only case returning names, which sends the caller
            // into dependency resolution.
            if (be.getTargetException() instanceof UnsatisfiedComponentDependencyException) {
                UnsatisfiedComponentDependencyException dependecyException =
                        (UnsatisfiedComponentDependencyException) be.getTargetException();
                String[] required = dependecyException.getRequiredComponents();
                logger.info("Skipping: " + componentInfo.getName() + " because it depends on: "
                        + Arrays.asList(dependecyException.getRequiredComponents()));
                return required;
            } else {
                if (be.getTargetException() instanceof InstallationFailedException) {
                    InstallationFailedException installException =
                            (InstallationFailedException) be.getTargetException();

                    // For an InstallationFailedException the file is moved only if the exception
                    // reports the component as uninstalled; otherwise it is copied.
                    moveToFailedFolder(componentInfo, installException.isUninstalled());
                } else {
                    moveToFailedFolder(componentInfo, true);
                }
                logger.error("ERROR installing: " + componentInfo.getName(), be);
                return null;
            }
        }

        // Only reached on success; the caller uses this map to spot dependencies that installed
        // but remain unsatisfied.
        m_installed.put(componentInfo.getName(), componentInfo);
        return null;
    }

    /*
     * This method is used to provide a link between the process of uninstalling
     * a component and this installer so that it can be overridden.
     * 
     * Returns true this component was uninstalled successfully otherwise false.
     * 
     * @param context
     * 
     * @param componentInfo
     */
    protected boolean _uninstallComponent(IContext context, ComponentInfo componentInfo) {
        logger.info("Uninstalling: " + componentInfo.getName());

        // Either a deploy-folder path or a database alias, depending on how determineFileList
        // found the component.
        String location = componentInfo.getLocation();

        try {
            IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager.getBizPolicy("install");
            installPolicy.uninstallComponent(context, location);
        } catch (BizException be) {
            // A warning from the uninstall still counts as success and leaves the deploy map
            // untouched.
            if (!(be.getTargetException() instanceof InstallationWarningException)) {
                logger.error("ERROR uninstalling: " + componentInfo.getName(), be);

                try {
                    IInstallMechanics installMech = (IInstallMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class)
                            .getMechanics("install");

                    // On a real failure the name is dropped from the deploy map.
                    installMech.getDeployMap().remove(componentInfo.getName());
                } catch (PortalException e) {
                    // not much we can do
                }
                return false;
            }
        }
        return true;
    }

    private Map<String, ComponentInfo> getLocalRepositoryMap() {
        // Built once and cached; a location that cannot be resolved or does not exist is cached as
        // an empty map, so no rescan happens until the map is reset.
        if (m_localRepositoryMap == null) {
            File localRepository = null;
            try {
                localRepository = new File(FileUtil.getRealLocation("dist:/components"));
            } catch (IOException e) {
                m_localRepositoryMap = new HashMap<String, ComponentInfo>();
                return m_localRepositoryMap;
            }
            if (!localRepository.exists()) {
                m_localRepositoryMap = new HashMap<String, ComponentInfo>();
                return m_localRepositoryMap;
            }

            // The initial capacity of 300 only sizes the hash table; it does not limit the number
            // of entries.
            m_localRepositoryMap = new HashMap<String, ComponentInfo>(300);
            processDirectory(localRepository, m_localRepositoryMap);
        }
        return m_localRepositoryMap;
    }

    private void processDirectory(File dir, Map<String, ComponentInfo> components) {
        // Recursive walk keyed by bare file name, so a name found in two subfolders keeps the one
        // visited last; paths use forward slashes.
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    processDirectory(files[i], components);
                } else {
                    components.put(files[i].getName(),
                            new ComponentInfo(files[i].getName(), files[i].getAbsolutePath().replace('\\', '/')));
                }
            }
        }
    }

    /**
     * Lookup the location of the requested components.
     * 
     * @param componentNames the names of the components
     * @return to component locations
     * @throws PortalException
     */
    public Map<String, ComponentInfo> findComponents(String[] componentNames) throws PortalException {
        // Builds a submap of the cached repository map restricted to the requested names,
        // triggering the repository scan on first use.
        Map<String, ComponentInfo> localRepositoryComponents = getLocalRepositoryMap();
        Map<String, ComponentInfo> componentLocations = MapUtils
                .getSubMapForKeys(componentNames, localRepositoryComponents, false);

        if (logger.isDebugEnabled()) {
            logger.debug("Found component in the local repository: {}", StringTools.toString(componentLocations));
        }

        return componentLocations;
    }

    @Override
	public boolean isWebServiceEnabled() throws PortalException {
		// This command is never exposed as a web service.
		return false;
	}
}
