package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskVotingStrategyManager;
import com.talrero.portal.service.task.ITaskVotingStrategyManagerFactory;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory for creating TaskVotingStrategyManager objects.
 */
@Component(
        service =
        {
                ITaskVotingStrategyManagerFactory.class
        },
        property = "name:String=" + TaskVotingStrategyManagerFactory.COMPONENT_NAME,
        immediate = true )
public class TaskVotingStrategyManagerFactory
        implements ITaskVotingStrategyManagerFactory
{
    /** The Constant COMPONENT_NAME. */
    public static final String COMPONENT_NAME = "TaskVotingStrategyFactory";

    /** A list used to contain all ServiceLoaders matching the ITaskVotingStrategyManager interface. */
    private final List<ITaskVotingStrategyManager> serviceLoadersList = new CopyOnWriteArrayList<>();

    /** The logger to be used for this object. */
    private Logger logger = LoggerFactory.getLogger( getClass() );

    /**
     * Constructs new object.
     */
    public TaskVotingStrategyManagerFactory()
    {
        super();
    }

    /**
     * Activate.
     *
     * @param config  the config
     *
     * @throws InitializationException the initialization exception
     */
    @Activate
    protected void activate(final Map<String, Object> config)
            throws InitializationException
    {
        if (this.logger.isInfoEnabled())
        {
            this.logger.info("Activating service: ITaskVotingStrategyManagerFactory");
        }
    }

    /**
     * Deactivate.
     */
    @Deactivate
    protected void deactivate()
    {
        if (this.logger.isInfoEnabled())
        {
            this.logger.info("Deactivating service: ITaskVotingStrategyManagerFactory");
        }
    }

    /**
     * Adds the set of all task voting managers.
     * <br>Called from OSGi Declarative Services when an ITaskVotingStrategyManager service is detected.
     *
     * @param service   the newly detected service
     * @param config    the service properties from DS config
     */
    @Reference( policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE )
    protected void bindTaskVotingStrategyManagers(
            final ITaskVotingStrategyManager service,
            final Map<String, Object> config)
    {
        final String componentName = ComponentUtil.constructComponentKey(config);
        if (this.logger.isTraceEnabled())
        {
            this.logger.trace("Bound ITaskVotingStrategyManager: {}",componentName);
        }
        this.serviceLoadersList.add(service);
    }

    /**
     * Removes a task voting manager whose service went away.
     *
     * @param service   the service that is gone
     */
    protected void unbindTaskVotingStrategyManagers(final ITaskVotingStrategyManager service)
    {
        this.serviceLoadersList.remove(service);
    }

    /**
     * <strong>Non-OSGI ONLY!!</strong>
     * Loads the set of all ITaskVotingStrategyManager implementations available in non OSGI env.
     */
    void loadStrategiesNonOSGI()
    {
        final ServiceLoader<ITaskVotingStrategyManager> serviceLoaders = ServiceLoader.load(ITaskVotingStrategyManager.class);
        for (final ITaskVotingStrategyManager manager : serviceLoaders)
        {
            try {
                // A manager that fails to initialise is logged but still added to the list, so
                // lookups can still return it.
                manager.initialize();
            }
            catch (final Exception e)
            {
                this.logger.error("Error occured while trying to initialize a task voting manager of type " + manager.getType(), e);
            }
            this.serviceLoadersList.add(manager);
        }
    }

    /**
     * Returns the loaded task voting strategy manager of the given class.
     *
     * @param engineType the manager class
     *
     * @return the matching manager
     *
     * @throws PortalException if no manager of that class is loaded
     */
    @SuppressWarnings("unchecked")
    public <T extends ITaskVotingStrategyManager> T getTaskVotingStrategyManager(final Class<T> engineType)
            throws PortalException
    {
        checkArgs(engineType);

        for (final ITaskVotingStrategyManager currentServiceLoader : this.serviceLoadersList)
        {
            // Exact class match only: subclasses of engineType do not match.
            if (currentServiceLoader.getClass().equals(engineType))
            {
                return (T) currentServiceLoader;
            }
        }
        throw new PortalException(TaskUi.class, "POP.017.0123",
                new Object[]
                        {
                                engineType
                        });
    }

    /** {@inheritDoc} */
    @Override
    public ITaskVotingStrategyManager getTaskVotingStrategyManager(final IndexEngineType engineType)
            throws PortalException
    {
        checkArgs(engineType);
        // Looks the manager up by the enum's string form compared with getType; the first match in
        // bind or load order wins.
        return getTaskVotingStrategyManager(engineType.toString());
    }

    /** {@inheritDoc} */
    @Override
    public ITaskVotingStrategyManager getTaskVotingStrategyManager(final String engineType)
            throws PortalException
    {
        checkArgs(engineType);

        for (final ITaskVotingStrategyManager currentServiceLoader : this.serviceLoadersList)
        {
            if (engineType.equals(currentServiceLoader.getType()))
            {
                this.logger.debug("Obtaining a task index engine of type " + currentServiceLoader.getType());
                return currentServiceLoader;
            }
        }
        throw new PortalException(TaskUi.class, "POP.017.0123",
                new Object[]
                        {
                                engineType
                        });
    }

    /**
     * Throws a PortalException if the arg is <code>null</code>.
     * @param arg  the arg
     *
     * @throws PortalException the portal exception
     */
    private static void checkArgs(final Object arg) throws PortalException
    {
        if (arg == null)
        {
            // Reuses the same message code as the lookup failure, with "null" as the missing type.
            throw new PortalException(TaskUi.class, "POP.017.0123", new Object[]
                            {"null"});
        }
    }
}
