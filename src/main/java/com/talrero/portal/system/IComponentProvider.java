/*
 * Declares a component that owns other components: it registers, unregisters and reloads them and
 * hands them out by name or by component data, and as a URI resolver it can look up objects and
 * test whether they exist by URI. The string constants are pieces of the query used to select
 * component entries from configuration.
 */
package com.talrero.portal.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.slf4j.Logger;

public interface IComponentProvider extends IComponent, IURIResolver
{
    public static final String ATTR_BEG_QUERY = "[@";
    public static final String ATTR_MID_QUERY = "='";
    public static final String ATTR_END_QUERY = "']";
    public static final String COMPONENTS_QUERY             = "/Components/Category/Component[@enabled" + ATTR_MID_QUERY + "true" + ATTR_END_QUERY;
    public static final String PHASE_PROVIDER		= "phase";
    
    public static final String ATTR_APP_NAME =  "IComponentProvider.appName";
    
    /**
     * These deprecated names have the same values as the matching IComponentNames constants.
     */
    @Deprecated
    public static final String METACONTEXT_PROVIDER	= "meta";
    @Deprecated
    public static final String MECH_PROVIDER		= "mechanics";
    @Deprecated
    public static final String CACHE_PROVIDER		= "cache";
    @Deprecated
    public static final String INSTALL_PROVIDER		= "install";
    @Deprecated
    public static final String SEARCH_PROVIDER		= "search";
    @Deprecated
    public static final String POLICY_PROVIDER      = "policy";
    @Deprecated
    public static final String COMMAND_PROVIDER     = "command";
    @Deprecated
    public static final String BIZPOLICY_MANAGER    = "bizPolicy";
   
    public IComponent getComponent(String name);
    public IComponent getComponent(IComponentData componentData) throws PortalException;
    public IComponent getComponent(IInitializableComponentData componentData) throws PortalException;
    public IComponent getDefaultComponent() throws PortalException;
    public Map<String,? extends IComponent> getComponents();
    public Object lookup(IURI uri) throws PortalException;
    public boolean exists(IURI uri) throws PortalException;
    public IComponent registerComponent(IInitializableComponentData componentData, boolean initialize) throws PortalException;
    public void unregisterComponent(IComponentData componentData, boolean update) throws PortalException;
    public IComponent reloadComponent(IComponentData componentData, boolean init) throws PortalException;
    public IComponent reloadComponent(String componentName, boolean init) throws PortalException;
    /**
     * The default returns null, so callers must handle null unless the provider overrides it.
     */
    @Deprecated
    default
    public Logger getLogger() {return null;}
    public void upgradeComponentDataFromBootstrapComponentData() throws PortalException;
    public String getComponentQueryString();
    // initializes web app components whose initialization was deferred
    public void initDeferredWebAppComponents(String phase) throws InitializationException;
}
