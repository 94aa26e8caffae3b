package com.talrero.portal.mech.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Mech;

/**
 * Thrown when there is a possibility that component installation would fail.
 * 
 */
public class InstallationFailedException extends PortalException
{
	private static final long serialVersionUID = -2126963250776324588L;

    private String m_componentName;
    private boolean m_uninstalled;

	/**
	 * Creates a {@link InstallationFailedException}.
	 * 
	 */
	public InstallationFailedException(Throwable t, String componentName, boolean uninstalled)
	{
		// Picks one of two message keys by the uninstalled flag. t.getMessage() is called on the
		// cause here, so a null cause throws NullPointerException before the exception is built.
		super(t, Mech.class, uninstalled ? "POP.003.0139" : "POP.003.0140",
                new Object[] {componentName, t.getMessage()});
		
		// Kept apart from the message arguments so callers can read the component name without
		// parsing text.
		m_componentName = componentName;
        // This flag chooses both the message key above and what isUninstalled() returns.
        m_uninstalled = uninstalled;
    }

    /**
     * gets the name of the component that caused the failure.
     * 
     */
    public String getComponentName()
    {
        return m_componentName;
    }

    /**
     * indicates if the component was uninstalled.
     * 
     */
    public boolean isUninstalled()
    {
        return m_uninstalled;
    }
}
