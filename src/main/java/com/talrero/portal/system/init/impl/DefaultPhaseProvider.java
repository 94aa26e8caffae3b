/*
 * Boots the portal by reading a phase configuration document and initializing each enabled phase
 * it lists as an IPhase component. preInit first loads system properties, from a properties file
 * and then from a persistent properties file, sets up stream locators and starts performance
 * tracking. initializePhases then parses the phase document named by the
 * portal.phaseProvider.config property and runs the base provider init on it, while initComponent
 * creates, initializes and stores each phase. PortalSystem state is set to 0, 3, 4 and -1 across
 * preInit, initializePhases and shutdown. Phases are kept in m_components, keyed by their name
 * property.
 */
package com.talrero.portal.system.init.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.init.IPhase;
import com.talrero.portal.system.init.IPhaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.impl.DBConfigLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.perf.IPerfSerializer;
import com.talrero.rtl.util.perf.IPerfService;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Simple Phase Container Implementation.
 *
 */
public class DefaultPhaseProvider extends BaseProvider implements IPhaseProvider{

    // the log
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /** Default location of portal environment properties */
    public static final String PORTAL_PROPERTY  = "portal.properties";
    /**
     * Fallback location for the portal properties file when neither the caller nor the
     * portal.properties system property gives one.
     */
    public static final String DEFAULT_PROPERTY = "config:/" + PORTAL_PROPERTY;

    public static final String PHASE_CONFIG         = "portal.phaseProvider.config";
    /**
     * Used by bootstrapComponent when the portal.phaseProvider.config system property is unset.
     * PartitionPhaseProvider may set that property to a partition-specific file.
     */
    public static final String DEFAULT_PHASE_CONFIG = "config:/phaseProvider.xml";

    public static final String PHASES = "phases";

    /**
     * Absolute XPath selecting Phase elements under the Phases root whose enabled attribute is
     * 'true'.
     */
    public static final String PHASES_QUERY     ="/Phases/Phase[@enabled='true']";

    /**
     * Default Constructor
     */
    public DefaultPhaseProvider(){

    }

    @Override
    public void preInit(String config) throws InitializationException {
        // State 0 is set before any loading, so it is in place even if property loading below
        // throws.
        PortalSystem.setState(0);

    	// Load system properties
    	try {
            // An IOException here or in initializeLocator is rethrown as an
            // InitializationException, so initializePerf does not run after such a failure.
            loadSystemProps(config);
	    }catch(IOException e) {
	        throw new InitializationException(e, 2);
	    }

        try {
            initializeLocator();
        } catch (IOException e) {
            throw new InitializationException(e, 2);
        }
        initializePerf();
    }

    public void initializePhases(String config) throws InitializationException {
    	// The phase document is located through system properties in bootstrapComponent.
    	// Properties loaded by preInit, or set by a subclass beforehand, therefore decide which
    	// file is used.
    	IComponentData bootStrapComponentData = bootstrapComponent();

        // initialize this component
        init(bootStrapComponentData, null);
        // State 3 is reached only if init returns without throwing.
        PortalSystem.setState(3);

    }

    @Override
    public void shutdown(){
        PortalSystem.setState(4);
        // super.shutdown runs between states 4 and -1. Performance data is saved and PerfUtil is
        // shut down only after that.
        super.shutdown();
        PortalSystem.setState(-1);
        shutdownPerf();
    }

    /**
     * The locator factory is initialized with null before the DBConfigLocator is registered with
     * it.
     */
    protected void initializeLocator() throws IOException {
        // Load URI Factories
        FileUtil.getStreamLocatorFactory().init(null);
        // Register an IStreamLocator..
        FileUtil.getStreamLocatorFactory().registerLocator(new DBConfigLocator(""));
    }

    protected void initializePerf() throws InitializationException {
    	// Initialize the Performance Tools
        final String perfSource = "config:/perfUtil.properties";
        // PerfUtil receives a minimal component data object. Only getConfigFile, which points at
        // config:/perfUtil.properties, and getEnabled, which returns true, supply values; every
        // setter ignores its input, the other getters return null, and the phase argument is null.
        new PerfUtil().init(new IComponentData(){
        	public void setComponentClassName(String componentClassName) throws PortalException {}
        	public String getComponentClassName() throws PortalException {return null;}
        	public DifferenceMap setProperties(Map<String,?> properties) throws PortalException {return null;}
        	public void setConfig(Element config) throws PortalException {}
        	public Element getConfig() throws PortalException {return null;}
        	public void setConfigFile(String configFile) throws PortalException {}
        	public String getConfigFile() throws PortalException {return perfSource;}
        	public void setConfigStream(String configStream) throws PortalException {}
        	public String getConfigStream() throws PortalException {return null;}
        	public void setEnabled(boolean enabled) throws PortalException {}
        	public boolean getEnabled() throws PortalException {return true;}
        	public Map<String,Object> getProperties() throws PortalException {return null;}
        	public IURI getURI() throws PortalException {return null;}
        	public IComponent getComponent() throws PortalException {return null;}
            public void setComponent(IComponent component) {/*do nothing*/}
        }, null);
    }

    protected void shutdownPerf() {
    	// Nothing happens when no PerfUtil instance exists. When tracking is enabled and a
    	// serializer is available, the collected data is copied to temp:/perf.data. Any exception
    	// while saving is ignored, so perfUtil.shutdown still runs.
    	PerfUtil perfUtil = PerfUtil.getPerfUtil();
    	if(perfUtil != null) {
    		if(PerfUtil.isTrackingEnabled()) {
    			IPerfService perfService = perfUtil.getPerfService();
    			if(perfService != null) {
    			    try {
                        IPerfSerializer perfSerializer = perfService.getSerializer();
                        if(perfSerializer != null) {

                        	InputStream is = perfSerializer.getInputStream(perfService.getData());
                        	OutputStream os = FileUtil.getPersistentStream("temp:/perf.data");
                        	FileUtil.copyStream(is, os);

                        }
                    } catch (Exception e) {
                        //do nothing..failed saving data.
                    }
    			}
    		}
    		perfUtil.shutdown();

    	}
    }

    protected IComponentData bootstrapComponent() throws InitializationException {

        // The location comes from the portal.phaseProvider.config system property, else
        // config:/phaseProvider.xml. Its root element becomes this provider's configuration.
        String phaseConfig          = PortalSystem.getSystemProperty(PHASE_CONFIG, DEFAULT_PHASE_CONFIG);
        Element element             = XMLUtil.loadDocument(phaseConfig).getDocumentElement();

        IComponentData componentData= this.createComponentData(InitComponentData.newInstance(element));
        // The data is bound to this provider itself, since this object is the component that the
        // bootstrap document describes.
        componentData.setComponent(this);
        return componentData;
    }

    /**
     * load system property from proper location
     *
     * @param propLoc
     * @throws IOException
     */
    protected void loadSystemProps(String propLoc) throws IOException {
        loadSystemProps(propLoc, true);
    }

    /**
     * load system property from proper location
     *
     * @param propLoc
     * @throws IOException
     */

    protected void loadSystemProps(String propLoc, boolean loadPersistentProperties) throws IOException {
        // get the default property location from system property if exist
        if(StringTools.isEmpty(propLoc)) {
            // An empty propLoc falls back to the portal.properties system property, then to
            // config:/portal.properties.
            propLoc =  PortalSystem.getSystemProperty(PORTAL_PROPERTY,DEFAULT_PROPERTY);
        }

        Properties props = FileUtil.loadPropertiesFile(propLoc);

        // allow system property override the this loading in case if we need run different environment from the
        // same local setup
        for(Iterator<Map.Entry<Object,Object>> it= props.entrySet().iterator();it.hasNext();){
            Map.Entry<Object,Object> entry = it.next();
            // Values already present as system properties are kept, so a -D setting wins over the
            // file. For example, with -Dx=a and x=b in the file, x stays a.
            if(System.getProperty((String)entry.getKey()) == null) {
                System.setProperty((String)entry.getKey(), (String)entry.getValue());
            }
        }

        if (loadPersistentProperties) {
            // Persistent properties load after the file's values, and putAll in
            // loadPersistentSystemProps overwrites existing entries. They therefore take
            // precedence over both the file and -D settings.
            loadPersistentSystemProps();
        }
    }

    protected void loadPersistentSystemProps() {
        // The location is the portal.systemProperties.config property, else
        // config:/systemProperties.properties. Any failure to load is ignored, leaving system
        // properties as they were.
        String propLoc = PortalSystem.getSystemProperty("portal.systemProperties.config", "config:/systemProperties.properties");
        try {
            Properties props = FileUtil.loadPropertiesFile(propLoc);
            // we don't need to do a merge here. initializePhases() will be
            // called later and a full-fledged system properties manager will be
            // initialized then.
            System.getProperties().putAll(props);
        }
        catch (Exception ex) {
            // do nothing..
        }
    }

    @Override
    protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {

        // The phase name comes from the name property and replaces the incoming phase argument.
        // The phase is therefore initialized with its own name as its ID and stored under that
        // name.
        String name   =(String)componentData.getProperties().get("name");
        IPhase phaseComponent = (IPhase)ObjectUtil.createObject(componentData.getComponentClassName());
        componentData.setComponent(phaseComponent);
        phase = name;
        if(logger.isInfoEnabled()) {
            logger.info("Loading phase: [phaseID, phaseName] [" + phase +", " + name + "]");
        }
        // initialize the phase
        try {
            phaseComponent.init(componentData, phase);
        } catch(InitializationException ie) {
            // A recoverable failure is swallowed, and the phase is still stored below. An
            // unrecoverable one is rethrown when com.talrero.library.mode is 'true'; otherwise it
            // is logged and the JVM exits with status 1.
            if (!ie.canRecover()) {
                // in library mode, rethrow instead of exiting the process
                if ("true".equals(System.getProperty("com.talrero.library.mode"))) throw ie;

                logger.error(ie.getMessage(), ie);
                System.exit(1);
            }
        }

        // add the component to this object's component collection
        m_components.put(name, phaseComponent);

        return phaseComponent;
    }

    /**
     * Returns paths to all enabled phases for this container.
     *
     * @return All enabled phases.
     */
    @Override
    public String getComponentQueryString() {
        return PHASES_QUERY;
    }

    /**
     * NOOP - subscriptions not applicable at the phase level
     *
     */
    @Override
    protected void initSubscriptions() {

    }

    @Override
    public boolean isPhaseInitialized(String phaseName) {
        // Returns true for any phase stored by initComponent, including one whose init failed
        // recoverably.
        return m_components.containsKey(phaseName);
    }

    @Override
    public IPhase getPhase(String phaseName) {
        // Casts whatever getComponent returns for that name to IPhase.
        return (IPhase) getComponent(phaseName);
    }
}
