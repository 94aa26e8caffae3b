package com.talrero.portal.webapp.jetty7;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The system Jetty sub-system, used to initialize Jetty components
 */
public class JettySystem implements IInitializable {
    /**
     * The logger
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * The mws jetty home system property
     */
    public static final String SYS_PROP_JETTY_HOME = "jetty.home";

    /**
     * The mws jetty host system property
     */
    public static final String SYS_PROP_JETTY_HOST = "jetty.host";

    /**
     * The mws jetty port system property
     */
    public static final String SYS_PROP_JETTY_PORT = "jetty.port";

    /**
     * The mws jetty ssl port system property
     */
    public static final String SYS_PROP_JETTY_PORT_SSL = "jetty.port.ssl";
    
    /**
     * The jetty singleton
     */
    protected static JettySystem s_jettySystem;
    
    /**
     * The jetty MWS server
     */
	protected MwsServer m_server;
	
	/**
	 * The phase argument is ignored. Any failure, not only a bind failure, is rethrown wrapped in
	 * an InitializationException.
	 */
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			main(new String[] {});
		} catch (Exception e) {
		    // check for bind problems
		    if(e instanceof MultiException) {
		        MultiException me = (MultiException) e;
		        // Only the first nested throwable is checked for a BindException. The extra log
		        // line is a hint; the exception is wrapped and thrown either way.
		        if(me.getThrowables().size() > 0) {
		            Object nested = me.getThrowables().get(0);
		            if(nested instanceof BindException) {
		                logger.error("Failed to bind to socket port: " + System.getProperty("portal.http.port") +
		                        " Please make sure no other application is listening on this port");
		            }
		        }
		    }
		    
			throw new InitializationException(e, 2);
		}
	}

	/**
	 * Stop errors are only logged. The references are cleared regardless, so getInstance() returns
	 * null after shutdown.
	 */
	@Override
	public void shutdown() {
		try {
			// Goes through the singleton rather than this. If init never ran, the resulting
			// exception is caught as a Throwable and logged.
			JettySystem.getInstance().stop();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
		m_server = null;
		s_jettySystem = null;
	}

	/**
	 * Returns the singleton instance of this class
	 * 
	 * @return the jetty system singleton instance
	 */
    public static JettySystem getInstance() {
		return s_jettySystem;
	}

    /**
     * Returns the jetty server (may be null)
     * 
     * @return the jetty server (may be null)
     */
	public Server getServer() {
        return m_server;
    }
		
    /**
     * Main method
     * 
     * @param args the arguments
     * @throws Exception if the jetty system failed to initialize
     */
    public static void main(String[] args) throws Exception {
        // Each call builds a new instance, and init() replaces the singleton with it.
        new JettySystem().init();
    }
    
    /**
     * Stops the jetty system
     * @throws Exception if the jetty system failed to stop
     */
    public synchronized void stop() throws Exception {
        // The server is stopped before it is destroyed, so components are released only after they
        // have stopped.
        m_server.stop();
        m_server.destroy();
    }
    
    /**
     * Initializes the jetty system
     * @throws Exception if the jetty system failed to initialize
     */
    protected void init() throws Exception {
        // Set before the server is built so Jetty does not install its own JVM shutdown hook;
        // stopping is left to shutdown().
        System.setProperty("JETTY_NO_SHUTDOWN_HOOK", "true");
        // The singleton is published before Jetty is configured, so getInstance() returns this
        // instance even if initializeJetty() throws.
        s_jettySystem = this;
        initializeJetty();
    }
    
    /**
     * Initializes jetty
     * @throws Exception if the jetty system failed to initialize
     */
    protected void initializeJetty() throws Exception {
        initializeServer();
    }

    /**
     * Create a local copy of the jetty file (if necessary)
     * @param fileName the jetty file name
     * @return the local copy URL location
     * @throws IOException if anything bad happens
     */
    private String localJettyConfigFile(String fileName) throws IOException {
        // For example, "jetty.xml" becomes "config:/jetty.xml".
        String location = String.format("config:/%s", fileName);
        String realLocation = FileUtil.getRealLocation(location);
        // A null real location means the resource has no plain file behind it. It is copied to
        // <temp>/jettyconfig/<fileName> and that file's URI is returned; the copy is rewritten on
        // every call.
        if(realLocation == null) {
            if(logger.isDebugEnabled()) logger.debug("Storing local copy jettyconfig: " + fileName);
            String tempDirectory = FileUtil.getTempDirectory();
            File tempJettyConfig = new File(tempDirectory, "jettyconfig");
            // The result of mkdirs is ignored; if the directory cannot be made, the
            // FileOutputStream constructor throws an IOException.
            tempJettyConfig.mkdirs();
            File localFile = new File(tempJettyConfig, fileName);
            realLocation = localFile.toURI().toString();
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(localFile);
                FileUtil.copyStream(FileUtil.getInputStream(location), outStream);
            } finally {
                if(outStream != null) {
                    outStream.close();
                }
            }
        }

        return realLocation;
    }
    
    /**
     * Initialize the jetty server based on standard configuration locations
     * @throws Exception if the server failed to intialize
     */
    protected void initializeServer() throws Exception {
        // The three descriptor attributes must be set before jetty.xml is applied below, since it
        // configures this same server.
        m_server = new MwsServer();
        
        // the descriptors are handed to Jetty as local file copies
        m_server.setAttribute("mws.jetty.defaults.descriptor",
                localJettyConfigFile("defaultPortletAppWeb.xml"));
        m_server.setAttribute("mws.wss.jetty.defaults.descriptor",
                localJettyConfigFile("defaultWSSAppWeb.xml"));
        m_server.setAttribute("mws.jetty.override.descriptor",
                localJettyConfigFile("jetty-web-override.xml"));
        
        // These become the OSGi service properties of the registered Server. Only non-null values
        // are added, see setProperty.
        Dictionary<String, String> properties = new Hashtable<>();
        properties.put("managedServerName", "defaultJettyServer");

        logger.info("Configuring the default jetty server with config:/jetty.xml");

        // publish the jetty.XXX system properties with the registered server service
        setProperty(properties, SYS_PROP_JETTY_HOME, System.getProperty(SYS_PROP_JETTY_HOME));
        setProperty(properties, SYS_PROP_JETTY_HOST, System.getProperty(SYS_PROP_JETTY_HOST));
        setProperty(properties, SYS_PROP_JETTY_PORT, System.getProperty(SYS_PROP_JETTY_PORT));
        setProperty(properties, SYS_PROP_JETTY_PORT_SSL, System.getProperty(SYS_PROP_JETTY_PORT_SSL));

        // The context class loader is swapped so that XmlConfiguration loads the classes named in
        // jetty.xml through this bundle's loader. It is restored in the finally block even when
        // configuration fails.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            InputStream jettyConfigStream = FileUtil.getInputStream("config:/jetty.xml");
            XmlConfiguration config = new XmlConfiguration(jettyConfigStream);
            config.configure(m_server);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
        
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
        String contextPath = cp.getContextPath();
        // The root-context attribute and the error handler override apply only when the cluster
        // provider reports a non-empty context path.
        if(contextPath != null && contextPath.length()>0)
        {
            m_server.setAttribute("com.zallador.mws.root.context", contextPath);
            
            //override the error handler
            m_server.addBean(new MwsErrorHandler());
        }
        
        //add the jmx handler
        MBeanContainer mbContainer = new MBeanContainer(ManagementFactory.getPlatformMBeanServer());
        // As an event listener, the container sees beans added later. Adding it as a bean also
        // ties it to the server lifecycle.
        m_server.addEventListener(mbContainer);
        m_server.addBean(mbContainer);
        
        //add the logging handler
        m_server.addBean(Log.getLog());
        
        // Registration comes last so that service consumers receive a fully configured server. The
        // server is not started here.
        BundleContext bundleContext = PortalSystemActivator.getBundleContext();
        bundleContext.registerService(Server.class.getName(), m_server, properties);
    }
	
	/**
	 * Hashtable rejects null values, so unset system properties are left out rather than stored.
	 */
	private static void setProperty(Dictionary<String, String> properties, String key, String value) {
		if (value != null) {
			properties.put(key, value);
		}
	}
}
