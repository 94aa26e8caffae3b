/*
 * Installs, updates, starts and removes OSGi bundles whose files sit in the portal's deploy
 * directory, and wraps each bundle in a portal component. During init, bundle descriptions come
 * from the deploy directory (portal states 0 and 1) or from getThingBasedComponentCollection. Each
 * file gets an OSGi manifest generated and read into a property map, and that map becomes a
 * component whose class is chosen by file extension. Components are initialized in parallel, which
 * installs or updates their bundles. They are then started in two parallel passes, fragments
 * first. Shared maps hold components by symbolic name, bundles under several names, and file paths
 * with their last-modified times. Runtime registration and unregistration are serialized on one
 * ReentrantLock.
 */
package com.talrero.portal.service.bundle.impl;

import com.talrero.caf.common.GenerateOSGiManifest;
import com.talrero.caf.common.StringTools;
import com.talrero.common.thread.ThreadExecutorFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.service.classmanager.impl.ComponentClassManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.jetty7.RunInGlobalJndiContext;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;
import com.talrero.rtl.util.SystemPaths;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declarative Services registers this one instance under both IBundleManager and
 * IComponentProvider with the name property bundleManager; immediate makes it activate as soon as
 * its references are satisfied, without waiting for a consumer.
 */
@Component(
    service = {IBundleManager.class, IComponentProvider.class},
    property = "name:String=bundleManager",
    immediate = true)
public class BundleManager extends BaseProvider implements IBundleManager {

	//Contants
	protected static final String CDP_BUNDLE_EXTENSION = ".cdp";		//consulting bundle
	protected static final String PDP_BUNDLE_EXTENSION = ".pdp";  	//portlet(jsp) bundle
	protected static final String JAR_BUNDLE_EXTENSION = ".jar";		//any OSGi jar file
	protected static final String LP_BUNDLE_EXTENSION = ".lp";			//layout bundle
	protected static final String WAR_LP_BUNDLE_EXTENSION = ".war_lp"; //layout bundle

	// Order matters: registerBundleByBundleName tries these suffixes in this order and keeps the
	// first file that exists, and retrieveBundleInfo takes the first matching suffix as the bundle
	// type. ".war_lp" never matches ".lp", because the character before "lp" is "_", not ".".
	protected static final String[] BUNDLE_EXTENSIONS = {CDP_BUNDLE_EXTENSION, JAR_BUNDLE_EXTENSION
													   , PDP_BUNDLE_EXTENSION ,LP_BUNDLE_EXTENSION, WAR_LP_BUNDLE_EXTENSION };
	// Maps a bundle type (the extension without its dot) to the component class that
	// createComponentData(IInitializableComponentData) stores as "class". lp and war_lp share
	// JarBundleComponent, and CdpBundleComponent is a PdpBundleComponent. The type "unknown" has
	// no entry, so such data gets a null class.
	private static Map <String, String>bundleTypeComponentClassMap = new HashMap <String, String> ();

   static {
      bundleTypeComponentClassMap.put("cdp", "com.talrero.portal.service.bundle.impl.BundleManager$CdpBundleComponent");
      bundleTypeComponentClassMap.put("jar", "com.talrero.portal.service.bundle.impl.BundleManager$JarBundleComponent");
      bundleTypeComponentClassMap.put("pdp", "com.talrero.portal.service.bundle.impl.BundleManager$PdpBundleComponent");
      bundleTypeComponentClassMap.put("lp" , "com.talrero.portal.service.bundle.impl.BundleManager$JarBundleComponent");
      bundleTypeComponentClassMap.put("war_lp" , "com.talrero.portal.service.bundle.impl.BundleManager$JarBundleComponent");
   }

   protected static final String BUNDLE = "bundle";
	// Keys of the per-bundle property map that createComponentData(File) fills and that the bundle
	// components read back.
	protected static final String BUNDLE_NAME = "bundleName";
	protected static final String BUNDLE_SYMBOLIC_NAME = "bundleSymbolicName";
	protected static final String BUNDLE_FILENAME = "bundleFileName";
	protected static final String BUNDLE_PATH = "bundlePath";
	protected static final String BUNDLE_TYPE = "bundleType";
	// Type recorded when the file name ends with none of BUNDLE_EXTENSIONS.
	protected static final String BUNDLE_TYPE_UNKNOWN = "unknown";
	// Key under which initComponent stores the portlet class names returned when an old pdp or cdp
	// component is shut down for restart; PdpBundleComponent.postInit passes them on when it
	// registers the new portlets.
	protected static final String BUNDLE_OLD_CLASSNAMES = "bundleOldClassNames";

	// Instance fields

	private File m_deployRoot = null;

   //for hold bundles using bundle name as the key
   private java.util.Map<String, Bundle> m_bundleMap = null;

   // Keys are the absolute paths stored under BUNDLE_PATH. The map is emptied at the start of
   // initComponents, and registerBundleByFilePath compares against it to skip files that have not
   // changed.
   private Map <String, Long> m_bundleInitializedMap = Collections.synchronizedMap(new HashMap <String, Long> ()); //for each bundle store its loaded time in a map
 
   // Only a ComponentClassManager is handed on to pdp and cdp components; any other IClassManager
   // leaves them without portlet registration.
   private IClassManager classManager;
   private Logger logger = LoggerFactory.getLogger(this.getClass());

   /* Lock used to synchronize bundle processing:
    *   1. startup - components of the "services" phase are initialized without it.
    *   2. runtime - registration and unregistration of bundles are serialized with it.
   */
   private ReentrantLock lock ;
   
   // Only logs. The event system is not stored, but as a mandatory reference it keeps this
   // component from activating until an IEventContainerSupport service is available.
   @Reference
   protected void bindEventSystem(IEventContainerSupport eventSystem) {
       if (logger.isTraceEnabled()) {
           logger.trace("Bound IEventContainerSupport");
       }
   }

    @Reference
    protected void bindClassManager(IClassManager classManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IClassManager");
        }
        // Read by initComponent each time a pdp or cdp component is created.
        this.classManager = classManager;
    }

    // Found by Declarative Services through its name as the unbind method for bindClassManager.
    // After it runs, components that initComponent creates get no class manager.
    protected void unbindClassManager(IClassManager classManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IClassManager");
        }

        this.classManager = null;
    }
    
    public BundleManager() {
       // One lock per manager. It must be reentrant, because registerBundleByBundleName,
       // registerBundleByFileName and initComponent take it again on the same thread.
       lock = new ReentrantLock();
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // Delegates to BaseProvider.activate with two fixed flags that are defined there.
        super.activate(config, true, false);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

   // Each call replaces the component map, the deploy root and the bundle map with fresh values
   // before super.init runs. Anything registered earlier is therefore no longer reachable through
   // them.
   @Override
   @SuppressWarnings("unchecked")
   public void init(IComponentData data, String phase) throws InitializationException {
		
      m_components = Collections.synchronizedMap(new HashMap<String, IComponent>());
		// The deploy directory comes from SystemPaths under the key "deploy". Every file-name
		// lookup in this class resolves against it.
		String deployPath = SystemPaths.getSystemPath("deploy");
		
		m_deployRoot = new File(deployPath);

		m_bundleMap = Collections.synchronizedMap(new HashMap<String, Bundle>());		
      
      super.init(data, phase);
	}

   @Override
   protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
		IComponent comp = null;
		
		// Null data returns null without touching the lock. The phase must not be null, because
		// phase.equals is called unconditionally; registerBundleByFilePath defaults it to
		// "runtime" for that reason.
		if (componentData != null) {
         try {
            if (!phase.equals("services")) {
               lock.lock(); // don't lock and unlock for main xml driven bundle deployment
            }

            // On a portlet bundle restart, keep track of the old portlet class names
            String componentSymbolicName = (String) componentData.getProperties().get(BUNDLE_SYMBOLIC_NAME);
            // A component already stored under the same symbolic name is being replaced. If it is
            // a pdp or cdp component, shutdown(true) stops and uninstalls its bundle and
            // unregisters its portlets. The returned class names travel to the new component
            // through its data.
            IComponent bundleComponent = m_components.get(componentSymbolicName);
            if (bundleComponent instanceof PdpBundleComponent) {
               List<String> oldClassNames = ((PdpBundleComponent) bundleComponent).shutdown(true);
               componentData.getProperties().put(BUNDLE_OLD_CLASSNAMES, oldClassNames);
            }

            // The class comes from the component data; for data built by
            // createComponentData(IInitializableComponentData) it is the entry in
            // bundleTypeComponentClassMap.
            comp = ObjectUtil.createComponent(this, componentData.getComponentClassName());
            comp.setComponentProvider(this);
            comp.setComponentData(componentData);
            componentData.setComponent(comp);

            // The class manager must be set before init and postInit, because
            // PdpBundleComponent.postInit uses it to register the bundle's portlets.
            if (comp instanceof PdpBundleComponent) {
               if (classManager != null) {
                  if (classManager instanceof ComponentClassManager) {
                     ((PdpBundleComponent) comp).setComponentClassManager((ComponentClassManager) classManager);
                  }
               }
            }

            // The entry is stored before init runs, so it stays in the map even when init throws.
            m_components.put(componentSymbolicName, comp);


            // For bundle components this installs or updates the OSGi bundle without starting it;
            // starting happens later in postInit.
            comp.init(componentData, phase);

            // register the time, later used to determine if the bundle file has been modified
            Object bundlePathObject = componentData.getProperties().get(BUNDLE_PATH);
            // A timestamp is recorded only when the path is a String and the file exists, so
            // registerBundleByFilePath never skips a bundle that lacks one.
            if (bundlePathObject instanceof String) {
               File bundleFile = new File((String) bundlePathObject);

               if (bundleFile.exists()) {
                  m_bundleInitializedMap.put((String) bundlePathObject, bundleFile.lastModified());
               }
            }
			} finally {
			   if (!phase.equals("services")) {
			      lock.unlock();// don't lock and unlock for main xml driven bundle deployment
			   }
			}
		}
		
		return comp;
	}

	@Override
	public IComponent getComponent(IInitializableComponentData initializableComponentData) throws PortalException {
		// Components are keyed by the symbolic name read from the manifest, not by the component
		// name.
		return m_components.get(initializableComponentData.getProperties().get(BUNDLE_SYMBOLIC_NAME));
	}
	
	@Override
	protected void initComponents(String phase) throws InitializationException {
      // Clearing the timestamps means no bundle file is treated as unchanged until it has been
      // initialized again.
      m_bundleInitializedMap.clear();
		initBundleManagerComponents(phase);
		// Runs after initBundleManagerComponents, so every component it created is in the map and
		// its bundle has been installed or updated.
		Collection<? extends IComponent> values = getComponents().values();

		// Need to start bundles in multiple passes, because there may be fragments
		List<List<BaseBundleComponent>> componentLists = new ArrayList<List<BaseBundleComponent>>();
		List<BaseBundleComponent> firstPass = new ArrayList<>();
		List<BaseBundleComponent> secondPass = new ArrayList<>();

		// Reorganize the components in two lists depending if they are fragments
		// or not
		values.stream()
				.filter(component -> component instanceof BaseBundleComponent)
				.forEach(component -> {
					BaseBundleComponent bundleComponent = (BaseBundleComponent) component;
					// get the associated bundle and check if it is a fragment
					String bundleName = bundleComponent.getComponentName();
					// The lookup relies on initOSGiBundle having stored the bundle under its
					// bundle name in m_bundleMap.
					Bundle bundle = m_bundleMap.get(bundleName);
					List<BaseBundleComponent> pass = secondPass;
					// Fragments go in the first pass and hosts and plain bundles in the second, so
					// a host starts only after its fragments have been installed and started. A
					// component whose name is missing from m_bundleMap yields a null bundle here
					// and goes in the second pass.
					if (bundle != null && bundle.getHeaders().get("Fragment-Host") != null) {
						pass = firstPass;
					}
					pass.add(bundleComponent);
				});

		// The fragment pass is added first, so fragments are submitted before hosts and plain
		// bundles.
		componentLists.add(firstPass);
		componentLists.add(secondPass);

		// Start all components of a pass in parallel
		for (List<BaseBundleComponent> list : componentLists) {
		   // The second pass is submitted only after execute returns for the first one.
		   List<Callable<Void>> executables = new ArrayList<>();

         for (BaseBundleComponent component : list) {
            // Each failure is logged and swallowed, so one bundle that fails to start does not
            // stop the others in its pass.
            Callable<Void> executable = (() -> {
               try {
                  component.postInit(phase);
               } catch (Throwable t) {
                  logger.error("Failed starting component " + component.getComponentName(), t);
               }
               return null;
            });
            executables.add(executable);

         }
         try {
            // An executor failure is logged and not rethrown, and the loop still goes on to the
            // next pass.
            ThreadExecutorFactory.getExecutor().execute(executables);
         }
         catch (Exception e) {
            logger.error("Error while initializing bundle components.", e);
         }
		}
	}

	private void initBundleManagerComponents(String phase) throws InitializationException {
		// The state is read once to choose the source; the loop below reads it again for every
		// item.
		int ps = PortalSystem.getState();

		if (logger.isInfoEnabled()) {
			logger.info("Initializing components of: " + getComponentName());
		}

		try {
			Collection<?> componentDataCollection = null;

			// portal states 0 and 1 read the bundles from the deploy directory
			if (ps == 1 || ps == 0) {
				// Reads the bundle files found in the deploy directory through
				// getRegistryBasedComponentCollection.
				componentDataCollection = getRegistryBasedComponentCollection();
			} else {
				componentDataCollection = getThingBasedComponentCollection();
			}

			// One callable per bundle, all handed to the executor together, so bundles install or
			// update in parallel. initComponent skips the lock in the "services" phase.
			List<Callable<Void>> executables = new ArrayList<>();

			// stop collecting once the portal is shutting down (state 4)
			for (Iterator<?> it = componentDataCollection.iterator(); it.hasNext()
						&& PortalSystem.getState() != 4;) {
				Object componentData = it.next();
				// Each raw item is wrapped before initComponent receives it.
				IInitializableComponentData icd = InitComponentData.newInstance(componentData);
				Callable<Void> executable = (() -> {
					initComponent(icd, phase);
					return null;
				});
				executables.add(executable);
			}
			// Callables already collected are still submitted even if the loop stopped early
			// because the state became 4.
			ThreadExecutorFactory.getExecutor().execute(executables);
		}
      catch (Exception e) {
         // An InitializationException keeps its own code; any other exception is wrapped with code
         // 1.
         if (e instanceof InitializationException) {
            throw (InitializationException) e;
         } else {
            throw new InitializationException(e, 1);
         }
      }
	}

	// Searches every bundle installed in the framework, not just those in m_bundleMap, and takes
	// the first one with this symbolic name. It is restarted only when it is ACTIVE. The result is
	// true only when stop, update and start all succeed; a BundleException is logged and yields
	// false.
	public boolean restartBundleIfAlreadyStarted(String symbolicName) {
	   boolean restartBundle = false;
	   BundleContext bundleContext = PortalSystemActivator.getBundleContext();
      ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
	   try {
	      // The context class loader is cleared for the framework calls and restored in the
	      // finally block, even on failure.
	      Thread.currentThread().setContextClassLoader(null);

         Bundle bundle = null;
         Bundle[] bundles = bundleContext.getBundles();
         for (Bundle b : bundles) {
            if (symbolicName.equals(b.getSymbolicName())) {
               bundle = b;
               break;
            }
         }
         if (bundle == null) {
            // only report it while the portal is running (state 3)
            if(PortalSystem.getState() == 3) {
               logger.info(String.format("Unable to restart bundle, no bundle could be found with this symbolic name: %s", symbolicName));
            }
            // No bundle with that symbolic name is installed, so the result is false.
            return restartBundle;
         }
         final int bundleState = bundle.getState();
         if (bundleState == Bundle.ACTIVE) {
            if (logger.isInfoEnabled())
               logger.info(String.format("Stopping bundle for restart [%s]", bundle.getSymbolicName()));
            bundle.stop(Bundle.STOP_TRANSIENT);
            if (logger.isInfoEnabled())
               logger.info(String.format("Updating bundle [%s]", bundle.getSymbolicName()));
            // update() without a stream reloads the bundle from its own location, so a rewritten
            // file in place is picked up.
            bundle.update();
            if (logger.isInfoEnabled())
               logger.info(String.format("Restarting bundle [%s]", bundle.getSymbolicName()));
            // Transient start and stop leave the bundle's persistent autostart setting unchanged.
            bundle.start(Bundle.START_TRANSIENT);
            restartBundle = true;
         }
         else if(logger.isDebugEnabled()) {
            logger.debug(String.format("Not restarting existing bundle since it was not already started: %s", bundle.getSymbolicName()));
         }

      } catch (BundleException be) {
	      logger.error("Failed to restart bundle", be);
      }
	   finally {
	      Thread.currentThread().setContextClassLoader(oldClassLoader);
	   }
	   return restartBundle;
	}

	@Override
	public IComponent registerBundleByBundleName(String bundleName, String phase) throws PortalException {

		try {
			lock.lock();
			boolean matchFound = false;
			int i = 0;
			IComponent iComponent = null;

			// Get the "valid" file name from a given bundle name
			String fileName = null;
			// Example: for the name "portal" with both portal.jar and portal.lp present, ".jar"
			// comes before ".lp" in BUNDLE_EXTENSIONS, so portal.jar is registered.
			while (i < BUNDLE_EXTENSIONS.length && !matchFound) {
				fileName = bundleName + BUNDLE_EXTENSIONS[i];
				matchFound = doesBundleFileExists(fileName);
				if (!matchFound) {
					// Resetting to null on each miss leaves fileName null after the loop when no
					// suffix matched, which selects the warning branch below.
					fileName = null;
				}
				i++;
			}

			if (fileName != null) {
				iComponent = registerBundleByFileName(fileName, phase);
			} else {
				String msg = String.format("Cannot register. No OSGi bundle exists with bundle name %s", bundleName);
				logger.warn(msg);
			}

			// The result is null when no file matched.
			return iComponent;
		} finally {
			lock.unlock();
		}
	}
	
	public IComponent registerBundleByFileName(String fileName, String phase) throws PortalException {
      try {
         lock.lock();
         // The file name is resolved against the deploy root; the absolute path then feeds the
         // same path-based registration.
         File bundleFile = new File(m_deployRoot, fileName);
         return registerBundleByFilePath(bundleFile.getAbsolutePath(), phase);
      } finally {
         lock.unlock();
      }
   }

   // Takes no lock of its own; initComponent locks unless the phase is "services". The manifest is
   // regenerated and read on every call, even for a bundle that turns out to be unchanged. Any
   // exception, including an InitializationException, reaches the caller as a PortalException.
   @Override
   public IComponent registerBundleByFilePath(String filePath, String phase) throws PortalException {
		
		IComponent iComponent = null;
		
		try {
			// FileUtil.getRealLocation resolves the given path before the existence check.
			String resolvedFilePath = FileUtil.getRealLocation(filePath);
			File bundleFile = new File(resolvedFilePath);
			
			if (bundleFile.exists()) {
				
			   // If we track this bundle file's last modification and see that
            // it has not changed, we can ignore its updating.
            IComponentData cd = createComponentData(bundleFile);
            
            Long previousBundleActivateTime = m_bundleInitializedMap.get(bundleFile.getAbsolutePath() );
            
            if(previousBundleActivateTime != null ) {
               long newLastModifiedTime = bundleFile.lastModified();
               // The times count as equal when they are less than 3000 ms apart in either
               // direction. Example: recorded 1000000 and now 1002500 differ by 2500, so the file
               // is unchanged; 1003000 differs by 3000 and is reinstalled.
               boolean isSame = (Math.abs(newLastModifiedTime - previousBundleActivateTime) < 3000); 
               
               if(isSame) {
                  IComponent iComp = getComponent(cd);
                  
                  if (iComp instanceof BaseBundleComponent) {
                	  		// The bundle field is read directly. A bundle that is missing or
                	  		// uninstalled still forces reinitialization even when the file is
                	  		// unchanged.
                	  		Bundle bundle = ((BaseBundleComponent) iComp).bundle;
                        if ( bundle != null && bundle.getState() != Bundle.UNINSTALLED ) {
                        	 String msg = String.format("Skipping bundle restart.  The bundle is up-to-date: [%s]",
                                 cd.getProperties().get(BUNDLE_SYMBOLIC_NAME));
                           logger.info(msg);
                           return iComp;
                        }
                  }
               }
            }

				Map<String, Object> properties = cd.getProperties();
				// Rebuilding through InitComponentData and createComponentData adds the name,
				// class and enabled properties that initComponent needs to instantiate the
				// component.
				IInitializableComponentData icd = InitComponentData.newInstance(properties);
				cd = createComponentData(icd);

				if (phase == null) {
					// initComponent calls phase.equals, so a null phase must be replaced first.
					phase = "runtime";
				}

				initComponent(cd, phase);
				iComponent = cd.getComponent();

				// Refreshes bundles that are pending removal after the install or update, before
				// postInit starts the bundle.
				RuntimeUtilOsgi.refreshRemovalPendingBundles();
				
				//Trigger the startup of the bundle after the refresh above
				if(iComponent instanceof BaseBundleComponent){
					((BaseBundleComponent) iComponent).postInit(phase);
				}

			} else {
				// The warning shows the resolved path, not necessarily the path that was passed
				// in.
				String msg = String.format("Cannot register. No OSGi bundle exists at: %s", bundleFile.getAbsolutePath());
				logger.warn(msg);
			}			
		}catch(Exception ex){
			// Every failure, including a warning-free one from initComponent, is rethrown as a
			// PortalException.
			throw new PortalException(ex);
		}
		return iComponent;
	}

	@Override
	public void unregisterBundleByBundleName(String bundleName) {
		try {

			lock.lock();
			// Finds the bundle by its bundle-name key, then unregisters it under its OSGi symbolic
			// name.
			Bundle bundle = getBundleByBundleName(bundleName);
			if (bundle != null) {
				unregisterBundle(bundle);
			}
			else {
				String msg = String.format("Cannot unregister. No OSGi bundle exists with bundle name: %s", bundleName);
				logger.warn(msg);
			}
		}
		finally {
			lock.unlock();
		}
	}

	/**
    * Unregister the bundle.
    * @param bundle The bundle
    */
   protected void unregisterBundle(Bundle bundle) {
      // The component must be stored under the bundle's OSGi symbolic name, as initComponent
      // stores it. The component's shutdown stops and uninstalls the bundle and removes its
      // bundle-map entries. The component is removed from the map only if shutdown returns
      // normally.
      String bundleSymbolicName = bundle.getSymbolicName();
      IComponent iComponent = m_components.get(bundleSymbolicName);
      if (iComponent != null) {
         iComponent.shutdown();

         m_components.remove(bundleSymbolicName);
      } else {
         String msg = String.format("Cannot unregister. No OSGi bundle exists with symbolic name: %s", bundleSymbolicName);
         logger.warn(msg);
      }
   }
	
	@Override
	public void unregisterBundleByFileName(String fileName) {
		// Uses the file-name key that initOSGiBundle stores. Unlike the name-based variant, this
		// method takes no lock itself.
		Bundle bundle = getBundleByFileName(fileName);
		if (bundle != null) {
			unregisterBundle(bundle);
		} else {
			String msg = String.format("Cannot unregister. No OSGi bundle exists with file name: %s", fileName);
			logger.warn(msg);
		}
	}
	
	@Override
	protected Collection<?> getRegistryBasedComponentCollection() throws InitializationException, PortalException {
		
		List<IComponentData> list = new ArrayList<IComponentData>();

		// A missing deploy directory gives an empty list.
		if (m_deployRoot.exists()) {

         // Accepts only names ending in one of the bundle extensions.
         File[] bundleFiles = m_deployRoot.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

               boolean matchFound = false;
               int i = 0;

               while (i < BUNDLE_EXTENSIONS.length && !matchFound) {
                  if (name.endsWith(BUNDLE_EXTENSIONS[i])) {
                     // A .pdp file is accepted only once BuildVersion is initialized; before that
                     // it is left out of the list.
                     if (name.endsWith(PDP_BUNDLE_EXTENSION)) {
                        //Bundle portlets will be supported after version initialization
                        matchFound = BuildVersion.isInitialized();
                     } else {
                        matchFound = true;
                     }
                  }
                  i++;
               }
               return matchFound;
            }
         });


         for (File file : bundleFiles) {
				// Each accepted file has its manifest generated and read here, so a single
				// unreadable file fails the whole collection with an InitializationException.
				IComponentData cd = createComponentData(file);
				list.add(cd);
			}

		}
		return list;
	}

	// A null file gives data with an empty property map. A file whose manifest cannot be read gets
	// only the file-name property. Any exception from manifest generation or reading becomes an
	// InitializationException with code 1.
	private IComponentData createComponentData(File bundleFile) throws InitializationException {
		String bundleType = null;
		String bundlePath = null;
		String bundleName = null;
		String bundleSymbolicName = null;
		String bundleFileName = null;

		Map<String, Object> properties = new HashMap<String, Object>();
		IComponentData cd = null;

		if (bundleFile != null) {
			bundleFileName = bundleFile.getName();
			properties.put(BUNDLE_FILENAME, bundleFileName);
			
			try {
			   Map<String, Object> options = new HashMap<>();
			   // Options for the manifest generation: a stream locator factory and this manager's
			   // logger.
			   options.put("resourceLocator", StreamLocatorFactory.getStreamLocatorFactory());
            options.put("logger", this.logger);

            // Generate the OSGi manifest for the bundle file
            GenerateOSGiManifest.doOSGiManifestGeneration(bundleFile.getAbsolutePath(), false, options);

				// Returns null for a missing file or for a jar without a manifest; in that case
				// the type, path, name and symbolic-name properties stay unset.
				BundleInfo bundleInfo = retrieveBundleInfo(bundleFile);
				if (bundleInfo != null) {
					bundleType = bundleInfo.getBundleType();
					bundlePath = bundleInfo.getBundlePath();
					bundleName = bundleInfo.getBundleName();
					bundleSymbolicName = bundleInfo.getBundleSymbolicName();
					properties.put(BUNDLE_TYPE, bundleType);
					properties.put(BUNDLE_PATH, bundlePath);
					properties.put(BUNDLE_NAME, bundleName);
					properties.put(BUNDLE_SYMBOLIC_NAME, bundleSymbolicName);
				}
			} catch (Exception e) {
				throw new InitializationException(e, 1);
			}
		}
		// The data is created with this manager as its provider.
		cd = new SimpleComponentData(properties, this);
		return cd;
	}

   @Override
   protected IComponentData createComponentData(IInitializableComponentData icd) throws InitializationException {
      IComponentData cd = null;
      // The map is copied so the incoming data's properties are left untouched; the copy is
      // shallow.
      try {
         // component data is made from the bundle property map
         Map properties = new HashMap(icd.getProperties());

         // add the bundle name as "name" property
         properties.put("name", icd.getProperties().get(BUNDLE_NAME));

         // add the bundle component class name based on the bundle type
         properties.put("class", bundleTypeComponentClassMap.get(icd.getProperties().get(BUNDLE_TYPE)));

         // add the enabled property
         properties.put("enabled", "true");

         cd = new SimpleComponentData(properties, this);
      } catch (Exception e) {
         throw new InitializationException(e, 1);
      }
      return cd;
   }
		
	@Override
	public IComponent getComponent(IComponentData componentData) throws PortalException {
		
		// Uses the same symbolic-name lookup as the IInitializableComponentData overload.
		return m_components.get(componentData.getProperties().get(BUNDLE_SYMBOLIC_NAME));
	}
	
	// Returns the live synchronized map; bundle components write to it and remove from it through
	// this getter.
	protected java.util.Map<String, Bundle> getBundleMap(){
		
		return m_bundleMap;
	}
	
	// The three lookups query the same map, because initOSGiBundle stores each bundle under its
	// name, symbolic name and file name. If one bundle's name equals another bundle's symbolic
	// name, the later put wins.
	public Bundle getBundleByBundleName(String bundleName){
		return m_bundleMap.get(bundleName);
	}

	public Bundle getBundleBySymbolicName(String symName) {
		return m_bundleMap.get(symName);
	}
	
	@Override
	public Bundle getBundleByFileName(String fileName) {
		return m_bundleMap.get(fileName);
	}
	
	@Override
	public boolean doesBundleFileExists(String fileName) {
		
		// The file name is resolved against the deploy root.
		File bundleFile = new File(m_deployRoot, fileName);
		return bundleFile.exists() ? true : false;
	}
	
	@Override
	public void shutdown(){
		// After this runs, lookups and registrations throw NullPointerException until init creates
		// the maps again.
		m_components = null;
		m_deployRoot = null;
      if (m_bundleMap != null) {
         m_bundleMap.clear();
      }
		m_bundleMap = null;

		super.shutdown();
	}
	
	// Returns null for a null file, a missing file or a jar without a manifest. A file that is not
	// a valid jar makes the JarFile constructor throw IOException. The jar is closed in the
	// finally block in every case.
	protected BundleInfo retrieveBundleInfo(File bundleFile) throws IOException {
		
		if (logger.isTraceEnabled()) {
			logger.trace(String.format("bundleFile: %s",bundleFile));
		}
		BundleInfo bundleInfo = null;
		String bundleType;
		String bundleName;
		String bundleSymbolicName;	
		JarFile jar = null;
		
		if ((bundleFile == null) || (!bundleFile.exists())) {
			return bundleInfo;
		}
		
		try {
			jar = new JarFile(bundleFile);
			if (logger.isTraceEnabled()) {
				logger.trace(String.format("jarFile: %s", jar.getName()));
			}
			Manifest mf = jar.getManifest();
			if (logger.isTraceEnabled()) {
				logger.trace(String.format("manifest: %s", mf));
			}
			if (mf != null) {
				Attributes mainAttribs = mf.getMainAttributes();

				bundleName = mainAttribs.getValue("Bundle-Name");
				bundleSymbolicName = mainAttribs.getValue("Bundle-SymbolicName");
	
				// A missing Bundle-Name or Bundle-SymbolicName becomes an empty string, so null
				// never reaches the property map.
				bundleName = bundleName != null ? bundleName : "";
				bundleSymbolicName = bundleSymbolicName != null ? bundleSymbolicName : "";
				
				String tempBundleFileName = bundleFile.getName();
				bundleType = BUNDLE_TYPE_UNKNOWN;
				for (String extension : BUNDLE_EXTENSIONS) {
					// The comparison uses the lower-cased name, so "Portal.JAR" gets type "jar".
					// The type is the extension without its dot.
					if (tempBundleFileName.toLowerCase().endsWith(extension)) {
						bundleType = extension.substring(1);
						break;
					}
				}
					
				bundleInfo = new BundleInfo(bundleType, bundleFile.getAbsolutePath(), bundleName, bundleSymbolicName);				
				if (logger.isTraceEnabled()) {
					logger.trace(String.format("retrieved bundle info: %s", bundleInfo.toString()));
				}
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("manifest is null.");
				}
			}
			
		} finally {
			if (jar != null) {
				jar.close();
				jar = null;
			}
		}
		
		return bundleInfo;
	}
	
	// Returns the part before the first ';'. For "host.bundle;bundle-version=1.0" the result is
	// "host.bundle". Because "." in the pattern does not match line breaks, a value that has a
	// line break after the first ';' does not match, and null is returned.
	private static String getFragmentHostSymbolicName(String fhHeaderValue) {
		String symName = null;
		Pattern p = Pattern.compile( "^([^;]*)(;.*$)?" );
		// the pattern must match the entire input!
		Matcher m = p.matcher( fhHeaderValue );
		if ( m.matches() ) {
			String foundStr = m.group(1);
			// eliminate manifest line continuations
			foundStr = foundStr.replaceAll( "\r\n ", "" );
			symName = foundStr;
		}
		return symName;
	}
	
	// Carries the four values read from one bundle file's manifest; the path is the file's
	// absolute path.
	protected static class BundleInfo {
		
		//  Instance fields
		protected String bundleType;
		protected String bundlePath;
		protected String bundleName;
		protected String bundleSymbolicName;
		
		public BundleInfo(String bundleType, String bundlePath, String bundleName, String bundleSymbolicName) {
			this.bundleType = bundleType;
			this.bundlePath = bundlePath;
			this.bundleName = bundleName;
			this.bundleSymbolicName = bundleSymbolicName;
		}
		
		public String getBundleType() {
			return bundleType;
		}

		public String getBundlePath() {
			return bundlePath;
		}

		public String getBundleName() {
			return bundleName;
		}

		public String getBundleSymbolicName() {
			return bundleSymbolicName;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("bundleType = [").append(bundleType).append("]; ");
			sb.append("bundlePath = [").append(bundlePath).append("]; ");
			sb.append("bundleName = [").append(bundleName).append("]; ");
			sb.append("bundleSymbolicName = [").append(bundleSymbolicName).append("]");
			return sb.toString();
		}
	}
	
	
	// Base for one portal component per deployed bundle. init installs or updates the OSGi bundle
	// without starting it. The subclass's postInit starts or refreshes it. shutdown stops and
	// uninstalls it and removes its map entries.
	public static abstract class BaseBundleComponent extends BaseComponent {
		
		protected Logger logger = LoggerFactory.getLogger(this.getClass());
		
		/**
		 * Set only after an install or update succeeds. BundleManager.registerBundleByFilePath
		 * reads it directly to decide whether an unchanged file can be skipped.
		 */
		protected org.osgi.framework.Bundle bundle = null;
		
		public BaseBundleComponent() {
			super();
		}

		/**
		 * Called by initComponents for every component of a pass, and by registerBundleByFilePath
		 * after the removal-pending refresh.
		 */
		public abstract void postInit(String phase) throws InitializationException;
		
		@Override
		public void init(IComponentData data, String phase) throws InitializationException {
			// Base init runs before the bundle work, so the component data is in place when it is
			// read back below.
			super.init(data, phase);
			
			Object action = PerfUtil.actionInit("MWSInternal/BundleManager", "BundleComponent.init");
			PerfUtil.actionStart(action);
			
			try {
				Map bundleProperties = data.getProperties();
				String bundleType = (String) bundleProperties.get(BUNDLE_TYPE);
				String bundleName = (String) bundleProperties.get(BUNDLE_NAME);
				String bundleSymbolicName = (String) bundleProperties.get(BUNDLE_SYMBOLIC_NAME);
				String bundleFileName = (String) bundleProperties.get(BUNDLE_FILENAME);
				String bundlePath = (String) bundleProperties.get(BUNDLE_PATH);
				
				boolean success = initOSGiBundle(bundleType, bundleName, bundleSymbolicName, bundleFileName, bundlePath, phase);
				// A false result is only logged at info level and does not fail init.
				if ( (!success) && (logger.isInfoEnabled()) ){
					logger.info(String.format("failed to initialize bundle: bundleType = [%s], bundleName = [%s], bundleFileName = [%s], bundlePath = [%s]",
							bundleType, bundleName, bundleFileName, bundlePath));
				}
			} catch (PortalException e) {
				throw new InitializationException(e, 1);
			} finally {
			   PerfUtil.actionEnd(action);
			}
		}
		
		/**
		 * Returns false only for an empty bundlePath. A missing file also returns true and leaves
		 * bundle unchanged. An existing bundle at the same location is updated in place, and one
		 * that is uninstalled is replaced by a fresh install. Any failure during install or update
		 * becomes an InitializationException with code 1.
		 */
		public boolean initOSGiBundle(String bundleType, String bundleName, String bundleSymbolicName, String bundleFileName, String bundlePath, String phase) throws InitializationException {
			boolean ret = true;

			if (StringTools.isEmpty(bundlePath)){
				logger.error(String.format("Can't initialize bundle [%s] because bundlePath is: '%s", bundleSymbolicName, bundlePath));
				return false;
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace(String.format("initializing bundle [%s] bundlePath is: %s ", bundleSymbolicName, bundlePath));				
			}
			
			
			File bundleFile = new File(bundlePath);
			if (bundleFile.exists()) {
				// The location is the bundle type plus the file URI. For type "jar" and path
				// /opt/deploy/a.jar it is "jar:file:/opt/deploy/a.jar". getInstalledBundle matches
				// on this same string.
				String bundleLoc = bundleType + ":" + bundleFile.toURI().toString();
				
				org.osgi.framework.Bundle osgiBundle = null;
				BundleContext ctx = PortalSystemActivator.getBundleContext();

				// clear the context class loader while installing or updating the bundle
				ClassLoader originalCl = Thread.currentThread().getContextClassLoader();
				try {
					Thread.currentThread().setContextClassLoader(null);

					osgiBundle = getInstalledBundle(bundleLoc, bundleSymbolicName, bundleFileName);				
					if (osgiBundle != null) {
						// An uninstalled bundle cannot be updated, so it is dropped and a fresh
						// install follows.
						if (osgiBundle.getState() != org.osgi.framework.Bundle.UNINSTALLED) {
							boolean stopBundle = true;
							// if this bundle has a fragment host, let the host handle the fragment bundle
							Dictionary<String, String> dict = osgiBundle.getHeaders();
							if ( dict != null ) {
								String fhHeaderValue = dict.get("Fragment-Host");
								if ( fhHeaderValue != null ) {
									stopBundle = false;
								}
							}
							if ( stopBundle ) {
								// Non-fragment bundles are stopped before the update only when
								// they are ACTIVE.
								if ( isBundleStopRequired(osgiBundle) ) {
									if (logger.isInfoEnabled()) {
										logger.info(String.format("Stopping bundle [%s]", bundleSymbolicName));
									}
									osgiBundle.stop(Bundle.STOP_TRANSIENT);
								}
							}
						} else {
							osgiBundle = null;
						}
					}

					InputStream bundleStream = null;
					try {
						bundleStream = FileUtil.getInputStream(bundlePath);
						if (osgiBundle == null) {
							if (logger.isInfoEnabled()) {
								logger.info(String.format("Installing bundle [%s] from: %s", bundleSymbolicName, bundleLoc));
							}
							// The stream is closed in the finally block after install or update,
							// whichever path was taken.
							osgiBundle = ctx.installBundle(bundleLoc, bundleStream);
						} else {
							if (logger.isInfoEnabled()) {
								logger.info(String.format("Updating existing bundle [%s] from: %s", bundleSymbolicName, bundleLoc));
							}
							osgiBundle.update(bundleStream);

						}
					} finally {
						if (bundleStream != null) {
							bundleStream.close();
						}
					}
					// The field is set only after the install or update succeeded.
					bundle = osgiBundle;
					
					// Finally store it in the map 
					Map <String, org.osgi.framework.Bundle> bundleMap = getBundleManager().getBundleMap();
					// All three keys point to the same bundle, so lookups by name, symbolic name
					// or file name all find it.
					bundleMap.put(bundleName, osgiBundle);
					bundleMap.put(bundleSymbolicName, osgiBundle);
					bundleMap.put(bundleFileName, osgiBundle);
				}
				catch (Throwable e) {
					throw new InitializationException(e, 1);					
				}
				finally {
					Thread.currentThread().setContextClassLoader(originalCl);
				}
			}
			return ret;
		}
		
		@Override
		public void shutdown() {
			// Without a bundle, only the base shutdown runs. A BundleException or PortalException
			// becomes a RuntimeException, and in that case the base shutdown is skipped.
			if (bundle != null) {
				try {
					
					Map <String, org.osgi.framework.Bundle> bundleMap = getBundleManager().getBundleMap();
					
					IComponentData cd = getComponentData();
					String bundleSymbolicName = (String) cd.getProperties().get(BUNDLE_SYMBOLIC_NAME);
					String bundleName = (String) cd.getProperties().get(BUNDLE_NAME);
					String bundleFileName = (String) cd.getProperties().get(BUNDLE_FILENAME);
					String bundlePath = (String) cd.getProperties().get(BUNDLE_PATH);
					// Removes the bundle-name, file-name and path entries from the shared map
					// before the bundle is stopped.
					bundleMap.remove(bundleName);
					bundleMap.remove(bundleFileName);
					bundleMap.remove(bundlePath);
					
					if (bundle.getState() == Bundle.ACTIVE) {
						if (logger.isInfoEnabled()) {
							logger.info(String.format("Stopping bundle [%s]", bundleSymbolicName));
						}
						bundle.stop(Bundle.STOP_TRANSIENT);
					}
					
					// get the fragment host if it exists in order to restart it after removing this bundle
					Dictionary<String, String> headers = bundle.getHeaders();
					// The headers were read before uninstalling, so the Fragment-Host value is
					// still available afterwards.
					bundle.uninstall();
					bundle = null;
					// state 4 means the portal is shutting down
					if ((PortalSystem.getState() != 4) && (headers != null)) {
						// reload the fragment host to reload all its fragments
						String fhHeaderValue = headers.get("Fragment-Host");						
						if (fhHeaderValue !=null){
							// Example: a fragment with Fragment-Host
							// "host.bundle;bundle-version=1.0" restarts host.bundle if it is
							// ACTIVE, so the host no longer carries the removed fragment.
							String fhBundleSymbolicName = getFragmentHostSymbolicName(fhHeaderValue);						
							if (StringTools.notEmpty(fhBundleSymbolicName)){									
								BundleManager bm = getBundleManager();
								bm.restartBundleIfAlreadyStarted(fhBundleSymbolicName);
							}						
						}													
					}
					
				} catch (BundleException e) {
					throw new RuntimeException(e);
				} catch (PortalException e) {
					throw new RuntimeException(e);
				} 
			}
			super.shutdown();
		}
		
		/**
		 * Lets PdpBundleComponent run only BaseComponent's shutdown, skipping the stop, uninstall
		 * and host restart in BaseBundleComponent.shutdown, because its own shutdown(boolean)
		 * already stops and uninstalls the bundle.
		 */
		protected void superShutdown() {
			super.shutdown();
		}
		
		protected BundleManager getBundleManager() {
			// Works because initComponent sets this manager as the component provider before init
			// runs.
			return (BundleManager) getComponentProvider();
		}
		
		/**
		 * Finds an installed bundle by exact location only; the symbolic and file names are not
		 * consulted here. JarBundleComponent overrides this method with a lookup by symbolic name.
		 */
		public org.osgi.framework.Bundle getInstalledBundle(String bundleLoc, String bundleSymbolicName, String bundleFileName) {
			
			BundleContext ctx = PortalSystemActivator.getBundleContext();
			
			org.osgi.framework.Bundle foundBundle = null;
			// check if an existing OSGi bundle exists
			org.osgi.framework.Bundle[] existingOsgiBundles = ctx.getBundles();
			for (org.osgi.framework.Bundle testBundle : existingOsgiBundles) {
				if (testBundle.getLocation().equals(bundleLoc)) {
					foundBundle = testBundle;
					break;
				}
			}				
			return foundBundle;
		}
		
		public boolean isBundleStopRequired (org.osgi.framework.Bundle aBundle){
			// A stop is required only for an ACTIVE bundle; in any other state the update goes
			// ahead without stopping.
			return (aBundle.getState() == Bundle.ACTIVE);
		}
	}
	
	// Adds nothing to PdpBundleComponent, so cdp bundles get the same start, portlet registration
	// and shutdown handling.
	public static class CdpBundleComponent extends PdpBundleComponent {

		public CdpBundleComponent() {
			super();
		}
	}
	
	// Bundle component whose portlets are registered with a ComponentClassManager after the bundle
	// starts and unregistered before it stops.
	public static class PdpBundleComponent extends BaseBundleComponent {
		
		//Instance fields
		protected ComponentClassManager componentClassManager = null;

		/**
		 * Set by BundleManager.initComponent before init. It stays null when the bound class
		 * manager is not a ComponentClassManager, and then no portlets are registered.
		 */
		public void setComponentClassManager(ComponentClassManager manager) {
			this.componentClassManager = manager;
		}
		
		public PdpBundleComponent() {
			super();
		}
		
		/**
		 * Starts the bundle transiently inside RunInGlobalJndiContext with the context class
		 * loader cleared, then registers its portlets. Failures inside the runnable surface as
		 * RuntimeException, and everything is rethrown as InitializationException with code 1. If
		 * init left bundle null, the resulting NullPointerException is wrapped in the same way.
		 * Unlike JarBundleComponent, this runs in every phase, including miePhaseTwo.
		 */
		@Override
		public void postInit( final String phase) throws InitializationException{
			ClassLoader originalCl = Thread.currentThread().getContextClassLoader();
			try {
				
				Thread.currentThread().setContextClassLoader(null);
				
				Map<?,?> bundleProperties = getComponentData().getProperties();
				final String componentName = (String)bundleProperties.get(BUNDLE_NAME);
				final String componentPath = (String)bundleProperties.get(BUNDLE_PATH);
				final String currentPhase = phase;
				// Null on a first start; on a restart it holds the names kept by the previous
				// component's shutdown(true).
				final List<String> oldClassNames = (List<String>)bundleProperties.get(BUNDLE_OLD_CLASSNAMES);

				RunInGlobalJndiContext.run( new Runnable(){
					@Override
					public void run() {
						try {							
							if (logger.isInfoEnabled()) {
								logger.info(String.format("Starting bundle [%s]", bundle.getSymbolicName()));
							}
							bundle.start(Bundle.START_TRANSIENT);
							
							// register the portlet components once the bundle is started
							if (componentClassManager != null) {
								// Portlets are registered only after a successful start, using the
								// names captured before the runnable ran.
								componentClassManager.registerOSGiPortletComponent(componentName, bundle, componentPath, oldClassNames, currentPhase);
							}	
						} catch (BundleException e) {
							throw new RuntimeException(e);
						} catch (PortalException e) {
							throw new RuntimeException(e);
						} 
					}
				});
			} catch (Throwable e) {
				throw new InitializationException(e, 1);					
			}
			finally {
				Thread.currentThread().setContextClassLoader(originalCl);
			}
				
		}
		
		
		/**
		 * Unregisters the portlets first, keeping their class names, then stops the bundle if
		 * ACTIVE and uninstalls it. The result is null when there is no bundle or no class
		 * manager. forRestart only changes the log message. BundleManager.initComponent calls this
		 * with true when it replaces the component.
		 */
		public List <String> shutdown(boolean forRestart) {
			List<String> oldClassNames = null; 

			if (bundle != null) {
				try {
					
					Map <String, org.osgi.framework.Bundle> bundleMap = getBundleManager().getBundleMap();
					IComponentData cd = getComponentData();
					String bundleSymbolicName = (String) cd.getProperties().get(BUNDLE_SYMBOLIC_NAME);
					String bundleName = (String) cd.getProperties().get(BUNDLE_NAME);
					String bundleFileName = (String) cd.getProperties().get(BUNDLE_FILENAME);
					String bundlePath = (String) cd.getProperties().get(BUNDLE_PATH);
					// Removes the same three map entries as BaseBundleComponent.shutdown.
					bundleMap.remove(bundleName);
					bundleMap.remove(bundleFileName);
					bundleMap.remove(bundlePath);
					
					// Remove the portlet components in all cases, keeping their old class names
					if (componentClassManager != null) {
						oldClassNames = componentClassManager.unregisterOSGiPortletComponent(bundleName);
					}
					
					// Only an ACTIVE bundle is stopped; uninstall follows in either case.
					if (bundle.getState() == Bundle.ACTIVE) {
						if (logger.isInfoEnabled()) {
							if (forRestart){
								logger.info(String.format("Stopping bundle for restart [%s]", bundleSymbolicName));
							} else {
								logger.info(String.format("Stopping bundle [%s]", bundleSymbolicName));
							}
						}
						bundle.stop(Bundle.STOP_TRANSIENT);
					}
									
					
					bundle.uninstall();
					bundle = null;
					
				} catch (BundleException e) {
					throw new RuntimeException(e);
				} catch (PortalException e) {
					throw new RuntimeException(e);
				} 
			}
			
			return oldClassNames;
		}
		
		@Override
		public void shutdown() {
			// shutdown(false) followed by superShutdown bypasses BaseBundleComponent.shutdown, so
			// removing a pdp or cdp bundle never restarts a fragment host.
			shutdown(false);
			superShutdown();
		}
	}
	
	// Component class for jar, lp and war_lp bundles.
	public static class JarBundleComponent extends BaseBundleComponent {
		
		public JarBundleComponent() {
			super();
		}
		
		@Override
		public void postInit( final String phase) throws InitializationException{
			//for phase == miePhaseTwo, do not need to handle the following
			if(!"miePhaseTwo".equals(phase) ) {
				// With no bundle, nothing is started.
				if (bundle != null) {
					Dictionary<String, String> headers = bundle.getHeaders();
					if ( headers != null ) {
						String fhHeaderValue = headers.get("Fragment-Host");
						if ( fhHeaderValue != null ) {
							// this bundle is a fragment, force the host to be refreshed so it
							// uses this fragment
							String fhBundleSymbolicName = getFragmentHostSymbolicName(fhHeaderValue);
							// When the host is named, refreshing the host attaches this fragment,
							// and the fragment itself is not started. A fragment is started
							// directly only when no host name could be read.
							if ( StringTools.notEmpty(fhBundleSymbolicName) ) {
								BundleContext ctx = PortalSystemActivator.getBundleContext();
								org.osgi.framework.Bundle foundBundle = null;
								// check if an existing OSGi bundle exists
								org.osgi.framework.Bundle[] existingOsgiBundles = ctx.getBundles();
								for ( org.osgi.framework.Bundle b : existingOsgiBundles ) {
									if ( fhBundleSymbolicName.equals(b.getSymbolicName()) ) {
										foundBundle = b;
										break;
									}
								}				
								// When the host is not installed, nothing is refreshed and the
								// fragment stays unstarted; the method returns in both cases.
								if ( foundBundle != null ) {
									RuntimeUtilOsgi.refreshBundle(foundBundle);
								}
								return;
							}
						}
					}
					// Reached for non-fragment bundles, and for fragments whose host name could
					// not be read.
					RuntimeUtilOsgi.startBundle(bundle);
				}
			}
		}
			
		
		/**
		 * Finds an earlier install only through m_bundleMap by symbolic name, not by location. A
		 * bundle this manager has not recorded since its last init is therefore installed rather
		 * than updated.
		 */
		@Override
		public org.osgi.framework.Bundle getInstalledBundle(String bundleLoc,String bundleSymbolicName, String bundleFileName) {
			
			Map <String, org.osgi.framework.Bundle> bundleMap = getBundleManager().getBundleMap();
			
			return bundleMap.get(bundleSymbolicName);
		}
	}
}
