package com.talrero.portal.service.meta2.dbo.impl;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one or more SQL statements and executes them with an {@link ISqlWorker}, running the
 * error statements if one of them fails.
 */
public class SQLStatement
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private Logger installLogger = LoggerFactory.getLogger("install");
    private Logger schemaChangeLogger = LoggerFactory.getLogger("DBSchemaChanges");
    
	/**
	 * These run in order, and a failure stops the rest.
	 */
	List<String> m_statements = new ArrayList<String>();
	
	/**
	 * One-off error statements associated with the <code>m_statements</code> collection (i.e.  the statements
	 * that should execute if one (or more) of <code>m_statements</code> fails).
     */
    List<String> m_errorStatements = new ArrayList<String>();
    
    public List<String> getStatements()
    {
        return m_statements;
    }

	public SQLStatement()
	{
	}

	/**
	 * Constructor.
	 */
	SQLStatement(List<String> statements)
	{
		// The caller's list is shared rather than copied, so later adds change it too.
		m_statements = statements;
	}
	
	/**
	 * Constructor.
	 * @param statements
	 */
	SQLStatement(String[] statements)
	{
		for (int i = 0; i < statements.length; i++)
		{
			m_statements.add(statements[i]);
		}
	}
	/**
	 * Constructor.
	 */
	SQLStatement(String statement)
	{
		m_statements.add(statement);
	}

	/**
	 * Executes the SQL statements against the specified persistance manager.
	 */
	public void execute(ISqlWorker worker) throws SQLException,
		ServerBusyException, DeadlockException
	{
        execute(worker, true);
	}

	/**
	 * Executes the SQL statements against the specified persistance manager.
     * 
     * @param worker persistence manager
     * @param logStackTrace flag whether to log stack trace to schema change log
     * @throws SQLException
     * @throws ServerBusyException
     * @throws DeadlockException
     */
    public void execute(ISqlWorker worker, boolean logStackTrace) throws SQLException,
            ServerBusyException, DeadlockException
    {
        try
        {
            executeInternal(m_statements, worker, logStackTrace);
        } 
        catch (SQLException | ServerBusyException | DeadlockException e)
        {
            // The error statements act as a best-effort compensation. Their own SQLException is
            // only logged, so the original failure is still the one rethrown.
            try {
                executeInternal(m_errorStatements, worker, logStackTrace);
            } catch (SQLException e2) {
                // A ServerBusyException or DeadlockException from the error statements is not
                // caught here, and it would replace the original exception.
                logger.warn(e2.getMessage(), e2);
            }

            throw e;
        }
    }
	
	/**
	 * Adds a SQL statement to the collection.
	 */
	public void addStatement(String statement)
	{
		m_statements.add(statement);
	}

	public void addErrorStatement(String statement)
	{
		m_errorStatements.add(statement);
	}

	/**
	 * Adds a collection of SQL statements.
	 */
	public void addStatement(SQLStatement statement)
	{
	    if (statement != null)
	    {
	        m_statements.addAll(statement.m_statements);
	    }
	}

	public void addErrorStatement(SQLStatement statement)
	{
		if (statement != null)
		{
			// Only the other object's main statements are added; its error statements are ignored.
			m_errorStatements.addAll(statement.m_statements);
		}
	}

	//
	//	private methods
	//

	private void executeInternal(List<String> statements, ISqlWorker worker, boolean logStackTrace) throws DeadlockException, SQLException, ServerBusyException
	{
		for (String statementStr : statements)
		{
			try
			{
				if(installLogger.isDebugEnabled()){
					installLogger.debug("Executing SQL statement: " + statementStr);
				}

                // Each statement is logged to the schema change log both before and after it runs,
                // so a failed statement has a start entry but no success entry.
                schemaChangeLogger.info("Executing SQL statement: " + statementStr);
				worker.executeUpdate(statementStr);
				schemaChangeLogger.info("Successfully executed SQL statement: " + statementStr);
			}
			catch (SQLException e)
			{
                String errMsg = "Failed to execute SQL statement: " + statementStr;
                
                if (logStackTrace)
                {
                    schemaChangeLogger.error(errMsg, e);
                }
                else
                {
                    schemaChangeLogger.error(errMsg);
                }
                
				// The first failure ends the loop; earlier statements are not undone here.
				throw e;
			}
		}
	}
}
