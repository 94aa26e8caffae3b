/*
 * Holds the task voting strategy provider and strategy manager factory, and reads vote data for a
 * task through the spTasksVoted stored procedure. init builds both helpers directly and loads
 * strategy managers through ServiceLoader. The two bind methods overwrite those fields whenever
 * they are called, so whichever of init or a bind call runs last decides what the getters return.
 * Each query method opens its own SQL worker in try-with-resources and calls executeTaskQuery with
 * a different op code, then maps the returned rows. SQL errors become PortalException, and
 * integrity constraint violations pass through handleException so a message is prefixed first.
 */
package com.talrero.portal.service.task.impl;

import com.zallador.caf.shared.task.core.model.TaskVotingTable;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskVotingStrategyProvider;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.voting.details.pojo.TaskVoteEntry;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskVotingService;
import com.talrero.portal.service.task.ITaskVotingStrategyManagerFactory;
import com.talrero.portal.service.task.ITaskVotingStrategyProvider;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TaskVotingService.
 */

public class TaskVotingService
        extends BaseComponent
        implements ITaskVotingService
{
    /** The logger to be used for the task voting purposes. */
    private Logger logger = LoggerFactory.getLogger( getClass() );

    /** The task voting strategy factory. */
    private ITaskVotingStrategyManagerFactory taskVotingStrategyFactory = null;

    /** The task voting strategy provider. */
    private ITaskVotingStrategyProvider taskVotingStrategyProvider = null;

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.system.BaseComponent#init(com.talrero.portal.system.IComponentData, java.lang.String)
     */
    @Override
    public void init(
            IComponentData componentData,
            String phase)
                    throws InitializationException
    {
        // Concrete instances are created here, and componentData and phase are not used.
        final TaskVotingStrategyProvider stratProvider = new TaskVotingStrategyProvider();
        final TaskVotingStrategyManagerFactory stratFactory = new TaskVotingStrategyManagerFactory();

        // The provider is initialised with null arguments, and the factory then fills its manager
        // list from ServiceLoader instead of waiting for bind calls.
        stratProvider.init(null, null);
        // load the strategies without OSGI
        stratFactory.loadStrategiesNonOSGI();

        // Both fields are assigned only after the two setup calls return.
        taskVotingStrategyProvider = stratProvider;
        taskVotingStrategyFactory = stratFactory;
    }

    /**
     * Sets the task voting strategy provider.
     *
     * @param taskVotingStrategyProvider  the new task voting strategy provider
     */
    @Reference
    protected void bindTaskVotingStrategyProvider(final ITaskVotingStrategyProvider taskVotingStrategyProvider)
    {
        if (this.logger.isTraceEnabled())
        {
            this.logger.trace("Bound ITaskVotingStrategyProvider:");
        }
        // This replaces any provider stored by init; the factory field is left as it was.
        this.taskVotingStrategyProvider = taskVotingStrategyProvider;
    }

    /**
     * Sets the task voting strategy factory.
     *
     * @param taskVotingStrategyFactory  the new task voting strategy factory
     */
    @Reference
    protected void bindTaskVotingStrategyManagerFactory(final ITaskVotingStrategyManagerFactory taskVotingStrategyFactory)
    {
        if (this.logger.isTraceEnabled())
        {
            this.logger.trace("Bound ITaskVotingStrategyManagerFactory:");
        }
        // This replaces the factory created by init, including the managers it loaded through
        // ServiceLoader.
        this.taskVotingStrategyFactory = taskVotingStrategyFactory;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#getTaskVotesCountByStatusLabels(int)
     */
    @Override
    public Map<String, Integer> getTaskVotesCountByStatusLabels(int taskID)
            throws PortalException
    {

        Map<String, Integer> votes = new HashMap<>();
        // The returned map is keyed by the status code as a string, as read from the procedure's
        // first column.
        votes = this.getTaskVotesCountByStatus( taskID );

        final Map<String, Integer> convertedMap = new HashMap<>();

        votes.forEach( (key, value) -> {
            // Integer.valueOf throws NumberFormatException if a key is not numeric. If two codes
            // give the same label, the code visited later in HashMap order replaces the earlier
            // count.
            String convertedValue = TaskHelper.getStringStatus( Integer.valueOf( key ) );
            convertedMap.put( convertedValue, value );
        } );

        return convertedMap;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#getTaskVotesCountByStatus(int)
     */
    @Override
    public Map<String, Integer> getTaskVotesCountByStatus(int taskID)
            throws PortalException
    {
        Map<String, Integer> votes = new HashMap<>();
        // The worker is closed when the block exits, so the ResultSet is fully read inside the
        // block.
        try (ISqlWorker worker = DataManager.createWorker())
        {
            // executeTaskQuery either returns a result set or throws, because its
            // integrity-violation path ends in handleException, which always throws.
            final ResultSet rs = executeTaskQuery( worker, 2, taskID );

            String keyValue;
            while (rs.next())
            {
                keyValue = rs.getString( 1 );
                // If the procedure returns the same key twice, the later row's count replaces the
                // earlier one.
                votes.put( keyValue, rs.getInt( 2 ) );
            }
        }
        catch (final SQLException e)
        {
            throw new PortalException( e );
        }
        return votes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#getTaskVotesDetails(int)
     */
    @Override
    public List<TaskVoteEntry> getTaskVotesDetails(int taskID)
            throws Exception
    {
        List<TaskVoteEntry> details = new ArrayList<>();

        try (ISqlWorker worker = DataManager.createWorker())
        {
            final ResultSet rs = executeTaskQuery( worker, 4, taskID );

            String timestamp;
            String userID;
            String status;
            TaskVoteEntry entry;
            while (rs.next())
            {
                // Column 1 is read as epoch milliseconds and formatted with Date.toString, which
                // uses the JVM default time zone.
                timestamp = new Date( rs.getLong( 1 ) ).toString();
                // Column 2 is turned into a URI and then into a principal name before it is stored
                // in the entry.
                userID = TaskHelper.principalName( TaskHelper.getURI( rs.getString( 2 ) ) );
                // Column 3 holds the numeric status, which is converted to its label the same way
                // getTaskVotesCountByStatusLabels does.
                status = TaskHelper.getStringStatus( rs.getInt( 3 ) );

                entry = new TaskVoteEntry( timestamp, userID, status );
                details.add( entry );
            }
        }
        catch (final SQLException e)
        {
            throw new PortalException( e );
        }
        return details;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#getTotalUserAssignedCount(int)
     */
    @Override
    public int getTotalUserAssignedCount(int taskID)
            throws PortalException
    {
        try (ISqlWorker worker = DataManager.createWorker())
        {
            final ResultSet rs = executeTaskQuery( worker, 3, taskID );
            int principalID;

            // A Set counts each principal once even when several rows expand to it. For example,
            // if row 10 yields {A, B} and row 11 yields {A, C}, the result is 3, not 4.
            final Set<IThingID> totalAssignees = new HashSet<>();

            while (rs.next())
            {
                principalID = rs.getInt( 1 );

                // Each assigned principal ID from column 1 is expanded through DirMechanicsUtils
                // before it is counted.
                totalAssignees.addAll( DirMechanicsUtils.getAffectedPrincipals( principalID ) );
            }
            return totalAssignees.size();
        }
        catch (final SQLException e)
        {
            throw new PortalException( e );
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#getTaskVotingStrategyFactory ()
     */
    @Override
    public ITaskVotingStrategyManagerFactory getTaskVotingStrategyFactory()
    {
        // The result is null only if neither init nor bindTaskVotingStrategyManagerFactory has
        // run.
        return this.taskVotingStrategyFactory;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#getTaskVotingStrategyProvider()
     */
    @Override
    public ITaskVotingStrategyProvider getTaskVotingStrategyProvider()
    {
        return this.taskVotingStrategyProvider;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talrero.portal.service.task.ITaskVotingService#parseVotingTable(java.lang.String)
     */
    @Override
    public TaskVotingTable parseVotingTable(final String table)
    {
        // A new TaskVotingTable is built from the string on each call; nothing is cached.
        return new TaskVotingTable( table );
    }

    /**
     * Executes the spTasksVoted procedure with the given operation for the task.
     *
     * @param worker the worker
     * @param op the operation passed to the procedure
     * @param taskInstance the task ID
     *
     * @return the result set
     *
     * @throws PortalException the portal exception
     */
    private static ResultSet executeTaskQuery(
            ISqlWorker worker,
            int op,
            int taskInstance)
                    throws PortalException
    {
        try
        {
            // The op code and the task ID are passed in that order. The op code chooses which
            // columns the calling method reads.
            final ResultSet rs = worker.executeQueryProcResult("spTasksVoted", new Object[]
            {
                    op, taskInstance
            } );

            return rs;
        }
        catch (final SQLIntegrityConstraintViolationException e)
        {
            // handleException always throws a PortalException, so the return below it does not
            // run.
            handleException( "Failed to execute query\n", e );
            return null;
        }
        catch (final SQLException e)
        {
            // Other SQL failures are wrapped directly, without the extra message.
            throw new PortalException( e );
        }
    }

    /**
     * Executes an update procedure; integrity constraint violations are reported with the given message.
     *
     * @param procedure the procedure name
     * @param args the procedure arguments
     * @param message the message used on integrity constraint violations
     *
     * @throws PortalException the portal exception
     */

    public static void executeUpdateQuery(
            String procedure,
            Object[] args,
            String message)
                    throws PortalException
    {
        // Unlike executeTaskQuery, which uses the caller's worker, this opens and closes its own
        // worker for the single update.
        try (ISqlWorker worker = DataManager.createWorker())
        {
            worker.executeUpdateProc( procedure, args );
        }
        catch (final SQLIntegrityConstraintViolationException e)
        {
            // Only integrity constraint violations get the caller's message prefixed; every other
            // SQLException is wrapped unchanged below.
            handleException( message, e );
        }
        catch (final SQLException e)
        {
            throw new PortalException( e );
        }
    }

    /**
     * Wraps the exception with the given message into a PortalException and throws it.
     *
     * @param msg the message
     * @param e the exception
     *
     * @throws PortalException the portal exception
     */

    public static void handleException(
            String msg,
            Exception e)
                    throws PortalException
    {
        String message = e.getMessage();
        // For example, msg "Failed to execute query\n" and cause message "duplicate key" give
        // "Failed to execute query\n\nduplicate key". A null cause message appears as the text
        // "null".
        message = msg + "\n" + message;

        final Exception newExc = new Exception( message );
        // Copying the stack trace makes the new exception point at where the SQL failure was
        // raised, because the original is not attached as its cause.
        newExc.setStackTrace( e.getStackTrace() );

        throw new PortalException( newExc );
    }
}
