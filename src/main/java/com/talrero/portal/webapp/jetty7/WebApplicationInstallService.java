/*
 * Installs and uninstalls web application archives as OSGi bundles. install() resolves the archive
 * and works out its context path: the file name first, then any Web-ContextPath manifest
 * attribute, lowercased for portlet apps. It stops any bundle already at the expanded folder's
 * location and re-expands the archive when it is not up to date. It then patches old task classes,
 * generates an OSGi manifest, registers a run-time config component, installs or updates the
 * bundle, imports its data sources and starts it. uninstall() removes the bundle, the config
 * component and the expanded folder. Installs are serialized by the method monitor and, outside
 * the webserver phase, by a shared lock.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.caf.common.GenerateOSGiManifest;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.faces.context.PortalFacesContextFactory;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.install.impl.BaseInstallService;
import com.talrero.portal.service.install.impl.web.IWebApplicationInstallService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.eclipse.jetty.webapp.WebAppContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Install service for web application (war) archives.
 */
@Component(
	property = {"name:String=war", "category:String=services"},
	service = {IWebApplicationInstallService.class, IInstallService.class},
	immediate = true
)
public class WebApplicationInstallService
	extends BaseInstallService 
	implements IWebApplicationInstallService
{
    // Also passed to the manifest generator and the relocated-class updater, so their messages
    // land in this service's log.
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    // Held for the whole of install() whenever a phase other than "webserver" is given; install()
    // is synchronized as well.
    private ReentrantLock lock = new ReentrantLock();

	/**
	 * Cached version for run-time template configuration.
	 */
	private Element m_templateRuntimeConfigElement;

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// Uses the same naming rules as install(), but reads the archive again; uninstall() and the
	// bundle-start step depend on this.
	@SuppressWarnings("resource")
    @Override
	public String getContextPath(String componentLocation) {
		//standard rule
		String contextPath = StringTools.getLastSegment(PathUtil.ensureForwardSlashes(componentLocation), "/", false);
		// Example: a last segment of "MyApp.war" gives index 5, so the default context path
		// becomes "/MyApp".
		int i = contextPath.indexOf(".war");
		contextPath = PathUtil.ensureStartingSlash( contextPath.substring( 0, i ) );
		
		//check if webapp is also portletapp, then we will consider lowercase form of context path 
		boolean portletApp = false;
		
		JarFile jarFile = null;
		try {
			// Any failure opening or reading the archive is only logged, and the path derived from
			// the file name is kept.
			jarFile = new JarFile( this.getRealPath( componentLocation ) );
			ZipEntry entry = jarFile.getEntry( "WEB-INF/portlet.xml" );
			
			// A WEB-INF/portlet.xml entry marks the archive as a portlet application.
			portletApp = (entry != null);
			
			Manifest manifest = jarFile.getManifest();
			if ( manifest != null ) {
				String webContextPath = manifest.getMainAttributes().getValue( "Web-ContextPath" );
				if ( StringTools.notEmpty( webContextPath ) ) {
					// A non-empty manifest value replaces the file-name path, e.g. "shop" becomes
					// "/shop".
					contextPath = PathUtil.ensureStartingSlash( webContextPath );
				}
			}
		} 
		catch(Exception e){
			logger.warn(e.getMessage(), e);
		}
		finally {
			//close jar file
			if ( jarFile != null ) {
			    try {
                    // Errors on close are ignored so that they do not hide the computed path.
                    jarFile.close();
                } catch (IOException e) {
                }
			}
		}
		
		if (portletApp) {
			// Lowercasing runs after the manifest override, so a portlet app's manifest path is
			// lowercased too: "/MyApp" becomes "/myapp".
			contextPath = contextPath.toLowerCase();
		}
		return contextPath;	
	}
	
	@Override
	public String getContextPath(ServletContext servletContext) {
		return servletContext.getContextPath();
	}

	@Override
	public ServletContext getServletContext(String webAppName) {
		return RuntimeUtilOsgi.getServletContext(webAppName);
	}

	/**
	 * Install the webapp
	 */
	@Override
	public synchronized void install(final String componentLocation, Map<String,Object> properties) throws PortalException {
	    
	    // A null phase means no locking; the same test in the finally block keeps lock and unlock
	    // paired.
	    String phase = (String) properties.get("mws.current.phase");
	    
	    // The timing token is always ended in the finally block, even when install fails.
	    Object token = PerfUtil.actionInit("MWSInternal/webapp","install");
	    PerfUtil.actionStart(token);
		
		try {			
		    
		    
		    // In the webserver phase, or when no phase is given, only the synchronized monitor
		    // guards the install.
		    if( phase != null && !phase.equals("webserver") )
		    {
		        // no locking in the webserver phase
		        lock.lock();
		    }

			// If the resolved file does not exist, the method does nothing and returns normally.
			String realLocation = FileUtil.getRealLocation( componentLocation );
			
			//locate the file
			File realFile = new File( realLocation );
		
			//check existence of new file
			if ( realFile.exists() )
			{
				
				BundleContext bundleContext = PortalSystemActivator.getBundleContext();
				String name = PathUtil.getLastPathSegment( realLocation );
				// The name with its last "."-separated segment stripped names the expanded folder
				// under deploy:/ and gives the default context path.
				String expandedDirName = StringTools.stripLastSegment( name, "." );
				String contextPath = PathUtil.ensureStartingSlash( expandedDirName );
				
				// The context path is derived here by the same rules as getContextPath(String).
				// The expanded folder name keeps its original case even when the path is
				// lowercased.
				JarFile jarFile = new JarFile( realLocation );
				boolean portletApp = false;
				
				try {
					Manifest manifest = jarFile.getManifest();
					ZipEntry entry = jarFile.getEntry( "WEB-INF/portlet.xml" );
					
					portletApp = (entry != null);
					if ( manifest != null ) {
						String webContextPath = manifest.getMainAttributes().getValue( "Web-ContextPath" );
						if (StringTools.notEmpty( webContextPath )) {
							contextPath = PathUtil.ensureStartingSlash( webContextPath );
						}
					}
				} finally {
					//close jar file
					jarFile.close();
					// The archive is closed before expansion, even when reading the manifest
					// fails.
					jarFile = null;
				}
				
				//lower case path if portlet app
				if (portletApp) {
					contextPath = contextPath.toLowerCase();
				}
				
				if (logger.isTraceEnabled()) {
					logger.trace( "contextPath is: " + contextPath );
				}
				
				File expandedDir = new File( FileUtil.getRealLocation("deploy:/" + expandedDirName ) );
				
				// The expanded folder's URI, with a trailing slash, is the bundle location that
				// existing bundles are matched against.
				String warLocation = PathUtil.ensureTrailingSlash( expandedDir.toURI().toString() );
				Bundle warBundle = null;
				
				//stop bundle if it exists
				ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
				try { 
					// The context class loader is cleared while bundles are stopped and restored
					// afterwards, whatever happens.
					Thread.currentThread().setContextClassLoader(null); 
					
					for ( Bundle bundle : bundleContext.getBundles() ) {
						String bundleLocation = PathUtil.ensureTrailingSlash(bundle.getLocation());
						// Bundles are matched on both the encoded and the URL-decoded location,
						// because new bundles are installed from the decoded form; a folder name
						// with a space appears as "%20" in the URI.
						if ( bundleLocation.equals( warLocation ) || bundleLocation.equals( URLDecoder.decode(warLocation, StandardCharsets.UTF_8.toString()) ) ) {
							// The faces context for this context path is made current while the
							// bundle stops, and the previous one is restored afterwards.
							FacesContext createContext = PortalFacesContextFactory.createContext( contextPath );
							FacesContext currentInstance = FacesContext.getCurrentInstance();
							boolean switchFacesContext = false;
							if (createContext != currentInstance){
								switchFacesContext = true;
								ContextUtils.setCurrentFacesContext(createContext);		//switch in the current thread						
							}						
							logger.info("Stopping existing bundle: " + bundle.getSymbolicName());
							warBundle = bundle;
							// Only the first matching bundle is stopped, transiently, and kept so
							// it is updated rather than installed again later.
							warBundle.stop(Bundle.STOP_TRANSIENT);
							if( switchFacesContext ){
								ContextUtils.setCurrentFacesContext(currentInstance);
							}
							break;
						}
					}

				}
				finally {
					Thread.currentThread().setContextClassLoader(oldCL);
				}

				IInstallMechanics installMechanics = getInstallMechanics( realLocation );
				
				// The archive counts as up to date only when it sits directly in the deploy
				// folder, the install mechanics report it current, its expanded folder exists and
				// no build upgrade is running. Otherwise it is re-expanded.
				boolean isUptoDate = (PathUtil.removeTrailingSlash(FileUtil.getRealLocation("deploy:/")).equals(PathUtil.ensureForwardSlashes(realFile.getParentFile().getCanonicalPath())) &&
									  installMechanics.isUptodate(realFile.getName()) &&	//check against old system
									  expandedDir.exists() &&
									  !BuildVersion.isUpgrade());
				
				if (logger.isTraceEnabled()) {
					logger.trace( "bundle is uptodate: " + isUptoDate );
				}

				
				//if it needs to be copied
				if ( !isUptoDate ) {
					
					if ( logger.isTraceEnabled() ) {
						logger.trace( "removing unpacked archive folder: " + expandedDir.getPath() );
					}
					//remove directory
					if ( expandedDir.exists() ) {
					    // Removal is retried after one-second pauses, and the exception is
					    // rethrown on the failure at which retries has reached 10.
					    int retries = 0;
					    boolean deleted = false;
					    while ( !deleted )
					    {
	                        try 
	                        {
	                            FileUtil.removeDir( expandedDir );
	                            deleted = true;
	                            if( retries > 0 )
	                            {
	                                logger.info("Successfully removed existing component deployment directory " + expandedDir.getPath() + " after " + (retries+1) + " retries");                                
	                            }
	                        }                     
	                        catch (PortalIOException ex) 
	                        {
	                            logger.info("Unable to remove existing component deployment directory " + expandedDir.getPath() + ", waiting to try again (attempt " + (retries+1) + ") ");
	                            if( retries >= 10 )
	                            {
	                                throw ex;
	                            }
	                            // An interrupt during the pause reaches the outer catch and is
	                            // wrapped in a PortalException.
	                            Thread.sleep(1000);
	                            retries++;
	                        }

					    }
					}					
								

					//unpack war file (explode)
					if ( logger.isTraceEnabled() ) {
						logger.trace( "unpacking archive: " + realLocation );
					}
					// A fresh expansion is flagged in thread-local storage so the web.xml location
					// can be fixed later.
					FileUtil.expandArchive( realLocation, expandedDir.getPath() );	
					
					//flag to fix the web.xml location later
					ThreadUtil.putTLS("fix.bundle.web.xml.location", expandedDir);
				}

				
				// Runs even when the archive was up to date, so task classes and the manifest are
				// checked on every install.
				if ( expandedDir.exists() ) {
					File tasksFolder = new File(expandedDir, "WEB-INF/tasks");
					if (tasksFolder.exists()) {
						// A null version means the task classes were built for an older release
						// and must be patched.
						String mwsVersion = checkTaskAppVersionIsUptodate( realLocation ); 
		                if ( mwsVersion == null ) {		
		                    fixOldTaskClasses(expandedDir, expandedDirName);
						} else {
						    logger.info("Skipping class-update as component is compiled with MWS version :" + mwsVersion);
						}
					}				
					
					//generate OSGi manifest
					Map<String,Object> optionsMap = new HashMap<String,Object>();
					// The manifest generator gets the final, possibly lowercased, context path,
					// the archive, a stream locator and this logger.
					optionsMap.put( "Web-ContextPath", contextPath );
					optionsMap.put( "archiveFile", realFile );
					optionsMap.put( "resourceLocator", StreamLocatorFactory.getStreamLocatorFactory() );
					optionsMap.put("logger", logger);
					GenerateOSGiManifest.doOSGiManifestGeneration( expandedDir.getPath(), false, optionsMap );
					
				}
				
				
				//install the bundle
				oldCL = Thread.currentThread().getContextClassLoader();
				try 
				{ 
					// The run-time config component exists before the bundle is installed or
					// updated.
					Thread.currentThread().setContextClassLoader(null); 
					
					//update component configuration of the web app
					registerRuntimeConfigComponent( contextPath );			

					
					if ( warBundle == null ) {
						//install new bundle
						logger.info( "Installing bundle from: " + warLocation );
						// New bundles are installed from the decoded location, which is why the
						// search above also compares decoded locations.
						warBundle = bundleContext.installBundle(URLDecoder.decode(warLocation, StandardCharsets.UTF_8.toString()) );

					} else {
						//update
						logger.info( "Updating existing bundle: " + warBundle.getSymbolicName() );
						// An existing bundle was stopped above and is updated from its current
						// location.
						warBundle.update();
					}
	
	
					// import the data sources defined by the web app
					URL resource = warBundle.getEntry("/WEB-INF/dataSources.xml");			
					
					if( resource != null)  
					{
						// Data sources are imported with no file name and empty component
						// properties.
						importFile( null, resource.openStream(), Collections.EMPTY_MAP );
					}					

					//start the new a bundle
					if ( !Boolean.FALSE.equals( properties.get("auto.start.bundle") ) ) {       
						final Bundle bundleToStart = warBundle;
						// The start runs inside the global JNDI context wrapper.
						RunInGlobalJndiContext.run(new Runnable() {
							@Override
							public void run() {

								try {
									// Bundles pending removal are refreshed first.
									RuntimeUtilOsgi.refreshRemovalPendingBundles();
									// A bundle already starting or active is left alone.
									if(bundleToStart.getState() != Bundle.STARTING
											&& bundleToStart.getState() != Bundle.ACTIVE) {
										bundleToStart.start(Bundle.START_TRANSIENT);
										
										// The web app context is looked up by the path that
										// getContextPath(String) recomputes from the archive. If
										// none is found, the bundle is refreshed unless it is
										// still starting.
										WebAppContext webAppContext = RuntimeUtilOsgi.getWebAppContext(getContextPath(componentLocation));
										if(webAppContext == null) {
											logger.info("webappContext is null for the bundle " + bundleToStart);
											if(bundleToStart.getState() != Bundle.STARTING) {
												RuntimeUtilOsgi.refreshBundle(bundleToStart);
											}
										} else {
											// A JSF failure recorded during startup is turned into
											// a BundleException here.
											OsgiHelper.checkForJSFException(webAppContext);
										}									
								
									}
								} catch ( BundleException e ) {
                                    // Wiring details are logged, and the wrapped exception reaches
                                    // the outer catch, which rethrows it as a PortalException.
                                    logger.warn(OsgiHelper.formDetailedException(bundleToStart), e);
									throw new RuntimeException(e);
								}							
								
							}
						});
					}
				}
				finally {
					Thread.currentThread().setContextClassLoader(oldCL);
				}
			}
	
		} catch ( Throwable e ) {
			// Every failure, including errors and interrupts, leaves install() as a
			// PortalException.
			throw new PortalException(e);
		}
		finally {
		    // Repeats the locking test exactly so the lock is released only when it was taken.
		    if( phase != null && !phase.equals("webserver") )
		    {
		        lock.unlock();
		    }
		    PerfUtil.actionEnd(token);
		}
	}

    /**
     * @param realLocation location of the archive
     * @return the MWS version of the archive, or null if its classes need an update
     * @throws IOException
     */
    protected String checkTaskAppVersionIsUptodate(String realLocation) throws IOException {
        // Returns the manifest's MWS-Version when classes need no update, otherwise null. Traces:
        // "10.1" returns "10.1"; "10.0" and "9.5" return null; "11.0" and "11" return themselves;
        // "10.x" keeps minor 0 and returns null; "a.b" keeps major 0 and returns null; a missing
        // attribute returns null.
        JarFile jarFile = new JarFile( realLocation );
		boolean needsClassUpdate = true;
		String mwsVersion = null;
		try {
			Manifest manifest = jarFile.getManifest();
			if ( manifest != null ) {
			
				mwsVersion = manifest.getMainAttributes().getValue( "MWS-Version" );
				//if version is present there is no need of class trimming
				if (StringTools.notEmpty( mwsVersion )) {
				    needsClassUpdate = false;
			        // Only the first two dot-separated parts are read; a single-part version skips
			        // the numeric checks and stays up to date.
			        String[] versions = mwsVersion.split("\\.");
			        if (versions.length >= 2) {
			            int major = 0;
			            int minor = 0;
			            try {
						    major = Integer.parseInt(versions[0]);
						    minor = Integer.parseInt(versions[1]);
			            } catch (NumberFormatException ex) {
			                //ignored
			            }
			            
			            // Version 10 with minor 0 needs a class update. A single-part version such
			            // as "11" counts as up to date.
			            if (major >= 10) {
			                // For major 10 and above, a minor of 1 or more is current. Major 10
			                // with minor 0 needs an update, and a higher major keeps the earlier
			                // false.
			                if (minor >= 1) {
			                    needsClassUpdate = false;
			                } else if (major == 10) {
			                    needsClassUpdate = true;
			                }
			            } else {
			                // Majors below 10, including unparsable ones left at 0, need the class
			                // update.
			                needsClassUpdate = true;
			            }
			        }
				}
			}
		} finally {
			jarFile.close();
			jarFile = null;
		}
		
		if (needsClassUpdate) {
		    // Callers use a null result as the signal to run fixOldTaskClasses.
		    mwsVersion = null;
		}
		return mwsVersion;
    }

	// The jar is named after the expanded folder, e.g. WEB-INF/lib/MyApp.jar. If it already
	// exists, only its class references are fixed. Otherwise WEB-INF/classes is zipped into it,
	// fixed and then deleted. If neither exists, nothing happens.
	protected void fixOldTaskClasses(File expandedDir, String expandedDirName) throws IOException {
	    // We have a task deployed as class folder, we need to zip-up the classes as JAR and then fix it.
	    File libFile = new File(expandedDir, "WEB-INF/lib/" + expandedDirName+".jar");
	    if (libFile.exists()) {
	        //case when bundle is loaded from zipped location directly
	        RelocatedClassUpdater.fixRelocatedClassesReference(libFile, logger );
	    } else {
	        //case where library is loaded from exploded area
	        File classesFile = new File(expandedDir, "WEB-INF/classes/");
	        if (classesFile.exists()) {
	            //ensure directory is present
	            new File(expandedDir, "WEB-INF/lib/").mkdirs();
	            logger.info("Jar classes in: " + libFile.getAbsolutePath()+":"+libFile.getAbsolutePath());
	            //zip up the jar
	            FileUtil.zipUp(classesFile.getAbsolutePath(),libFile.getAbsolutePath());
	            RelocatedClassUpdater.fixRelocatedClassesReference(libFile, logger);
	            //remove class directory
	            FileUtil.removeDir(classesFile);
	        } 
	    }

    }

    @Deprecated
	protected void cleanupWebXml(File webXmlFile) throws IOException {
		if (webXmlFile.exists()) {
			Document document = XMLUtil.loadDocument(webXmlFile.getPath());
			Set<String> urlPatterns = new HashSet<String>();
			Set<String> duplicateUrlPatterns = new HashSet<String>();
			List<Node> oldServletMappingNodes = new ArrayList<Node>();
			NodeList childNodes = document.getDocumentElement().getChildNodes();
			for (int nodeIndex = 0; nodeIndex < childNodes.getLength(); nodeIndex++) {
				Node item = childNodes.item(nodeIndex);
				if ("servlet-mapping".equals(item.getLocalName())) {
					NodeList childNodes2 = item.getChildNodes();
					boolean isFacesServlet = false;
					for (int childIndex = 0; childIndex < childNodes2.getLength(); childIndex++) {
						Node item2 = childNodes2.item(childIndex);
						if ("servlet-name".equals(item2.getLocalName())) {
							// A url-pattern is recorded only after a "Faces Servlet" servlet-name
							// has been seen in the same mapping, so a pattern placed before the
							// name is not counted.
							if ("Faces Servlet".equals(item2.getTextContent().trim())) {
								isFacesServlet = true;
								oldServletMappingNodes.add(item);
							}
						} else if (isFacesServlet && "url-pattern".equals(item2.getLocalName())) {
							String pattern = item2.getTextContent().trim();
							if (urlPatterns.contains(pattern)) {
								duplicateUrlPatterns.add(pattern);
							}
							else {
								urlPatterns.add(pattern);
							}
						}
					}
				}
			}


			if (!duplicateUrlPatterns.isEmpty()) {
				logger.warn("Found duplicate servlet-mapping elements for Faces Servlet, rewriting web.xml to correct it: " + duplicateUrlPatterns);
				// The insertion point is taken before the old mappings are removed, so the merged
				// mapping goes where the first one was.
				Node insertBefore = oldServletMappingNodes.get(0).getNextSibling();
				for (Node node : oldServletMappingNodes) {
					node.getParentNode().removeChild(node);
				}
				Node newElement = document.createElement("servlet-mapping");
				document.getDocumentElement().insertBefore(newElement, insertBefore);
				XMLUtil.createElement(newElement, "servlet-name", "Faces Servlet");
				// The patterns come from a HashSet, so their original order is not kept.
				for (String pattern : urlPatterns) {
					XMLUtil.createElement(newElement, "url-pattern", pattern);
				}

				// Write new web.xml
				Writer writer = null;
				try {
					writer = new FileWriter(webXmlFile);
					// The document is written with Integer.MAX_VALUE as the dump limit.
					XMLUtil.dumpXML(document, writer, Integer.MAX_VALUE);
				}
				finally {
					if (writer != null) {
						writer.close();
					}
				}
			}
		}
	}

	/**
	 * Get the correct install mechanics
	 * @param componentLocation
	 * @return Install mechanics
	 */	
	public static IInstallMechanics getInstallMechanics(String componentLocation)
	throws PortalException {
        // Mechanics are looked up under "/install/" plus the archive's file name.
        String fileName = PathUtil.getLastPathSegment( componentLocation );
        IURI uri = PortalSystem.getPortalSystem().acquireURI( "/install/" + fileName );
        
        IMechanicsManager manager = PortalSystem.getComponentProvider( IMechanicsManager.class );
        // When that URI is a thing ID, the thing's name in the portal locale's language replaces
        // the file name and the URI is acquired again.
        if ( uri instanceof IThingID )
        {
            IThingID thingID = (IThingID) uri;
            IThing thing = thingID.getThing();
            IGlobalProvider gp = PortalSystem.getComponentProvider( IGlobalProvider.class );
            fileName = thing.getName( gp.getPortalSystemLocale().getLanguage() );
            uri = PortalSystem.getPortalSystem().acquireURI( "/install/" + fileName );		
        }			

        IMechanics mechanics = null;
        if ( uri != null )
        {
            mechanics = manager.getMechanics( uri );
        }
        if ( mechanics == null || !(mechanics instanceof IInstallMechanics) )
        {
            // A missing URI, missing mechanics or mechanics of another kind all raise message
            // POP.002.0021 with the URI.
            throw new PortalException(  BizPolicy.class, "POP.002.0021", new Object[] { uri} );
        }
        return (IInstallMechanics) mechanics;
    }
	
	/**
	 * Imports xml files specified in a web app
	 * @param fileName
	 * @param inStream
	 * @param compProperties
	 * @throws PortalException
	 */
	protected void importFile ( String fileName, InputStream inStream,
			Map<?,?> compProperties ) throws PortalException
	{
		// The component properties sit in request scope only for the import and are removed in the
		// finally block, even when the import fails. A null stream imports nothing.
		IContext context = ContextFactory.acquireContext( true );

		// This may ultimately happen when the import mechanic activates a
		// component
		// in doing so it will supply these properties to that component
		context.setAttribute( "componentProperties", compProperties, IContext.SCOPE_REQUEST );

		try
		{
			if( inStream != null )
			{
				ICommandManager cm = PortalSystem.getComponentProvider( ICommandManager.class );
				// The import runs the "xmlImport" command in the context's locale.
				XMLImport xmlImport = (XMLImport)cm.getCommand( context, "xmlImport" );
				xmlImport.xmlImport( context, fileName, inStream, null, context.getLocale() );
			}
		}
		finally
		{
			context.removeAttribute( "componentProperties", IContext.SCOPE_REQUEST );
		}
	}
	
	@Override
	public void uninstall( String componentLocation, Map<String, Object> properties ) throws PortalException {
		try {
			// The name is recomputed from the archive, so it includes the leading slash and any
			// lowercasing.
			String webAppName = getContextPath( componentLocation );

			ServletContext servletContext = getServletContext( webAppName );
			if ( servletContext == null ) {
				logger.warn( "Failed to find ServletContext of webApp: " + webAppName );
			} else {
				// The bundle is reached through the servlet context's "osgi-bundlecontext"
				// attribute; each missing link is only logged.
				BundleContext bundleContext = (BundleContext) servletContext.getAttribute("osgi-bundlecontext"); 
				if ( bundleContext == null ) {
					logger.warn( "Failed to find BundleContext for ServletContext of webApp: " + webAppName );
				} else {
					Bundle bundle = bundleContext.getBundle();
					if ( bundle == null ) {
						logger.warn( "Failed to find Bundle from BundleContext of webApp: " + webAppName );
					} else {
						// importXMLBeforeUninstall runs before the bundle is uninstalled.
						importXMLBeforeUninstall(webAppName);
						//uninstall it
						bundle.uninstall();
					}
				}
			}
			
			//unregister run-time configuration component
			unregisterRuntimeConfigComponent( webAppName );
			
			//after bundle is undeployed we need to remove the unpacked underlying folder
			File expandedDir = new File( FileUtil.getRealLocation("deploy:" + webAppName ) );
			// The config component and the expanded folder are removed even when no bundle was
			// found; with the leading slash the location reads like "deploy:/myapp".
			if (expandedDir.exists()) {
				FileUtil.removeDir( expandedDir  );
			}
			
		} catch (Throwable t) {
			// Failures are logged and not rethrown, so uninstall never fails its caller.
			logger.warn(t.getMessage(), t);
		}
	}
	
    /**
	 * Get a template XML element for web application run-time configuration.
	 * It contains a named reference to config:/webapp-runtime-config/template-runtime-webapp-config.xml.
	 * <p>
	 * Note: the component name needs to be set to the application name. 
	 */
	protected Element getTemplateRuntimeConfigElement() {
		// The template is parsed once and cached; callers clone it before changing it.
		if ( m_templateRuntimeConfigElement == null ) {
			Document document = XMLUtil
					.loadDocumentFromXML(
					"<Component name=\"\" class=\"com.talrero.portal.webapp.config.impl.CafAppConfig\" " +
					"fileContentSource=\"config:/webapp-runtime-config/template-runtime-webapp-config.xml\" " +
					"enabled=\"true\"  />");
			m_templateRuntimeConfigElement = document.getDocumentElement();
		}
		return m_templateRuntimeConfigElement;
	}
	
	/**
	 * Check whether the component registration entry for the given webapp name
	 * exists and register a component if it doesn't exist.
	 * 
	 * @param contextPath context path of the web application
	 * @throws PortalException if an error occurs
	 */
	protected void registerRuntimeConfigComponent(String contextPath) throws PortalException {
	    
		//get web application provider
		IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);

		//get runtime config manager
		IWebAppRuntimeConfigManager configMgr = webAppProvider.getWebAppRuntimeConfigManager();
		
		//try to get the component
		IComponent component = configMgr.getComponent( PathUtil.removeStartingSlash( contextPath ) );
		
		if ( component == null ) {
			//install if not present
			Element configElement = (Element) getTemplateRuntimeConfigElement().cloneNode( false );
			
			//set the component name, so it matches context path
			configElement.setAttribute( "name", PathUtil.removeStartingSlash( contextPath ).toLowerCase() );
			
			//wrap it using utility method
			IInitializableComponentData initData = InitComponentData.newInstance( configElement );

			//register component
			configMgr.registerComponent( initData, false );
		} else {
			// An existing component is re-enabled instead of being registered again.
			component.getComponentData().setEnabled( true );
		}		
	}
	
	/**
	 * Unregister component registration for run-time configuration belonging to the given application name
	 * 
	 * @param contextPath the context-path of the app to unregister
	 * @throws PortalException if an error occurs
	 */
	protected void unregisterRuntimeConfigComponent(String contextPath) throws PortalException {
	    
		//get web application provider
		IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);

		//get runtime config manager
		IWebAppRuntimeConfigManager configMgr = webAppProvider.getWebAppRuntimeConfigManager();
		
		//try to get the component
		IComponent component = configMgr.getComponent( PathUtil.removeStartingSlash( contextPath ) );
		
		// Nothing happens when no component is registered under the name.
		if ( component != null ) {
			configMgr.unregisterComponent( component.getComponentData(), false );
		}	
	}
	
	/**
	 * Helpers for OSGi job
	 */
	@SuppressWarnings("restriction")
	static class OsgiHelper {
	    
        /**
         * The servlet context attribute keyed by FacesException's class name is removed when
         * found, so one failure is raised only once.
         */
        static void checkForJSFException( WebAppContext webAppContext ) throws BundleException {
	        ServletContext sc = webAppContext.getServletContext();
	        FacesException fe = (FacesException) sc.getAttribute( FacesException.class.getName() );
	        if( fe != null ) {
	            sc.removeAttribute( FacesException.class.getName() );
	            throw new BundleException("", fe);
	        }
	    }
	    
	    static String formDetailedException( Bundle bundle) {
            List<String> message = new ArrayList<String>();
            message.add( String.format("Failed to start bundle %s. Check log for previous errors. Details below:", bundle.getSymbolicName()));
            message.add( String.format("Bundle symbolic name: %s", bundle.getSymbolicName()));
            
            List<String> impPkgStr = new ArrayList<String>();
            List<String> expPkgStr = new ArrayList<String>();
            
            // The wiring is null when the bundle has no current wiring, and placeholder lines are
            // printed instead.
            BundleWiring wiring = bundle.adapt( BundleWiring.class );
            if( wiring != null ) {
                impPkgStr.addAll( printPkgs( wiring.getRequiredWires("osgi.wiring.package")));
                expPkgStr.addAll( printPkgs( wiring.getProvidedWires("osgi.wiring.package")));
                
            } else {
                impPkgStr.add("<Unable to resolve imported package directives>");
                expPkgStr.add("<Unable to resolve exported package directives>");
            }
            
            message.add("Resolved imported packages:");
            message.addAll( impPkgStr );
            message.add("Resolved exported packages:");
            message.addAll( expPkgStr );

            // Each message line ends with the platform line separator.
            final String nl = System.getProperty("line.separator");  
            StringBuilder result = new StringBuilder();
            
            message.forEach(e -> { 
                                    result.append(e); 
                                    result.append(nl); 
            });
            
            return result.toString();
        }
	    
        @SuppressWarnings("cast")
        static List<String> printPkgs(List<BundleWire> wires) {
            final String tab = "\t";
            final String delim = ", ";
            List<String> result = new ArrayList<String>();
            if( !wires.isEmpty() ) {
                StringBuilder currReq = new StringBuilder( tab );
                for( BundleWire wire : wires )
                {
                    wire.getRequirement().getDirectives().entrySet().forEach(e -> 
                                                                    currReq.append(e+delim) 
                    );  
                    // The trailing delimiter is cut off the line.
                    result.add(currReq.toString().substring(0, currReq.length() - delim.length()));
                    // The builder is reset to the tab alone for the next wire.
                    currReq.setLength( tab.length() ) ;
                }
            } else {
                result.add( tab.concat("<None>") );
            }
            return result;
        }
	}
}
