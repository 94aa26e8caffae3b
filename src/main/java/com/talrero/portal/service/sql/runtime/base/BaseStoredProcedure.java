/*
 * Common base for the procedure classes. It holds an optional database runtime that falls back to
 * DataManager's, rethrows exceptions as the three checked types the procedures declare, and
 * converts result-set columns into Java objects by JDBC type code. All three execute methods throw
 * AbstractMethodError, so a subclass overrides only the form it supports and calling any other
 * form fails at once.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseStoredProcedure implements IStoredProcedure
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Package-private and null until setDatabaseRuntime is called. While it is null,
     * getDatabaseRuntime returns the DataManager runtime instead.
     */
    IDatabaseRuntime runtime;

    /**
     * Returns this procedure's runtime when set, otherwise the global runtime from DataManager.
     */
    public IDatabaseRuntime getDatabaseRuntime()
    {
        return (runtime != null) ? runtime : DataManager.getDatabaseRuntime();
    }

    public void setDatabaseRuntime(IDatabaseRuntime runtime)
    {
        this.runtime = runtime;
    }

    public String getPackageName(){return null;}

    /**
     * SQLException, DeadlockException and ServerBusyException pass through unchanged. Any other
     * exception is logged with its stack trace and replaced by a new SQLException carrying only
     * its message, so callers see one of the three declared types.
     */
    protected void throwException(Exception exception)
        throws SQLException, ServerBusyException, DeadlockException {
        if(exception instanceof SQLException)
            throw (SQLException)exception;

        if(exception instanceof DeadlockException)
            throw (DeadlockException)exception;

        if(exception instanceof ServerBusyException)
            throw (ServerBusyException)exception;
        logger.warn(exception.getMessage(),exception);
        throw new SQLException(exception.getMessage());
    }

    /**
     * Retrieves and converts a field that is referenced by index
     */
    public static Object getValue(ISqlWorker worker,ResultSet rs,int dbType,int index) throws SQLException
    {
        Object v;
        // Each type code picks the matching typed getter. Index is 1-based as in JDBC, and BIT
        // shares the BOOLEAN branch, CHAR the VARCHAR branch and DATE the TIMESTAMP branch.
        switch(dbType)
        {
            case  java.sql.Types.BIT      :
            case  java.sql.Types.BOOLEAN  : v = new Boolean(rs.getBoolean(index)); break;
            case  java.sql.Types.TINYINT  : v = new Byte(rs.getByte(index)); break;
            case  java.sql.Types.BIGINT   : v = new Long(rs.getLong(index)); break;
            case  java.sql.Types.CHAR     :
            case  java.sql.Types.VARCHAR  : v = rs.getString(index); break;
            case  java.sql.Types.INTEGER  : v = new Integer(rs.getInt(index)); break;
            case  java.sql.Types.SMALLINT : v = new Short(rs.getShort(index)); break;
            case  java.sql.Types.REAL     : v = new Float(rs.getFloat(index)); break;
            case  java.sql.Types.DOUBLE   : v = new Double(rs.getDouble(index)); break;
            case  java.sql.Types.DATE     :
            case  java.sql.Types.TIMESTAMP  : v = rs.getTimestamp(index); break;
            // BLOB and CLOB reading is left to the worker, so the returned object is whatever its
            // getBlob or getClob produces.
            case  java.sql.Types.BLOB     :
                v = worker.getBlob(rs,index);
                break;
            case  java.sql.Types.CLOB     :
                v = worker.getClob(rs,index);
                break;
            // Type codes not listed, such as DECIMAL, fall back to getObject and the driver's
            // default mapping.
            default       :
                v = rs.getObject(index);
                break;
        }
        // wasNull must follow the read, because primitive getters return 0 or false for SQL NULL.
        // An INTEGER column holding NULL thus yields null rather than Integer 0.
        if(rs.wasNull())
            v = null;
        return v;
    }

    public static Object[] getRecord(ISqlWorker worker,ResultSet rs,int[] meta_types) throws SQLException
    {
        // meta_types[i] describes column i+1, and the array length decides how many columns are
        // read. Passing types {INTEGER, VARCHAR} reads columns 1 and 2 only, and an empty array
        // gives an empty record.
        Object[] retVal = new Object[meta_types.length];

        for(int i=0; i<meta_types.length; i++)
        {
            int type = meta_types[i];
            retVal[i] = getValue(worker,rs,type,i+1);
        }
        return retVal;
    }
    
    public ResultSet executeQuery(ISqlWorker worker, Object[] parms)
        throws SQLException, ServerBusyException, DeadlockException {
        // Default bodies of the three execute forms; the message carries this object's toString so
        // the failing procedure can be identified.
        throw new AbstractMethodError(toString());
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] parms, int[] outTypes)
        throws SQLException, ServerBusyException, DeadlockException {
        throw new AbstractMethodError(toString());
    }

    public int executeUpdate(ISqlWorker worker, Object[] parms)
        throws SQLException, ServerBusyException, DeadlockException {
        throw new AbstractMethodError(toString());
    }
    
    protected String getFieldName(String sFieldName)
    {
        // Maps a logical field name through the runtime's getFieldName. getDatabaseRuntime already
        // falls back to DataManager, so the static variant runs only when that also yields null.
        return (getDatabaseRuntime() != null) ? getDatabaseRuntime().getFieldName(sFieldName) : getDBFieldName(sFieldName);
    }

    protected static String getDBFieldName(String sFieldName)
    {
        // Static form that always uses the global DataManager runtime, ignoring any per-instance
        // runtime.
        return DataManager.getDatabaseRuntime().getFieldName(sFieldName);
    }

}
