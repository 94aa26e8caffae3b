/*
 * Deploys an exploded web application into Jetty as a lifecycle component. doStart builds one
 * WebAppContext from three inputs: the contexts container, the filesystem path and the context
 * path supplied by the cluster provider. It then configures that context's descriptors, class
 * loading, security and servlets, adds it to the container and starts it. doStop stops the context
 * and removes it. The context is held in a static field, so every instance shares one deployment.
 * setContexts and setFilesystemPath must be called before start, or doStart throws
 * IllegalStateException.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.util.Collections;

import org.eclipse.equinox.http.servlet.HttpServiceServlet;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.server.HandlerContainer;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsDeployer extends AbstractLifeCycle
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Shared by all instances: doStart returns early while it is non-null, and doStop resets it to
     * null so a later start can deploy again.
     */
    protected static WebAppContext s_context;
    /**
     * Both doStart and doStop cast this to ContextHandlerCollection, so any other HandlerContainer
     * fails with a ClassCastException.
     */
    protected HandlerContainer s_contexts;
    protected String s_contextPath;
    protected String m_filesystemPath;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jetty.util.component.AbstractLifeCycle#doStart()
     */
    protected void doStart() throws Exception
    {
    	// A second start, from this or any other instance, only logs a warning while the shared
    	// context exists.
    	if (s_context != null)
    	{
    		logger.warn("mws war already deployed");
    		return;
    	}
    	HandlerContainer contexts = getContexts();
    	if (contexts == null)
    		throw new IllegalStateException("contexts not configured");
        // The path comes from the cluster provider, not from the contextPath property, and gains a
        // leading slash if it lacks one; for example "portal" becomes "/portal". A null or empty
        // value is kept as is, which later selects "/" and enables the OSGi servlet mapping.
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
    	String contextPath = cp.getContextPath();
    	if ((contextPath != null) && (contextPath.length() > 0) && (contextPath.charAt(0) != '/'))
    		contextPath = "/" + contextPath;
    	String filesystemPath = getFilesystemPath();
    	if (filesystemPath == null)
    		throw new IllegalStateException("filesystemPath not configured");
    	// The resolved location must exist and be a directory; a packed archive is rejected before
    	// any context is created.
    	String warPath = FileUtil.getRealLocation (filesystemPath);
    	Resource war = Resource.newResource(warPath);
    	if (!war.exists())
    		throw new IllegalStateException("war does not exist: " + war);
    	if (!war.isDirectory())
    		throw new IllegalStateException("war must be exploded:" + war);

    	//
        // Create WebAppContext for mws.war
        //
        if (contexts instanceof ContextHandlerCollection)
        {
        	ContextHandlerCollection chc = (ContextHandlerCollection) contexts;
        	// The collection's configured context class is used when it is a WebAppContext
        	// subclass; otherwise a plain WebAppContext is created below.
        	Class<?> contextClass = chc.getContextClass();
        	if (WebAppContext.class.isAssignableFrom(contextClass))
        		s_context = (WebAppContext) contextClass.newInstance();
        }
        if (s_context == null)
        	s_context = new WebAppContext();
        s_context.setSessionHandler(new MwsSessionManager());
        s_context.setContextPath(StringTools.isEmpty(contextPath)? "/": contextPath);
        s_context.setWar(warPath);
        // The main descriptor is always read from the deploy:/portal.war location, whatever
        // warPath points to.
        s_context.setDescriptor(FileUtil.getRealLocation("deploy:/portal.war/WEB-INF/web.xml"));

        // Start: Add support for custom-web.xml in mws
        File customWebDescriptorLocation = new File(warPath,"WEB-INF/custom-web.xml");
        // custom-web.xml is applied as an override descriptor only when it is present as a regular
        // file under WEB-INF.
        if (customWebDescriptorLocation.exists() && customWebDescriptorLocation.isFile())
        {
        	s_context.setOverrideDescriptors(Collections.singletonList(customWebDescriptorLocation.toURI().toURL().toString()));
        }
        // End
        
        ((ContextHandlerCollection) contexts).addHandler(s_context);

        // The webapp loader's parent is this class's own loader, so classes visible here can also
        // be reached from the webapp.
        ClassLoader webAppCL = new WebAppClassLoader(getClass().getClassLoader(), s_context);
        s_context.setClassLoader(webAppCL);

        // The defaults are copied one slot to the right so that index 0 is free. In Jetty a
        // leading "-" excludes a pattern from the server classes, which lets the webapp load
        // org.eclipse.jetty.servlets classes.
        String[] serverClasses = new String [WebAppContext.__dftServerClasses.length + 1];
        System.arraycopy(WebAppContext.__dftServerClasses,0,serverClasses,1,WebAppContext.__dftServerClasses.length);
        serverClasses[0] = "-org.eclipse.jetty.servlets.";
        s_context.setServerClasses(serverClasses);
        
        String[] confClasses = {"org.eclipse.jetty.webapp.WebInfConfiguration", 
        		"org.eclipse.jetty.webapp.WebXmlConfiguration",
        		"org.eclipse.jetty.webapp.MetaInfConfiguration",
        		"org.eclipse.jetty.webapp.FragmentConfiguration",
        		"org.eclipse.jetty.annotations.AnnotationConfiguration",
        		"org.eclipse.jetty.webapp.JettyWebXmlConfiguration"};
        // This explicit list replaces Jetty's default configuration set, and the configurations
        // run in the order given.
        s_context.setConfigurationClasses(confClasses);
        
        // Clear the authenticator factory of the security handler
        SecurityHandler securityHandler = s_context.getSecurityHandler();
        securityHandler.setAuthenticatorFactory(null);

        // Dispatch OSGi HTTP Servlet Requests <servlet-mapping>
        if (StringTools.isEmpty(contextPath))
        {
        	// Use HttpServiceServlet only for root context
        	ServletHolder holder = new ServletHolder (new HttpServiceServlet());
        	s_context.addServlet(holder, "/o/*");
        }
        
        // Initialize native WebSocket support for the context
        NativeWebSocketServletContainerInitializer.initialize(s_context);
        
        // Start jetty deployment
        if (!s_context.isStarted())
        	s_context.start();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jetty.util.component.AbstractLifeCycle#doStop()
     */
    protected void doStop() throws Exception
    {
		if (s_context != null)
		{
	        // The context is stopped before it is removed from the collection; clearing the field
	        // afterwards re-arms the guard in doStart.
	        s_context.stop();
	        ((ContextHandlerCollection) s_contexts).removeHandler(s_context);
			s_context = null;
		}
    }

    //
    // Get/Set
    //
    public HandlerContainer getContexts()
    {
		return s_contexts;
	}

	public void setContexts(HandlerContainer contexts)
	{
		s_contexts = contexts;
	}

	public String getContextPath()
	{
		return s_contextPath;
	}

	public void setContextPath(String contextPath)
	{
		s_contextPath = contextPath;
	}

	public String getFilesystemPath()
    {
		return m_filesystemPath;
	}

	public void setFilesystemPath(String filesystemPath)
	{
		m_filesystemPath = filesystemPath;
	}
	
	//
	// Static Sets & Get
	//
	public static WebAppContext getContext()
	{
		// Returns the shared context, or null before a start and after a stop.
		return s_context;
	}

	/**
	 * Replacing the shared context changes whether the next doStart deploys anything, and which
	 * context doStop stops.
	 */
	public static void setContext(WebAppContext context)
	{
		s_context = context;
	}
}
