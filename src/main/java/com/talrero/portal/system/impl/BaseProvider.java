package com.talrero.portal.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.impl.ComponentEvent;
import com.talrero.portal.framework.IHandler;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.runtime.RuntimeUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public abstract class BaseProvider extends com.talrero.portal.system.BaseComponent implements
        IComponentProvider, IClassUpdateEvent.ISynchronousListener,
        IComponentEvent.ISynchronousListener {

    private Logger logger = LoggerFactory.getLogger(getClass());
    
    private BaseProviderBundleTracker bundleTracker = null;

    /**
     * XPath query used to fetch provider information
     */
    public static final String PROVIDERS_QUERY = "/CONFIG/Providers/Provider[@enabled='true']";

    private static final String ACTION_NAME_UNKNOWN = "Unknown";
    
    /**
     * Hashmap of components managed by the component provider.
     */
    protected Map<String, IComponent> m_components; // TODO: should be Map<String, ? extends IComponent>

    protected Map<String, String> m_initComponents = null;

    protected boolean initComponentsEnabled = true;

    private List<String> m_orderedComponents = new ArrayList<String>();

    protected Map<String, List<IComponentData>> m_deferredComponents = null;

    /**
     * The log category for the provider. Implemented as helper to the
     * getLogger() method.
     */
    protected Logger m_logCategory = null;

    protected boolean subscriptionsInitialized = false;
    
    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        // in an OSGi environment the parameter "true" means we register with the 
        // PortalSystem directly, allowing the system to manage this instance's
        // state.  When false, we do not register.
        activate(properties, true, true);
    }
    
    protected void activate(Map<String, Object> properties, boolean registerProvider, boolean trackBundles) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        this.m_componentData = new OsgiServiceComponentData(properties, null, this);
        if (registerProvider) {
            PortalSystem.addComponentProvider((String) properties.get("name"), this);
        }
        // An InitializationException that can recover is swallowed, and activation goes on to
        // bundle tracking. One that cannot recover is rethrown outside OSGi; inside OSGi it ends
        // the JVM with exit status 1.
        try {
            init(m_componentData, "services");
        } catch (InitializationException ie) {
            if (!ie.canRecover()) {
                if (!RuntimeUtil.isInOsgiRuntime()) {
                    throw ie;
                }
                logger.error(ie.getMessage(), ie);
                System.exit(1);
            }
        }
        // track bundles after the provider has been initialized
        if (trackBundles) {
            if (bundleTracker == null) {
                bundleTracker = new BaseProviderBundleTracker(this);
            }
            bundleTracker.trackBundles();
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Deactivate
    protected void deactivate() {

        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        if (this.bundleTracker != null) {
            bundleTracker.close();
            bundleTracker = null;
        }
        // Shutdown runs only when the provider is initialized, so deactivating after a failed
        // activation does not shut down twice.
        if (this.isInitialized(-1)) {
            this.shutdown();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void init(IComponentData data, String phase)
            throws InitializationException {

        // The superclass init runs first, so m_componentData is set before the init file and the
        // components are read.
        super.init(data, phase);

        initComponentsMap();

        try {
            String initFileName = (String) data.getProperties().get("initFile");
            if (initFileName != null) {
                Properties p = new Properties();
                // The init file is a properties file. Its keys go into a case-insensitive TreeMap,
                // and non-string keys are skipped.
                p.load(FileUtil.getInputStream(initFileName));
                m_initComponents = new TreeMap<String, String>(
                        String.CASE_INSENSITIVE_ORDER);
                Set<Object> keySet = p.keySet();
                for (Object object : keySet) {
                    if (object instanceof String) {
                        String key = (String) object;
                        String value = p.getProperty(key);
                        m_initComponents.put(key, value);
                    }
                }
                // initFileComponentsEnabled is read only when an init file exists. Without one,
                // the current value of initComponentsEnabled is kept.
                initComponentsEnabled = StringTools.parseBooleanDef((String) data
                        .getProperties().get("initFileComponentsEnabled"),
                        initComponentsEnabled);
            }
        } catch (Exception e) {
            throw new InitializationException(e);
        }

        // performance counters
        Object token = getPerfToken("init");
        PerfUtil.actionStart(token);
        try {
            initComponents(phase);
        } finally {
            PerfUtil.actionEnd(token);
        }

        // register event listeners
        initSubscriptions();
    }

    /**
     * {@inheritDoc}
     * 
     * Method that transitions the component from initialized to a non
     * initialized state. During the shutdown, all the managed components are
     * also removed.
     * <p>
     * Event subscriptions are removed BEFORE the component state is affected
     * so no attempt is made to process an event for the component.
     */
    public void shutdown() {
        // The provider is removed from the PortalSystem first, and then unsubscribed from events
        // before its components are touched, so no event reaches a component that is being shut
        // down.
        PortalSystem.removeComponentProvider(this);

        // remove event listeners
        shutdownSubscriptions();

        shutdownComponents();

        this.m_components = null;
        this.m_initComponents = null;
        // Fields go back to their defaults so a later init starts clean.
        this.initComponentsEnabled = true;
        this.m_orderedComponents.clear();
        this.m_deferredComponents = null;

        this.m_logCategory = null;

        // let the super class clean up
        super.shutdown();
    }

    /**
     * Returns true if specified component is enabled.
     * @param componentName component name.
     * @return true if specified component is enabled.
     */
    protected boolean isComponentEnabled(String componentName) {
        if (m_initComponents == null) {
            return true;
        }
        // If initComponentsEnabled==true we interpret m_initComponents map
        // as a list of disabled components otherwise as an enabled list
        boolean enabled = true;
        // special init file handling
        if (!m_initComponents.containsKey(componentName)) {
            enabled = !initComponentsEnabled;
        } else {
            Object o = m_initComponents.get(componentName);
            if (o == null) {
                enabled = initComponentsEnabled;
            } else {
                enabled = StringTools.parseBooleanDef(o.toString(),
                        initComponentsEnabled);
            }
        }

        if (logger.isDebugEnabled()) {
            if (initComponentsEnabled && !enabled) {
                logger.debug("Skipping " + componentName + " because not enabled");
            } else if (!initComponentsEnabled && !enabled) {
                logger.debug("Skipping " + componentName
                                + " because explicitely disabled");
            }
        }

        return enabled;
    }

    /**
     * Returns the IComponent object for a given component name, null if
     * component is not initialized or not found.
     * 
     * @param componentName
     *            Name of the component.
     * @return The IComponent object.
     */
    public IComponent getComponent(String componentName) {
        if (componentName == null) {
            return null;
        }

        // If the map is null, for example after a shutdown, it is recreated empty, so lookups
        // never fail on a null map.
        if (m_components == null) {
            initComponentsMap();
        }

        // Only the name is trimmed here; the map override lowercases it.
        IComponent result = m_components.get(componentName.trim());

        if (result == null && logger.isDebugEnabled()) {
            logger.debug("Component [" + componentName
                    + "] of ComponentProvider ["
                    + getClass().getName() + "]"
                    + " is not initialized or doesn't exist.");
        }
        return result;
    }

    /**
     * Retrieves the {@link IComponent} based on the {@link IComponentData}.
     * <p>
     * This method first tries to lookup the {@link IComponent} using its
     * key (provided by {@link ComponentUtil#constructComponentKey(Element)} or
     * {@link ComponentUtil#constructComponentKey(Map)}. If no component is
     * found (or the component key cannot be generated from the data), then the
     * method will attempt to find a matching {@link IComponent} based on the
     * {@link IComponentData#getComponentClassName()}. If that fails too, the
     * component is initialized from the data.
     * 
     * @param componentData
     * @return The {@link IComponent} matching the data.
     * @throws PortalException
     *             if there is a problem looking up the component.
     */
    public IComponent getComponent(IComponentData componentData)
            throws PortalException { 

        String key = null;
        // try to lookup by key    
        if (componentData.getConfig() != null) {
            key = ComponentUtil.constructComponentKey(componentData.getConfig());
        } else if (componentData.getProperties() != null) {
            key = ComponentUtil.constructComponentKey(componentData.getProperties());                
        }
        if (key != null) {
        	IComponent existingComponent = this.getComponent(key);
            if (existingComponent != null) {
                return existingComponent;
            }
        }
        
        String className = componentData.getComponentClassName();
        if (className == null) {
            return null;
        }
        
        
        // This scan returns the first component whose data has the same class name. HashMap order
        // is not defined, so when several match, which one comes back is not fixed.
        Iterator<?> it = this.m_components.values().iterator();
        while (it.hasNext()) {
            IComponent component = (IComponent) it.next();
            IComponentData data = component.getComponentData();
            if (data != null) {
                if (className.equals(data.getComponentClassName())) {
                    return component;
                }
            }
        }
        
        // fallback, try to init it
        IComponent component = initComponent(componentData, "");

        return component;

    }
    
    
    /**
     * Retrieves the {@link IComponent} based on the {@link IInitializableComponentData}.
     * <p>
     * The component key is built from the data; if that fails, the provider's
     * component query is used to find a matching component element. The
     * component is then looked up by name with {@link #getComponent(String)}.
     * 
     * @param initializableComponentData
     * @return The {@link IComponent} matching the data.
     * @throws PortalException
     *             if there is a problem looking up the component.
     */
    public IComponent getComponent(IInitializableComponentData initializableComponentData)
            throws PortalException {

        String name;
        if (initializableComponentData.getConfig() != null) {
            name =
                ComponentUtil.constructComponentKey(initializableComponentData.getConfig());
        } else {
            name =
                ComponentUtil.constructComponentKey(initializableComponentData.getProperties());
        }
        // If no key can be built, the first element that the component query selects inside the
        // config element supplies the name. When nothing matches, a null name gives a null result.
        if (StringTools.isEmpty(name)) {
            Element elem = initializableComponentData.getConfig();
            // scan provider's query for a matching component
            NodeIterator nodeList =
                XMLUtil.selectNodeIterator(elem, this.getComponentQueryString());
            if (nodeList != null) {
                // only the first matching element is used
                Node tempNode = nodeList.nextNode();
                if (null != tempNode && tempNode instanceof Element) {
                    name = ComponentUtil.constructComponentKey((Element) tempNode);
                }
            }
        }
        return this.getComponent(name);

    }
    
    

    
    /**
     * {@inheritDoc}
     */
    public IComponent getDefaultComponent() throws PortalException {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public Map<String, ? extends IComponent> getComponents() {
        return m_components;    
    }

    /**
     * {@inheritDoc}
     */
    public Object lookup(IURI objectURI) throws PortalException {
        Object object = null;
        // Note:getSegment(0) refers to the component provider, if we've gotten
        // here then we must be dealing with ourselves.
        if (objectURI.getSize() > 1) {
            object = this.getComponent(objectURI.getSegment(1));

            // Please see the comments on
            // {@link IComponentProvider#lookup(IURI)}
            if (object instanceof IComponentProvider) {
                object = ((IComponentProvider) object)
                        .lookup(TemporaryURIFactory.acquireURI(objectURI.getSegments(1)));
            }
        }

        return object;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.portal.system.IComponentContainer#exists(com.talrero
     * .portal.system.IURI)
     */
    public boolean exists(IURI objectURI) throws PortalException {
        // Note: getSegment(0) refers to the component provider, if we've gotten
        // here then we must be dealing with ourselves.

        Object object = null;
        if (objectURI.getSize() > 1) {
            // Only instrested in probing the name of the component, not the
            // path
            object = m_components.get(objectURI.getSegment(1));

            // Please see the comments on {@link
            // IComponentProvider#lookup(IURI)}
            if (object instanceof IComponentProvider) {
                return ((IComponentProvider) object).exists(TemporaryURIFactory.acquireURI(objectURI
                        .getSegments(1)));
            }
        }
        return object != null;
    }

    /**
     * Return a URI pointing to the requested component provider information.
     * 
     * @param uri
     *            string representation of the desired component providers URI
     * @return <code>IURI</code> pointing to the desired component provider
     * @throws PortalException
     *             if the URI could not be created successfully
     */
    public IURI acquireURI(String uri) throws PortalException {
        return TemporaryURIFactory.acquireURI(uri);
    }

    public void upgradeComponentDataFromBootstrapComponentData()
            throws PortalException {
        // template method for subclasses that need extra upgrade steps
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.portal.system.IRegistryComponent#registerComponent(.com
     * .webmethods.portal.system.IInitializableComponentData)
     */

    public synchronized IComponent registerComponent(IInitializableComponentData initializableComponentData, boolean shouldFireEvents)
            throws PortalException {
        try {
            IComponentData componentData = null;
            // performance counter
            Object token = getPerfToken("_registerComponent");
            PerfUtil.actionStart(token);
            try {
                componentData = this._registerComponent(initializableComponentData);
            } finally {
                PerfUtil.actionEnd(token);
            }
            
            if (shouldFireEvents) {
                // performance counter
                Object token2 = getPerfToken("fireRegisterComponentEvent");
                PerfUtil.actionStart(token2);
                try {
                    this.fireRegisterComponentEvent(componentData);
                } finally {
                    PerfUtil.actionEnd(token2);
                }
            }
            
            // With events requested, listeners are notified after the component is initialized. An
            // InitializationException is reported as PortalException POP.005.0004.
            return componentData.getComponent();
            
        } catch (InitializationException e) {
            throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0004",
                new Object[] {initializableComponentData.getComponentClassName(),
                    e.getMessage()});
        }
    }
    
    public synchronized void unregisterComponent(IComponentData componentData, boolean shouldFireEvents) throws PortalException {
        
        if (componentData == null) {
            throw new PortalException("componentData can not be null");
        }
        
        IComponent component = componentData.getComponent();
        // The name is captured before unregistering, because the event needs it after the
        // component has been shut down.
        String componentName = (component == null) ? "unknown" : component.getComponentName();
        
        componentData = this._unregisterComponent(componentData);
        
        // After _unregisterComponent the data must be disabled. If it is still enabled, a
        // DebugException is thrown.
        if (componentData.getEnabled()) {
            String msg = "component should be disabled";
            logger.error(msg);
            throw new DebugException(msg);
        }
        
        // No unregister event is fired when the data had no component.
        if (component != null && shouldFireEvents) {
            this.fireUnregisterComponentEvent(componentName);
        }
        
    }
    
    
    public synchronized IComponent reloadComponent(IComponentData componentData, boolean shouldFireEvents) throws PortalException {
        
        try {
            
            logger.debug("Reload Component: " + componentData.getComponentClassName());
            
            // OSGi-based component handling
            if ((componentData instanceof OsgiServiceComponentData)) {
                IInitializable component = ((OsgiServiceComponentData) componentData).getInitializable();
                if (component != null) {
                    component.shutdown();
                    component.init(componentData, "services");
                }
            } else {
                IInitializableComponentData initComponentData = InitComponentData.newInstance(componentData);
                
                // Data that is now disabled is unregistered instead of being reloaded, and null is
                // returned.
                if (!componentData.getEnabled()) {
                    unregisterComponent(componentData, shouldFireEvents);
                    return null;
                }
                
                componentData = this.createComponentData(initComponentData);
                componentData = this._reloadComponent(componentData);
            }
        
            if (shouldFireEvents) {
                this.fireReloadComponentEvent(componentData);
            }
            
            return componentData.getComponent();
        } catch (InitializationException e) {
            throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0005",
                new Object[] {componentData.getComponentClassName(), e.getMessage()});
        }
    }
    
    
    public synchronized IComponent reloadComponent(String componentClassName, boolean shouldFireEvents) throws PortalException {
        
        if (componentClassName == null) {
            return null;
        }
        
        // Matches are collected first and reloaded afterwards, because reloading removes and
        // re-adds map entries, which would break an iterator that is still in use. This method
        // always returns null.
        List<IComponentData> reloadComponents = new ArrayList<IComponentData>();
        Iterator<IComponent> it = this.m_components.values().iterator();
        while (it.hasNext()) {
            IComponent component = it.next();
            IComponentData componentData = component.getComponentData();
            if (componentData != null) {
                String className = componentData.getComponentClassName();
                if (className != null) {
                    if (componentClassName.equals(className)) {
                        reloadComponents.add(componentData);
                    }
                }
            }
        }

        Iterator<IComponentData> it2 = reloadComponents.iterator();
        while (it2.hasNext()) {
            IComponentData componentData = it2.next();
            this.reloadComponent(componentData, shouldFireEvents);
        }
        
        return null;
    }
    
    /**
     * Returns the XPath query to fetch the component information
     * 
     * @return <code>String</code> representing the XPath query to fetch the
     *            component information
     */
    public String getComponentQueryString() {
        return "/Components/Category/Component[@enabled='true']";
    }
    
    
    /**
     * Registers an {@link IComponent} in Portal. <em>Note: This component is
     * not persisted; it is only kept in the provider's memory.</em>
     * <p>
     * 
     * This method is not synchronized so should only be called from a
     * synchronized method (such as {@link #registerComponent(IInitializableComponentData, boolean)}).
     * 
     * @param initializableComponentData
     * @throws PortalException 
     * @throws InitializationException 
     */
    protected IComponentData _registerComponent(
            IInitializableComponentData initializableComponentData) throws InitializationException, PortalException {
        
            // setup component
            IComponentData componentData = this.registerNewComponentData(initializableComponentData);
            // try to initialize it
            this.initComponent(componentData, "runtime");

            return componentData;
    }
    
    
    
    /**
     * Unregisters a component in Portal.
     * <p>
     *
     * This method is not synchronized so should only be called from a
     * synchronized method.
     *
     * @param componentData the <code>IComponentData</code> for the component being unregistered 
     * @throws PortalException if an error occurs during component unregistration
     */
    protected IComponentData _unregisterComponent(IComponentData componentData) throws PortalException {
    
        // shutdown + remove component
        IComponent component = componentData.getComponent();
        String key = null;
        if (componentData.getConfig() != null) {
            key = ComponentUtil.constructComponentKey(componentData.getConfig());
        } else {
            // Keys built from the properties are used only when there is no config element, which
            // matches how initComponent keyed the entry.
            key = ComponentUtil.constructComponentKey(componentData.getProperties());
        }
        if (component != null) {
            this.shutdownComponent(component, key);
        }
        
        // mark component as not enabled
        componentData.setEnabled(false);
        
        m_components.remove(key);
        
        return componentData;
    }
    
    
    
    
    /**
     * Reload a registered component.
     *
     * This method is not synchronized so should only be called from a
     * synchronized method.
     *
     * @param componentData The component data of the component being reloaded
     * @throws InitializationException
     *             if the component cannot be reloaded
     */
    protected IComponentData _reloadComponent(IComponentData componentData)
            throws InitializationException, PortalException {

        // shutdown + remove component
        IComponent component = componentData.getComponent();
        String key = null;
        if (componentData.getConfig() != null) {
            key = ComponentUtil.constructComponentKey(componentData.getConfig());
        } else {
            key = ComponentUtil.constructComponentKey(componentData.getProperties());
        }
        if (component != null) {
            this.shutdownComponent(component, key);
        }
        
        m_components.remove(key);
        
        // init the new component
        component = this.initComponent(componentData, "runtime");
        
        // A null result means the component was skipped or deferred, and the original data is
        // returned in that case.
        if (component == null) {
            logger.info("Unable to reload component : " + key);
            return componentData;
        }

        return component.getComponentData();
    }
    
    
    
    /////////////////////////
    // { Private Helpers for Component Init
    //
    
    /**
     * Initializes the components managed by the component provider.
     * <p>
     * 
     * The component entries are taken from
     * {@link #getRegistryBasedComponentCollection()} or
     * {@link #getThingBasedComponentCollection()} depending on the portal
     * state, and each one is initialized by calling
     * {@link #initComponent(IInitializableComponentData, String)}.
     * 
     * @throws InitializationException
     *             is thrown if there is an error initializing a component.
     *             @param phase Initialization phase.
     * 
     */
    protected void initComponents (String phase) throws InitializationException {
        int portalState = PortalSystem.getState();

        if (logger.isInfoEnabled()) {
            logger.info("Initializing components of: " + this.getComponentName());
        }
        try {
            // Meta2 components are not available early in initialization
           Collection<?> componentCollection =null;
            // In portal states 0 and 1 the components come from the registry config, because the
            // Meta2 things are not available yet. Any other state uses the thing-based collection.
            if (portalState == PortalSystem.BOOTSTRAP_STATE || portalState == PortalSystem.PRE_META_STATE) {
                componentCollection = this.getRegistryBasedComponentCollection();
            } else {
                componentCollection = this.getThingBasedComponentCollection();
            }

            // stop once the portal starts shutting down (state 4)
            for (Iterator<?> it = componentCollection.iterator(); it.hasNext()
                    && PortalSystem.getState() != PortalSystem.SHUTDOWN_STATE;) {
                // initComponent() will call getPerfToken() thus no need to do the counters
                // here
                this.initComponent(InitComponentData.newInstance(it.next()), phase);
                
            }
        } catch (Exception e) {
            // Checked exceptions other than InitializationException are wrapped with recovery code
            // 1.
            if (e instanceof InitializationException) {
                throw (InitializationException) e;
            } else {
                throw new InitializationException(e, 1);
            }
        }
    }//initComponents(String)
    
    
    
    
    
    
    /*
     * (non-Javadoc)
     * @see com.talrero.portal.system.IComponentProvider#initComponent(com.talrero.portal.system.IInitializableComponentData)
     */
    protected void initComponent(IInitializableComponentData icd, String phase) throws PortalException {

        IComponentData componentData = null;

        try {
            componentData = createComponentData(icd);
            if (componentData == null) {
                return;
            }

            Object token = getPerfToken("MWSProviderInit", getComponentName());
            PerfUtil.actionStart(token);
            try{
                this.initComponent(componentData, phase);
            }
            finally{
                PerfUtil.actionEnd(token);
            }

        } catch (Throwable e) {
            // unrecoverable initialization errors are passed on
            if (e instanceof InitializationException) {
                InitializationException initex =
                    (InitializationException) e;
                if (!initex.canRecover()) {
                    throw (InitializationException) e;
                }
            }
            
            /*
             * All other errors are only logged as a warning instead of being
             * thrown up the stack.
             */
            logger.warn("Error initializing component [" + (componentData == null ? "unknown" : (String) componentData.getProperties().get("name"))
                            + "]"
                            + " for provider ["
                            + (this.getComponentName() == null ? "unknown" : this.getComponentName()) + "]", e);
        }
    }
    
    
    /**
     * Shuts down the components managed by the component provider.
     * 
     */
    protected void shutdownComponents() {
        if (m_components == null || m_components.isEmpty()) {
            return;
        }

        logger.debug("Shutting down components of: " + this.getComponentName());

        // Walks m_orderedComponents from its end so components shut down in the reverse of their
        // registration order. The finally block removes the name on every pass, including the
        // continue path, so each pass shrinks the list and the loop ends.
        while (!m_components.isEmpty() && !m_orderedComponents.isEmpty()) {
            String name = m_orderedComponents
                    .get(m_orderedComponents.size() - 1);
            try {
                IComponent component = m_components.get(name);
                if ((component == null)
                        || !(component.isInitialized(-1))) {
                    continue;
                }
                // shutdownComponent removes the name from m_components, and that removal also
                // drops it from m_orderedComponents through the map override; the finally block
                // then removes any duplicate left behind.
                shutdownComponent(component, name);
            } catch (Throwable e) {
                logger.warn("Error shutting down component: " + name, e);
            } finally {
                m_orderedComponents.remove(name);
            }
        }
        
        // Clears whatever is left, such as names whose components were never initialized or
        // entries already gone from the map.
        m_orderedComponents.clear();
        m_components.clear();

    }
    
    
    
    /**
     * Initializes a component managed by the component provider.
     * <p>
     * 
     * This method will initialize a given component with the component
     * information passed in.
     * <p>
     * 
     * This method is called on boot-strap, by Component-Providers and on
     * registration of new components.
     * <p>
     * 
     * @param componentData
     *            Component informaion
     * @param phase
     *            Initialization phase.
     * @throws InitializationException
     *             is thrown if there is an error initializing a component.
     */
    protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
        if (componentData == null) {
            return null;
        }
        Map<String, Object> properties = componentData.getProperties();
        String componentName = ComponentUtil.constructComponentKey(properties);
        if(componentName == null || !isComponentEnabled(componentName)) {
            return null;
        }
        
        String componentClassName = componentData.getComponentClassName();
        if (logger.isTraceEnabled()) {
            logger.trace("Init component " + componentName + " -> " + componentClassName);
        }

        // Interned before use as a key, so equal names share one String instance.
        componentName = componentName.intern();

        // Re-initialize the existing component that has the same key and class
        if (m_components != null && m_components.containsKey(componentName)) {
            Class<?> componentClass = null;
            try {
                componentClass =
                    ObjectUtil.getClass(componentClassName);
            } catch (ClassNotFoundException e) {
                logger.info("Unable to initialize unknown Component: " + componentName);
            }
            IComponent component = m_components.get(componentName);
            // If ObjectUtil.getClass failed, componentClass is null and the class-loader check is
            // skipped, so only the name comparison applies.
            if (component.getClass().getName().equals(componentClassName)
                    && (componentClass == null
                    || component.getClass().getClassLoader() == componentClass.getClassLoader())) {
                component.shutdown();
                component.init(componentData, phase);
                componentData.setComponent(component);
                return component;
            }
        }

        if (StringTools.isEmpty(componentClassName)) {
            // if the class cannot be determined no need to drool in the logs
            logger.warn("Unable to initialize unknown Component: " + componentData.toString());
            return null;
        }

        IComponent component = null;

        if(properties != null) {
            String appName = (String)properties.get("IComponentProvider.appName");
            // Component will be created using the classloader corresponding to webapp
            if(!StringTools.isEmpty(appName)) {
                IWebApplication webapp = PortalSystem.getComponentProvider(IWebApplication.class);

                // this section catches NPE oversights
                IPortletApplication app = null;
                if (webapp != null && webapp.getPortletWebManager() != null) {
                    IPortletContainer portletContainer = webapp.getPortletContainer();
                    if (portletContainer != null) {
                        app = portletContainer.getPortletApplication(appName);                            
                    }
                }
                    
                if (app != null) {
                    ClassLoader classLoader = app.getClassLoader();
    
                    try {
                        Class<?> loadClass = classLoader.loadClass(componentClassName);
                        Object newInstance = loadClass.newInstance();
                        if(newInstance instanceof IComponent) {
                            component = (IComponent)newInstance;
                        }
                    } catch (ClassNotFoundException e) {
                        logger.warn(e.getMessage());
                        return null;
                    } catch (InstantiationException e) {
                        logger.warn(e.getMessage());
                        return null;
                    } catch (IllegalAccessException e) {
                        logger.warn(e.getMessage());
                        return null;
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Deferring initialization of component since the webapp service is not available yet: " + componentName);
                    }
                    if (m_deferredComponents == null) {
                        m_deferredComponents = new HashMap<String, List<IComponentData>>();
                    }
                    List<IComponentData> list = m_deferredComponents.get(appName);
                    if (list == null) {
                        list = new ArrayList<IComponentData>();
                    }
                    // Repeated deferrals for the same application add to one list, which keeps
                    // them in arrival order.
                    list.add(componentData);
                    m_deferredComponents.put(appName, list);
                    return null;
                }
            }
        }        
        
        if (component == null) {
            try {
                component = ObjectUtil.createComponent(this, componentClassName);
                // In upgrade mode a failed creation falls back to a placeholder component so
                // initialization can go on. In every other mode the method returns null.
                if (component == null) {
                    // skip over noisy error logs in upgrade mode.
                    if (!BuildVersion.isUpgrade()) {
                        logger.warn("Unable to initialize Component: " + ComponentUtil.constructComponentKey(properties) +
                                " Null class returned");
                        return null;
                    } else {
                        logger.info("Unable to initialize Component: " + ComponentUtil.constructComponentKey(properties) +
                                " Null class returned");
                        // return default component for upgrade mode.
                        component = createInvalidClassComponent();
                    }
                }
            } catch (Throwable t) {
                // skip over noisy error logs in upgrade mode.
                if (BuildVersion.isUpgrade()) {
                    logger.info("Failed to create component: " + componentClassName + " " + t.getMessage());
                } else {
                    logger.error("Failed to create component: " + componentClassName, t);
                }
                return null;
            }
        }

        // Initialize component
        component.setComponentProvider(this);
        component.setComponentData(componentData);
        componentData.setComponent(component);

        // Stored under the pre-init key first so the component can be found while its init runs.
        m_components.put(componentName, component);

        component.init(componentData, phase);

        // Re-key the component, since its properties may have changed
        // during initialization
        m_components.remove(componentName);

        componentName = ComponentUtil.constructComponentKey(properties);
        m_components.put(componentName, component);

        if (logger.isDebugEnabled()) {
            logger.debug("Initialized Component: " + componentName);
        }
        return component;
    }

    protected IComponent createInvalidClassComponent() {
        return new InvalidClassComponent();
    }
    
    /**
     * Runs and clears the components deferred for one web application, passing a null phase.
     * Components that implement IHandler also get postInitialize. The first failure stops the loop
     * and is wrapped in an InitializationException, and because the list is already removed, the
     * entries not yet processed are not retried.
     */
    public void initDeferredWebAppComponents(String webAppName) throws InitializationException {
        if(m_deferredComponents != null) {
            // Removing the list before the loop means a second call for the same application does
            // nothing.
            List<IComponentData> remove = m_deferredComponents.remove(webAppName);
            if(remove != null) {
                try {
                    for (IComponentData componentData : remove) {
                        IComponent initComponent = initComponent(componentData, null);
                        if(initComponent instanceof IHandler) {
                            ((IHandler)initComponent).postInitialize();
                        }
                    }
                } catch (Exception e) {
                    throw new InitializationException(e);
                }
            }
        }
    }
    
    
    protected void shutdownComponent(IComponent component, String componentName) {
        if (logger.isDebugEnabled()) {
            logger.debug("Shutting down Component: " + componentName);
        }

        if (componentName != null) {
            m_components.remove(componentName);
        }
        component.shutdown();
    }
    
    /**
     * Returns a collection of component configuration nodes from the
     * config file. The config file can set by the provider's {@link IComponentData}'s
     * "configFile" property. When blank, the provider's {@link IComponentData}'s
     * config {@link Element} will be traversed. The data is collected using the
     * query defined in {@link #getComponentQueryString()}
     * 
     * @return Collection of nodes for the component-category information.
     */
    protected Collection<?> getRegistryBasedComponentCollection() throws InitializationException, PortalException {
        Element configInfo = null;
        IComponentData componentData = this.getComponentData();
        String configFile = componentData.getConfigFile();
        // A configFile property takes precedence over the config element already held by the
        // provider.
        if (!StringTools.isEmpty(configFile)) {
                configInfo =
                        XMLUtil.loadDocument(configFile).getDocumentElement();
        } else {
            configInfo = this.getComponentData().getConfig();
        }
        List<Node> collection = new ArrayList<Node>();
        if (configInfo != null) {
            NodeList nodeList = XMLUtil
                    .selectNodeList(configInfo, this.getComponentQueryString());
            if (nodeList != null) {
                int length = nodeList.getLength();
                for (int index = 0; index < length; index++) {
                    // the ifTEEnabled attribute is ignored in an OSGi runtime
                    if (RuntimeUtil.isInOsgiRuntime()) {
                        collection.add(nodeList.item(index));                    
                    } else {
                        
                        String teSwitchAttribute = ((Element)nodeList.item(index)).getAttribute("ifTEEnabled");
                        if (StringTools.isEmpty(teSwitchAttribute)) {
                            collection.add(nodeList.item(index));
                        } else {
                            // should this componentInit tag be included.
                            if (PortalSystem.isTELibrary() == Boolean.valueOf(teSwitchAttribute)) {
                                collection.add(nodeList.item(index));
                            }
                        }
                    }
                }
            }
        }
        return collection;
    }
    
    
    
    protected Collection<?> getThingBasedComponentCollection() throws InitializationException, PortalException {
        return this.getRegistryBasedComponentCollection();
    }
    
    
    
    protected IComponentData createComponentData(IInitializableComponentData initializableComponentData) throws InitializationException {
        return new SimpleComponentData(initializableComponentData, this);
    }
   
    
    protected IComponentData registerNewComponentData(IInitializableComponentData initializableComponentData) 
        throws InitializationException, PortalException {
         
        return this.createComponentData(initializableComponentData);
    }
    
    
    
    //
    /////////////////////////
    // } Private Helpers for Component Init
    
    
    //////////////////////////
    
    
    /**
     * Reports the current component category logger.
     * 
     * @return The logger of the component category.
     */
    public Logger getLogger() {
        // lazy initialization
        if (this.m_logCategory == null) {
            this.m_logCategory = LoggerFactory.getLogger(this.getClass());
        }

        return this.m_logCategory;
    }
    
    
    
    //////////////////////////
    
    
    
    /**
     * Handler for OSGI-based class updates.  
     * <p>
     * Reloads all components whose class name is contained in the event.
     */
    public void onSynchronousEvent(IClassUpdateEvent ev) {

        Object token = getPerfToken("onClassUpdateEvent");
        PerfUtil.actionStart(token);
        try {
            // Reloads are serialized on the class manager provider, so two class-update events do
            // not reload components at the same time. Each failing class is only logged, and the
            // rest still reload.
            synchronized (PortalSystem.getComponentProvider(IClassManager.class)) {
                String[] classNames = ev.getClassNames();

                for (int i = 0; i < classNames.length; i++) {
                    try {
                        this.reloadComponent(classNames[i], false);
                    } catch (PortalException pe) {
                        logger.warn("Error reloading component: " + classNames[i], pe);
                    }
                }
            }     
         } finally {
            PerfUtil.actionEnd(token);
         }
    }
    
    
    /**
     * Handles {@link IComponentEvent}'s. Calls {@link #reloadComponent(IComponentData, boolean)}
     * , {@link #unregisterComponent(IComponentData, boolean)} and 
     * {@link #initComponent(IComponentData, String)} for individual members
     * of the component provider.
     * <p>
     * Local events (ie: events generated by the same portal that is handling
     * them) and events for other component providers are ignored.
     * 
     * @param ev the component event.
     */
    public void onSynchronousEvent(IComponentEvent ev) {
        
        // Events raised by this portal are already applied, and events meant for other providers
        // do not concern this one.
        if (ev.isLocalEvent()) {
            return;
        }
        
        if (!getComponentName().equals(ev.getComponentProviderName())) {
            return;
        }

        IComponent component = null;
        
        // failures are only logged
        try {
        
            switch (ev.getAction()) {
                // Action codes match the fire methods below: 0 means register, 1 unregister, 2
                // reload. The register payload is a URI or, failing that, config text that is
                // parsed as XML when it starts with "<" and as a serialized map otherwise.
                case 0: { // register
                    IInitializableComponentData initializableComponentData = null;
                    
                    IURI uri = ev.getComponentDataURI();
                    if (uri != null) {
                        initializableComponentData = InitComponentData.newInstance(uri);
                    } else {
                        String configText = ev.getConfigElemText();
                        if (configText != null) {
                            if (configText.startsWith("<")) {
                                Document doc = XMLUtil.loadDocumentFromXML(configText);
                                if (doc != null && doc.getDocumentElement() != null) {
                                    initializableComponentData = InitComponentData.newInstance(doc.getDocumentElement());
                                }
                            } else {
                                Map<?, ?> props = MapUtils.loadMap(configText);
                                initializableComponentData = InitComponentData.newInstance((Object) props);
                            }
                        }
                    }
                    
                    IComponentData componentData = this.createComponentData(initializableComponentData);
                    initComponent(componentData, "runtime");
                    break;
                }
                case 1: { // unregister
                    // An unknown component name gives null here, and the resulting exception is
                    // caught and only logged.
                    component = getComponent(ev.getComponentName());
                    unregisterComponent(component.getComponentData(), false);
                    break;
                }
                case 2: { // reload
                    component = getComponent(ev.getComponentName());
                    reloadComponent(component.getComponentData(), false);
                    break;
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }
    
    
    protected void initSubscriptions() {
        // only subscribe in an OSGi runtime or when the TE library is present
        if (RuntimeUtil.isInOsgiRuntime() || PortalSystem.isTELibrary()) {
            
            // This flag lets shutdownSubscriptions remove the listeners only once, and only if
            // they were added.
            this.subscriptionsInitialized = true;
            
            IComponentEvent.SynchronousListeners.add((IComponentEvent.ISynchronousListener) this);
            
            // class updates only happen in an OSGi runtime
            if (RuntimeUtil.isInOsgiRuntime()) {
                IClassUpdateEvent.SynchronousListeners.add((IClassUpdateEvent.ISynchronousListener) this);
            }
        }
    }
    
    
    protected void shutdownSubscriptions() {
        if (subscriptionsInitialized && (RuntimeUtil.isInOsgiRuntime() || PortalSystem.isTELibrary())) {
            subscriptionsInitialized = false;
            IComponentEvent.SynchronousListeners.remove((IComponentEvent.ISynchronousListener) this);
            
            if (RuntimeUtil.isInOsgiRuntime()) {
                IClassUpdateEvent.SynchronousListeners.remove ((IClassUpdateEvent.ISynchronousListener) this);
            }
        }
    }
    
    
    protected void fireRegisterComponentEvent(IComponentData componentData) throws PortalException {
        // Use the config stream; fall back to the serialized properties map
        String configText = componentData.getConfigStream();
        if (StringTools.isEmpty(configText)) {
            try {
                configText = MapUtils.saveMap(componentData.getProperties());
            } catch (IOException ioe) {
                // If the properties cannot be serialized, the event carries empty config text.
                configText = "";
            }
        }
        IComponentEvent componentEvent = new ComponentEvent(0, componentData.getComponent().getComponentName(), configText, this.getComponentName()); 
        componentEvent.raise();
    }
    
    
    protected void fireUnregisterComponentEvent(String componentName) {
        IComponentEvent componentEvent = new ComponentEvent(1, componentName, this.getComponentName());
        componentEvent.raise();
    }
    
    
    protected void fireReloadComponentEvent(IComponentData componentData) throws PortalException {
        IComponentEvent componentEvent = new ComponentEvent(2, componentData.getComponent().getComponentName(), this.getComponentName());
        componentEvent.raise();
    }
    
    

	// performance counters isolated to one entry point for easy trimming	   
    private final Object getPerfToken(String categoryName, String action){
		if(action == null) {
		    action = ACTION_NAME_UNKNOWN;
		}
		
	   return PerfUtil.actionInit(categoryName,action);

    }
    
    private final Object getPerfToken (String categoryName){
        // The null argument is cast so that this overload, and not the String one, is chosen.
        return getPerfToken(categoryName,(IComponentData) null);
    }
    
    
    
    /**
     * Builds the perf action name from the component data. If anything fails it is logged, and the
     * name "Unknown" is used so that counters are still recorded.
     */
    private final Object getPerfToken(String category, IComponentData data) {
        String actionName = null;
        try{
        if (data != null){
            if (data instanceof IThing){
                actionName = this.getComponentName() + "/" + ((IThing) data).getName();
            }else if (data instanceof SimpleComponentData){
                actionName = data.getURI().toString();
            }else{
                IURI uri = data.getURI();
                if (uri != null){
                    actionName = data.getURI().toString();
                }else {
                    actionName = data.getComponent().getComponentName();
                }
            }
        }else{
            actionName = this.getComponentName();
        }
        }catch(Exception e){
            logger.warn(e.getMessage(), e);
        }
        if(actionName == null) { 
            actionName = ACTION_NAME_UNKNOWN;
        }
        return PerfUtil.actionInit("MWSInternal/" + category,actionName);
    }
    
    
    
    /**
     * Lazy inits the components hash map.
     * <p>
     * 
     * Keys are lowercased on get, put and remove (and trimmed on put), and
     * the insertion order of the keys is tracked so components can be shut
     * down in reverse order.
     */
    protected void initComponentsMap() {
        if (m_components == null) {
               // Keys are lowercased on get and remove, and lowercased and trimmed on put, so
               // lookups ignore case. Every put also appends the key to m_orderedComponents and
               // every remove drops the first matching entry, which gives shutdownComponents its
               // reverse order. A put on a key already present adds a second list entry, and a
               // null key is recorded as the string "null".
               m_components = new HashMap<String, IComponent>() {
            	   
					private static final long serialVersionUID = 1L;

				@Override
            	   public IComponent get(Object key) {
                       if (key instanceof String) {
                          key = ((String) key).toLowerCase();
                       }
                       return super.get(key);
                   }
                   
                   @Override
                   public IComponent put(String key, IComponent value) {
                       if (key != null) {
                           key = key.toLowerCase().trim();
                       }
                       // Appended before the map changes, so the order list can hold a key whose
                       // put later fails.
                       m_orderedComponents.add(String.valueOf(key));
                       return super.put(key, value);
                   }  
                   
                   @Override
                   public IComponent remove(Object key) {
                       if (key instanceof String) {
                           key = ((String) key).toLowerCase();
                       }
                       // List.remove(Object) drops only the first occurrence, so a key put twice
                       // keeps one entry in the order list after a single remove.
                       m_orderedComponents.remove(key);
                       return super.remove(key);
                   }
                   
               };
        }
    }
    
}//class
