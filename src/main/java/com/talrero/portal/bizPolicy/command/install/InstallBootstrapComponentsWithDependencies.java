/*
 * An install command that deploys a comma-separated list of component locations through the
 * inherited SyncDeployFolder handling. installBootstrapComponentsWithDependencies wraps the list
 * in an InstallBean and passes it to handle. determineFileList is overridden to split the list,
 * trim each entry, resolve it with FileUtil.getRealLocation and check that the file exists on
 * disk. Entries that exist are put into m_toInstall keyed by their last path segment, and entries
 * that are missing or cannot be resolved are logged and skipped. The command reports itself as not
 * web-service enabled.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class,
        property = { "name:String=" + InstallBootstrapComponentsWithDependencies.INSTALL_BOOTSTRAP_WITH_DEPENDENCIES,
                "category:String=install", "securityRealm:String=securityrealm.command.development", "axsrft:Boolean=true" }, immediate = true)
public class InstallBootstrapComponentsWithDependencies extends SyncDeployFolder
{

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public static final String INSTALL_BOOTSTRAP_WITH_DEPENDENCIES = "installBootstrapComponentsWithDependencies";

    // Binds only the stream locator registered for the protocol deploy:/.
    @Reference(target="(protocol=deploy:/)")
    @Override
    protected void bindDeployStreamLocator(IStreamLocator service)
    {
        super.bindDeployStreamLocator(service);
    }

    @Reference
    @Override
    protected void bindClusterLockingService(IClusterLockingService lockingservice)
    {
        super.bindClusterLockingService(lockingservice);
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    /**
     * Install a list of components with dependencies.
     *
     * @param components A comma separated list of components
     */
    public void installBootstrapComponentsWithDependencies(IContext context, String components) throws BizException
    {
        InstallBean installBean = new InstallBean();
        // The whole comma-separated string goes into the component location field, and
        // determineFileList splits it.
        installBean.setComponentLocation(components);

        handle(context, installBean);
    }

    @Override
    protected void determineFileList(IContext context, ICommandBean commandBean) throws PortalException, BizException
    {
        InstallBean installBean = (InstallBean) commandBean;
        boolean checkExist = true;
        String[] comps = StringTools.getArrayFromCsvString(installBean.m_componentLocation);
        for (int index = 0; index < comps.length; index++)
        {
            // Each entry is trimmed before it is resolved, so spaces after the commas do not
            // matter.
            String componentLocation = comps[index].trim();
            try
            {
                String realLocation = getComponentRealLocation(componentLocation);
                if (checkExist && !checkRealLocation(realLocation))
                {
                    // A missing file is logged at info level and skipped, and the rest of the list
                    // is still processed.
                    logger.info("Component not found: " + realLocation + ". Skipping deployment.");
                }
                else
                {
                    String component = PathUtil.getLastPathSegment(realLocation);
                    // Keyed by the last path segment of the resolved location, with the full
                    // resolved path kept in the ComponentInfo.
                    m_toInstall.put(component, new SyncDeployFolder.ComponentInfo(component, realLocation));
                }
            }
            catch (IOException e)
            {
                // A resolution failure logs a warning with the raw entry and skips it without
                // ending the loop.
                logger.warn("Component not found: " + componentLocation + ". Skipping deployment.");
            }
        }
    }

    // Protected hook so subclasses can change how a location is resolved.
    protected String getComponentRealLocation(String componentLocation) throws IOException
    {
        return FileUtil.getRealLocation(componentLocation);
    }

    // Protected hook so subclasses can change the existence check, which here asks the file
    // system.
    protected boolean checkRealLocation(String realLocation)
    {
        return new File(realLocation).exists();
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException
    {
        // Keeps this command from being offered as a web service.
        return false;
    }
}
