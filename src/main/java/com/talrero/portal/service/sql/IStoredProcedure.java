package com.talrero.portal.service.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A stored procedure
 */
public interface IStoredProcedure 
{
    /**
     * Returns the procedure name.
     * @return The procedure name.
     */
    public String getName();
    
    /**
     * Returns the package name.
     * @return null if no package.
     */
    public String getPackageName();

    /**
     * Executes the procedure and returns its result set.
     *
     * @param sqlworker worker used to run the procedure
     * @param params procedure parameters
     * @return the result set of the procedure
     * @throws SQLException
     * @throws ServerBusyException
     * @throws DeadlockException
     */
    public ResultSet executeQuery(ISqlWorker sqlworker, Object params[])
    throws SQLException, ServerBusyException, DeadlockException;

    /**
     * Executes the procedure and returns its output parameters.
     *
     * @param sqlworker worker used to run the procedure
     * @param params procedure parameters
     * @param outTypes types of the output parameters
     * @return the output parameter values
     * @throws SQLException
     * @throws ServerBusyException
     * @throws DeadlockException
     */
    public Object[] executeQuery(ISqlWorker sqlworker, Object params[], int[] outTypes)
    throws SQLException, ServerBusyException, DeadlockException;

    /**
     * Executes the procedure as an update.
     *
     * @param sqlworker worker used to run the procedure
     * @param params procedure parameters
     * @return the procedure's update result
     * @throws SQLException
     * @throws ServerBusyException
     * @throws DeadlockException
     */
    public int executeUpdate(ISqlWorker sqlworker, Object params[])
    throws SQLException, ServerBusyException, DeadlockException;

    /**
     * Gives the procedure the runtime it runs against; call it before any executeQuery or
     * executeUpdate.
     */
    public void setDatabaseRuntime(IDatabaseRuntime dbRuntime);
}
