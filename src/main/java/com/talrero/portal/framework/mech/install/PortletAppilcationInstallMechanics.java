/*
 * Installs and uninstalls web application archives under the mechanics name "war", adding portlet,
 * role, gadget and XML-import handling to the install flow inherited from
 * DynamicPortletInstallMechanics. On install, it first records the portlet type names already
 * known for the application. It then lets the superclass deploy the archive, imports privileges,
 * registers each portlet type and the roles it references, registers gadget definitions, and
 * finally runs the archive's XML import files. On uninstall, provider component files, portlet
 * types and gadgets are unregistered from the archive before the superclass removes the component,
 * and the application's imported data folder is destroyed afterwards. Imports resolve resources
 * through one ServletContextResourceLocator, whose servlet context is held per thread and set only
 * for the duration of each import batch. An optimized install skips privileges, role creation,
 * "pdp" notification and file imports.
 */
package com.talrero.portal.framework.mech.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.beans.PortletBean;
import com.talrero.portal.framework.portletcontainer.mech.PortletApplicationMechanics;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.install.InstallationFailedException;
import com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.RoleLinkType;
import com.talrero.portal.schema.portletapp.SecurityRoleRefType;
import com.talrero.portal.service.bcgadget.IBCGadgetProvider;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.install.impl.IPortletInstallService;
import com.talrero.portal.service.install.impl.web.IWebApplicationInstallService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.IStreamLocatorFactory;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.servlet.ServletContext;

import org.eclipse.jetty.webapp.WebAppContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Registered for both IInstallMechanics and IMechanics with name "war" (MECHANICS_NAME) and
 * category install; immediate=true makes Declarative Services activate it as soon as its
 * references are satisfied rather than on first use.
 */
@Component(
        // Register IInstallMechanics with the given 'name' property so that IInstallMechanicsProviders can find it
        service={IInstallMechanics.class, IMechanics.class},
        property= {
            "name:String="+PortletAppilcationInstallMechanics.MECHANICS_NAME,
            "category:String=install"
        },
        immediate=true)
@SuppressWarnings("deprecation")
public class PortletAppilcationInstallMechanics extends DynamicPortletInstallMechanics {

    /**
     * Comparator for version string <number>.<number>.<number>.<number>.<number>.<number>
     * 7.2.0.0.123 will be parsed as ProductVersion.segments = {7,2,0,0,123}
     *
     */
    private class ProductVersion implements Comparable<ProductVersion> {

        /**
         * Numeric segments in order of appearance, so "7.2.0" gives [7, 2, 0]; every segment must
         * parse as an integer and the list must be non-empty for compareTo and toString to give
         * meaningful results.
         */
        private List<Integer> segments;

        /**
         * Builds a version from a resource path by deleting the parent path text and every slash:
         * parent "/WEB-INF/before_upgrade" and path "/WEB-INF/before_upgrade/10.5/" leave "10.5".
         * A folder name that is not dot-separated integers makes parseInt throw
         * NumberFormatException.
         */
        ProductVersion(String parent, String path) {
            this(path.replace(parent, "").replace(Character.toString('/'), ""));
        }

        /**
         * split takes a regular expression, so the dot is escaped; "10.5.1" yields segments [10,
         * 5, 1].
         */
        ProductVersion(String version) {
            segments = Stream.of(version.split("\\.")).map(Integer::parseInt).collect(Collectors.toList());
        }

        /**
         * Compares only the common prefix and stops at the first differing segment, so 10.4
         * against 10.5 gives -1, while 10.5 against 10.5.2 gives 0 because the extra segment is
         * never reached. Versions that compare as 0 count as the same element in the TreeSet built
         * by importUpgradeFiles.
         */
        @Override
        public int compareTo(ProductVersion o) {
            int result = 0;
            for(int i=0; (i < Math.min(segments.size(), o.segments.size())) && (result == 0); i++) {
                result = segments.get(i) - o.segments.get(i);
            }

            return result;
        }

        @Override
        public String toString() {
            // Rejoins the segments with dots, giving the folder-name form that importUpgradeFiles
            // uses to build each xmlImport.xml path.
            return segments.stream().map(e-> e.toString()).collect(Collectors.joining("."));
        }
    }

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The REQUIRED name of the mechanics; this MUST equal the same name as the component name for which this
     * installer type is being used in install/uninstall. For example, if the install descriptor is:
     *
     *      <mechanics name="webApplicationInstallMechanics">
     *
     * Then the <sourceLocation> MUST be:
     *
     *      <sourceLocation name="webApplicationInstallMechanics" ... >
     *
     * By convention and practical necessity, this is usually defined globally by a static constant so it can be
     * reference by the <installDescriptor> declaration and by any <sourceLocation> or <installData> definitions
     * used for subsequent install/uninstall usage requiring this installer type's availability.
     */
    public static final String MECHANICS_NAME = "war";

    //--------------------------------------------------------
    // Instance variables
    //--------------------------------------------------------
    private IWebApplicationInstallService m_warInstallService = null;
    // Created and registered with the shared stream locator factory in init, and nulled in
    // shutdown. importFiles and importPrivileges point it at a web app's servlet context through
    // thread-local storage, so they depend on init having run first.
    private ServletContextResourceLocator m_locator = null;

    //--------------------------------------------------------
    // PortletAppilcationInstallMechanics methods
    //--------------------------------------------------------
    /**
     * Constructor
     */
    public PortletAppilcationInstallMechanics() {
        super();
    }

    //--------------------------------------------------------
    // Dependency Injection
    //--------------------------------------------------------
    @Reference(target="(name=war)")
    protected void bindWebApplicationInstallService(IWebApplicationInstallService warInstallService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IWebApplicationInstallService(name=war)");
        }
        // Injected by Declarative Services, limited by the reference target to the service whose
        // name property is war. getPortletAppName, importFiles and importPrivileges all read this
        // field, so they need the binding in place.
        m_warInstallService = warInstallService;
    }

    protected void unbindWebApplicationInstallService(IWebApplicationInstallService warInstallService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IWebApplicationInstallService(name=war)");
        }
        // Clears the reference on unbind; methods that read m_warInstallService need a new service
        // to be bound before they are used again.
        m_warInstallService = null;
    }

    //--------------------------------------------------------
    // Service Lifecycle methods
    //--------------------------------------------------------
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
        // The superclass init runs first; then a single locator instance is created and registered
        // with the stream locator factory, and any failure there is rethrown as an
        // InitializationException wrapping the cause.
        super.init(componentData, phase);
        try {
            m_locator = new ServletContextResourceLocator();
            FileUtil.getStreamLocatorFactory().registerLocator(m_locator);
        } catch(Exception e) {
            throw new InitializationException(e, 2);
        }
    }

    @Override
    public void shutdown() {
        // Drops the locator reference before delegating to the superclass shutdown.
        m_locator = null;
        super.shutdown();
    }

    //--------------------------------------------------------
    // AbstractInstallMechanics methods
    //--------------------------------------------------------
    private void registerPortlets(String portletApp, String[] previousPortletNames, boolean optimizedInstall) throws PortalException {
        // Get the portlet container using the container provider, so that we don't have
        // to import the protected portlet container interface implementation classes.
        IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
        // Resolves the application through the "jsr168" container of the web application
        // component. If that container does not know the application, the method returns at once,
        // so not even the stale types from previousPortletNames are unregistered.
        IPortletContainer portletContainer = webApp.getPortletWebManager().getPortletContainer("jsr168");

        IPortletApplication portletApplication = portletContainer.getPortletApplication(portletApp);
        if(portletApplication == null) {
            // Not a portlet application
            logger.debug("Not a portlet application! Skipping portlets registration");
            return;
        }

        String[] portletNames = portletApplication.getPortletNames();

        // Starts as every previously registered portlet name; each name still present is removed
        // in the loop, so what remains was dropped from the new descriptor. Example: previous {a,
        // b, c} and current {a, c, d} leave [b] to unregister.
        List<String> deletedPortlets = new ArrayList<String>(Arrays.asList(previousPortletNames));

        // For each portlet in the application
        for(int i = 0; i < portletNames.length; i++) {

            deletedPortlets.remove(portletNames[i]);

            PortletType portletType = portletApplication.getPortletType(portletNames[i]);
            com.talrero.portal.schema.wmportletapp.PortletType wmPortletType = portletApplication.getWmPortletType(portletNames[i]);

            // The full type name combines the application name with the portlet-name value from
            // portlet.xml; the stale names below go through the same builder, so both sides
            // produce comparable type names.
            String portletName = PortletBean.makePortletTypeName(portletApp, portletType.getPortletName().getValue());

            // Register the portlet type
            PortletProvider.PortletDescriptorWrapper wrapper = prepareJSR168PortletDescriptorWrapper(portletName, portletType, wmPortletType, portletApplication.getWebApp());
            // prepareJSR168PortletDescriptorWrapper combines the portlet.xml and wm-portlet.xml
            // entries with the web app; both the wrapper and its serialized form are passed on to
            // registration.
            String portletDescriptor = serializeWrapper(wrapper);
            registerNewPortletType(wrapper, portletDescriptor, portletName, null, optimizedInstall);

            // Optimized installs register the type only and create no security roles, but stale
            // types are still unregistered after the loop.
            if(optimizedInstall) {
                continue;
            }

            // For each security role, register the role if it doesn't exist
            List secRoles = portletType.getSecurityRoleReves();
            if(secRoles != null) {
                Iterator it = secRoles.iterator();
                while(it.hasNext()) {
                    SecurityRoleRefType secRole = (SecurityRoleRefType)it.next();
                    String roleName = secRole.getRoleName();
                    RoleLinkType link = secRole.getRoleLink();
                    if(link != null) {
                        // A non-empty role-link overrides the role-name, so a reference named
                        // "viewer" linked to "portalUsers" creates or checks "portalUsers"; an
                        // empty or missing link keeps the role-name.
                        String value = link.getValue();
                        if(!StringTools.isEmpty(value)) {
                            roleName = value;
                        }
                    }
                    registerSecurityRole(roleName);
                }
            }
        }

        // Delete the portlets that are not used anymore
        for(String portletName : deletedPortlets) {
            String portletTypeName = PortletBean.makePortletTypeName(portletApp, portletName);
            // Runs after every current portlet has been registered, so a renamed portlet gets its
            // new type before the old one is removed.
            unregisterPortletType(portletTypeName, optimizedInstall);
        }
    }

    private void registerSecurityRole(String roleName) {
        try {
            // The role name is first resolved as a portal URI; a thing whose type ID is 1 is left
            // untouched, and only other names go on to the role lookup.
            IURI funcPrivURI = PortalSystem.getPortalSystem().acquireURI(roleName);
            if((funcPrivURI instanceof IThingID) && (((IThingID)funcPrivURI).getTypeID() == 1)) {
                // it's a functional privilege, leave as is.
                return;
            }

            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IRoleSystem roleSystem = dirSystem.getRoleSystem();
            // lookupRoleByID is given the raw role name; any non-null result means the role exists
            // and creation is skipped, so repeated installs do not create it twice.
            if(roleSystem.lookupRoleByID(roleName) != null) {
                // Already exists
                return;
            }

            // Need to create this role; do it directly through the directory service biz policy.
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);

            // Assume role system is 'role.static.provider'
            IThingID staticRoleProviderID = (IThingID)PortalSystem.getPortalSystem().acquireURI("role.static.provider");
            // The biz policy is looked up by the name "directoryservice" and cast, and the
            // provider ID comes from acquireURI on a fixed name that the code takes to be the
            // static role provider.
            IDirServiceBizPolicy dsbp = (IDirServiceBizPolicy)bpm.getBizPolicy("directoryservice");

            Map<String, Object> props = new HashMap<String, Object>();
            props.put("name", roleName);
            // The new role's properties carry its name and a dn of the form uid=<roleName>, for
            // example uid=editors for a role named editors.
            props.put("dn", "uid=" + roleName);
            IContext context = ContextFactory.acquireContext(true);
            // principal type 2 is a role
            IDirPrincipal newRole = dsbp.createPrincipal(context, staticRoleProviderID, 2, roleName, props);
            // After creation, the context's own user is added to the new role through the
            // directory URI of the returned principal. Every failure in this method is only logged
            // as a warning, so one bad role does not stop portlet registration.
            IURI adminURI = context.getUserDirectoryURI();  // Add the context's user to the new role
            dsbp.addPrincipalToRole(context, adminURI, newRole.getDirectoryURI());
        } catch(Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

    private void unregisterPortlets(String componentLocation, boolean optimizedInstall) throws PortalException {
        // Unlike registerPortlets, this reads portlet.xml straight from the archive file instead
        // of asking the portlet container.
        String portletApp = getPortletAppName(componentLocation);

        // get path to component zip/jar/whatever.
        String realPath;
        try {
            // The location is resolved to a filesystem path with forward slashes; an IOException
            // here aborts the uninstall as a PortalException.
            realPath = PathUtil.ensureForwardSlashes(FileUtil.getRealLocation(componentLocation));
        } catch (IOException e) {
            throw new PortalException(e);
        }

        // verify the real path is a real file/folder.
        File realFile = new File(realPath);
        PortletProvider.PortletDescriptorWrapper portletDesc = null;
        // A missing path or a directory leaves portletDesc null, which is treated below as not a
        // portlet application.
        if(!realFile.exists() || !realFile.isFile()) {
            // zip/jar file doesn't exist or isn't a file, do nothing.
        } else {
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(realPath);
                ZipEntry portletEntry = jarFile.getEntry("WEB-INF/portlet.xml");
                if(portletEntry != null) {
                    // wm-portlet.xml is optional; when the archive lacks it, a null reader is
                    // passed to loadPortletDescriptor.
                    ZipEntry wmPortletEntry = jarFile.getEntry("WEB-INF/wm-portlet.xml");
                    InputStreamReader portletReader = null;
                    InputStreamReader wmPortletReader = null;
                    try {
                        portletReader = new InputStreamReader(jarFile.getInputStream(portletEntry));
                        if(wmPortletEntry != null) {
                            wmPortletReader = new InputStreamReader(jarFile.getInputStream(wmPortletEntry));
                        }

                        portletDesc = PortletProvider.loadPortletDescriptor(portletReader, wmPortletReader);
                    } finally {
                        // Each reader is closed separately, so a failure closing one is logged and
                        // does not skip the other; the jar itself is closed in the outer finally
                        // block.
                        if(portletReader != null) {
                            try {
                                portletReader.close();
                            } catch(IOException e) {
                                logger.warn(e.getMessage(), e);
                            }
                        }
                        if(wmPortletReader != null) {
                            try {
                                wmPortletReader.close();
                            } catch(IOException e) {
                                logger.warn(e.getMessage(), e);
                            }
                        }
                    }
                }
            } catch(Exception e) {
                // Any failure opening the jar or parsing the descriptors aborts with a
                // PortalException after the finally block has closed the jar.
                throw new PortalException(e);
            } finally {
                if(jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }

        if(portletDesc == null) {
            // Not a portlet application
            logger.debug("Not a portlet application! Skipping portlets unregistration");
            return;
        }

        // Delete the portlets that are used
        List<PortletType> portlets = portletDesc.getPortletApp().getPortlets();
        // Every portlet listed in the archive's portlet.xml is unregistered, whether or not it is
        // registered; unregisterPortletType ignores names that have no registered component.
        for(PortletType portletType : portlets) {
            String portletName = portletType.getPortletName().getValue();
            String portletTypeName = PortletBean.makePortletTypeName(portletApp, portletName);
            unregisterPortletType(portletTypeName, optimizedInstall);
        }
    }

    private void unregisterPortletType(String portletTypeName, boolean optimizedInstall) throws PortalException {
        // Acts only when the portlet provider has a component with component data for the name;
        // otherwise nothing is done.
        IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
        IComponent component = portletProvider.getComponent(portletTypeName);
        if(component != null) {
            IComponentData componentData = component.getComponentData();
            if(componentData != null) {
                if(!optimizedInstall) {
                    // notify PDP service
                    try {
                        // Outside optimized installs, the "pdp" install service is told before
                        // anything is removed; any Throwable from it is logged so that
                        // unregistration continues.
                        IPortletInstallService portletInstallService = (IPortletInstallService)getInstallProvider().getService("pdp");
                        Map<String, Object> properties = new HashMap<String, Object>();
                        properties.put("portlet.name", portletTypeName);
                        portletInstallService.preUnregisterPortlet(properties);
                    } catch(Throwable e) {
                        logger.error(e.getMessage(), e);
                    }
                }

                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // The mechanics component key is built from the portlet type name with a null
                // second part and looked up in the mechanics manager, separately from the portlet
                // provider's component.
                String componentName = ComponentUtil.constructComponentKey(portletTypeName, null);
                IComponent mechComponent = mm.getComponent(componentName);
                if(mechComponent != null) {
                    logger.info("Unregistering portlet type mechanics: " + portletTypeName);
                    IComponentData mechComponentData = mechComponent.getComponentData();
                    if(mechComponentData == null) {
                        logger.warn("Compensating for missing ComponentData for portlet type mechanics: " + portletTypeName);
                        // If we have a component w/o componentdata, compensate by creating a fake component data
                        // with the basic component fields required to 'identify' the component for unregistration usage.
                        String[] split = portletTypeName.split("___");
                        // The substitute data is generated from the first two "___"-separated
                        // parts of the type name as a PortletApplicationMechanics descriptor,
                        // parsed into SimpleComponentData and linked both ways with the component
                        // so that unregisterComponent can identify it.
                        String mechanicsDescriptor = generatePortletMechanicsDescriptor(split[0], split[1], PortletApplicationMechanics.class.getName());
                        mechComponentData = new SimpleComponentData(XMLUtil.loadDocumentFromXML(mechanicsDescriptor).getDocumentElement(), mm);
                        mechComponentData.setComponent(mechComponent);
                        mechComponent.setComponentData(mechComponentData);
                    }
                    // Mechanics are unregistered before the portlet type itself; a failure here
                    // propagates, while a failure in the portlet provider below is only logged.
                    mm.unregisterComponent(mechComponentData, true);
                }

                try {
                    portletProvider.unregisterComponent(componentData, true);
                } catch(PortalException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void installComponentSafe(String componentLocation, IThingID userId, Map<String, Object> properties) throws PortalException, UnsatisfiedComponentDependencyException, InstallationFailedException {
        // The name property must be present as a String; it is checked against the deployed web
        // app's bundle before the superclass install proceeds.
        String componentName = (String)properties.get("name");
        verifyComponentContextPath(componentLocation, componentName);
        super.installComponentSafe(componentLocation, userId, properties);
    }

    public void verifyComponentContextPath(String componentLocation, String componentName) throws InstallationFailedException {
        try {
            // Applies only when a Jetty WebAppContext already exists for the application's context
            // path; with none, the check passes silently.
            String portletApp = getPortletAppName(componentLocation);

            WebAppContext currAppCtx = RuntimeUtilOsgi.getWebAppContext(portletApp);
            if (currAppCtx != null) {
                // Drops the last extension, so "sales.war" becomes "sales", and a name without a
                // dot is kept. The comparison below is a case-insensitive suffix test, so a
                // symbolic name such as "bundle.Sales" matches "sales".
                componentName = componentName.contains(".") ? componentName.substring(0, componentName.lastIndexOf(".")) : componentName;
                BundleContext bdCtx = (BundleContext) currAppCtx.getAttribute("osgi-bundlecontext");
                String symbolicName = bdCtx.getBundle().getSymbolicName();
                if (!symbolicName.toLowerCase().endsWith(componentName.toLowerCase())) {
                    // On mismatch, the component is recorded as removed in m_deployMap at the
                    // deploy map location before the InstallationFailedException is thrown.
                    setRemoved(componentName, m_deployMap, getDeployMapLocation());
                    throw new InstallationFailedException(new PortalException(Mech.class, "POP.003.0175",
                            new Object[] { componentName, portletApp, symbolicName }), componentName, true);
                }
            }

        } catch (Exception e) {
            // Only the InstallationFailedException from the mismatch is rethrown; any other error,
            // such as a missing bundle-context attribute, is logged and the install goes on.
            if (e instanceof InstallationFailedException) {
                throw e;
            }
            logger.warn("Error while verifying context path of: " + componentName, e);
        }
    }

    @Override
    public void installComponent(String componentLocation, IThingID userId, Map<String, Object> properties) throws PortalException {
        // Ensure that we expand the application anyway
        properties.put("expand", "true");
        // Force overwrite
        properties.put("overwrite", "true");

        // get portlet app name
        String componentName = getComponentName(componentLocation, properties);
        // The caller's map has already been changed in place so that expand and overwrite are
        // "true". An existing component URI marks a reinstall, which is the only case where
        // previous portlet names are gathered.
        IURI existingComponentURI = getComponentURI(componentName);
        String portletApp = getPortletAppName(componentLocation);

        // if the portlet is already registered, then get the list of previously registered portlets
        String[] previousPortletNames = new String[0];
        if(existingComponentURI != null) {
            // Get a list of all portlets that are part of the application
            IMetaManager metaMgr = PortalSystem.getComponentProvider(IMetaManager.class);
            // Previous names come from all XTypes in the default meta context whose name starts
            // with the prefix built for an empty portlet name; the remainder of each is a portlet
            // name. They are gathered before super.installComponent, so they reflect what was
            // registered before this install.
            Collection<IXType> xTypes = metaMgr.getDefaultContext().getXTypeService().getXTypes();
            Set<String> portletNameSet = new HashSet<String>();
            String xtypePrefix = PortletBean.makePortletTypeName(portletApp, "");
            for(IXType ixType : xTypes) {
                String xTypeName = ixType.getName();
                if(xTypeName != null && xTypeName.startsWith(xtypePrefix)) {
                    portletNameSet.add(xTypeName.substring(xtypePrefix.length()));
                }
            }
            previousPortletNames = portletNameSet.toArray(new String[portletNameSet.size()]);
        }

        // Install the app and register the portet type
        super.installComponent(componentLocation, userId, properties);
        // Order matters: privileges are imported before portlet types and roles are registered,
        // gadgets follow, and the remaining XML files come last. Optimized installs skip both
        // import steps.
        boolean isOptimizedInstall = isOptimizedInstall(properties);
        if(!isOptimizedInstall) {
            importPrivileges(portletApp, properties);
        }
        registerPortlets(portletApp, previousPortletNames, isOptimizedInstall);
        //Register Gadgets
        registerBCGadgets(componentLocation, portletApp);
        if(!isOptimizedInstall) {
            // Import all other files, besides the portletType
            importFiles(portletApp, properties);
        }
    }

    protected void importFiles(String portletAppName, Map<String, ?> compProperties) throws PortalException {
        // Does nothing when the war service has no servlet context for the application.
        ServletContext servletContext = m_warInstallService.getServletContext(portletAppName);
        if(servletContext != null) {
            try {
                // The resource locator will convert locations relative to the default application context.
                // For this web app we want locations to be relative to its context, so set the locator
                // to the servlet context for the webapp currently being installed.
                m_locator.setServletContext(servletContext);

                // Ensure that the locator is the one used to resolve locations (even if the webapp is not
                // using it to resolve configuration files.
                IStreamLocatorFactory factory = FileUtil.getStreamLocatorFactory();
                // The locator's context lives in thread-local storage, but the factory default is
                // shared; both are reset in the finally block, so later lookups fall back to the
                // normal locator even if an import throws.
                factory.setDefaultLocator(m_locator);

                try {
                    // Import the upgrade files that run before the other imports
                    importUpgradeFiles(servletContext, "/WEB-INF/before_upgrade", compProperties );

                    // Import the customer's portalRules file from WF
                    importFile(null, servletContext.getResourceAsStream("/WEB-INF/portalRules.xml"), compProperties);

                    // Import the customer's taskRules file from WF
                    importFile(null, servletContext.getResourceAsStream("/WEB-INF/taskRules.xml"), compProperties);

                    if(!RuntimeUtil.isInOsgiRuntime()) {
                        // DataSources are only imported outside the OSGi runtime.
                        // Import the customer's dataSources file from WF
                        importFile(null, servletContext.getResourceAsStream("/WEB-INF/dataSources.xml"), compProperties);
                    }

                    // Import the customer's extension to xmlImport file from WF
                    importFile(null, servletContext.getResourceAsStream("/WEB-INF/xmlImport.xml"), compProperties);
                    // When present, both the WEB-INF and the WEB-INF/config copies of
                    // xmlImport.xml are imported, followed by events.xml.
                    importFile(null, servletContext.getResourceAsStream("/WEB-INF/config/xmlImport.xml"), compProperties);
                    importFile(null, servletContext.getResourceAsStream("/WEB-INF/events.xml"), compProperties);

                    // Import every xml file found in the bundle's /WEB-INF/xmlImport/ folder
                    importFiles(servletContext, "/WEB-INF/xmlImport/", compProperties);

                    // getRealPath may return null when the web app is not unpacked.
                    // importAssetFile acts only when info.properties resolves to a URL, and it is
                    // given the folder path rather than the properties file.
                    importAssetFile(servletContext.getRealPath("/WEB-INF/assets"),
                                    servletContext.getResource("/WEB-INF/assets/info.properties"), compProperties);

                    importUpgradeFiles(servletContext, "/WEB-INF/after_upgrade", compProperties );
                } finally {
                    // Unset locator (back to the default)
                    m_locator.unsetServletContext();
                    factory.setDefaultLocator(null);
                }
            } catch (IOException e) {
                // Only an IOException from getResource is converted here; import errors are logged
                // inside importFile and importAssetFile.
                throw new PortalException(e);
            }
        }
    }

    protected void importPrivileges(String portletAppName, Map<String, ?> compProperties) throws PortalException {
        // Uses the same locator setup as importFiles, but imports only privileges.xml, which is
        // also the only import given a file name; installComponent calls this before portlet
        // registration.
        ServletContext servletContext = m_warInstallService.getServletContext(portletAppName);
        if(servletContext != null) {
            try {
                // The resource locator will convert locations relative to the default application context.
                // For this web app we want locations to be relative to its context, so set the locator
                // to the servlet context for the webapp currently being installed.
                m_locator.setServletContext(servletContext);

                // Ensure that the locator is the one used to resolve locations (even if the webapp is not
                // using it to resolve configuration files.
                IStreamLocatorFactory factory = FileUtil.getStreamLocatorFactory();
                factory.setDefaultLocator(m_locator);

                try {
                    // Import the customer's privileges file from WF
                    importFile("/WEB-INF/privileges.xml", servletContext.getResourceAsStream("/WEB-INF/privileges.xml"), compProperties);
                } finally {
                    // Unset locator (back to the default)
                    m_locator.unsetServletContext();
                    factory.setDefaultLocator(null);
                }
            } catch (IOException e) {
                throw new PortalException(e);
            }
        }
    }

    protected void unregisterComponentProviderFiles(String componentLocation) throws PortalException {
        String portletApp = getPortletAppName(componentLocation);

        // get path to component zip/jar/whatever.
        String realPath;
        try {
            // Scans the archive file rather than the expanded app, which is why uninstallComponent
            // calls this before the superclass removes the component.
            realPath = PathUtil.ensureForwardSlashes(FileUtil.getRealLocation(componentLocation));
        } catch (IOException e) {
            throw new PortalException(e);
        }

        // verify the real path is a real file/folder.
        File realFile = new File(realPath);
        if(!realFile.exists() || !realFile.isFile()) {
            // zip/jar file doesn't exist or isn't a file, do nothing.
        } else {
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(realPath);
                Enumeration<JarEntry> entries = jarFile.entries();
                while(entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    entryName = PathUtil.ensureStartingSlash(PathUtil.ensureForwardSlashes(entryName));
                    // Entry names are normalized to forward slashes with a leading slash before
                    // matching, so "WEB-INF\config\x\y.xml" and "WEB-INF/config/x/y.xml" both
                    // become "/WEB-INF/config/x/y.xml".
                    if(entryName.startsWith("/WEB-INF/config")) {
                        // if the zip file has the signature of /WEB-INF/config/<provider name>/<file>
                        // then parse out the <provider name> segment if possible
                        ArrayList<?> delimitedList = StringTools.getDelimitedList(entryName, "/");
                        // Four elements means the file sits directly in a provider folder, with
                        // the provider name at index 2 and the file name at index 3; for example,
                        // /WEB-INF/config/portlet/a.xml yields provider "portlet" and file
                        // "a.xml". Deeper or shallower entries, non-.xml files and unknown
                        // provider names are ignored.
                        if(delimitedList.size() == 4) {
                            // lookup the provider based on the <provider name>
                            String providerName = (String)delimitedList.get(2);
                            IComponentProvider componentProvider = getComponentProvider(providerName);
                            if(componentProvider != null) {
                                String file = (String)delimitedList.get(3);
                                if(file.endsWith(".xml")) {
                                    logger.info("Unregistering Components in: [componentLocation, file] [" + componentLocation + ", " + entryName + "]");

                                    InputStream inputStream = null;
                                    try {
                                        inputStream = jarFile.getInputStream(entry);
                                        unregisterComponentFile(portletApp, componentProvider, inputStream);
                                    } finally {
                                        if(inputStream != null) {
                                            // The stream is closed here because
                                            // unregisterComponentFile does not close it; any
                                            // failure in the loop aborts the scan as a
                                            // PortalException.
                                            inputStream.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                throw new PortalException(e);
            } finally {
                if(jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }
    }

    /**
     * During an upgrade, compares the sub folder names of the given location as version numbers with the product
     * version and imports the xmlImport.xml present in the folders equal or grater to that of the version
     * @param servletContext  to get the resources
     * @param upgradeTypeLocation
     * @param compProperties
     * @throws PortalException
     */
    protected void importUpgradeFiles(ServletContext servletContext, String upgradeTypeLocation, Map<String, ?> compProperties) throws PortalException {
        // Runs only when BuildVersion reports an upgrade, with the build number stripped from the
        // current version. Example: current 10.5 and sub-folders 10.3, 10.5 and 10.7 import
        // 10.5/xmlImport.xml and then 10.7/xmlImport.xml in ascending TreeSet order, and 10.3 is
        // skipped as older.
        if (BuildVersion.isUpgrade()) {
            ProductVersion currVer = new ProductVersion(BuildVersion.stripBuildNumber(BuildVersion.getBuildVersion()));
            Collection<ProductVersion> versions = servletContext.getResourcePaths(upgradeTypeLocation)
                    .stream()
                    .map(e -> new ProductVersion(upgradeTypeLocation, e))
                    .filter(e -> e.compareTo(currVer) >= 0)
                    .collect(Collectors.toCollection(TreeSet::new));
            for (ProductVersion version : versions) {
                // The path is rebuilt from the parsed version, for example
                // /WEB-INF/after_upgrade/10.7/xmlImport.xml; a folder without that file yields a
                // null stream, which importFile ignores.
                String filePath = String.format("%s/%s/xmlImport.xml", upgradeTypeLocation, version);
                importFile(null, servletContext.getResourceAsStream(filePath), compProperties);
            }
        }
    }

    protected void unregisterComponentFile(String portletAppName, IComponentProvider componentProvider, InputStream inStream) {
        try{
            if (inStream != null){
                // The provider's query string picks the component element within the file. The
                // first match, if any, replaces the root and gets the application name as its
                // IComponentProvider.appName attribute; otherwise the root element is used
                // unchanged.
                Element elem = XMLUtil.loadDocumentFromInputStream(inStream).getDocumentElement();
                // lookup query type
                NodeIterator nodeList = XMLUtil.selectNodeIterator(elem, componentProvider.getComponentQueryString());
                if (nodeList != null) {
                    Node tempNode = nodeList.nextNode();
                    if (tempNode != null && tempNode instanceof Element) {
                        elem = (Element)tempNode;
                        elem.setAttribute("IComponentProvider.appName", portletAppName);
                    }
                }

                IInitializableComponentData initComponentData = InitComponentData.newInstance(elem);
                // The existing component is found from data built from the file, not by name, and
                // component data that lost its back-link is relinked before unregistering. Errors
                // are logged, never thrown, and the caller must close the stream.
                IComponent tempComponent = componentProvider.getComponent(initComponentData);
                if (tempComponent != null){
                    logger.info("Unregistering Component: [provider, name] [" + componentProvider.toString() + ", " + tempComponent.getComponentName() + "]");
                    IComponentData cData = tempComponent.getComponentData();
                    if (cData!=null && cData.getComponent() == null) {
                        logger.info("Re-linking componentData to component" + tempComponent.getComponentName());
                        cData.setComponent(tempComponent);
                    }
                    componentProvider.unregisterComponent(cData, false);
                } else {
                    logger.warn("Component not found, so unable to unregister it: [provider, className] [" + componentProvider.toString() + ", " + initComponentData.getComponentClassName() + "]");
                }
            }
        } catch(Exception e){
            logger.error(e.getMessage(), e);
        }
    }

    protected void importComponentFile(String portletAppName, IComponentProvider componentProvider, InputStream inStream) {
        try {
            if (inStream != null) {
                // Selects the element the same way as unregisterComponentFile, then replaces any
                // existing component: the old one is unregistered and the new data is registered.
                Element elem = XMLUtil.loadDocumentFromInputStream(inStream).getDocumentElement();
                NodeIterator nodeList = XMLUtil.selectNodeIterator(elem, componentProvider.getComponentQueryString());
                if (nodeList != null) {
                    Node tempNode = nodeList.nextNode();
                    if (tempNode != null && tempNode instanceof Element) {
                        elem = (Element)tempNode;
                        elem.setAttribute("IComponentProvider.appName", portletAppName);
                    }
                }
                // Replace any registered component with the one described in the file
                IInitializableComponentData initComponentData = InitComponentData.newInstance(elem);
                IComponent tempComponent = componentProvider.getComponent(initComponentData);
                if (tempComponent != null){
                    IComponentData cData = tempComponent.getComponentData();
                    if (cData!=null && cData.getComponent() == null) {
                        logger.info("Re-linking componentData to component" + tempComponent.getComponentName());
                        cData.setComponent(tempComponent);
                    }
                    componentProvider.unregisterComponent(cData, false);
                }
                componentProvider.registerComponent(initComponentData, true);
            }
        } catch(Exception e){
            logger.error(e.getMessage(), e);
        }finally{
            // Unlike unregisterComponentFile, this method closes the stream it is given, on
            // success or failure.
            if (inStream != null) {
                try{
                    inStream.close();
                }catch(IOException e2){
                    logger.warn(e2.getMessage(), e2);
                }
            }
        }
    }

    protected void importFiles(ServletContext servletContext, String path, Map<String, ?> compProperties) throws PortalException{
        // Works only for web apps deployed from an OSGi bundle; without the osgi-bundlecontext
        // attribute or its bundle, nothing is imported. findEntries with recurse set to false
        // returns only the .xml files directly in the folder, including those from attached
        // fragments.
        BundleContext bundleContext = (BundleContext)servletContext.getAttribute("osgi-bundlecontext");
        Bundle bundle = null;
        if (bundleContext != null) {
            bundle = bundleContext.getBundle();
            if (bundle != null) {
                Enumeration<URL> entries = bundle.findEntries(path, "*.xml", false);
                if (entries != null) {
                    while (entries.hasMoreElements()) {
                        URL resource = entries.nextElement();
                        boolean skipResource = false;
                        if ("bundleentry".equals(resource.getProtocol())) {
                            String host = resource.getHost();
                            // For bundleentry URLs, the host starts with the originating bundle ID
                            // before its first dot; a host of "42.0" gives bundle 42, whose
                            // symbolic name decides whether the file is skipped.
                            long bundleId = Long.parseLong(host.substring(0, host.indexOf('.')));
                            Bundle originBundle = bundleContext.getBundle(bundleId);
                            String symbolicName = originBundle.getSymbolicName();
                            // Skip resources that come from language pack bundles
                            if (symbolicName != null && symbolicName.startsWith("mws.war_lp.")) {
                                skipResource = true;
                            }
                        }
                        if (skipResource) {
                            logger.debug("Skipping xmlImport file that is from a language pack: " + resource.getPath());
                        } else {
                            try {
                                importFile(null, resource.openStream(), compProperties);
                            } catch (IOException e) {
                                // An IOException opening one resource ends the loop and is
                                // rethrown, while failures inside the import itself are only
                                // logged by importFile.
                                throw PortalException.reuseOrWrapException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void importFile(String fileName, InputStream inStream, Map<String, ?> compProperties) throws PortalException {
        // errors during the import are logged; the component properties are always removed from the context
        IContext context = ContextFactory.acquireContext(true);
        context.setAttribute("componentProperties", compProperties, IContext.SCOPE_REQUEST);
        try {
            if (inStream != null){
                ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
                XMLImport xmlImport = (XMLImport)cm.getCommand(context, "xmlImport");
                // Most callers pass a null fileName; the context's locale is passed through to the
                // import.
                xmlImport.xmlImport(context, fileName, inStream, null, context.getLocale());
            }
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            context.removeAttribute("componentProperties", IContext.SCOPE_REQUEST);
        }
    }

    protected void importAssetFile(String assetFolderPath, URL infoDotProperties, Map<String, ?> compProperties) throws PortalException {
        // errors during the import are logged; the component properties are always removed from the context
        IContext context = ContextFactory.acquireContext(true);
        context.setAttribute("componentProperties", compProperties, IContext.SCOPE_REQUEST);
        try {
            if (infoDotProperties != null) {
                // The properties resource serves only as a presence check; the command receives
                // the asset folder path as infoFile and commandMode "true".
                ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);

                Command importObject = (Command)cm.getCommand(context, "importObject_wm_migration");

                Map<String, Object> properties = new HashMap<String, Object>(2);
                properties.put("infoFile",assetFolderPath);
                properties.put("commandMode", Boolean.toString(true));
                ICommandBean commandBean = importObject.createBean(context, properties);

                // The bean is created from the properties and the command is handled in the same
                // context; any failure is logged and the install continues.
                importObject.handle(context, commandBean);
            }
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            context.removeAttribute("componentProperties", IContext.SCOPE_REQUEST);
        }
    }

    @Override
    public void uninstallComponent(String componentLocation, IThingID userId, Map<String, Object> properties) throws PortalException {
        // Ensure that we expand the application anyway
        properties.put("expand", "true");
        // Do not overwrite
        properties.put("overwrite", "false");

        unregisterComponentProviderFiles(componentLocation);	// must call before destroying the component since it may be in the zip.
        // Uninstall always runs with optimizedInstall false, so the "pdp" service is notified for
        // each portlet type, and the caller's map has overwrite set to "false".
        unregisterPortlets(componentLocation, false);

        //Unregister Gadgets
        unRegisterBCGadgets(componentLocation);
        // The superclass uninstall runs between the archive-based cleanup above and
        // unregisterXmlImportFiles.
        super.uninstallComponent(componentLocation, userId, properties);

        unregisterXmlImportFiles(componentLocation, userId); // must call after destroying.
    }

    /**
     * Removes the folder holding the imported content data of the uninstalled application, if any.
     *
     * @param applicationName
     *      The application name will vary based on how the war was installed
     * @param userId
     *      Not used.
     * @throws PortalException
     */
    public void unregisterXmlImportFiles(String applicationName, IThingID userId) throws PortalException {
        // get the last path segment and return the application name
        applicationName = StringTools.getLastSegment(applicationName, "/", false);

        // The location is cut to its last /-separated segment and looked up as a child name under
        // this folder; if the folder URI cannot be acquired, there is nothing to do.
        IThingID installedComponentDataID = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.installed.components.data");
        // If the folder could not be acquired there is nothing to remove
        if (installedComponentDataID == null) {
            return;
        }

        IMechanicsManager mm =PortalSystem.getComponentProvider(IMechanicsManager.class);
        IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(installedComponentDataID);

        // Only the first matching child is destroyed; an empty list leaves everything in place.
        IThingIDList list = cm.listChildren(installedComponentDataID, applicationName);

        if (list.size() > 0) {
            IThingID appFolderID = list.getThingID(0);
            if (appFolderID != null) {
                cm.destroy(appFolderID);
            }
        }
    }

    //--------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------
    protected String getPortletAppName(String componentLocation) {
        // The context path comes from the war install service without its leading slash, so
        // "/sales" becomes "sales"; this is the name used for portlet types, imports and gadgets.
        return PathUtil.removeStartingSlash(m_warInstallService.getContextPath(componentLocation));
    }

    protected IComponentProvider getComponentProvider(String providerName) {
        IComponentProvider provider = null;
        URI providerURI = new URI(providerName);
        // Walks the URI segments as a provider path: while no provider has been found, a segment
        // is looked up as a top-level IComponentProvider, and after that as a child of the current
        // one. A segment that resolves to nothing is skipped and the last found provider is kept,
        // so "a/b" with no child b returns provider a, and null comes back only when no segment
        // resolved.
        for(int size = providerURI.getSize(), index=0; index < size; index++) {
            IComponentProvider foundProvider = null;
            providerName = PathUtil.stripPath(providerURI.getSegment(index));
            if(provider == null) {
                foundProvider = PortalSystem.getComponentProvider(IComponentProvider.class, providerName);
            } else {
                foundProvider = (IComponentProvider)provider.getComponent(providerName);
            }
            if(foundProvider != null) {
                provider = foundProvider;
            }
        }
        return provider;
    }

    protected static class ServletContextResourceLocator implements IStreamLocator {

        private Logger logger = LoggerFactory.getLogger(getClass());

        /**
         * Key under which the servlet context of the app being imported is stored in thread-local
         * storage, so installs on other threads keep their own context.
         */
        public static final String TLS_KEY = ServletContextResourceLocator.class.getName();
        public static final String PROTOCOL = "webresource:/";

        /**
         * No configuration is read; the locator is usable right after construction.
         */
        @Override
        public void init(Properties properties) throws IOException {}

        public ServletContextResourceLocator() {}

        public void setServletContext(ServletContext servletContext) {
            // Replaces any context already stored for this thread; callers pair it with
            // unsetServletContext in a finally block.
            ThreadUtil.putTLS(TLS_KEY, servletContext);
            if(logger.isDebugEnabled()) {
                logger.debug("Set servlet context locator for: " + servletContext.getServletContextName());
            }
        }

        public void unsetServletContext() {
            ThreadUtil.removeTLS(TLS_KEY);
            logger.debug("Unset servlet context locator");
        }

        /**
         * An existing file path is returned unchanged. Otherwise, the location loses any protocol,
         * gets forward slashes and a leading slash, and is resolved against the thread's servlet
         * context; when getRealPath gives null, the factory's file:/ locator is tried. The result
         * is null when no context is set for the thread.
         */
        @Override
        public String getRealLocation(String location) throws IOException {
            // If this is a file that exists on disk, just return the name
            if(new File(location).exists()) {
                return location;
            } else {
                ServletContext context = (ServletContext)ThreadUtil.getTLS(TLS_KEY);
                if(context == null) {
                    return null;
                } else {
                    String normalizedLocation = PathUtil.ensureStartingSlash(PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location)));
                    String realPath = context.getRealPath(normalizedLocation);
                    if(realPath == null) {
                        IStreamLocator locatorForFileProtocol = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol("file:/");
                        if(locatorForFileProtocol != null) {
                            realPath = locatorForFileProtocol.getRealLocation(location);
                        }
                    }
                    return realPath;
                }
            }
        }

        @Override
        public String getProtocol() throws IOException {
            return PROTOCOL;
        }

        /**
         * Uses the same lookup order as getRealLocation: a file on disk is opened directly,
         * otherwise the resource is read from the thread's servlet context. The result is null
         * when no context is set or the resource is missing.
         */
        @Override
        public InputStream getLocationStream(String location) throws IOException {
            // If this is a file that exists on disk, return a file stream for the file
            if(new File(location).exists()) {
                return new FileInputStream(location);
            } else {
                ServletContext context = (ServletContext)ThreadUtil.getTLS(TLS_KEY);
                if(context == null) {
                    return null;
                } else {
                    location = PathUtil.ensureStartingSlash(PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location)));
                    return context.getResourceAsStream(location);
                }
            }
        }

        /**
         * Always returns null, so this locator is never used for writing.
         */
        @Override
        public OutputStream getPersistentStream(String location) throws IOException {
            // Writes are not supported
            return null;
        }
    }

    /**
     * This method populates and registers Gadgets to the provider. It identifies whether the component is gadget by searching for gadgetDefinition.xml
     * files in specified folder structure.
     * @param componentLocation
     * @param gadgetApp
     * @throws PortalException
     */
    protected void registerBCGadgets(String componentLocation, String gadgetApp) throws PortalException {

        // Gadget handling is skipped entirely when no IBCGadgetProvider is available.
        IBCGadgetProvider oBCGadgetProvider = PortalSystem.getComponentProvider(IBCGadgetProvider.class);

        if(oBCGadgetProvider != null) {
            try {

                String strBaseDir = getGadgetDescriptorsBaseDir(componentLocation);
                String strGadgetDefinitionsBaseDir = FileUtil.getRealLocation(strBaseDir);
                List<Path> oGadgetDefinitionsPathList = new ArrayList<Path>();

                try {
                    // Listing failures are swallowed and treated like an empty result, so an app
                    // whose WEB-INF cannot be listed is reported as not a gadget application.
                    oGadgetDefinitionsPathList =  FileUtil.listFilePaths(strGadgetDefinitionsBaseDir, "gadgetDefinition.xml");    //$NON-NLS-1$
                } catch (IOException e) {
                    // Ignored
                }

                if(oGadgetDefinitionsPathList.size() > 0) {

                    logger.info(gadgetApp + ": Gadget application!"); //$NON-NLS-1$

                    // get all perviously deployed components
                    List<String> oRegisteredComponentsList =  oBCGadgetProvider.getGadgetTypeNamesByAppName(gadgetApp);

                    // Each gadgetDefinition.xml is registered from a map holding its path and the
                    // app name, and its component name is removed from the previously registered
                    // list, so the leftovers are renamed or deleted gadgets. Example: previous
                    // [g1, g2] with definitions yielding g1 and g3 leave [g2] for cleanup.
                    for(Path oPath : oGadgetDefinitionsPathList) {

                        Map<String, String> oBCGadgetProperties = new HashMap<String, String>();
                        oBCGadgetProperties.put("configFile", oPath.toString());
                        oBCGadgetProperties.put("appName", gadgetApp);

                        // Casting the map to Object selects the Object overload of newInstance
                        // rather than the Element one used elsewhere.
                        IInitializableComponentData icd = InitComponentData.newInstance((Object) oBCGadgetProperties);

                        IComponent oGadgetComponent = oBCGadgetProvider.registerComponent(icd, false);

                        // as we register the gadget component, remove the component for cleanup
                        oRegisteredComponentsList.remove(oGadgetComponent.getComponentName());
                    }


                    // cleanup renameds/ deleted gadgets
                    if(oRegisteredComponentsList.size() > 0) {
                        logger.debug("CleanUp, renamed or deleted gadgets : " + oRegisteredComponentsList ); //$NON-NLS-1$
                        for(String strComponentName : oRegisteredComponentsList) {
                            // Each leftover name is checked against the provider's current
                            // components before lookup, so names that are already gone are only
                            // logged.
                            if(oBCGadgetProvider.getComponents().containsKey(strComponentName)) {
                                logger.debug("Component exist for removal!"); //$NON-NLS-1$
                                IComponent oGadgetComponent= oBCGadgetProvider.getComponent(strComponentName);
                                oBCGadgetProvider.unregisterComponent(oGadgetComponent.getComponentData(), false);
                            } else {
                                logger.debug("Component not exist for removal!"); //$NON-NLS-1$
                            }
                        }

                    }

                    // The container is marked modified after every gadget install, even when
                    // nothing was cleaned up.
                    oBCGadgetProvider.setContainerModified();

                } else {
                    logger.info(gadgetApp + ": Not a gadget application! Skipping gadget registration"); //$NON-NLS-1$
                }

            } catch (Throwable e) {
                // Any Throwable, including an error from a single gadget, aborts the install as a
                // PortalException.
                throw new PortalException(e);
            }
        }

    }


    /**
     * This method unregisters the gadgets registered for the app.
     * @param componentLocation
     * @throws PortalException
     */
    private void unRegisterBCGadgets(String componentLocation) throws PortalException {

        IBCGadgetProvider oBCGadgetProvider = PortalSystem.getComponentProvider(IBCGadgetProvider.class);

        if(oBCGadgetProvider != null) {

            // Every gadget type recorded for the app name is unregistered, and the container is
            // marked modified only when that list was non-empty.
            String strGadgetApp = getPortletAppName(componentLocation);
           List<String>  oRegisteredComponentsList =  oBCGadgetProvider.getGadgetTypeNamesByAppName(strGadgetApp);
           if(oRegisteredComponentsList.size() > 0) {
                for(String componentKey : oRegisteredComponentsList) {
                    if(oBCGadgetProvider.getComponents().containsKey(componentKey)) {
                        IComponent oGadgetComponent = oBCGadgetProvider.getComponent(componentKey);
                        oBCGadgetProvider.unregisterComponent(oGadgetComponent.getComponentData(), false);
                    }
                }
                oBCGadgetProvider.setContainerModified();

            }
        }

    }


    /**
     * This method returns the deploy location of the WEB-INF folder where gadget definitions were unzipped.
     * The expanded folder name is the last segment of the component file name without its extension.
     * @param componentLocation
     * @return
     * @throws PortalException
     */
    private String getGadgetDescriptorsBaseDir(String componentLocation) throws PortalException {

        // Example: a real location ending in "sales.war" gives "deploy:/sales/WEB-INF", because
        // the last dot-separated part of the file name is dropped.
        String oGadgetDefinitionBaseDir = "";

        try {
            String realLocation = FileUtil.getRealLocation(componentLocation);
            String name = PathUtil.getLastPathSegment(realLocation);
            String expandedDirName =  StringTools.stripLastSegment(name, ".");

            oGadgetDefinitionBaseDir = "deploy:/" + expandedDirName + "/WEB-INF";    //$NON-NLS-1$//$NON-NLS-2$

        } catch(Throwable e) {
            // Any failure resolving the location is rethrown as a PortalException, which
            // registerBCGadgets wraps again.
            throw new PortalException(e);
        }

        return oGadgetDefinitionBaseDir;
    }
}
