package com.talrero.portal.mech.install;

/**
 * Thrown when there is a possibility that component installation would fail.
 * 
 */
public class InstallationWarningException extends InstallationFailedException
{
	private static final long serialVersionUID = 142325233676196640L;

	/**
	 * The two-argument form always passes uninstalled as true. It therefore uses the same message
	 * key as an uninstalled failure, and isUninstalled() returns true.
	 */
	public InstallationWarningException(Throwable t, String componentName)
    {
        // A warning is a subtype of the failure exception, so a catch for
        // InstallationFailedException also catches warnings unless warnings are caught first.
        super(t, componentName, true);
    }
	
    public InstallationWarningException(Throwable t, String componentName, boolean uninstalled)
    {
        super(t, componentName, uninstalled);
    }
}
