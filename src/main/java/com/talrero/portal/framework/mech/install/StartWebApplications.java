/*
 * Installs and then starts the web applications listed under the war install folder, as one step
 * of a portal init phase. init resolves the war mechanics and deploy directory, reads the folder's
 * children, and passes them to startWebApplications. That method runs installWebApps and then
 * startWebApps. installWebApps hands one install task per entry to the shared thread executor, and
 * each task adds its view to the listToStart field when the war file exists and installs without
 * error. startWebApps then starts each collected view's OSGi bundle, again as executor tasks,
 * inside the global JNDI context. init must run first, because the context-path check and the
 * failure handling rely on papInstallMech and m_deployDir, which init sets.
 */
package com.talrero.portal.framework.mech.install;

import com.talrero.caf.common.StringTools;
import com.talrero.common.thread.ThreadExecutorFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.install.InstallationFailedException;
import com.talrero.portal.mech.install.impl.BasicInstallMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.install.IInstallProvider;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingListView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.jetty7.RunInGlobalJndiContext;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;
import com.talrero.rtl.util.SystemPaths;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.jetty.webapp.WebAppContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Startup of wars as OSGi services.
 */
public class StartWebApplications implements IInitializable
{
    /**
     * Install-property key that carries the name of the init phase being run into every war
     * install.
     */
    public static final String MWS_CURRENT_PHASE = "mws.current.phase";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Set in init from the mechanics registered for the "war" service; verifyBundleContextPath
     * uses it to compare context paths before a bundle is started.
     */
    PortletAppilcationInstallMechanics papInstallMech;

    /**
     * Resolved in init from "deploy:/"; uninstallApp creates its "failed" folder beneath it, so it
     * is null until init has run.
     */
    File m_deployDir = null;

    private static final String WAR_INSTALL_SERVICE = "war";

    private static final String WAR_INSTALL_FOLDER = "folder.install.war";

    /**
     * The object listed in init. installWebApps clears it once its install tasks have been
     * submitted.
     */
    private IListView<? extends IView> listToInstall;
    /**
     * Shared by the two stages: install tasks add successful views to it, startWebApps reads it
     * and then clears it.
     */
    private ThingListView listToStart = new ThingListView();

    /**
     * @see com.talrero.portal.system.init.IInitializable#init(IComponentData, String)
     */
    @Override
    public void init(IComponentData data, String phase) throws InitializationException
    {
        try
        {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            papInstallMech = (PortletAppilcationInstallMechanics)mm
                    .getMechanics(WAR_INSTALL_SERVICE);

            // get deploy dir location
            m_deployDir = new File(FileUtil.getRealLocation("deploy:/"));

            // Children of the war install folder, ordered by name (see getWebApplications).
            listToInstall = getWebApplications();

            if (listToInstall != null && !listToInstall.isEmpty())
            {
                startWebApplications(listToInstall, phase);
            }
        }
        catch (Throwable t)
        {
            // Only lookups done directly in init can end up here. Per-application install and
            // start errors are caught and logged inside their own tasks, so they never fail the
            // phase.
            throw new InitializationException(t, 1);
        }
    }

    /**
     * @see com.talrero.portal.system.init.IInitializable#shutdown()
     */
    @Override
    public void shutdown()
    {
        logger = null;
        // Both lists are emptied before the references are dropped.
        if (listToInstall != null)
        {
            listToInstall.clear();
            listToInstall = null;
        }
        if (listToStart != null)
        {
            listToStart.clear();
            listToStart = null;
        }
    }

    /**
     * Cached on first success. If the lookup throws, it stays null, so the next call to
     * getInstallService tries again.
     */
    private IInstallService installService = null;

    private IInstallService getInstallService()
    {
        if (installService == null)
        {
            IInstallProvider installProvider = PortalSystem.getComponentProvider(IInstallProvider.class);
            try
            {
                installService = installProvider.getService(WAR_INSTALL_SERVICE);
            }
            catch (Exception e)
            {
                // The failure is only logged, and the method returns the null cache.
                logger.error("Unable to fetch :" + WAR_INSTALL_SERVICE + " service.", e);
            }
        }
        return installService;
    }

    protected void startWebApplications(IListView<? extends IView> list, String phase)
    {
        // This check only logs. Whether work goes ahead is decided by the size check below, so
        // entries are still processed when the service is missing, and each resulting failure is
        // caught per application.
        if (list == null || getInstallService() == null)
        {
            logger.error("Failed to start WAR apps, list is empty or null." + list
                                 + " , installService: " + installService);
        }

        if (list != null && list.size() > 0)
        {
            // installWebApps returns the listToStart field itself, now holding the views that
            // installed successfully.
            listToStart = installWebApps(list, phase);
            startWebApps(listToStart);
        }
    }

    private void startWebApps(ThingListView listToStart)
    {
        try
        {
            // The whole start stage runs inside the global JNDI context. Bundles pending removal
            // are refreshed first, before any new bundle is started.
            RunInGlobalJndiContext.run(() ->
            {
                RuntimeUtilOsgi.refreshRemovalPendingBundles();

                List<Callable<Void>> executables = new ArrayList<Callable<Void>>();
                for (IThingView webApp : listToStart)
                {
					// One task per application. startWebApp catches everything itself, so a
					// failure in one start leaves the others unaffected.
					Callable<Void> executable = () -> {
	                    startWebApp(webApp);
	                    return null;
	                };
                    executables.add(executable);
                }
                try
                {
                    ThreadExecutorFactory.getExecutor().execute(executables);
                }
                catch (Exception e)
                {
                    // Applications start independently, so an executor error is logged rather than
                    // thrown.
                    logger.error("Exception occurred while starting web apps.", e);
                    //Fail silently since it is not all or nothing situation
                }
            });
            // Cleared after the run so the same views are not started a second time.
            listToStart.clear();
        }
        catch (Throwable e)
        {
            logger.error("Exception occurred while starting web apps.", e);
        }
    }

    private ThingListView installWebApps(IListView<? extends IView> list, String phase)
    {
        Map<String, Object> properties = new HashMap<>();
        // The map is built once and shared by every install task. The war is expanded and existing
        // content is not overwritten.
        properties.put("expand", "true");
        properties.put("overwrite", "false");
        // Bundles are installed without being started, because startWebApps starts them later as a
        // separate stage.
        properties.put("auto.start.bundle", Boolean.FALSE);

        properties.put(MWS_CURRENT_PHASE, phase);
        
        List<Callable<Void>> executables = new ArrayList<Callable<Void>>();

        for (IView view : list)
        {
        	Callable<Void> executable = () -> {
        		// The task writes successes into the listToStart field, which is the list this
        		// method returns.
        		installWebApp(properties, listToStart, (IThingView)view);
        		return null;
        	};
        	
            executables.add(executable);
        }

        try
        {
            ThreadExecutorFactory.getExecutor().execute(executables);
        }
        catch (Exception e1)
        {
            logger.warn("Error while starting webapps: ", e1);
        }

        // This also empties listToInstall, because init passes that same object in as list.
        list.clear();
        
        return listToStart;
    }

    /**
     * @param webApp the web application to start
     */
    private void startWebApp(IThingView webApp)
    {
        String webAppName = null;
        try
        {
            // The name is the file name in the deploy directory, for example "shop.war".
            webAppName = (String) webApp.getProperty("name");
            // Null when no bundle is installed at the expanded-directory location.
            Bundle bundleToStart = getBundle(webAppName);
            // Runs even when the bundle is missing or already active. On a mismatch it deletes and
            // uninstalls the component and throws, and the throw is caught below.
            verifyBundleContextPath(webApp.getThingID(), webAppName, bundleToStart);

            // Bundles that are missing, starting or already active are skipped.
            if (bundleToStart != null && bundleToStart.getState() != Bundle.STARTING
                    && bundleToStart.getState() != Bundle.ACTIVE)
            {
                // A transient start, so the framework does not record the bundle as persistently
                // started.
                bundleToStart.start(Bundle.START_TRANSIENT);
                BundleContext context = bundleToStart.getBundleContext();
                // Takes the text before the first dot, so "shop.war" gives "shop". The filter then
                // matches any osgi.web.contextpath ending in "shop".
                String webAppnameWithoutWar = webAppName.split("\\.")[0].trim();
                String filter = String.format("(osgi.web.contextpath=*%s)", webAppnameWithoutWar);
                // A null class name means services of any class that match the filter are
                // returned.
                ServiceReference<?>[] refs = context.getServiceReferences((String)null, filter);
                WebAppContext webContext = null;
                if (refs != null && refs.length > 0)
                {
                    // Only the first matching reference is examined, and it counts only if it is a
                    // Jetty WebAppContext.
                    Object service = context.getService(refs[0]);
                    if (service instanceof WebAppContext)
                    {
                        webContext = (WebAppContext)service;
                    }
                }
                if (webContext != null && webContext.getUnavailableException() != null)
                {
                    // Throwing the context's unavailability exception turns a web app that
                    // deployed but failed to start into the warning below.
                    throw webContext.getUnavailableException();
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("Successfully started web application " + webAppName);
                }
            }
        }
        catch (Throwable be)
        {
            logger.warn("Failed to start web application: " + webAppName, be);
        }
    }

    /**
     * @param properties install properties
     * @param succeededBundles receives the successfully installed web applications
     * @param thingView the web application to install
     */
    private void installWebApp(Map<String, Object> properties, ThingListView succeededBundles,
            IThingView thingView)
    {
        String webAppName = null;
        try
        {
            String extension = null;
            webAppName = (String) thingView.getProperty("name");
            
            // Any name containing ".war" anywhere qualifies. Other names return without being
            // added to succeededBundles.
            if (webAppName.contains(".war"))
            {
                extension = ".war";
            }
            else
            {
                // not a war
                return;
            }
            String location = SystemPaths.getSystemPath("deploy", true)
                + webAppName;

            String realPath = PathUtil.ensureForwardSlashes(FileUtil.getRealLocation(location));
            File file = new File(realPath);
            // An entry whose war file is not on this node's deploy directory is only warned about
            // and is not started.
            if (file.exists())
            {
                // The file's timestamp is compared before and after install to detect whether the
                // install service rewrote the file.
                long lastModified = file.lastModified();
                getInstallService().install(location, properties);
                long newLastModified = file.lastModified();
                if (newLastModified > lastModified)
                {
                    logger.info("Install service modified the deploy file,"
                                         + " marking the component as up-to-date: " + location);
                    // When the file was rewritten, the install mechanics for the
                    // "/install/temp.war" URI record the name as up to date in their deploy map.
                    IMechanicsManager mm = PortalSystem
                            .getComponentProvider(IMechanicsManager.class);
                    IURI uri = PortalSystem.getPortalSystem().acquireURI(
                            "/install/temp" + extension);
                    BasicInstallMechanics mechanics = (BasicInstallMechanics)mm
                            .getMechanics(uri);
                    mechanics.setUptodate(webAppName, mechanics.getDeployMap(),
                            mechanics.getDeployMapLocation());
                }
                // Reached only when the file exists and install did not throw, so only these views
                // go on to startWebApps.
                succeededBundles.add(thingView);
            }
            else
            {
                logger.warn("Failed to start web application: " + webAppName
                                     + ". File not found: " + realPath
                                     + ". Please make sure the web application is"
                                     + " deployed to this MWS cluster node.");
            }
        }
        catch (Throwable e)
        {
            logger.warn("Failed to start web application: " + webAppName, e);
        }
    }

    private Bundle getBundle(String webAppName)
        throws IOException
    {
        // Bundles are installed from the expanded directory, not from the war file, so the lookup
        // goes by that directory.
        String expandedDirName = StringTools.stripLastSegment(webAppName, ".");
        File expandedDir = new File(FileUtil.getRealLocation("deploy:/" + expandedDirName));
        // The directory's file URI gets a trailing slash and is URL-decoded so it matches the
        // location string the bundle was installed under. OSGi returns null when no bundle has
        // that location.
        String warLocation = PathUtil.ensureTrailingSlash(expandedDir.toURI().toString());
        BundleContext bundleContext = PortalSystemActivator.getBundleContext();
        return bundleContext
                .getBundle(URLDecoder.decode(warLocation, StandardCharsets.UTF_8.toString()));
    }

    private void verifyBundleContextPath(IURI uri, String webAppName, Bundle bundleToStart)
        throws PortalException, InstallationFailedException
    {
        //compare the context path of the deployed component with registered context path
        String location = SystemPaths.getSystemPath("deploy", true) + webAppName;
        try
        {
            // Throws InstallationFailedException when the deployed and registered context paths
            // differ.
            papInstallMech.verifyComponentContextPath(location, webAppName);
        }
        catch (InstallationFailedException e)
        {
            //if context paths do not match, uninstall the component and propagate exception
            IBizPolicyManager bpm = PortalSystem
                    .getComponentProvider(IBizPolicyManager.class);
            // The component's portal record is deleted with an admin context before its files are
            // removed. The exception is then rethrown so startWebApp logs it and skips the start.
            IBasicPolicy bp = (IBasicPolicy)bpm.getBizPolicy(uri);

            bp.delete(ContextFactory.acquireAdminContext(), uri);
            uninstallApp(location, webAppName);
            throw e;
        }
    }

    /**
     * If an error occurred during install webApp, move it to FAILED dir
     */
    private void uninstallApp(String appLocationn, String webAppName)
    {
        try
        {
            Bundle webAppBundle = getBundle(webAppName);
            if (webAppBundle != null)
            {
                try
                {
                    // An uninstall failure is only logged. Cleanup continues with the expanded
                    // directory and the copy.
                    webAppBundle.uninstall();
                }
                catch (BundleException e1)
                {
                    logger.warn("failed to uninstall bundle for webApp: "+ webAppName );
                }
            }

            File expandedDir = new File(FileUtil.getRealLocation("deploy/"
                    + StringTools.stripLastSegment(webAppName, ".")));
            if (expandedDir.exists())
            {
                FileUtil.removeDir(expandedDir);
            }

            // Requires init to have set m_deployDir. mkdirs does nothing if the folder already
            // exists.
            File failFolder = new File(m_deployDir, "failed"); // $NON-NLS-1$
            failFolder.mkdirs();

            // The war is copied into the failed folder under its own name.
            FileUtil.copyFile(appLocationn, PathUtil.appendPath(
                    failFolder.getAbsolutePath(), webAppName), true);

        }
        catch (IOException ioe)
        {
            logger.warn("Error moving failed component " + webAppName
                    + ". Temporarily stop trying to install", ioe);
            File file = new File(appLocationn);
            try
            {
                IInstallMechanics installMech = (IInstallMechanics)(PortalSystem
                        .getComponentProvider(IMechanicsManager.class))
                        .getMechanics("install");
                // If moving the war failed, its current timestamp is stored in the install deploy
                // map under the war's name. This follows the warning above about temporarily
                // stopping install attempts. If the mechanics lookup fails, nothing is stored.
                installMech.getDeployMap().put(webAppName, String.valueOf(file.lastModified()));
            }
            catch (PortalException e)
            {
                // ignore and then don't save map
            }
        }
    }

    /**
     * Obtain list of webApp components from PortalSystem
     *
     * @return IListView of web applications
     * @throws PortalException
     */
    private IListView<? extends IView> getWebApplications()
        throws PortalException
    {
        // The folder is looked up by the "folder.install.war" URI and treated as a thing ID for
        // the container queries.
        IThingID folderID = (IThingID)PortalSystem.getPortalSystem().acquireURI(
                WAR_INSTALL_FOLDER);
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IContainerMechanics containerMechanics = (IContainerMechanics)mm
                .getMechanics(folderID);
        // The paging cookie sorts the "wars" listing by name, ascending. Install and start tasks
        // still run through the executor, so that order does not fix the order of execution.
        IPagingCookie pagingCookie = containerMechanics.createPagingCookie(folderID,
                folderID.getMetaContext().getUserService().getAdminUserID(), "wars", 0, -1,
                "name", "ascending");
        // Children are listed as the admin user of the folder's meta context.
        IListView<? extends IView> list = containerMechanics.listChildren(folderID, folderID
                .getMetaContext().getUserService().getAdminUserID(), pagingCookie,
                3, new RightSet(new int[] {0}));
        return list;
    }

}
