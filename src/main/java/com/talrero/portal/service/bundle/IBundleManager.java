package com.talrero.portal.service.bundle;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;

import org.osgi.framework.Bundle;

/**
 * Finds, registers and unregisters OSGi bundles that are stored in the bundle repository.
 */
public interface IBundleManager extends IComponentProvider {

    /**
     * Looks a bundle up by its registered name, as opposed to its OSGi symbolic name.
     */
    public Bundle getBundleByBundleName(String aBundleName);

    public Bundle getBundleBySymbolicName(String aSymbolicName);

    /**
     * Gets the bundle from the bundle-repository directory with the specified name.
     * Can be used with existing bundle names as well, not just "new" ones.
     * @param aFileName
     * @return
     */
    public Bundle getBundleByFileName(String aFileName);

    /**
     * Checks if the bundle-file with the specified aFileName exists on the
     * FileSystem at location &lt;config-folder&gt;/bundle-repository/&lt;aFileName&gt;
     *
     * @param aFileName
     */
    public boolean doesBundleFileExists(String aFileName);

    /**
     * Registers the BundleFile aBundleName from the bundle-repository as a component
     * @param aBundleName is the identity of the components which is being registered
     * @param aFileName is the filename of the bundlefile in the bundle-repository
     */
    public IComponent registerBundleByBundleName(String aBundleName,String aFileName) throws PortalException;

    /**
     * Registers the BundleFile aFileNameAsBundle from the bundle-repository as a component
     * @param aFileNameAsBundle is the filename of the bundlefile in the bundle-repository
     * @param aDisplayName is the identity of the components which is being registered
     */
    public IComponent registerBundleByFileName(String aFileNameAsBundle, String aDisplayName) throws PortalException;

    /**
     * Takes a full file path rather than a name inside the bundle repository.
     */
    public IComponent registerBundleByFilePath(String aFilePath, String aDisplayName) throws PortalException;

    /**
     * Removes the component registered under the bundle name.
     */
    public void unregisterBundleByBundleName(String aBundleName);

    /**
     * Removes the component registered from the given repository file.
     */
    public void unregisterBundleByFileName(String aFileNameAsBundle);

   /*
    * Restart the bundle if it is active
    */
	public boolean restartBundleIfAlreadyStarted(String aBundleName);

}
