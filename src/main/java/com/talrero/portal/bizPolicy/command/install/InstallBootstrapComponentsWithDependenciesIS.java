/*
 * Installs components straight from the locations listed in the install bean's CSV component
 * location, without a deploy folder. determineFileList passes each trimmed location through
 * getComponentRealLocation, which returns it unchanged. It keys each location by its last path
 * segment in m_toInstall, then copies that map into componentsToInstall, which
 * findComponentInRepository serves lookups from. checkRealLocation always returns true and
 * moveToFailedFolder only logs. init just stores the component data and marks the command
 * initialized.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.system.IComponentData;
import com.talrero.rtl.util.PathUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs bootstrap components from the given component locations as they are,
 * without using a deploy folder.
 * 
 */
public class InstallBootstrapComponentsWithDependenciesIS extends InstallBootstrapComponentsWithDependencies
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    public static final String INSTALL_BOOTSTRAP_WITH_DEPENDENCIES_IS = "installBootstrapComponentsWithDependenciesIS";
    
    /**
     * This is a LinkedHashMap, so it keeps the order in which locations were listed. It is filled
     * only by determineFileList, so a lookup made before that call returns null.
     */
    private Map<String, SyncDeployFolder.ComponentInfo> componentsToInstall = new LinkedHashMap<String, SyncDeployFolder.ComponentInfo>();    

    public void init(IComponentData componentData, String phase)
    {
        m_componentData = componentData;
        m_isInitialized = true;
    }

    protected String getComponentRealLocation(String location)
    {
        return location;
    }

    /**
     * Find component files to install.
     * 
     * @param context
     * @param commandBean
     */
    protected void determineFileList(IContext context, ICommandBean commandBean)
    {
        InstallBean installBean = (InstallBean) commandBean;

        boolean checkExist = true;

        String[] comps = StringTools.getArrayFromCsvString(installBean.m_componentLocation);
        for (int index = 0; index < comps.length; index++)
        {
            String realLocation = getComponentRealLocation(comps[index].trim());
            if (checkExist && !checkRealLocation(realLocation))
            {
                logger.info("Component not found: {}. Skipping deployment.", realLocation);
            }
            else
            {
                // The map key is the last path segment. For example, "a/x.war, b/x.war" leaves
                // only b/x.war under "x.war", because the later entry overwrites the earlier one.
                String component = PathUtil.getLastPathSegment(realLocation);
                m_toInstall.put(component, new SyncDeployFolder.ComponentInfo(component, realLocation));
            }
        }
        // Clear then putAll replaces the previous snapshot with the current m_toInstall.
        // m_toInstall itself is not cleared here, so entries from earlier calls carry over.
        componentsToInstall.clear();        
        componentsToInstall.putAll(m_toInstall);
    }

    protected SyncDeployFolder.ComponentInfo findComponentInRepository(String component)
    {
        return componentsToInstall.get(component);
    }
    
    // Every location is treated as existing.
    protected boolean checkRealLocation(String realLocation)
    {
        return  true;
    }

    protected void moveToFailedFolder(SyncDeployFolder.ComponentInfo sourceInfo, boolean deleteFilesOnly)
    {
        // Nothing is moved. The component name is only logged at debug level.
        logger.debug("moveToFailedFolder is not relevant for IS {}", sourceInfo.getName());
    }
}
