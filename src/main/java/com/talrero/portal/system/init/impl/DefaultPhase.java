/*
 * Runs one initialization phase. For each component entry it is given, it resolves a class name,
 * which a properties file may replace in library mode, and creates that class. An object that is
 * already a component is initialized directly; a plain IInitializable is first wrapped so it can
 * be handled as a component. Each initialized component is stored in m_components under its
 * component name, and getInitializable later unwraps stored entries so callers get back the object
 * that was configured. The override file is cached in a static field shared by all instances after
 * the first attempt to read it.
 */
package com.talrero.portal.system.init.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.IPhase;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPhase
        extends BaseProvider
        implements IPhase {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /** the phase's name or ID */
    protected String        m_phase             =null;

    /**
     * Relative XPath selecting child PhaseInfo elements whose enabled attribute is 'true';
     * getComponentQueryString returns it.
     */
    public static final String PHASE_QUERY      ="PhaseInfo[@enabled='true']";
    
    /**
     * Filled lazily by getPhaseClassName. Once assigned, even as an empty set after a failed read,
     * it is not loaded again.
     */
    private static Properties overrideProperties = null;
    
    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        // m_phase is set before super.init, so the phase name is already in place while the base
        // class runs.
        m_phase = phase;
        super.init(data, phase);
    }

    @Override
    public void shutdown() {

        // Set to null
        m_phase = null;

        super.shutdown();

    }

    @Override
    protected IComponentData createComponentData(IInitializableComponentData initializableComponentData) throws InitializationException {
        return super.createComponentData(initializableComponentData);
    }

    @Override
    protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
        try {
            // The class may differ from the configured one when a library-mode override applies;
            // see getPhaseClassName.
            String componentClassName = getPhaseClassName(componentData);
            IInitializable initComponent = (IInitializable)ObjectUtil.createObject(componentClassName);

            // A null result from createObject is reported with the resource key POP.005.0009, with
            // the class name as its argument.
            if(initComponent == null)   {
                throw new InitializationException(com.talrero.portal.resources.System.class, "POP.005.0009", new Object[]{componentClassName}, 1);
            }
            
            IComponent component = null;

            if(initComponent instanceof IComponent) {

                component = (IComponent)initComponent;

                // Set the component data
                componentData.setComponent(component);

                // register this component if it is a provider of its components
                if(component instanceof IComponentProvider) {
                    // Providers receive their component data and are registered with PortalSystem
                    // under their component name before their init is called below.
                    component.setComponentData(componentData);
                    PortalSystem.addComponentProvider(component.getComponentName(), (IComponentProvider)component);
                }

            } else {

                // Objects that implement only IInitializable are wrapped so that the rest of this
                // method and m_components can treat them as IComponent; getInitializable unwraps
                // them again.
                component = new InitializableWrapper(initComponent);
            }

            logger.info("Initializing component: " + componentClassName);
            // The provider is set before init, so it is already available when the component's
            // init runs.
            component.setComponentProvider(this);
            component.init(componentData, phase);

            // add the component to this object's component collection
            m_components.put(component.getComponentName(), component);

            return component;

        } catch(Exception e) {
            // Exceptions are passed to reuseOrWrap and its result is thrown. Any other Throwable,
            // such as an Error, is wrapped in a new InitializationException.
            throw InitializationException.reuseOrWrap(e);
        } catch(Throwable e) {
            throw new InitializationException(e, 2);
        }
    }

    /**
     * Returns the configured class name unless three things hold: library mode is on, the
     * CDS_INIT_OVERRIDE system property names an existing file, and that file has a key
     * phase.<name>.class for this entry's name property. Example: with name=startup and the line
     * phase.startup.class=a.B, the result is a.B.
     */
    private String getPhaseClassName(IComponentData componentData) throws PortalException {
        String result = componentData.getComponentClassName();
        if (PortalSystem.isLibraryMode())
        {            
            String overrideFileName = System.getProperty("CDS_INIT_OVERRIDE");
            if (overrideFileName != null && Files.exists(Paths.get(overrideFileName.trim()))) {
                if (overrideProperties == null)
                {                    
                    overrideProperties = new Properties();
                    // The Properties object is assigned before loading. If the read fails, the
                    // cache stays empty, so later calls skip loading and keep the configured
                    // class.
                    try (FileInputStream fis = new FileInputStream(overrideFileName))
                    {
                        overrideProperties.load(fis);
                        logger.info("Loaded CDS override configuration file from " + overrideFileName);
                    }
                    catch (IOException ieo)
                    {
                        logger.warn("Could not load specified CDS override configuration file from " + overrideFileName);
                        return result;
                    }
                }

                // An empty cache, whether the file was empty or could not be read, leaves the
                // configured class in place.
                if (overrideProperties != null && overrideProperties.isEmpty() == false)
                {
                    String phaseName = componentData.getProperties().get("name").toString();
                    String override = overrideProperties.getProperty("phase." + phaseName + ".class");
                    if (override != null)
                    {
                        result = override;
                        logger.info("Using class override for phase " + phaseName + " -> " + result);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Wraps an IInitializable that is not itself a component.
     */
    public static class InitializableWrapper extends BaseComponent {

        public InitializableWrapper(IInitializable initializable) {
            m_initializable = initializable;
        }

        @Override
        public void init(IComponentData componentData, String phase) throws InitializationException {
            // The wrapped object is initialized before BaseComponent, and shutdown uses the same
            // order.
            m_initializable.init(componentData, phase);
            super.init(componentData, phase);
        }

        @Override
        public void shutdown() {
            m_initializable.shutdown();
            super.shutdown();
        }

        public IInitializable getInitializable(){
            return m_initializable;
        }

        private IInitializable m_initializable;
    }

    @Override
    public IInitializable getInitializable(String componentName){
        // A wrapped entry yields the original IInitializable. Any other component is returned as
        // is, and a null from getComponent passes through unchanged.
        IComponent component = getComponent(componentName);
        if (component instanceof InitializableWrapper){
            return ((InitializableWrapper)component).getInitializable();
        }
        else{
            return component;
        }
    }

    /**
     * Returns paths to all enabled services for this container.
     *
     * @return All enabled services.
     */
    @Override
    public String getComponentQueryString() {
        return PHASE_QUERY;
    }

    /**
     * NOOP - subscriptions not applicable at the phase level
     *
     */
    @Override
    protected void initSubscriptions() {

    }
}
