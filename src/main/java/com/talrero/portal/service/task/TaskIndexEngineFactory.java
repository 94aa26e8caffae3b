/*
 * Provides one process-wide factory that finds task index managers by implementation class, by
 * IndexEngineType or by type string. On construction it picks a delegate. When
 * PortalSystem.isTELibrary() is true, a ServiceLoader-based delegate loads and initializes every
 * provider once; otherwise an OSGi delegate queries the bundle's service registry on each call.
 * The public methods reject null arguments and forward to that delegate, and a lookup that finds
 * nothing throws PortalException with key POP.017.0123 and the requested type. The choice is made
 * only when getInstance first builds the factory.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.PortalSystem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskIndexEngineFactory {

    /**
     * Set once in the constructor and never reassigned, so every lookup on this instance goes to
     * the same delegate.
     */
    private ITaskIndexEngineFlavours indexEngineDelegator = null;
	
	/**
         * ITaskIndexEngineFlavours used when running inside OSGi: index engines are looked up as services.
         */
        private class TaskIndexEngineFactoryOSGi implements ITaskIndexEngineFlavours{

                /**
                 * Fetches every registered ITaskIndexManager service without a type filter and
                 * returns one whose runtime class equals engineType exactly, so a subclass of
                 * engineType is not matched.
                 */
                @Override
                public <T extends ITaskIndexManager> T getIndexEngineManager(Class<T> engineType) throws PortalException {
                        final String name = engineType.getName();
                        try
                        {
                                logger.debug("Obtaining a task index engine of type " + name);
                                // Requires this class to be loaded by an OSGi bundle;
                                // FrameworkUtil.getBundle returns null otherwise.
                                BundleContext ctx = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

                                // With a null filter all services of the interface are listed; an
                                // empty registry gives an empty collection and so ends in the
                                // PortalException from orElseThrow.
                                return engineType.cast(ctx.getServiceReferences(ITaskIndexManager.class, null).stream()
                                        .map(e -> (ITaskIndexManager<?>) ctx.getService(e))
                                        .filter(e -> e.getClass() == engineType)
                                        .findAny()
                                        .orElseThrow(() -> new PortalException(TaskUi.class, "POP.017.0123", new Object[] { name }))); 
                        }
                        catch (InvalidSyntaxException e)
                        {
                                // Wrapped so that callers only ever see PortalException.
                                throw new PortalException(e);
                        }
                }
                @Override
                public ITaskIndexManager<?> getIndexEngineManager(IndexEngineType engineType) throws PortalException {
                        // Goes through toString, so IndexEngineType.DB is looked up as the type
                        // "db".
                        return getIndexEngineManager(engineType.toString());
                }
                @Override
                public ITaskIndexManager<?> getIndexEngineManager(String engineType) throws PortalException {
                      
                        // look up index engine services registered with the requested type
                        try
                        {
                                BundleContext ctx = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
                                // Filling FILTER with "db" gives (&(objectClass=<ITaskIndexManager
                                // class name>)(type=db)), matching services registered with that
                                // type property; a type holding filter characters such as '('
                                // breaks the syntax and ends in PortalException.
                                Collection<ServiceReference<ITaskIndexManager>> refs = ctx.getServiceReferences(ITaskIndexManager.class,
                                        MessageFormat.format(FILTER, engineType));
                                // When several services match, the collection's iteration order
                                // decides which one is returned and the rest are ignored.
                                if (!refs.isEmpty())
                                {
                                        logger.debug("Obtaining a task index engine of type " + engineType);
                                        return (ITaskIndexManager<?>) ctx.getService(refs.iterator().next());
                                }
                        }
                        catch (InvalidSyntaxException e)
                        {
                                throw new PortalException(e);
                        }

                        // Reached only when no service reference matched.
                        throw new PortalException(TaskUi.class, "POP.017.0123", new Object[] { engineType });
                }
                
        }
        /* ITaskIndexEngineFlavours used outside OSGi: index engines are loaded through ServiceLoader.
         */

	private class TaskIndexEngineFactoryNonOSGi implements ITaskIndexEngineFlavours{
		/**
		 * Filled once in the constructor and only read afterwards, so providers that appear later
		 * are never seen.
		 */
		private final List<ITaskIndexManager> serviceLoadersList;
		     
		TaskIndexEngineFactoryNonOSGi()
		{
			serviceLoadersList = new ArrayList<ITaskIndexManager>();
			// ServiceLoader.load(Class) searches META-INF/services entries through the thread
			// context class loader.
			ServiceLoader<ITaskIndexManager> serviceLoaders = ServiceLoader.load(ITaskIndexManager.class);
			for (ITaskIndexManager<?> iTaskIndexManager : serviceLoaders) 
	        {
	        	 try {
					// A provider whose initialize throws is logged and still added, so lookups can
					// return it.
					iTaskIndexManager.initialize();
				} catch (Exception e) {
					logger.error("Error accured while trying to initialize a task index engine of type " + iTaskIndexManager.getType(), e );
				}
	            serviceLoadersList.add(iTaskIndexManager);
	        }
		}



		@SuppressWarnings("unchecked")
		@Override
		public <T extends ITaskIndexManager> T getIndexEngineManager(Class<T> engineType) throws PortalException{

			// Exact class match as in the OSGi delegate; the first match in ServiceLoader order
			// wins.
			for (ITaskIndexManager currentServiceLoader : serviceLoadersList) {
				if(currentServiceLoader.getClass().equals(engineType)){
					return (T) currentServiceLoader;
				}
			}
			
			throw new PortalException(TaskUi.class, "POP.017.0123", new Object[] { engineType });
		}


		@Override
		public ITaskIndexManager<?> getIndexEngineManager(IndexEngineType engineType) throws PortalException {
			return getIndexEngineManager(engineType.toString());
		}

		@Override
		public ITaskIndexManager<?> getIndexEngineManager(String engineType) throws PortalException {
			 
			// Case-sensitive equals on getType(), so "DB" does not match a provider typed "db",
			// while the enum overload passes the lower-case form.
			for (ITaskIndexManager currentServiceLoader : serviceLoadersList) {
				if(engineType.equals(currentServiceLoader.getType()))
				{
					logger.debug("Obtaining a task index engine of type " + currentServiceLoader.getType());
					return currentServiceLoader;
				}
			}
		
			// throw the "no provider" exception
			throw new PortalException(TaskUi.class, "POP.017.0123", new Object[] { engineType });
		}
	}
        /** 
         * decide which instance of ITaskIndexEngineFlavours is needed, OSGi or non-OSGi.
         */
	private TaskIndexEngineFactory()
	{
            // The ServiceLoader delegate loads and initializes all providers right here, so that
            // cost falls on the first getInstance call.
            this.indexEngineDelegator = 
                    PortalSystem.isTELibrary() 
                    ?
                        new TaskIndexEngineFactoryNonOSGi() 
                    :
                        new TaskIndexEngineFactoryOSGi();
            
        }
	
	private static Logger logger = LoggerFactory.getLogger(TaskIndexEngineFactory.class);
	/**
	 * Built once: the first format fills objectClass with the interface name and inserts a literal
	 * "{0}" for the type, leaving a placeholder that each string lookup fills.
	 */
	private static final String FILTER = MessageFormat.format("(&(objectClass={0})(type={1}))", ITaskIndexManager.class.getName(), "{0}");
	private static TaskIndexEngineFactory instance;
	
	/**
	 * Lazily creates the single instance with double-checked locking on the class object; the
	 * second null check stops two threads that both saw null from each building a factory.
	 */
	public static TaskIndexEngineFactory getInstance(){
		if(instance == null){
			synchronized (TaskIndexEngineFactory.class) {
				if(instance == null){
					instance = new TaskIndexEngineFactory();
				}
			}
		}
		return instance;
	}
	
	private static void checkArgs(Object arg) // reject a null engine type
    {
        if (arg == null)
        {
            throw new IllegalArgumentException("Engine type cannot be null!");
        }
    }
	
	
	
    @SuppressWarnings("unchecked")
    public <T extends ITaskIndexManager> T getIndexEngineManager(Class<T> engineType) throws PortalException  {
        // Checked before delegating, so a null class gives IllegalArgumentException instead of
        // failing inside the delegate.
        checkArgs(engineType);
        return indexEngineDelegator.getIndexEngineManager(engineType);
    }


    
    /*
     *  @see com.talrero.portal.service.task.ITaskIndexEngineFlavours#getIndexEngineManager(java.lang.String)
     *  @see getIndexEngineManager(Class<T> engineType)
     *  @see com.talrero.portal.service.task.ITaskIndexEngineFlavours#getIndexEngineManager(com.talrero.portal.service.task.IndexEngineType)
     */
    public ITaskIndexManager<?> getIndexEngineManager(IndexEngineType engineType) throws PortalException {
        checkArgs(engineType);
        // Calls the delegate's string overload directly with the lower-case name.
        return indexEngineDelegator.getIndexEngineManager(engineType.toString());
    }
    /*
     * @see  com.talrero.portal.service.task.ITaskIndexEngineFlavours#getIndexEngineManager(java.lang.String)
     */
    public ITaskIndexManager<?> getIndexEngineManager(String engineType) throws PortalException {
        // Only null is rejected; any other string goes to the delegate unchanged.
        checkArgs(engineType);
        return indexEngineDelegator.getIndexEngineManager(engineType);
    }

}
