package com.talrero.portal.system;

import com.talrero.portal.system.init.IInitializable;

/**
 * Contract for components that are managed by an IComponentProvider.
 */
public interface IComponent extends IInitializable
{
    /**
     * Resolves the URI of the component.
     *
     * @return The resolved URI.
     */
    public IURI getURI();

    /**
     * Access the name of the component.
     *
     * @return The name of the component.
     */
    public String getComponentName();

    /**
     * Access the parameters used to define
     * this Component.
     *
     * @return The ComponentData associated 
     * with this Component.
     */
    public IComponentData getComponentData();

    /**
     * Defines the parameters used to define
     * this Component.
     *
     * @param componentData The ComponentData associated 
     * with this Component.
     */
    public void setComponentData(IComponentData componentData);

    /**
     * Accesses the ComponentProvider responsible
     * for initializing this Component.
     *
     * @return The IComponentProvider that initialized
     * this Component.
     */
    public IComponentProvider getComponentProvider();

    /**
     * Sets the ComponentProvider for this Component.
     *
     * @param componentProvider The provider for this instance of Component.
     */
    public void setComponentProvider(IComponentProvider componentProvider);

    /**
     * Tells whether the Component has been initialized.
     * @param phase - The current phase of the system
     * @return true if the Component is initialized
     */
    public boolean isInitialized(int phase);


}
