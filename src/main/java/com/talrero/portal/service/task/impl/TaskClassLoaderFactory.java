/*
 * Keeps a static registry of per-task-app URLClassLoaders, keyed by lower-cased app name, each
 * paired with an in-process JSF ServletContext built when the entry is created. Creating a
 * TaskAppInfo runs the JSF ConfigureListener startup and annotation scan with the app's loader as
 * the thread context loader. Removing an entry runs the matching contextDestroyed shutdown and
 * closes the loader. Callers look up loaders, instantiate classes by name, or build a FacesContext
 * over the app's ServletContext. Registered listeners are called after each add call and each
 * remove call.
 */
package com.talrero.portal.service.task.impl;

import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.annotation.AnnotationManager;
import com.sun.faces.config.ConfigureListener;
import com.sun.faces.config.JavaClassScanningAnnotationScanner;
import com.sun.faces.util.FacesLogger;
import com.talrero.caf.faces.context.inproc.InprocServletContext;
import com.talrero.caf.faces.context.inproc.InprocServletRequest;
import com.talrero.caf.faces.context.inproc.InprocServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.faces.FactoryFinder;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskClassLoaderFactory
{

    public static final String TASK_ASSETS_HOME_PROP = "TASK_ASSETS_HOME";

    /**
     * A ConcurrentHashMap, so lookups can run while entries are added or removed on other threads.
     * Every accessor lower-cases the name, so "HR" and "hr" share one entry.
     */
    private static Map< String, TaskAppInfo > taskClassloaders;

    /**
     * Listeners are called in registration order, and the same listener added twice is called
     * twice.
     */
    private static List< TaskClassLoaderListener > listeners;

    private static Logger logger = LoggerFactory.getLogger( TaskClassLoaderFactory.class );

    static
    {
        taskClassloaders = new ConcurrentHashMap<>();
        listeners = new ArrayList<>();
    }

    /**
     * A null taskApp throws NullPointerException here. An existing entry is fully removed first
     * (JSF shutdown, loader closed, remove listeners called) before the new one is built, so
     * listeners see a remove followed by an add for the same name.
     */
    public static void addTaskClassLoader( Date warTimestamp, String taskApp, URLClassLoader classLoader )
    {
        taskApp = taskApp.toLowerCase();
        if ( taskClassloaders.get( taskApp ) != null )
        {
            logger.warn( "Duplicate TaskLoader subscriber register detected." );
            removeTaskClassLoader( taskApp );
        }
        logger.info( "Loaded classess for Task App: '" + taskApp + "'" );
        // The constructor runs JSF initialization under classLoader. If that throws, nothing is
        // stored and no add listeners are called.
        TaskAppInfo tapi = new TaskAppInfo( taskApp, classLoader );
        tapi.setWarTimestamp( warTimestamp );
        taskClassloaders.put( taskApp, tapi );
        notifyTaskClassLoaderAddListeners( taskApp );
    }

    public static void removeTaskClassLoader( String taskApp )
    {
        // The shutdown steps run only when an entry with a loader existed, but remove listeners
        // are called either way, with the name as passed rather than lower-cased.
        TaskAppInfo info = taskClassloaders.remove( taskApp.toLowerCase() );
        if ( info != null && info.getClassLoader() != null )
        {
            ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
            try
            {
                // The context loader is swapped so contextDestroyed works on the JSF state that
                // startup tied to this app's loader.
                Thread.currentThread().setContextClassLoader( info.getClassLoader() );
                ConfigureListener configureListener = new ConfigureListener();
                ServletContextEvent e = new ServletContextEvent( info.getServletContext() );
                configureListener.contextDestroyed( e );
                FacesContext fc = FacesContext.getCurrentInstance();
                if ( fc != null )
                {
                    // Releases the FacesContext left current on this thread by the shutdown, so it
                    // is not reused afterwards.
                    fc.release();
                }
            }
            finally
            {
                // Restored in finally so a failing shutdown does not leave the app's loader on
                // this thread. The loader is still closed, and an IOException from close is
                // ignored so removal completes.
                Thread.currentThread().setContextClassLoader( oldCl );
                try
                {
                    info.getClassLoader().close();
                }
                catch ( IOException e )
                {
                }
            }
            logger.info( "Unloaded classess for Task App : '" + taskApp + "'" );
        }
        notifyTaskClassLoaderRemoveListeners( taskApp );
    }

    /**
     * Returns null for an app that is not registered.
     */
    public static URLClassLoader getTaskClassLoader( String taskApp )
    {
        TaskAppInfo info = taskClassloaders.get( taskApp.toLowerCase() );
        return ( info != null ) ? info.getClassLoader() : null;
    }

    public static TaskAppInfo getTaskAppInfo( String taskApp )
    {
        return taskClassloaders.get( taskApp.toLowerCase() );
    }

    /**
     * Closes every loader but skips the JSF contextDestroyed step that removeTaskClassLoader
     * performs and calls no listeners. It also drops all registered listeners, so they must be
     * registered again.
     */
    public static void removeAllTaskClassLoader()
    {
        taskClassloaders.values().forEach( e -> {
            try
            {
                e.getClassLoader().close();
            }
            catch ( IOException e1 )
            {
            }
        } );
        taskClassloaders.clear();
        listeners.clear();
        logger.info( "Shutdown Task Apps classLoader" );
    }

    /**
     * Loads the class through the app's own loader and calls its no-arg constructor. An unknown
     * app, a missing class or a failing constructor all give null, and each case is only
     * distinguished in the log.
     */
    public static Object getTaskInstance( String taskApp, String classname )
    {
        TaskAppInfo info = taskClassloaders.get( taskApp.toLowerCase() );
        if ( info != null )
        {
            try
            {
                return info.getClassLoader().loadClass( classname ).newInstance();
            }
            catch ( Exception e )
            {
                logger.warn( "Exception thrown while looking for: " + classname + " for taskApp: " + taskApp, e );
                return null;
            }
        }
        logger.warn( "ClassLoader for taskApp: " + taskApp + " could not be found" );
        return null;
    }

    public static void registerTaskClassLoaderListener( TaskClassLoaderListener listener )
    {
        listeners.add( listener );
    }

    public static void unregisterTaskClassLoaderListener( TaskClassLoaderListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * Runs after the map is updated, so a listener can already look up the new loader.
     */
    private static void notifyTaskClassLoaderAddListeners( String taskApp )
    {
        listeners.forEach( listener -> listener.onAddTaskClassLoader( taskApp ) );
    }

    /**
     * Runs after removal. During a duplicate add this happens before the new entry is stored, so
     * lookups inside the callback return null.
     */
    private static void notifyTaskClassLoaderRemoveListeners( String taskApp )
    {
        listeners.forEach( listener -> listener.onRemoveTaskClassLoader( taskApp ) );
    }

    /**
     * Pairs the app's ServletContext with empty in-process request and response objects and the
     * default lifecycle to get a FacesContext outside any real request. Any Throwable is logged
     * and gives null, including the NullPointerException raised when the app is not registered.
     */
    public static FacesContext createFacesContext( String appName )
    {
        try
        {
            TaskAppInfo info = getTaskAppInfo( appName );
            FacesContext fc = FacesContext.getCurrentInstance();
            LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
                    .getFactory( FactoryFinder.LIFECYCLE_FACTORY );

            Lifecycle lifecycle = lifecycleFactory.getLifecycle( LifecycleFactory.DEFAULT_LIFECYCLE );

            final InprocServletRequest request = new InprocServletRequest();
            final InprocServletResponse response = new InprocServletResponse();
            FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder
                    .getFactory( FactoryFinder.FACES_CONTEXT_FACTORY );
            fc = facesContextFactory.getFacesContext( info.getServletContext(), request, response,
                    lifecycle );

            return fc;
        }
        catch ( Throwable t )
        {
            logger.warn( t.getMessage(), t );
        }
        return null;
    }

    /**
     * Runs JSF startup against a TEServletContext whose resources come from classLoader. The
     * thread context loader is set to classLoader so JSF ties its configuration to this app. The
     * local logger is the JSF config logger, silenced during startup. Both the loader and the log
     * level are restored in finally, even when initialization throws.
     */
    protected static ServletContext initServletContext( String appName, URLClassLoader classLoader )
    {
        ClassLoader oldCx = Thread.currentThread().getContextClassLoader();
        java.util.logging.Logger logger = FacesLogger.CONFIG.getLogger();
        java.util.logging.Level oldLevel = logger.getLevel();
        try
        {
            logger.setLevel( Level.OFF );
            Thread.currentThread().setContextClassLoader( classLoader );
            ConfigureListener configureListener = new ConfigureListener();
            TEServletContext sc = new TEServletContext( appName, classLoader );
            ServletContextEvent e = new ServletContextEvent( sc );
            configureListener.contextInitialized( e );
            // Must follow contextInitialized, because the scan takes the current FacesContext that
            // startup is expected to have left on this thread.
            process_WEB_INF_LIB_Annotations( sc, classLoader );
            return sc;
        }

        finally
        {
            Thread.currentThread().setContextClassLoader( oldCx );
            logger.setLevel( oldLevel );
        }
    }

    /**
     * Scans only URLs whose text ends in ".jar"; for file:/a/lib/x.jar and file:/a/classes/, only
     * x.jar is scanned. A URL that cannot become a URI is printed and skipped. ManagedBean classes
     * are logged at debug, then every annotation type found is handed with its classes to the
     * application's AnnotationManager.
     */
    private static void process_WEB_INF_LIB_Annotations( ServletContext sc, URLClassLoader cl )
    {
        FacesContext fc = FacesContext.getCurrentInstance();
        JavaClassScanningAnnotationScanner scanner = new JavaClassScanningAnnotationScanner( sc );
        Set< URI > uris = new HashSet< URI >();
        for ( URL url : cl.getURLs() )
        {
            try
            {
                if ( url.toString().endsWith( ".jar" ) )
                {
                    uris.add( url.toURI() );
                }
            }
            catch ( URISyntaxException e )
            {

                e.printStackTrace();
            }
        }
        Map< Class< ? extends java.lang.annotation.Annotation >, Set< Class< ? > > > map = scanner.getAnnotatedClasses( uris );
        logger.debug( "Process annotated ManagedBeans" );
        // Null when no ManagedBean classes were found, hence the check.
        Set< Class< ? > > classes = map.get( ManagedBean.class );
        if ( classes != null )
        {
            for ( Class< ? > c : classes )
            {
                logger.debug( c.getName() );
            }
        }
        ApplicationAssociate associate = ApplicationAssociate.getInstance( fc.getExternalContext() );
        AnnotationManager manager = associate.getAnnotationManager();
        for ( Class< ? extends java.lang.annotation.Annotation > c : map.keySet() )
        {
            manager.applyConfigAnnotations( fc, c, map.get( c ) );
        }
    }

    /**
     * Holds one registration's loader and context. Constructing it has side effects, since the JSF
     * context is initialized in the constructor; the timestamp is set afterwards.
     */
    public static class TaskAppInfo
    {
        private Date warTimestamp;

        private URLClassLoader classLoader;

        private ServletContext servletContext;

        public Date getWarTimestamp()
        {
            return warTimestamp;
        }

        public void setWarTimestamp( Date warTimestamp )
        {
            this.warTimestamp = warTimestamp;
        }

        public TaskAppInfo( String appName, URLClassLoader classLoader )
        {
            this.classLoader = classLoader;
            // appName is not kept on the info; it only becomes the TEServletContext's context
            // path.
            servletContext = TaskClassLoaderFactory.initServletContext( appName, classLoader );
        }

        public URLClassLoader getClassLoader()
        {
            return classLoader;
        }

        public ServletContext getServletContext()
        {
            return servletContext;
        }
    }

    /**
     * In-process servlet context that serves resources through the app's loader and reports the
     * app name as its context path. Its init parameters are what JSF reads at startup.
     */
    public static class TEServletContext extends InprocServletContext
    {
        String appname;

        Map< String, String > init_params = new HashMap<>();

        ClassLoader classLoader;

        public TEServletContext( String appname, ClassLoader cl )
        {
            super();
            this.appname = appname;
            classLoader = cl;

            // JSF reads these through getInitParameter during contextInitialized. The FILTER value
            // is a regex matching any name ending in ".view".
            init_params.put( "com.sun.faces.forceLoadConfiguration", "true" );
            init_params.put( "com.talrero.caf.faces.view.FILTER", ".*\\.view" );
            init_params.put( "com.sun.faces.expressionFactory", "com.sun.el.ExpressionFactoryImpl" );
        }

        @Override
        public String getContextPath()
        {
            return appname;
        }

        @Override
        public ClassLoader getClassLoader()
        {
            return classLoader;
        }

        @Override
        public URL getResource( String path ) throws MalformedURLException
        {
            return classLoader.getResource( path );
        }

        @Override
        public InputStream getResourceAsStream( String path )
        {
            return classLoader.getResourceAsStream( path );
        }

        @Override
        public String getInitParameter( String name )
        {
            return init_params.get( name );
        }

        /**
         * Copies into a Hashtable to obtain an Enumeration, so later changes to the map are not
         * reflected.
         */
        public Enumeration< String > getInitParameterNames()
        {
            return new Hashtable<>( init_params ).keys();
        }

        public Map< String, String > getInitParameters()
        {
            return init_params;
        }

        public void setInitParameters( Map< String, String > initParameters )
        {
            // Replaces the map by reference, so later changes the caller makes to it show through
            // here.
            init_params = initParameters;
        }

        public boolean setInitParameter( String key, String value )
        {
            // True only when the key already held a non-null value that was overwritten; a new key
            // gives false.
            return init_params.put( key, value ) != null;
        }

    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface TaskClassLoaderListener
    {
        void onAddTaskClassLoader( String taskApp );

        void onRemoveTaskClassLoader( String taskApp );
    }

}
