package com.talrero.portal.mech.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Mech;

/**
 * Thrown when a component dependency is not satisfied in a given installation context.
 * 
 */
public class UnsatisfiedComponentDependencyException extends PortalException
{
	private static final long serialVersionUID = 6721829001300803933L;

    private String m_componentName;
    private String[] m_requiredComponents;
    private String m_missingComponent;

	/**
	 * Creates a {@link UnsatisfiedComponentDependencyException}.
	 * 
	 */
	public UnsatisfiedComponentDependencyException(String componentName, String missingName,
            String[] requiredNames)
	{
		// Only the component name and the missing name go into the message. The list of required
		// names is kept for callers but never shown in the text.
		super(Mech.class, "POP.003.0136", new Object[] {componentName, missingName});
		
		m_componentName = componentName;
        // The array is stored as given, not copied. Later changes by the caller show through
        // getRequiredComponents().
        m_requiredComponents = requiredNames;
        m_missingComponent = missingName;
	}

    /**
     * gets the name of the component with unsatisfied dependencies.
     * 
     */
    public String getComponentName()
    {
        return m_componentName;
    }

    /**
     * gets the list of components that are required by the component.
     * 
     */
    public String[] getRequiredComponents()
    {
        // Returns the stored array itself. It may be null if null was passed in, and changing it
        // alters this exception's state.
        return m_requiredComponents;
    }

    /**
     * gets the missing component.
     * 
     */
    public String getMissingComponent()
    {
        return m_missingComponent;
    }
}
