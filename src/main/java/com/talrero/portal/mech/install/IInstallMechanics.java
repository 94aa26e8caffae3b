package com.talrero.portal.mech.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.io.File;
import java.util.Map;

/**
 * Install Mechanics.
 * 
 */
public interface IInstallMechanics extends IMechanics
{
    /**
     * Key naming the install folder. It is a string constant, so changing its value changes what
     * every caller looks up under it.
     */
    static public final String FOLDER_INSTALL = "folder.install";
    /**
     * Key for where data about installed components is kept. The value says "installed" while the
     * constant name says "INSTALL", so search by the value, not the name.
     */
    static public final String FOLDER_INSTALL_COMPONENTS_DATA = "folder.installed.components.data";

    /**
     * Key under which a context map may carry component properties. The install methods take
     * loosely typed maps, so nothing checks the type of the value stored under this key.
     */
    static public final String CONTEXT_COMPONENT_PROPERTIES = "componentProperties";

    /**
     * determines whether the user can install components in the specified
     * context.
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the dependencies are not
     *                satisfied.
     * @exception InstallationFailedException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the component installation would
     *                fail.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * @see com.talrero.portal.mech.install.InstallationFailedException
     * 
     */
    public boolean canInstallComponents(IThingID folderID, Map<?, ?> context) throws PortalException;

    /**
     * throws an exception if user cannot install components in the specified
     * context
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the dependencies are not
     *                satisfied.
     * @exception InstallationFailedException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the component installation would
     *                fail.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * @see com.talrero.portal.mech.install.InstallationFailedException
     * 
     */
    public void checkInstallComponents(IThingID folderID, Map<?, ?> context) throws PortalException, PortalAccessException;

    /**
     * determines whether the user can install the component in the specified
     * context.
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the dependencies are not
     *                satisfied.
     * @exception InstallationFailedException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the component installation would
     *                fail.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * @see com.talrero.portal.mech.install.InstallationFailedException
     * 
     */
    public boolean canInstallComponent(IThingID folderID, String componentName, Map<?, ?> context) throws PortalException;

    /**
     * throws an exception if user cannot install the component in the specified
     * context
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the dependencies are not
     *                satisfied.
     * @exception InstallationFailedException
     *                thrown if <b>checking</b> whether portal can install the
     *                component determines that the component installation would
     *                fail.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * @see com.talrero.portal.mech.install.InstallationFailedException
     * 
     */
    public void checkInstallComponent(IThingID folderID, String componentName, Map<?, ?> context) throws PortalException, PortalAccessException;

    /**
     * determines whether the user can uninstall the component in the specified
     * context.
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if <b>checking</b> whether portal can uninstall the
     *                component determine that other intalled components depend
     *                on it.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * 
     */
    public boolean canUninstallComponent(IURI componentURI, IThingID folderID, Map<?, ?> context) throws PortalException;

    /**
     * throws an exception if user cannot uninstall the component in the
     * specified context
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if <b>checking</b> whether portal can uninstall the
     *                component determine that other intalled components depend
     *                on it.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * 
     */
    public void checkUninstallComponent(IURI componentURI, IThingID folderID, Map<?, ?> context) throws PortalException, PortalAccessException;

    /**
     * installs the component in the specified context.
     * 
     */
    public void installComponent(String componentName, IThingID folderID, Map<String, Object> context) throws PortalException;

    /**
     * installs the component in the specified context.
     * 
     * @exception UnsatisfiedComponentDependencyException
     *                thrown if portal detects component dependencies that are
     *                not satisfied.
     * @exception InstallationFailedException
     *                thrown if portal detects component dependencies that would
     *                fail.
     * 
     * @see com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException
     * @see com.talrero.portal.mech.install.InstallationFailedException
     * 
     */
    public void installComponentSafe(String componentName, IThingID folderID, Map<String, Object> context) throws PortalException, UnsatisfiedComponentDependencyException, InstallationFailedException, InstallationWarningException;

    /**
     * uninstalls the component from the specified context.
     * 
     */
    public void uninstallComponent(String componentName, IThingID folderID, Map<String, Object> context) throws PortalException, InstallationFailedException, InstallationWarningException;

    /**
     * gets the install location for the component
     * 
     */
    public String getComponentLocation(IURI componentURI) throws PortalException;

    /**
     * gets the URI of the component
     * 
     */
    public IURI getComponentURI(String componentName) throws PortalException;

    /**
     * reinstall an already installed component.
     * 
     */
    public void reinstallComponent(IURI folderURI, IThingID componentID, Map<String, Object> context) throws PortalException;

    /**
     * fires a deploy component event.
     * 
     */
    public void fireDeployComponentEvent(IThingID folderID, String componentName, String status) throws PortalException;

    /**
     * fires an undeploy component event.
     * 
     */
    public void fireUndeployComponentEvent(IThingID folderID, String componentName, String status) throws PortalException;

    /**
     * fires an install component event.
     * 
     */
    public void fireInstallComponentEvent(IThingID componentID, int status, IURI operationStatusLocation) throws PortalException;

    /**
     * fires an uninstall component event.
     * 
     */
    public void fireUninstallComponentEvent(IThingID componentID, int status, IURI operationStatusLocation, IURI instFolderURI) throws PortalException;

    /**
     * register info about an install operation.
     * 
     */
    public IThingID registerComponent(String srcArchivePath, IThingID targetFolderID) throws PortalException;

    /**
     * removes the registered info about the component.
     * 
     */
    public void unregisterComponent(String componentName) throws PortalException;

    /**
     * release the install context for a particular component.
     * 
     */
    public void releaseInstallContext(String componentName);

    /**
     * caches the properties that should be used for the install.
     * 
     */
    public void initInstallContext(String componentName, Map<String, Object> properties) throws PortalException;

    /**
     * retrieves the properties that are used for install.
     * 
     * @return component install properties configured by the user
     * 
     */
    public Map<String, Object> getComponentProperties(String componentName) throws PortalException;

    /**
     * Checks if the component is in the "uptodate" status.
     * 
     * @param componentName
     *                name of a component (<b>case-sensitive</b>)
     * @return true is it is "up-to-date", else false.
     * @throws PortalException
     * 
     * @see #isUptodate(String, File, String)
     */
    public boolean isUptodate(String componentName) throws PortalException;

    /**
     * Checks if the component is in the "uptodate" status.
     * 
     * @param componentName
     *                name of a component (<b>case-sensitive</b>)
     * @param archiveFile
     *                the archive file for the component.
     * @param hashComponentArchive
     *                a hash string of the given archive file.
     * @return true if it is "up-to-date", else false.
     * @throws PortalException
     * 
     * @see #isUptodate(String)
     */
    public boolean isUptodate(String componentName, File archiveFile, String hashComponentArchive) throws PortalException;

    /**
     * Returns the deploy map.
     * 
     * @return the component name to deployment (aka "master deploy tag") model
     *         name map.
     * @throws PortalException
     */
    public Map<String, String> getDeployMap() throws PortalException;
}
